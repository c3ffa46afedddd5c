package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Payment;

/**
 * Case-insensitive substring match on the number of the payment's invoice, so "12" matches
 * "INV-0123". Empty text matches every payment.
 */
class PaymentInvoiceNumberFilter extends StringFilter {

    public PaymentInvoiceNumberFilter(Integer code) {
        super(code);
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
        if (o instanceof Payment) {
            Payment payment = (Payment) o;
            String invoiceNumber = payment.getInvoice().getNumber();
            String filterNumber = getStringArg();
            return (invoiceNumber.toLowerCase().indexOf(filterNumber.toLowerCase())!= -1);
            }

        return false;
    }

}
