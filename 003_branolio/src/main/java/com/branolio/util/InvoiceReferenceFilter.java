package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Invoice;

/**
 * Case-insensitive substring match. Every invoice must have a non-null reference.
 */
class InvoiceReferenceFilter extends StringFilter {

    public InvoiceReferenceFilter(Integer index) {
        super(index);
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Invoice},
     * and its reference contains the supplied string (ignoring case differences).
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Invoice) {
            String reference = ((Invoice)value).getReference();
            String filtered = getStringArg();
            return reference.toLowerCase().indexOf(filtered.toLowerCase()) != -1;
        } else {
            return false;
        }
    }

}
