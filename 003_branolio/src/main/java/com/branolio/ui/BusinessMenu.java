/*
 * Builds the business menu of create actions plus the business edit action. Items are rebuilt from
 * the Business flags each time the menu is selected, so switching expenses, trips or billing on or
 * off shows up on the next opening.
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

class BusinessMenu extends JMenu {
    private Business business;

    public BusinessMenu(Business business) {
        super(I18nSupport.getMenu("application.menu.business"));
        setMnemonic(I18nSupport.getMenuMnemonic("application.menu.business"));
        // The Business reference is fixed here, but its flags are read again at every rebuild.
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
        // Building once in the constructor means the items exist before the menu is first opened.
        rebuildItems();
    }

    private void rebuildItems() {
        // Clearing first keeps repeated rebuilds from stacking duplicate items.
        removeAll();
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.CLIENT_NEW)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.PROJECT_NEW)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TASK_NEW)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_ADD)));
        if (business.isExpensesEnabled()) {
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.EXPENSE_NEW)));
        }
        if (business.isTripsEnabled()) {
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TRIP_NEW)));
        }
        // The separator belongs to the billing group. With all three flags off, the menu holds the
        // four create items, one separator and the edit item.
        if (business.isBillingEnabled()) {
            addSeparator();
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.INVOICE_NEW)));
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.PAYMENT_NEW)));
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.DEPOSIT_NEW)));
        }
        addSeparator();
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.BUSINESS_EDIT)));
    }
}
