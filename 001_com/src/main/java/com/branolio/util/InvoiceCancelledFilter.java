/*
 * Matches invoices that report themselves cancelled.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Invoice;

/**
 * Filter invoices that are cancelled
 */
class InvoiceCancelledFilter extends Filter2 {

	public InvoiceCancelledFilter(Integer id) {
		super(id, "invoice.status.cancelled");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Invoice) {
			Invoice invoice = (Invoice) obj;
			return invoice.isCancelled();
		}
		// Any other object, null included, fails the instanceof test and is rejected.
		return false;
	}

}
