/*
 * Opens the move dialog for the expense or expense list passed in the action's arguments. If
 * Expense.hasInvoiced reports any of them as invoiced, it shows a warning instead. With no
 * arguments it does nothing.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Expense;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class MoveExpenseAction extends BaseAction {

	/** Create a new action instance.  */
	public MoveExpenseAction() {
		super(I18nSupport.getString("expense.action.move"));
		putValue(Action.SMALL_ICON, null);
	}


	@Override
	public void actionPerformed(ActionEvent source) {
		List<Expense> expenses = new ArrayList<Expense>();
		// A single Expense is wrapped in a list, and a List argument is used as is, without
		// checking its elements.
		if (arguments != null && arguments.length > 0) {

			// If there is only one expense then create a list of it
			if (arguments[0] instanceof Expense) {
				expenses.add((Expense) arguments[0]);
			} else if (arguments[0] instanceof List) {
				expenses = (List) arguments[0];
			}

			// Clearing the arguments stops a later invocation without new arguments from acting on
			// the same expenses again.
			arguments = null;

			JFrame frame = WindowManager.getInstance().getCurrentFrame();

			// Only open the dialog if the expenses have not been invoiced
			if (!Expense.hasInvoiced(expenses)) {
				MoveExpensesDialog dialog = new MoveExpensesDialog(frame, expenses, Repository.getInstance().getDAOAccess());
				dialog.pack();
				dialog.setLocationRelativeTo(frame);
				dialog.setVisible(true);
			} else {
				Object message = null;
				// The warning wording depends on whether one expense or several were given.
				if (expenses.size() == 1) {
					message = I18nSupport.getString("expense.message.editwarning");
				} else {
					message = I18nSupport.getString("expense.message.editmultiplewarning");
				}
				JOptionPane.showMessageDialog(frame, message,
						I18nSupport.getString("expense.action.move"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}
}
