/*
 * Stores a Long epoch-millisecond value as an ISO 8601 date-time string, handing parsing and
 * formatting to a wrapped XStream Gregorian calendar converter.
 */
package com.branolio.data.converter;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.thoughtworks.xstream.converters.extended.ISO8601GregorianCalendarConverter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarMillisConverter extends AbstractSingleValueConverter {

    private final ISO8601GregorianCalendarConverter calendarConverter;

    public CalendarMillisConverter() {
        calendarConverter = new ISO8601GregorianCalendarConverter();
    }

    public boolean canConvert(Class cls) {
        // Matches Long only, and only if the wrapped converter accepts GregorianCalendar.
        return cls.equals(Long.class) && calendarConverter.canConvert(GregorianCalendar.class);
    }

    public Object fromString(String st) {
        Calendar c = (Calendar) calendarConverter.fromString(st);
        return c.getTimeInMillis();
    }

    public String toString(Object obj) {
        // The default time zone sets the written offset, while the instant itself stays the same.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((Long) obj);
        return calendarConverter.toString(c);
    }
}
