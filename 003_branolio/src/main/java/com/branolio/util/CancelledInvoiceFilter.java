package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Invoice;

/**
 * Keeps only invoices flagged as cancelled. Any object that is not an Invoice, including null,
 * fails.
 */
class CancelledInvoiceFilter extends Filter {

    public CancelledInvoiceFilter(Integer code) {
        super(code, "invoice.status.cancelled");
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
        if (o instanceof Invoice) {
            return ((Invoice) o).isCancelled();
        }

        return false;
    }

}
