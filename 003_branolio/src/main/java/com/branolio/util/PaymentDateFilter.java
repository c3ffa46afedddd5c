package com.branolio.util;

import com.branolio.common.filter.DateFilter;
import com.branolio.data.Payment;

import java.util.Date;

/**
 * Keeps payments whose date falls inside the filter's date range. How open or missing bounds are
 * treated is decided by DateRange.contains.
 */
class PaymentDateFilter extends DateFilter {

    public PaymentDateFilter(Integer code) {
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
            Date paymentDate = payment.getDate();
            return getDateRange().contains(paymentDate);
        }

        return false;
    }

}
