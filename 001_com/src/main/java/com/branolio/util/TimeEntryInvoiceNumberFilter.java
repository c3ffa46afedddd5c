/*
 * Matches time entries billed on the invoice whose number equals the search text.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Item;
import com.branolio.data.TimeEntry;

class TimeEntryInvoiceNumberFilter extends AbstractSearchFilter {

    public TimeEntryInvoiceNumberFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) object;
            Item item = timeEntry.getItem();
            String txt = getText();
            // Empty text accepts every time entry, invoiced or not.
            if (txt.length() == 0) {
                return true;
            }
            // Unlike the name filters, this is an exact, case-sensitive comparison, and an entry
            // with no item fails.
            return item != null && item.getInvoice().getNumber().equals(txt);
        }
        return false;
    }

}
