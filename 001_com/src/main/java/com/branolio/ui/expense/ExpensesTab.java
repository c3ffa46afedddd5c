/*
 * Registers the expenses view as a tab with a localized title, the given card id and ExpensesPanel
 * as its view class.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.ui.ViewType;

/**
 * Tab for the Expenses panel.
 */
public class ExpensesTab extends ViewType {

    public ExpensesTab(int cardId) {
        super(I18nSupport.getString("expenses"), cardId, com.branolio.ui.expense.ExpensesPanel.class);
    }

}
