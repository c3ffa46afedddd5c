/*
 * Matches recurring invoices that isPending reports as pending, passing the id and a fixed text
 * key to Filter2; anything else fails.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.RecurringInvoice;

class RecurringInvoicePendingFilter extends Filter2 {

    public RecurringInvoicePendingFilter(Integer id) {
        super(id, "recurringinvoice.status.pending");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof RecurringInvoice) {
            RecurringInvoice recurringInvoice = (RecurringInvoice) object;
            return recurringInvoice.isPending();
        }
        return false;
    }

}
