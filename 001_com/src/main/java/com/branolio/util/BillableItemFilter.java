/*
 * Decides whether a report item counts as billable. Tasks, time entries, expenses and trips answer
 * with their own billable flag, products always pass, and any other object is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

class BillableItemFilter extends Filter2 {

    public BillableItemFilter(Integer id) {
        super(id, "projectsreport.billing.billable");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Task) {
            Task task = (Task) object;
            return task.isBillable();
        }
        else if (object instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) object;
            return timeEntry.isBillable();
        }
        else if (object instanceof Expense) {
            Expense expense = (Expense) object;
            return expense.isBillable();
        }
        else if (object instanceof Trip) {
            Trip trip = (Trip) object;
            return trip.isBillable();
        }
        else if (object instanceof Product) {
            // products are always billable
            return true;
        }
        // Anything else falls through to no match, including null, since instanceof is false for
        // null.
        return false;
    }

}
