/*
 * Builds the Reports menu. The projects, time and tasks reports are always listed; the expenses,
 * trips and sales reports follow the Business flags, which are read again on every selection.
 */
package com.branolio.ui;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Business;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ReportsMenu extends JMenu {
    private Business business;

    public ReportsMenu(Business business) {
        super(I18nSupport.getMenu("application.menu.reports"));
        setMnemonic(I18nSupport.getMenuMnemonic("application.menu.reports"));
        this.business = business;
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                rebuildItems();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        // The constructor builds once so items exist before the first opening.
        rebuildItems();
    }

    private void rebuildItems() {
        // Clearing first keeps repeated selections from duplicating entries.
        removeAll();

        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPORT_PROJECTS)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPORT_TIME)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPORT_TASKS)));
        if (business.isExpensesEnabled()) {
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPORT_EXPENSES)));
        }
        if (business.isTripsEnabled()) {
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPORT_TRIPS)));
        }
        // With only billing enabled, the menu lists projects, time, tasks and sales reports.
        if (business.isBillingEnabled()) {
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPORT_SALES)));
        }
    }
}
