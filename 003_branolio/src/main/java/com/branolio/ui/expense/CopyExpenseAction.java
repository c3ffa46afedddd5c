/*
 * Copies an expense. When the action has arguments, it takes the first as an Expense and clears
 * the arguments, so the next run needs fresh ones. It then adds the copy from makeCopy to the
 * original's project through the expense DAO.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Expense;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CopyExpenseAction extends BaseAction {

    public CopyExpenseAction() {
        super(I18nSupport.getString("expense.action.copy"));
        putValue(AbstractAction.SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e) {
        Expense expense = null;
        if (arguments != null && arguments.length > 0) {
            expense = (Expense) arguments[0];
            arguments = null;
            Repository.getInstance().getDAOAccess().getExpenseDAO().addExpense(expense.getProject(), expense.makeCopy());
        }
    }
}
