package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.Invoice;

/**
 * Keeps cancelled invoices whose cancellation falls in the range. Cancelling an invoice sets its
 * update time, so that time is the cancellation date.
 */
class InvoiceCancelledDateFilter extends AbstractDateRangeFilter {

    public InvoiceCancelledDateFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Invoice) {
            Invoice invoice = (Invoice) object;
            return invoice.isCancelled() && getRange().contains(invoice.getUpdated(), false);
        }
        return false;
    }

}
