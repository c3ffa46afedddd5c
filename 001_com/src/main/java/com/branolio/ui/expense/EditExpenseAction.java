package com.branolio.ui.expense;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;
import com.branolio.data.Person;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Opens the editor for one expense, or a read-only view when the user may not change it.
 */
public class EditExpenseAction extends BaseAction {
	
	/* Constructor */
	
	public EditExpenseAction() {
		
		super(I18nSupport.getString("expense.action.edit"));
		
		putValue(SMALL_ICON, null); // No icon
		
	}
	
	/* Methods */
	
	public static boolean canEdit(List<Expense> expenses) {
		
		// Only one expense can be edited at a time
		if (expenses.size() != 1) {
			return false;
		}
		
		Expense expense = expenses.get(0);
		
		// Expenses in invoices cannot be edited
		if (expense.isInvoiced()) {
			return false;
		}
		
		// Only the creator of the expense or an admin can edit the expense
		Person person = Repository.getInstance().getPerson();
		// Keep this rule in step with the ownership check in actionPerformed.
		if (!person.isAdmin() && !expense.isCreator(person)) {
			return false;
		}
		
		return true;
		
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Does nothing when nothing is selected.
		if (arguments == null || arguments.length <= 0) {
			return;
		}
		
		Expense expense = (Expense) arguments[0];
		// Cleared so a later invocation cannot reuse this selection.
		arguments = null;
		
		JFrame parentFrame = WindowManager.getInstance().getActiveFrame();
		
		// Non-admin users cannot edit other people's expenses
		Person person = Repository.getInstance().getPerson();
		if (!person.isAdmin() && !expense.isCreator(person)) {
			// Answering yes opens the read-only view, not the editor. Either answer returns
			// without allowing an edit.
			int choice = JOptionPane.showConfirmDialog(parentFrame,
					I18nSupport.getString("expense.message.ownereditquestion"),
					I18nSupport.getString("expense.action.edit"),
					JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {
				ExpenseViewDialog dialog = new ExpenseViewDialog(parentFrame, expense);
				dialog.pack();
				dialog.setLocationRelativeTo(parentFrame);
				dialog.setVisible(true);
			}
			return;
		}
		
		// Ask the user if the expense is part of an invoice
		if (expense.isInvoiced()) {
			// An invoiced expense also gets only the read-only view, and only if the user
			// confirms.
			int choice = JOptionPane.showConfirmDialog(parentFrame,
					I18nSupport.getString("expense.message.editquestion"),
					I18nSupport.getString("expense.action.edit"),
					JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {
				ExpenseViewDialog dialog = new ExpenseViewDialog(parentFrame, expense);
				dialog.pack();
				dialog.setLocationRelativeTo(parentFrame);
				dialog.setVisible(true);
			}
			return;
		}
		
		// Reached only by an admin or the creator, and only for an expense that is not invoiced.
		ExpenseEditorDialog dialog = new ExpenseEditorDialog(parentFrame, expense);
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
		
	}
	
}
