package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.RecurringInvoice;

/**
 * Filter recurring invoices that are active
 */
class RecurringInvoiceActiveFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public RecurringInvoiceActiveFilter(Integer id) {
		super(id, "recurringinvoice.status.active");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof RecurringInvoice) {
			RecurringInvoice recurringInvoice = (RecurringInvoice) obj;
			// Only the active flag is read; objects that are not recurring invoices, including
			// null, return false.
			return recurringInvoice.isActive();
		}
		return false;
	}

}
