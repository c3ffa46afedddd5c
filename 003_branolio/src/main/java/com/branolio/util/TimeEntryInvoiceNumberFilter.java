package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Item;
import com.branolio.data.TimeEntry;

/**
 * Exact, case-sensitive match on the invoice number of a time entry's item. This differs from the
 * substring search in PaymentInvoiceNumberFilter.
 */
class TimeEntryInvoiceNumberFilter extends StringFilter {

    public TimeEntryInvoiceNumberFilter(Integer code) {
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
        if (o instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) o;
            Item item = timeEntry.getItem();

            String invoiceNumber = getStringArg();
            // Empty text passes every entry, whether invoiced or not.
            if (invoiceNumber.length() == 0) {
                return true;
            }

            // The invoiced check runs first, so the item's invoice is read only for invoiced
            // entries.
            return timeEntry.isInvoiced()
                   && item.getInvoice().getNumber().equals(invoiceNumber); 
        }
        
        return false;
    }

}
