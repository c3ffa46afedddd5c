/*
 * Builds the Reports menu with project, time and task reports always present, plus expense, trip
 * and sales reports when the business enables expenses, trips or billing. The list is rebuilt in
 * the constructor and on every selection, so feature changes appear the next time the menu opens.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.data.Business;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

@SuppressWarnings("serial")class ReportsMenu extends JMenu {
	private Business business;
	public ReportsMenu(Business business) {
		super(I18nSupport.getMenu("application.menu.reports"));
		setMnemonic(I18nSupport.getMenuMnemonic("application.menu.reports"));
		this.business = business;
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
		// Fills the menu once so it has items before it is first opened.
		rebuildItems();
	}
	
	/**
	 * removeAll keeps reopening from duplicating entries, and the feature flags are read from the
	 * business on each call.
	 */
	private void rebuildItems() {
		removeAll();
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.REPORT_PROJECTS)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.REPORT_TIME)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.REPORT_TASKS)));
		if (business.isExpensesEnabled()) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.REPORT_EXPENSES)));
		}
		if (business.isTripsEnabled()) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.REPORT_TRIPS)));
		}
		if (business.isBillingEnabled()) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.REPORT_SALES)));
		}
	}

}
