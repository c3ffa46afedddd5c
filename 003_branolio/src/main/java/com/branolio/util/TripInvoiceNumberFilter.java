package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Item;
import com.branolio.data.Trip;

class TripInvoiceNumberFilter extends StringFilter {

    public TripInvoiceNumberFilter(Integer index) {
        super(index);
    }

    /**
     * Returns true if the provided value is a {@link com.branolio.data.Trip}
     * and is contained in the {@link com.branolio.data.Invoice} with a
     * specific invoice number.
     */
    @Override
    public boolean matches(Object value) {
        if (value instanceof Trip) {
            Trip trip = (Trip)value;
            Item item = trip.getItem();
            String invoiceNumber = getStringArg();
            // isInvoiced is tested first, so the item's invoice is only read for invoiced trips.
            // Matching is exact and case-sensitive.
            return trip.isInvoiced() && item.getInvoice().getNumber().equals(invoiceNumber);
        } else {
            return false;
        }
    }

}
