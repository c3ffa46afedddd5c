/*
 * Callbacks for expenses being changed, added, removed, moved, attached or detached, each
 * receiving an ExpenseDAOEvent.
 */
package com.branolio.repository.dao.event;

import java.util.EventListener;

public interface ExpenseDAOListener extends EventListener {
	
	void expenseChanged(ExpenseDAOEvent evt);
	void expenseAdded(ExpenseDAOEvent evt);
	void expenseRemoved(ExpenseDAOEvent evt);
	void expenseMoved(ExpenseDAOEvent evt);

	void expenseAttached(ExpenseDAOEvent evt);
	void expenseDetached(ExpenseDAOEvent evt);

}
