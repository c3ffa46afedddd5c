/*
 * Matches invoices whose number contains the string argument, ignoring case; non-Invoice objects
 * never match. Example: number "INV-17" matches argument "v-1", and an empty argument matches
 * every invoice.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Invoice;

/**
 * filtro	de	factura	para	numero
 */
class InvoiceNumberMatchFilter extends StringFilter {

	public InvoiceNumberMatchFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Invoice) {
			Invoice invoice = (Invoice) obj;
			String number = invoice.getNumber();
			String numberMatch = getStringArg();
			return number.toLowerCase().indexOf(numberMatch.toLowerCase()) != -1;
		}
		return false;
	}

}
