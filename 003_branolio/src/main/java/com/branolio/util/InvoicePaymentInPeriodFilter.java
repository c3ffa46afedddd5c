/*
 * Keeps invoices whose payment date, read with getPaymentDate rather than the invoice's own date,
 * falls within the DateFilter base's range; other objects never match. Registered as code 26.
 */
package com.branolio.util;

import com.branolio.common.filter.DateFilter;
import com.branolio.data.Invoice;

import java.util.Date;

/**
 * factura	filtro	pagos	de	periodo
 */
class InvoicePaymentInPeriodFilter extends DateFilter {

	public InvoicePaymentInPeriodFilter(Integer code) {
		super(code);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Invoice) {
			Invoice invoice = (Invoice) obj;
			Date date = invoice.getPaymentDate();
			return getDateRange().contains(date);
		}
		return false;
	}

}
