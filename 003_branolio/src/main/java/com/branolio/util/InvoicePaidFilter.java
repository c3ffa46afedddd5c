package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Invoice;

/**
 * Matches paid invoices only. Values of any other type, and null, never match.
 */
class InvoicePaidFilter extends Filter {

    public InvoicePaidFilter(Integer index) {
        super(index, "invoice.status.paid");
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Invoice}
     * and is paid.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Invoice) {
            return ((Invoice)value).isPaid();
        } else {
            return false;
        }
    }

}
