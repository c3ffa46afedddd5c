/*
 * Moves one or several expenses to another place through a dialog. The static canMove check
 * answers whether moving is allowed, and actionPerformed runs the ownership and invoiced checks
 * again on the expenses it is given, warning the user and stopping if either fails, before opening
 * the move dialog. The expenses come from the inherited arguments array, which is consumed and
 * cleared on each run.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.BaseObject;
import com.branolio.data.Expense;
import com.branolio.data.Person;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class MoveExpensesAction extends BaseAction {

    public MoveExpensesAction() {
        super(I18nSupport.getStringWithEllipsis("expense.action.move"));
        // The action is shown without an icon.
        putValue(SMALL_ICON, null);
    }


    /**
     * Returns false for an empty list, for any invoiced expense, or when a non-admin user holds
     * any expense created by someone else; true otherwise. The empty check comes first, so the
     * other checks only see a non-empty list.
     */
    public static boolean canMove(List<Expense> expenses) {
        if (expenses.isEmpty()) {
            return false;
        }
        if (Expense.hasInvoiced(expenses)) {
            return false;
        }
        Person person = Repository.getInstance().getPerson();
        if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person, expenses)) {
            return false;
        }
        return true;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The first argument may be a single Expense or a List of them; any other type leaves the
        // list empty.
        List expenses = new ArrayList();
        if (arguments != null && arguments.length > 0) {
            if (arguments[0] instanceof Expense) {
                expenses.add((Expense) arguments[0]);
            }
            else if (arguments[0] instanceof List) {
                expenses = (List) arguments[0];
            }
            // Arguments are cleared so a later run without newly set arguments does nothing.
            arguments = null;

            JFrame owner = WindowManager.getInstance().getActiveFrame();

            // if the current user is not an admin, make sure that he does not try to edit other users' expenses
            Person person = Repository.getInstance().getPerson();
            // Ownership is checked before the invoiced state, so expenses that fail both checks
            // get the ownership warning; each warning picks the singular or plural message by the
            // list size.
            if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person, expenses)) {
                if (expenses.size() == 1) {
                    JOptionPane.showMessageDialog(owner, I18nSupport.getString("expense.message.ownereditwarning"),
                            I18nSupport.getString("expense.action.move"), JOptionPane.WARNING_MESSAGE);
                }
                else {
                    JOptionPane.showMessageDialog(owner, I18nSupport.getString("expense.message.ownereditmultiplewarning"),
                            I18nSupport.getString("expense.action.move"), JOptionPane.WARNING_MESSAGE);
                }
                return;
            }

            if (Expense.hasInvoiced(expenses)) {
                if (expenses.size() == 1) {
                    JOptionPane.showMessageDialog(owner, I18nSupport.getString("expense.message.editwarning"),
                            I18nSupport.getString("expense.action.move"), JOptionPane.WARNING_MESSAGE);
                }
                else {
                    JOptionPane.showMessageDialog(owner, I18nSupport.getString("expense.message.editmultiplewarning"),
                            I18nSupport.getString("expense.action.move"), JOptionPane.WARNING_MESSAGE);
                }
                return;
            }

            MoveExpensesDialog dialog = new MoveExpensesDialog(owner, expenses, Repository.getInstance().getDAOAccess());
            // Packing before positioning lets the dialog be centered at its final size, and making
            // it visible comes last.
            dialog.pack();
            dialog.setLocationRelativeTo(owner);
            dialog.setVisible(true);
        }
    }

}
