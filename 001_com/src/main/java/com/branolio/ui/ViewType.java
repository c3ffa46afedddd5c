/*
 * Holds eight shared ViewType instances and manages the one View each type owns. activate disposes
 * any current view, creates a new one reflectively from viewClass and initializes it with the
 * business; deactivate disposes the view and clears it. fromId, fromIds and toIds convert between
 * ids and these instances.
 */
package com.branolio.ui;

import com.branolio.data.Business;
import com.branolio.ui.recurringinvoice.RecurringInvoicesTab;
import com.branolio.ui.expense.ExpensesTab;
import com.branolio.ui.payment.PaymentsView;
import com.branolio.ui.project.ProjectsPanel;
import com.branolio.ui.timeentry.TimesheetTab;
import com.branolio.ui.trips.TripsPanel;
import com.branolio.ui.tasks.TasksTab;
import com.branolio.ui.invoice.InvoiceTab;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewType {
	public static ViewType DASHBOARD_TYPE = new ProjectsPanel(1);
	public static ViewType CLIENTS_TYPE = new TimesheetTab(2);
	public static ViewType INVOICES_TYPE = new InvoiceTab(3);
	public static ViewType SETTINGS_TYPE = new PaymentsView(4);
	public static ViewType EXPENSES_TYPE = new ExpensesTab(5);
	public static ViewType PROJECTS_TYPE = new TasksTab(6);
	public static ViewType TRIPS_TYPE = new TripsPanel(7);
	public static ViewType TASKS_TYPE = new RecurringInvoicesTab(8);
	
	/**
	 * The array captures the instances present when the class is initialized; the fields are not
	 * final, so reassigning one later would not update this array.
	 */
	public static final ViewType[] ALL_TYPES = new ViewType[] { DASHBOARD_TYPE,
		PROJECTS_TYPE, CLIENTS_TYPE, EXPENSES_TYPE, TRIPS_TYPE, TASKS_TYPE,
			INVOICES_TYPE, SETTINGS_TYPE };

	protected View view;
	protected String name;
	protected int id;
	private Class viewClass;

	protected ViewType(String name, int id, Class viewClass) {
		this.name = name;
		this.id = id;
		this.viewClass = viewClass;
	}

	public String getName() {
		return this.name;
	}

	public int getId() {
		return this.id;
	}
	
	/**
	 * This affects only views created by later activate calls; an active view keeps its class.
	 */
	public void setViewClass(Class viewClass) {
		this.viewClass = viewClass;
	}
	
	/**
	 * This needs an accessible no-argument constructor on viewClass. Any exception, including one
	 * from a null viewClass, yields null instead of propagating.
	 */
	private View createView() {
		try {
	    	return (View) viewClass.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	public View getView() {
		return this.view;
	}

	/**
	 * Deactivating first disposes the previous view before its replacement is created, so one type
	 * never holds two live views.
	 */
	public void activate(Business business) {
		this.deactivate();
		view = createView();
		view.init(business);
	}

	public void deactivate() {
		if (view != null) {
			view.dispose();
			view = null;
		}
	}

	/**
	 * Compares the id with each constant in turn and falls back to DASHBOARD_TYPE, so an id that
	 * matches none of them still yields a usable type.
	 */
	public static ViewType fromId(int id) {
		if (id == DASHBOARD_TYPE.getId()) {
			return DASHBOARD_TYPE;
		}
		if (id == CLIENTS_TYPE.getId()) {
			return CLIENTS_TYPE;
		}
		if (id == INVOICES_TYPE.getId()) {
			return INVOICES_TYPE;
		}
		if (id == TASKS_TYPE.getId()) {
			return TASKS_TYPE;
		}
		if (id == SETTINGS_TYPE.getId()) {
			return SETTINGS_TYPE;
		}
		if (id == EXPENSES_TYPE.getId()) {
			return EXPENSES_TYPE;
		}
		if (id == TRIPS_TYPE.getId()) {
			return TRIPS_TYPE;
		}
		if (id == PROJECTS_TYPE.getId()) {
			return PROJECTS_TYPE;
		}
		// dashboard is default
		return DASHBOARD_TYPE;
	}

	/**
	 * Each id goes through fromId, so the result keeps the input's length and order and unknown
	 * ids become DASHBOARD_TYPE. A null element throws on intValue.
	 */
	public static List<ViewType> fromIds(List<Integer> ids) {
		List<ViewType> result = new ArrayList<ViewType>();
		for (Integer id : ids) {
			result.add(fromId(id.intValue()));
		}
		return result;
	}

	public static List<Integer> toIds(List<ViewType> types) {
		List<Integer> result = new ArrayList<Integer>();
		for (ViewType type : types) {
			result.add(type.getId());
		}
		return result;
	}
}
