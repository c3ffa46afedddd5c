/*
 * Matches payments whose invoice number contains the search text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;

/**
 * Filter payments by invoice number
 */
class PaymentInvoiceNumberFilter extends AbstractSearchFilter {

	public PaymentInvoiceNumberFilter(Integer id) {
		super(id);
	}
	
	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Payment) {
			Payment payment = (Payment) obj;
			// A payment without an invoice throws NullPointerException at getNumber.
			Invoice invoice = payment.getInvoice();
			String number = invoice.getNumber();
			String text = getText();
			// Lowercasing both sides makes the match case-insensitive; an empty text matches every
			// payment.
			return number.toLowerCase().indexOf(text.toLowerCase()) != -1;
		}
		return false;
	}

}
