/*
 * Template method that turns a period string into a two-element array of start and stop Dates via
 * DateRange, using the number of dash-separated parts to pick the kind of period.
 */
package com.branolio.common.fileformat;

import com.branolio.common.lang.WeekCalendar;
import com.branolio.data.DateRange;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DateRangeTemplateMethod implements TemplateMethodModel {

    @Override
    public Object exec(@SuppressWarnings("rawtypes") List arguments) throws TemplateModelException {
        return parseDateRange(arguments.get(0).toString());
    }

    public static Date[] parseDateRange(String parameter) {

        Temporal temporal = null;
        // One part parses as a Year. Two parts parse as a week when the second part starts with W,
        // otherwise as a YearMonth. Three parts parse as a LocalDate. Any other count returns
        // null, and malformed text throws from the parse call.
        String[] parts = parameter.split("-");
        if (parts.length == 1) {

            temporal = Year.parse(parameter);
        } else if (parts.length == 2) {

            if (parts[1].startsWith("W")) {

                temporal = WeekCalendar.parseWeek(parameter, Locale.getDefault());
            } else {

                temporal = YearMonth.parse(parameter);
            }
        } else if (parts.length == 3) {

            temporal = LocalDate.parse(parameter);
        }

        if (temporal != null) {

            DateRange range = DateRange.createDateRange(temporal);
            return new Date[]{range.getStartDate(), range.getStopDate()};
        }
        return null;
    }
}
