/*
 * Matches invoices whose creator's name contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Invoice;
import com.branolio.data.Person;

class InvoiceCreatorFilter extends AbstractSearchFilter {

    public InvoiceCreatorFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Invoice) {
            Invoice invoice = (Invoice) object;
            Person creator = invoice.getCreator();
            String txt = getText();
            // Empty text accepts every invoice, even one without a creator. Otherwise a missing
            // creator fails; for example "dev" matches a creator named "DevTeam".
            return txt.length() == 0
                    || (creator != null
                    && creator.getName().toLowerCase()
                    .indexOf(txt.toLowerCase()) != -1);
        }
        return false;
    }

}
