package com.branolio.util;

import com.branolio.common.filter.DateFilter;
import com.branolio.data.DateRange;
import com.branolio.data.Project;

import java.util.Date;

/**
 * Keeps projects whose start date lies within the filter's date range.
 */
class ProjectStartDateFilter extends DateFilter {

    public ProjectStartDateFilter(Integer code) {
        super(code);
    }


    /**
     * Returns information about whether the specified object
     * passes this filter.
     * @param o Object which condition should be tested to determine
     *          inclusion in the result set.
     * @return {@code true} if specified object satisfies filters condition;
     *         {@code false} otherwise.
     */
    @Override
    public boolean matches(Object o) {
        if (o instanceof Project) {
            Project project = (Project) o;
            Date startDate = project.getStartDate();
            DateRange dateRange = getDateRange();
 
            // With both bounds null, every project passes, even one without a start date.
            if ((dateRange.getStartDate() == null) &&
                (dateRange.getStopDate() == null)) {
                // Date range is infinite, consider that the filter matches
                return true;
            }

            // Once either bound is set, a project with no start date is excluded.
            return (startDate != null && dateRange.contains(startDate));
        }

        return false;
    }

}
