package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.util.Date;

public class ExpenseEditDialog extends AbstractExpenseDialog {

    private Expense expense;

    public ExpenseEditDialog(Frame owner, Expense expense) {
        super(owner, I18nSupport.getString("expense.action.edit"), true);
        this.expense = expense;
        loadExpense(expense);
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        saveToExpense(expense);
        expense.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getExpenseDAO().persist(expense);
        Project originalProject = expense.getProject();
        Project selectedProject = projectField.getProject();
        // The comparison is by reference, not equals.
        if(originalProject != selectedProject)
            Repository.getInstance().getDAOAccess().getExpenseDAO().moveExpense(expense, selectedProject);
    }
}
