/*
 * Duplicates a single expense by opening a NewExpenseDialog that is pre-filled with a copy of it.
 * perform takes the source expense from the first entry of the inherited arguments array.
 * canDuplicate lets callers enable the action only for a one-item selection.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;

import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class ExpenseDuplicateAction extends BaseAction {
    
    public ExpenseDuplicateAction() {
        super(I18nSupport.getStringWithEllipsis("expense.action.duplicate"));
        putValue(Action.SMALL_ICON, null);
    }
    
    public static boolean canDuplicate(List<Expense> expenses) {
        // Any size other than one, including an empty list, rules out duplication.
        if (expenses.size() != 1) return false;        
        return true;
    }
    
    @Override
	public void perform() {
        if (arguments != null && arguments.length > 0) {
            Expense expense = (Expense) arguments[0];
            // Clearing the arguments means a later perform without fresh arguments does nothing,
            // instead of duplicating the same expense again.
            arguments = null;
            Expense newExpense = expense.makeCopy();
            JFrame currentWindow = WindowManager.getInstance().getActiveFrame();
            JDialog dialog = new NewExpenseDialog(
                currentWindow, expense.getProject(), newExpense);
            dialog.setTitle(I18nSupport.getString("expense.action.duplicate"));
            dialog.pack();           
            dialog.setLocationRelativeTo(currentWindow);
            dialog.setVisible(true);
        }
    }        
}
