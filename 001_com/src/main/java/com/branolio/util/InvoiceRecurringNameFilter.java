/*
 * Matches invoices by the name of the recurring invoice they come from, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Invoice;

class InvoiceRecurringNameFilter extends AbstractSearchFilter {

    public InvoiceRecurringNameFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Invoice) {
            Invoice invoice = (Invoice) object;
            String txt = getText();
            // Empty text accepts all invoices. Otherwise an invoice with no recurring invoice
            // fails; getRecurringInvoice is read once for the null test and again for the name.
            return txt.isEmpty()
                    || (invoice.getRecurringInvoice() != null
                            && invoice.getRecurringInvoice().getName().toLowerCase()
                            .indexOf(txt.toLowerCase()) != -1);
        }
        return false;
    }

}
