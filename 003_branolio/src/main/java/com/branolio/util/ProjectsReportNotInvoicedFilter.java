/*
 * Decides whether one item of a projects report is still to be invoiced, applying a separate rule
 * to tasks, time entries, expenses, trips and products; any other object is rejected. Registered
 * as code 902.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

/**
 * Project	and	informes	filtro	No	facturado	sales
 */
class ProjectsReportNotInvoicedFilter extends Filter {

	public ProjectsReportNotInvoicedFilter(Integer code) {
		super(code, "projectsreport.invoicedstatus.notinvoiced");
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			return task.isUninvoiced(true);
		} else if (obj instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) obj;
			// Time entries count whenever they are not invoiced, without the billable check
			// applied to expenses and trips.
			return !timeEntry.isInvoiced();
		} else if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			// Both conditions must hold, so a non-billable expense never matches, whether invoiced
			// or not; trips follow the same rule below.
			return (expense.isBillable() && !expense.isInvoiced());
		} else if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			return (trip.isBillable() && !trip.isInvoiced());
		} else if (obj instanceof Product) {
			Product product = (Product) obj;
			return !product.isInvoiced();
		} else {
			return false;
		}
	}

}
