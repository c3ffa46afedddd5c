package com.branolio.ui.expense;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ExpenseDAOEvent;
import com.branolio.repository.dao.event.ExpenseDAOListener;

public class ProjectExpenseListener implements ExpenseDAOListener {

    private StripedTable table;
    private ExpenseTableModel2 model;

    public ProjectExpenseListener(StripedTable table, ExpenseTableModel2 model) {
        this.table = table;
        this.model = model;
    }

    @Override
    public void expenseChanged(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        // The expense's current project decides whether this table shows the row.
        if(model.getProject().equals(expense.getProject())) {
            model.update(expense);
        }
    }

    @Override
    public void expenseAdded(ExpenseDAOEvent event) {
        // For additions, the project named in the event is matched rather than the expense's own
        // field.
        Project project = event.getProject();
        Expense expense = event.getExpense();
        if(model.getProject().equals(project)) {
            model.add(expense);
            table.setSelectedValue(expense);
        }
    }

    @Override
    public void expenseRemoved(ExpenseDAOEvent event) {
        Project project = event.getProject();
        Expense expense = event.getExpense();
        if(model.getProject().equals(project)) {
            model.remove(expense);
        }
    }

    @Override
    public void expenseMoved(ExpenseDAOEvent event) {
        // The event's project is handled as the one the expense left, and expense.getProject() as
        // its new one. Moving from A to B removes the row in A's table and adds and selects it in
        // B's table.
        Project project = event.getProject();
        Expense expense = event.getExpense();
        if(model.getProject().equals(project)) {
            model.remove(expense);
        } else if(model.getProject().equals(expense.getProject())) {
            model.add(expense);
            table.setSelectedValue(expense);
        }
    }

    @Override
    public void expenseAttached(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        if(model.getProject().equals(expense.getProject())) {
            model.update(expense);
        }
    }

    @Override
    public void expenseDetached(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        if(model.getProject().equals(expense.getProject())) {
            model.update(expense);
        }
    }
}
