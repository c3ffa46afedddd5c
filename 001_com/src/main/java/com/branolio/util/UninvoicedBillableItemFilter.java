/*
 * Decides whether a report item is still waiting to be invoiced. Time entries, expenses and trips
 * must be billable and not yet invoiced, tasks defer to isUninvoiced(true), and products only need
 * to be uninvoiced. Any other object never matches.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

class UninvoicedBillableItemFilter extends Filter2 {

    public UninvoicedBillableItemFilter(Integer id) {
        super(id, "projectsreport.invoicedstatus.uninvoiced");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Task) {
            Task task = (Task) object;
            return task.isUninvoiced(true);
        }
        else if (object instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) object;
            return timeEntry.isBillable() && !timeEntry.isInvoiced();
        }
        else if (object instanceof Expense) {
            Expense expense = (Expense) object;
            return expense.isBillable() && !expense.isInvoiced();
        }
        else if (object instanceof Trip) {
            Trip trip = (Trip) object;
            return trip.isBillable() && !trip.isInvoiced();
        }
        else if (object instanceof Product) {
            Product product = (Product) object;
            // There is no billable test for products, consistent with BillableItemFilter, which
            // counts every product as billable.
            return !product.isInvoiced();
        }
        return false;
    }

}
