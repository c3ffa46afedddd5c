/*
 * Declares how expenses are saved, added to, removed from or moved between projects, and attached
 * to invoice items. It also covers listener registration and the save, add and remove of expense
 * categories for a Business.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.ExpenseDAOListener;

import java.util.List;

public interface ExpenseDAO {

	List<String> getTags();

	public void persist(Expense expense);

	public void attachExpense(Item item, Expense expense);
	
	public void detachExpense(Expense expense);

	public void addExpense(Project project,	Expense expense);

	public void removeExpense(Expense expense);

	public void moveExpense(Expense expense, Project project);

	public void addExpenseDAOListener(ExpenseDAOListener l);

	public void removeExpenseDAOListener(ExpenseDAOListener l);

	/**
	 * Categories reuse the persist name, and the overload is chosen by the argument type.
	 */
	public void persist(ExpenseCategory expenseCategory);

	public void addExpenseCategory(Business bus, ExpenseCategory cat);

	public void removeExpenseCategory(ExpenseCategory cat);

}
