/*
 * Decides whether a report item has been invoiced by dispatching on its type. Tasks, time entries,
 * expenses, trips and products each answer through their own isInvoiced, and any other object is
 * rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

class InvoicedItemFilter extends Filter2 {

    public InvoicedItemFilter(Integer id) {
        super(id, "projectsreport.invoicedstatus.invoiced");
    }

    @Override
    public boolean matches(Object object) {
        // The branches mirror BillableItemFilter, but products get no blanket pass here; they
        // report their own invoiced state.
        if (object instanceof Task) {
            Task task = (Task) object;
            return task.isInvoiced();
        }
        else if (object instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) object;
            return timeEntry.isInvoiced();
        }
        else if (object instanceof Expense) {
            Expense expense = (Expense) object;
            return expense.isInvoiced();
        }
        else if (object instanceof Trip) {
            Trip trip = (Trip) object;
            return trip.isInvoiced();
        }
        else if (object instanceof Product) {
            Product product = (Product) object;
            return product.isInvoiced();
        }
        return false;
    }

}
