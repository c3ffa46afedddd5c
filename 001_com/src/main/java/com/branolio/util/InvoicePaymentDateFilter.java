package com.branolio.util;

import com.branolio.common.filter.AbstractDateRangeFilter;
import com.branolio.data.Invoice;

import java.util.Date;

/**
 * Filter invoices by payment date.
 * Only invoices that have payment dates matching the range are returned.
 */
class InvoicePaymentDateFilter extends AbstractDateRangeFilter {
	
	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public InvoicePaymentDateFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Invoice) {
			Invoice invoice = (Invoice) obj;
			Date date = invoice.getPaymentDate();
			// Matches on the payment date only, never the invoice date; non-invoice objects,
			// including null, never match.
			return getRange().contains(date, false);
		}
		return false;
	}
	
}
