/*
 * Creates an expense, optionally prefilled from an existing one, and saves it under the project
 * chosen in the project field, with the current time as its creation date.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.util.Date;

@SuppressWarnings("serial")
public class NewExpenseDialog extends AbstractExpenseDialog {
	
	public NewExpenseDialog(Frame parent, Project project, Expense expense) {
		super(parent, I18nSupport.getString("expense.action.new"), true);
		projectField.setProject(project);
		if (expense != null) {
			loadExpense(expense);
		} else {
			// With no expense given, no category is preselected.
			categoryComboBox.setSelectedItem(null);
		}
		
		okButton.setText(I18nSupport.getString("common.action.create"));
	}
	
	@Override
	protected void doInputAction() {
		// The project is read back from the field, so the user's choice overrides the one passed
		// in.
		Project project = projectField.getProject();
		Expense expense = new Expense();
		saveToExpense(expense);
		expense.setCreated(new Date());
		Repository.getInstance().getDAOAccess().getExpenseDAO().addExpense(project, expense);
	}
}
