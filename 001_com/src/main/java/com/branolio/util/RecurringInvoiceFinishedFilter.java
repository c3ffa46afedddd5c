/*
 * Matches recurring invoices that report themselves finished, registering a fixed key with
 * Filter2.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.RecurringInvoice;

/**
 * Filter recurring invoices that are finished
 */
class RecurringInvoiceFinishedFilter extends Filter2 {

	public RecurringInvoiceFinishedFilter(Integer id) {
		super(id, "recurringinvoice.status.finished");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof RecurringInvoice) {
			RecurringInvoice recurringInvoice = (RecurringInvoice) obj;
			return recurringInvoice.isFinished();
		}
		// Any other object, null included, fails the instanceof test and is rejected.
		return false;
	}

}
