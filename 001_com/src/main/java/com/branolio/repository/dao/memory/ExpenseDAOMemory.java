/*
 * Manages expenses and expense categories in memory. Expenses belong to a Project and may be
 * attached to an Item; each operation edits those owners first, journals the expense through
 * DAOAccess, then fires a listener event. Category methods edit the Business's categories and
 * journal them, but fire no events. getTags offers no stored tags.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.repository.dao.AbstractExpenseDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.List;

public class ExpenseDAOMemory extends AbstractExpenseDAO {

    public ExpenseDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(Expense expense) {
        this.dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
        fireExpenseChanged(expense);
    }
    @Override
    public void moveExpense(Expense expense, Project project) {
        // The old project is read before it is changed so that fireExpenseMoved can report the
        // project the expense left. It must be non-null, or removeExpense throws
        // NullPointerException. A move is journaled as one UPDATE, not as a delete plus a create.
        Project oldProject =  expense.getProject();
        oldProject.removeExpense(expense);
        project.addExpense(expense);
        this.dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
        fireExpenseMoved(oldProject, expense);
    }

    @Override
    public void attachExpense(Item item, Expense expense) {
        item.attachExpense(expense);
        this.dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
        fireExpenseAttached(item, expense);
    }

    @Override
    public void detachExpense(Expense expense) {
        Item item = expense.getItem();
        item.detachExpense(expense);
        this.dao.addJournalEntryAndUpdateObject(expense, JournalOperation.UPDATE);
        fireExpenseDetached(item, expense);
    }
    @Override
    public void addExpense(Project project, Expense expense) {
        project.addExpense(expense);
        this.dao.addJournalEntryAndUpdateObject(expense, JournalOperation.CREATE);
        fireExpenseAdded(project, expense);
    }

    @Override
    public void removeExpense(Expense expense) {
        Project project = expense.getProject();
        project.removeExpense(expense);
        this.dao.getJournalEntryDAO().addJournalEntry(expense, JournalOperation.DELETE);
        fireExpenseRemoved(project, expense);
    }

    @Override
    public List<String> getTags() {
        // Returns a fresh empty list on every call, so a caller may modify it without affecting
        // later calls.
        List<String> tags = new ArrayList();
        return tags;
    }

    @Override
    public void persist(ExpenseCategory expenseCategory) {
        this.dao.addJournalEntryAndUpdateObject(expenseCategory, JournalOperation.UPDATE);
    }

    @Override
    public void addExpenseCategory(Business business, ExpenseCategory expenseCategory) {
        business.addExpenseCategory(expenseCategory);
        this.dao.addJournalEntryAndUpdateObject(expenseCategory, JournalOperation.CREATE);
    }

    @Override
    public void removeExpenseCategory(ExpenseCategory expenseCategory) {
        // Removing a category writes its DELETE entry directly and, unlike removing an expense,
        // fires no event.
        Business business = expenseCategory.getBusiness();
        business.removeExpenseCategory(expenseCategory);
        this.dao.getJournalEntryDAO().addJournalEntry(expenseCategory, JournalOperation.DELETE);
    }

}
