/*
 * Matches tasks, time entries, expenses and trips that are not billable, so one filter can serve a
 * report that mixes these types; products and every other type never match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

/**
 * Filter objects that are non billable
 */
class ProjectsReportNonBillableFilter extends Filter2 {

	/**
	 * Constructor
	 * @param id the filter id
	 */
	public ProjectsReportNonBillableFilter(Integer id) {
		super(id, "projectsreport.billing.nonbillable");
	}

	@Override
	public boolean matches(Object obj) {
		// Each branch tests one type and negates that type's own isBillable flag.
		if (obj instanceof Task) {
			Task task = (Task) obj;
			return !task.isBillable();
		} else if (obj instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) obj;
			return !timeEntry.isBillable();
		} else if (obj instanceof Expense) {
			Expense expense = (Expense) obj;
			return !expense.isBillable();
		} else if (obj instanceof Trip) {
			Trip trip = (Trip) obj;
			return !trip.isBillable();
		} else if (obj instanceof Product) {
			// products never match
			return false;
		}
		// Reached for null and for any type not tested above.
		return false;
	}

}
