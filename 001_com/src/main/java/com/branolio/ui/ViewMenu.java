/*
 * Builds the View menu from three parts: radio items that switch the main window's section, a
 * radio pair that picks the tree or table projects layout, and a plain switch-view item.
 * rebuildItems runs in the constructor and on every selection. Each run creates fresh items and
 * button groups and marks the current choices from MainWindow's current section and the
 * projectsViewId setting. Items for expenses, trips, recurring invoices and billing appear only
 * when the business enables those features.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The view menu for the MainWindow. It depends on both the business and the
 * MainWindow state, so we have to keep a reference to both objects.
 */
@SuppressWarnings("serial")class ViewMenu extends JMenu {
	private Business business;
	/**
	 * Only getCurrentSection is read from it, to mark the selected section.
	 */
	private MainWindow viewState;

	public ViewMenu(Business business, MainWindow viewState) {
		super(I18nSupport.getMenu("application.menu.view"));
		setMnemonic(I18nSupport.getMenuMnemonic("application.menu.view"));
		this.business = business;
		this.viewState = viewState;
		addMenuListener(new MenuListener() {
	
			@Override
			public void menuSelected(MenuEvent e) {
				rebuildItems();
			}
	
			@Override
			public void menuDeselected(MenuEvent e) {
				// do nothing
			}
	
			@Override
			public void menuCanceled(MenuEvent e) {
				// do nothing
			}
		});
		rebuildItems();
	}

	private void rebuildItems() {
		removeAll();
		// All ten radio items are created on every rebuild, including those a disabled feature
		// keeps out of the menu.
		JRadioButtonMenuItem overviewItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_PROJECTS));
		JRadioButtonMenuItem projectsItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_TASKS));
		JRadioButtonMenuItem clientsItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_TIME));
		JRadioButtonMenuItem expensesItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_EXPENSES));
		JRadioButtonMenuItem tripsItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_TRIPS));
		JRadioButtonMenuItem tasksItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_RECURRINGINVOICES));
		JRadioButtonMenuItem invoicesItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_INVOICES));
		JRadioButtonMenuItem paymentsItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_PAYMENTS));
		JRadioButtonMenuItem projectsTableItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_PROJECTS_TABLE));
		JRadioButtonMenuItem projectsTreeItem = new JRadioButtonMenuItem(
				ActionManager.getInstance().getAction(ActionIds.VIEW_PROJECTS_TREE));

		add(overviewItem);
		add(projectsItem);
		add(clientsItem);
		

		// now add the items of the features enabled for the business
		if (business.isExpensesEnabled()) {
			add(expensesItem);
		}
		if (business.isTripsEnabled()) {
			add(tripsItem);
		}
		if (business.isRecurringInvoicesEnabled()) {
			add(tasksItem);
		}
		if (business.isBillingEnabled()) {
			add(invoicesItem);
			add(paymentsItem);
		}

		// The separators split the section items, the layout items and the switch-view item.
		addSeparator();
		add(projectsTreeItem);
		add(projectsTableItem);
		addSeparator();
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.APPLICATION_SWITCH_VIEW)));

		// create a group so that only one of the current items is chosen
		ButtonGroup group = new ButtonGroup();
		// add the main buttons
		group.add(overviewItem);
		// Group membership follows the same feature checks as the adds above, so only the visible
		// section items exclude one another.
		group.add(projectsItem);
		group.add(clientsItem);
		if (business.isExpensesEnabled()) {
			group.add(expensesItem);
		}
		if (business.isTripsEnabled()) {
			group.add(tripsItem);
		}
		if (business.isRecurringInvoicesEnabled()) {
			group.add(tasksItem);
		}
		if (business.isBillingEnabled()) {
			group.add(invoicesItem);
			group.add(paymentsItem);
		}

		// A separate group keeps the tree/table choice independent of the section choice.
		ButtonGroup group2 = new ButtonGroup();
		group2.add(projectsTableItem);
		group2.add(projectsTreeItem);

		// With no current section, no section item is selected. Otherwise each item is compared
		// with one ViewType constant, and setting true on a grouped item clears the others in its
		// group.
		ViewType dash = this.viewState.getCurrentSection();
		if (dash != null) {
			overviewItem.setSelected(dash.equals(ViewType.DASHBOARD_TYPE));
			projectsItem.setSelected(dash.equals(ViewType.PROJECTS_TYPE));
			clientsItem.setSelected(dash.equals(ViewType.CLIENTS_TYPE));
			expensesItem.setSelected(dash.equals(ViewType.EXPENSES_TYPE));
			tripsItem.setSelected(dash.equals(ViewType.TRIPS_TYPE));
			tasksItem.setSelected(dash.equals(ViewType.TASKS_TYPE));
			invoicesItem.setSelected(dash.equals(ViewType.INVOICES_TYPE));
			paymentsItem.setSelected(dash.equals(ViewType.SETTINGS_TYPE));
		}

		// projectsViewId 0 selects the tree item and 1 selects the table item; any other value,
		// such as 2, leaves both unselected.
		projectsTreeItem.setSelected(AppSettings.getInstance().getInt(
				com.branolio.config.AppSettings.projectsViewId) == 0);
		projectsTableItem.setSelected(AppSettings.getInstance().getInt(
				com.branolio.config.AppSettings.projectsViewId) == 1);
	}
}
