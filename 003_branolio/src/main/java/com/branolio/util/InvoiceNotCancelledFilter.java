package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Invoice;

/**
 * Matches invoices that are not cancelled. Any other type, including null, never matches.
 */
class InvoiceNotCancelledFilter extends Filter {

    public InvoiceNotCancelledFilter(Integer index) {
        super(index, "invoice.status.notcancelled");
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Invoice}
     * and is not cancelled.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Invoice) {
            return !((Invoice)value).isCancelled();
        } else {
            return false;
        }
    }

}
