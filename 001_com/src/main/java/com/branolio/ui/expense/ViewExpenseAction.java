/*
 * Opens a dialog showing the expense passed as this action's first argument, centered on the
 * active frame.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;

public class ViewExpenseAction extends BaseAction {

    public ViewExpenseAction() {
        super(I18nSupport.getString("expense.action.view"));
        putValue(Action.SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without arguments the action does nothing, and only the first argument is used.
        if (arguments != null && arguments.length > 0) {
            Expense expense = (Expense) arguments[0];
            // Arguments are cleared right after they are read, so a later trigger without fresh
            // arguments is ignored rather than reopening the same expense.
            arguments = null;
            JFrame frame = WindowManager.getInstance().getActiveFrame();
            ExpenseViewDialog dialog = new ExpenseViewDialog(frame, expense);
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
        }
    }

}
