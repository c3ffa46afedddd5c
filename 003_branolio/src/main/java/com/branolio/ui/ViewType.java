/*
 * Registry of seven views, each a ViewType built with a fixed id from 1 to 7, plus helpers that
 * convert between ids and instances. A ViewType holds a name, icons and a class it instantiates
 * reflectively. show releases any live view, creates a new one and passes it the selected
 * Business; close releases it. fromIds and toIds translate whole lists.
 */
package com.branolio.ui;

import com.branolio.data.Business;
import com.branolio.ui.expense.ExpensesTab;
import com.branolio.ui.invoice.InvoicesListPanel;
import com.branolio.ui.payment.PaymentsViewItem;
import com.branolio.ui.project.ProjectsView;
import com.branolio.ui.tasks.TasksViewAction;
import com.branolio.ui.timeentry.TimesheetView;
import com.branolio.ui.trips.TripsNavItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public abstract class ViewType {
	/**
	 * Public and non-final. fromId reads these fields at call time, but allTypes copies them once
	 * during class initialization, so reassigning a field later changes fromId but not allTypes.
	 */
	public static ViewType typeOne = new ProjectsView(1);
	public static ViewType typeTwo = new TimesheetView(2);
	public static ViewType typeThree = new InvoicesListPanel(3);
	public static ViewType typeFour = new PaymentsViewItem(4);
	public static ViewType typeFive = new ExpensesTab(5);
	public static ViewType typeSix = new TasksViewAction(6);
	public static ViewType typeSeven = new TripsNavItem(7);


    /**
     * Listing order, which differs from id order: ids 1, 6, 2, 5, 7, 3, 4.
     */
    public static final ViewType allTypes[] = new ViewType[] { typeOne, typeSix, typeTwo, typeFive, typeSeven, typeThree, typeFour };

	protected BusinessView view;
	protected String name;
	protected Icon largeIcon;
	protected Icon smallIcon;
	protected int id;
	/**
	 * Read by createView on each show, so setViewClass affects only views created afterwards.
	 */
	private Class viewClass;
	
	protected ViewType(String name, Icon largeIcon, Icon smallIcon, int id, Class viewClass) {
		this.name = name;
		this.largeIcon = largeIcon;
		this.smallIcon = smallIcon;
		this.id = id;
		this.viewClass = viewClass;
	}
	
	public String getName() {
		return name;
	}
	
	public Icon getLargeIcon() {
		return largeIcon;
	}
	
	public Icon getSmallIcon() {
		return smallIcon;
	}
	
	public int getId() {
		return id;
	}
	
	public void setViewClass(Class viewClass) {
		this.viewClass = viewClass;
	}
	
	/**
	 * Uses the no-argument constructor. Any exception, including a ClassCastException when the
	 * class does not implement BusinessView, yields null.
	 */
	private BusinessView createView() {		
		try {
			return (BusinessView) viewClass.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
	
	public BusinessView getView() {
		return this.view;
	}

    public void show(Business selectedBusiness) {
		// Releasing the previous view first keeps at most one live view per ViewType.
		close();
		view = createView();
		view.setBusiness(selectedBusiness);
	}
	
	public void close() {
		if (view != null) {
			view.release();
			view = null;
		}
	}
	
	/**
	 * Compares with the current field values in the order one, two, three, four, five, seven, six.
	 * An id that matches none, such as 0 or 8, falls back to typeOne.
	 */
	public static ViewType fromId(int id) {
		if (id == typeOne.getId()) {
			return typeOne;
		}
		if (id == typeTwo.getId()) {
			return typeTwo;
		}
		if (id == typeThree.getId()) {
			return typeThree;
		}
		if (id == typeFour.getId()) {
			return typeFour;
		}
		if (id == typeFive.getId()) {
			return typeFive;
		}
		if (id == typeSeven.getId()) {
			return typeSeven;
		}
		if (id == typeSix.getId()) {
			return typeSix;
		}
		return typeOne;
	}

	public static List<ViewType> fromIds(List<Integer> ids) {
		List<ViewType> result = new ArrayList<ViewType>();
		// Each element is unboxed, so a null entry throws NullPointerException. Order is kept, and
		// unknown ids become typeOne.
		for (Integer integer : ids) {
			result.add(fromId(integer));
		}
		return result;
	}

	/**
	 * For known types this reverses fromIds. toIds(fromIds([3, 9])) gives [3, 1] because 9 maps to
	 * typeOne.
	 */
	public static List<Integer> toIds(List<ViewType> views) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ViewType view : views) {
			ids.add(view.getId());
		}
		return ids;
	}
}
