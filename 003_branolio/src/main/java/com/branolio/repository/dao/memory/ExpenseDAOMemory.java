/*
 * Keeps expenses and expense categories in memory by changing the object graph directly. An
 * expense belongs to a project and may be attached to an item. Each expense operation edits those
 * owners and then calls the matching fire method. Category methods change only the business's
 * category list, and getTags returns a new empty list on each call.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.repository.dao.AbstractExpenseDAO;

import java.util.ArrayList;
import java.util.List;

public class ExpenseDAOMemory extends AbstractExpenseDAO {

    public List<String> getTags() {
        return new ArrayList<String>();
    }

    public void persist(ExpenseCategory category) {
    }

    public void addExpenseCategory(Business business, ExpenseCategory category) {
        business.addExpenseCategory(category);
    }

    public void removeExpenseCategory(ExpenseCategory category) {
        category.getBusiness().removeExpenseCategory(category);
    }

    public void persist(Expense expense) {
        fireExpenseChanged(expense);
    }

    /**
     * The source project is captured before any change and passed to fireExpenseMoved, so the
     * event carries the project the expense left rather than the target.
     */
    public void moveExpense(Expense expense, Project project) {
        Project old = expense.getProject();
        old.removeExpense(expense);
        project.addExpense(expense);
        fireExpenseMoved(old, expense);
    }

    public void attachExpense(Item item, Expense expense) {
        item.attachExpense(expense);
        fireExpenseAttached(item, expense);
    }

    /**
     * Requires an attached expense: a null item throws NullPointerException before the detach or
     * the event.
     */
    public void detachExpense(Expense expense) {
        Item item = expense.getItem();
        item.detachExpense(expense);
        fireExpenseDetached(item, expense);
    }

    public void addExpense(Project project, Expense expense) {
        project.addExpense(expense);
        fireExpenseAdded(project, expense);
    }

    public void removeExpense(Expense expense) {
        Project project = expense.getProject();
        project.removeExpense(expense);
        fireExpenseRemoved(project, expense);
    }
}
