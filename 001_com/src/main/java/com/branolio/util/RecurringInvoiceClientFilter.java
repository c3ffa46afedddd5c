/*
 * Matches recurring invoices whose client's name contains the search text, ignoring case; other
 * objects fail.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.RecurringInvoice;

class RecurringInvoiceClientFilter extends AbstractSearchFilter {

    public RecurringInvoiceClientFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof RecurringInvoice) {
            RecurringInvoice recurringInvoice = (RecurringInvoice) object;
            String clientName = recurringInvoice.getClient().getName();
            String txt = getText();
            // Empty text passes every recurring invoice, since indexOf of an empty string is 0.
            return clientName.toLowerCase().indexOf(txt.toLowerCase()) != -1;
        }
        return false;
    }

}
