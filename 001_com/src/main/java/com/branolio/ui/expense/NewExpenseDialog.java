package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.util.Date;

/**
 * Dialog for creating an expense in a project, optionally filled from a template expense.
 */
@SuppressWarnings("serial")
public class NewExpenseDialog extends ExpenseDialog {

    public NewExpenseDialog(Frame owner, Project project, Expense expense) {
        super(owner, I18nSupport.getString("expense.action.new"), true);
        if (project != null) {
            projectSelector.setProject(project);
        }
        // A given expense fills the form as a template; the template itself is never written to.
        if (expense != null) {
            fillFromExpense(expense);
        }
        okButton.setText(I18nSupport.getString("common.action.create"));
        restoreDialogSize();
    }

    @Override
    protected void doInputAction() {
        Expense expense = new Expense();
        saveToExpense(expense);
        expense.setCreated(new Date());
        expense.setCreator(Repository.getInstance().getPerson());
        Repository.getInstance().getDAOAccess().getExpenseDAO()
            .addExpense(projectSelector.getProject(), expense);
    }
}
