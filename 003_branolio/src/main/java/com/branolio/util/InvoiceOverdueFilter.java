/*
 * Matches invoices for which isOverdue() returns true and rejects every other object type;
 * FilterRegistry registers it as code 20.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Invoice;

/**
 * facturas filter	vencidas
 */
class InvoiceOverdueFilter extends Filter {

	public InvoiceOverdueFilter(Integer code) {
		super(code, "invoice.status.overdue");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Invoice) {
			Invoice invoice = (Invoice) obj;
			return invoice.isOverdue();
		}
		return false;
	}

}
