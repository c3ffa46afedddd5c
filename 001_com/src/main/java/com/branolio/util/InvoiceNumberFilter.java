/*
 * Matches invoices whose number contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Invoice;

/**
 * Filter invoices by its number
 */
class InvoiceNumberFilter extends AbstractSearchFilter {

	public InvoiceNumberFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Invoice) {
			Invoice invoice = (Invoice) obj;
			String number = invoice.getNumber();
			String text = getText();
			// Both sides are lowercased, so the text "inv-00" matches the number "INV-0042", and
			// an empty text matches every invoice.
			return number.toLowerCase().indexOf(text.toLowerCase()) != -1;
		}
		return false;
	}

}
