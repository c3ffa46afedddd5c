/*
 * Matches invoices whose paid flag is set; any object that is not an Invoice, null included,
 * returns false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Invoice;

class InvoicePaidFilter extends Filter2 {

    public InvoicePaidFilter(Integer id) {
        super(id, "invoice.status.paid");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Invoice) {
            Invoice invoice = (Invoice) object;
            return invoice.isPaid();
        }
        return false;
    }
}
