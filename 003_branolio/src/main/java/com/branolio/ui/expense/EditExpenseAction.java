/*
 * Opens the edit dialog for the expense passed as the action's first argument, or shows a warning
 * instead when that expense is already invoiced. The arguments are consumed on use, so each call
 * needs fresh arguments from the caller.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Expense;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action that opens the edit dialog for an expense that is not invoiced.
 */
public class EditExpenseAction extends BaseAction {

    public EditExpenseAction() {
        super(I18nSupport.getString("expense.action.edit"));
        // Do not show an icon.
        this.putValue(Action.SMALL_ICON, null);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent event) {
        Expense expense = null;
        if (arguments != null && arguments.length > 0) {
            expense = (Expense)arguments[0];
            // Clearing the arguments means a later trigger without new arguments returns early
            // instead of reopening the previous expense.
            arguments = null;
        } else {
            return;
        }

        JFrame frame = WindowManager.getInstance().getCurrentFrame();

        // Only expenses that are not invoiced reach the dialog.
        if (expense.isInvoiced()) {
            JOptionPane.showMessageDialog(
                frame, I18nSupport.getString("expense.message.editwarning"),
                I18nSupport.getString("expense.action.edit"),
                JOptionPane.WARNING_MESSAGE);
        } else {
            ExpenseEditDialog dlg = new ExpenseEditDialog(frame, expense);
            // Packing before positioning lets the dialog be placed by its final size.
            dlg.pack();
            dlg.setLocationRelativeTo(frame);
            dlg.setVisible(true);
        }
    }
}
