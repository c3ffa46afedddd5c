/*
 * Rebuilds the View menu from scratch each time it is opened. The section items follow the
 * business's enabled features, and the radio selection follows the main window's current view and
 * the stored projects layout setting. Two independent button groups keep one section and one
 * projects layout selected at a time. The items carry shared actions from the ActionManager, so
 * choosing one runs that action rather than code here.
 */
package com.branolio.ui;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Business;
import com.branolio.settings.PreferenceKeys;
import com.branolio.common.settings.Settings;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 *	View menu
 */
class ViewMenu extends JMenu {

	/**
	 * Asked on every rebuild whether the optional expenses, trips and billing sections are shown.
	 */
	private Business business;
	/**
	 * Supplies the current view that decides which section item is selected.
	 */
	private MainWindow controller;
	
	/**
	 * 	Constructor
	 */
	public ViewMenu(Business business, MainWindow controller) {
		super(I18nSupport.getMenu("application.menu.view"));
		setMnemonic(I18nSupport.getMenuMnemonic("application.menu.view"));
		this.business = business;
		this.controller = controller;

		addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Rebuilding before the popup appears makes feature switches and view changes made
				// since the last opening show up.
				rebuildMenu();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		// Initial build, so the menu holds items before it is first opened.
		rebuildMenu();
	}
	
	private void rebuildMenu() {
		// Each rebuild creates fresh items, so without clearing, they would pile up on every
		// opening.
		removeAll();
		
		// All nine items are created even when a section is disabled. Hidden items are not added
		// to the menu or a group, but they still receive setSelected below, which has no visible
		// effect.
		JRadioButtonMenuItem projectsItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_PROJECTS));
		JRadioButtonMenuItem tasksItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_TASKS));
		JRadioButtonMenuItem timeItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_TIME));
		JRadioButtonMenuItem expensesItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_EXPENSES));
		JRadioButtonMenuItem tripsItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_TRIPS));
		JRadioButtonMenuItem billingItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_INVOICES));
		JRadioButtonMenuItem paymentsItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_PAYMENTS));
		JRadioButtonMenuItem tableItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_PROJECTS_TABLE));
		JRadioButtonMenuItem treeItem = new JRadioButtonMenuItem(ActionManager.getInstance().getAction(ActionKeys.VIEW_PROJECTS_TREE));
		add(projectsItem);
		add(tasksItem);
		add(timeItem);
		if (business.isExpensesEnabled()) {
			add(expensesItem);
		}
		if (business.isTripsEnabled()) {
			add(tripsItem);
		}
		if (business.isBillingEnabled()) {
			add(billingItem);
			add(paymentsItem);
		}
		addSeparator();
		add(treeItem);
		add(tableItem);
		addSeparator();
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.APPLICATION_SWITCH_VIEW)));
		
        // Only items that were actually added to the menu join this group, so at most one visible
        // section is selected.
        ButtonGroup group = new ButtonGroup();
        group.add(projectsItem);
        group.add(tasksItem);
        group.add(timeItem);
        if (business.isExpensesEnabled()) {
        	group.add(expensesItem);
        }
        if (business.isTripsEnabled()) {
        	group.add(tripsItem);
        }
		if (business.isBillingEnabled()) {
			group.add(billingItem);
			group.add(paymentsItem);
		}
		// A separate group keeps the tree/table choice independent of the section choice.
		ButtonGroup group2 = new ButtonGroup();
        group2.add(tableItem);
        group2.add(treeItem);

        ViewType view = controller.getCurrentView();
		// With no current view, no section item is selected.
		if (view != null) {
			projectsItem.setSelected(view.equals(ViewType.PROJECTS));
			tasksItem.setSelected(view.equals(ViewType.TASKS));
			timeItem.setSelected(view.equals(ViewType.TIME));
			expensesItem.setSelected(view.equals(ViewType.EXPENSES));
			tripsItem.setSelected(view.equals(ViewType.TRIPS));
			billingItem.setSelected(view.equals(ViewType.INVOICES));
			paymentsItem.setSelected(view.equals(ViewType.PAYMENTS));
		}
		
		// A stored projectsViewId of 0 selects tree and 1 selects table. Any other value leaves
		// both unselected.
		treeItem.setSelected(Settings.getInstance().getInt(PreferenceKeys.projectsViewId) == 0);
		tableItem.setSelected(Settings.getInstance().getInt(PreferenceKeys.projectsViewId) == 1);
	}
	

}
