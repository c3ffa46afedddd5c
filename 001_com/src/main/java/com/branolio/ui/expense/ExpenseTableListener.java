/*
 * Applies expense DAO events to an ExpenseTableModel2 that holds the expenses of a single project,
 * and ignores events that concern other projects. Change, attach and detach events are filtered by
 * the expense's own project. Add and remove events are filtered by the project carried in the
 * event. Newly added expenses are selected in the table.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ExpenseDAOEvent;
import com.branolio.repository.dao.event.ExpenseDAOListener;

/**
 * Listens for changes to the DAO and updates the table to reflect
 * these changes.
 */
public class ExpenseTableListener implements ExpenseDAOListener {

    /**
     * Used only to select expenses that join this project.
     */
    private StripedTable table; 
    private ExpenseTableModel2 model;
    
    public ExpenseTableListener(StripedTable table, ExpenseTableModel2 model) {
        this.table = table;
        this.model = model;        
    }
    
    @Override
    public void expenseChanged(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        if (model.getProject().equals(expense.getProject())) {
            model.update(expense);
        }
    }

    @Override
    public void expenseAdded(ExpenseDAOEvent event) {
        // The project comes from the event, not from the expense.
        Project project = event.getProject();
        Expense expense = event.getExpense();
        if (model.getProject().equals(project)) {
            model.add(expense);
            table.setSelectedValue(expense);
        }        
    }

    @Override
    public void expenseRemoved(ExpenseDAOEvent event) {
        Project project = event.getProject();
        Expense expense = event.getExpense();
        if (model.getProject().equals(project)) {
            model.remove(expense);
        }        
    }

    @Override
    public void expenseMoved(ExpenseDAOEvent event) {
        Project project = event.getProject();
        Expense expense = event.getExpense();
        // The event's project is treated as the one the expense left, and the expense's own
        // project as the one it joined. Example: for a move from A to B, A's table removes the
        // row, B's table adds and selects it, and other tables do nothing.
        if (model.getProject().equals(project)) {
            model.remove(expense);
        } else if (model.getProject().equals(expense.getProject())) {
            model.add(expense);
            table.setSelectedValue(expense);
        }        
    }

    @Override
    public void expenseAttached(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        if (model.getProject().equals(expense.getProject())) {
            // Invoice attachment changes only how the row reads, so an update in place is enough.
            model.update(expense);
        }        
    }

    @Override
    public void expenseDetached(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        if (model.getProject().equals(expense.getProject())) {
            // A detach is refreshed the same way as an attach.
            model.update(expense);
        }        
    }        
}
