/*
 * Asks for confirmation and then deletes one or several expenses, which are handed in through the
 * inherited arguments array. Deletion is refused with a warning if Expense.hasInvoiced reports
 * true for the list. Removal goes through the repository's expense DAO, so any table listening to
 * that DAO updates itself.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Expense;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeleteExpenseAction extends BaseAction {

    public DeleteExpenseAction() {
        super(I18nSupport.getString("expense.action.delete"));
        putValue(SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The argument may be a single Expense or a List of them. An argument of any other type
        // leaves this list empty, and a size of 0 then takes the multiple-expense branches below.
        List<Expense> expenses = new ArrayList<Expense>();
        if (arguments != null && arguments.length > 0) {
            if (arguments[0] instanceof Expense) {
                expenses.add((Expense) arguments[0]);
            } else if (arguments[0] instanceof List) {
                expenses = (List) arguments[0];
            }
            // Clearing the arguments makes them apply to this invocation only, so a later trigger
            // without new arguments does nothing.
            arguments = null;
            JFrame mainFrame = WindowManager.getInstance().getCurrentFrame();
            if (!Expense.hasInvoiced(expenses)) {
                String message = null;
                // Exactly one expense gets the plain question. Any other count gets the formatted
                // text with the count filled in, e.g. 3 selected rows give the message with 3.
                if (expenses.size() == 1) {
                    message = I18nSupport.getString(
                            "expense.message.deletequestion");
                } else {
                    message = I18nSupport.getStringWithFormat(
                            "expense.message.deletemultiplequestion",
                            new Object[] {expenses.size()});
                }
                if (JOptionPane.showConfirmDialog(mainFrame, message,
                        I18nSupport.getString("expense.action.delete"),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // Each expense is removed separately, so the DAO reports one removal per
                    // expense to its listeners.
                    DAOAccess da = Repository.getInstance().getDAOAccess();
                    for (Expense expense : expenses) {
                        da.getExpenseDAO().removeExpense(expense);
                    }
                }
            } else {
                // Invoiced expenses cannot be deleted
                String message = null;
                if (expenses.size() == 1) {
                    message = I18nSupport.getString("expense.message.deletewarning");
                } else {
                    message = I18nSupport.getString("expense.message.deletemultiplewarning");
                }
                JOptionPane.showMessageDialog(mainFrame, message,
                        I18nSupport.getString("expense.action.delete"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
