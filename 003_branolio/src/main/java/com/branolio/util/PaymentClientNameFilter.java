package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Client;
import com.branolio.data.Payment;

class PaymentClientNameFilter extends StringFilter {

    public PaymentClientNameFilter(Integer index) {
        super(index);
    }

    /**
     * Returns true if the provided value is a
     * {@link com.branolio.data.Payment} for an invoice of a client whose
     * name contains the supplied string (ignoring case differences).
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Payment) {
            // Requires the payment to have an invoice with a client. The name test is a
            // case-insensitive substring match.
            Client client = ((Payment)value).getInvoice().getClient();
            String name = getStringArg();
            return client.getName().toLowerCase().indexOf(name.toLowerCase()) != -1;
        } else {
            return false;
        }
    }

}
