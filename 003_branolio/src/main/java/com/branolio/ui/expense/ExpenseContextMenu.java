/*
 * Builds the right-click menu for one expense or for several. Each item wraps the shared action
 * from ActionManager, handed the expense, the list or the project as its arguments. New and Edit
 * tags are always present; items that change expenses appear only when nothing chosen is invoiced.
 */
package com.branolio.ui.expense;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Expense;
import com.branolio.util.widgets.UiFactory;

import java.util.List;

import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class ExpenseContextMenu extends JPopupMenu {
	
	public ExpenseContextMenu(Expense expense) {
		ActionManager manager = ActionManager.getInstance();
		add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_NEW, new Object[] { expense.getProject() })));
		addSeparator();
		add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_COPY, new Object[] { expense })));
		// An invoiced expense can still be copied, but editing, moving and deleting are hidden.
		if (!expense.isInvoiced()) {
			add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_EDIT, new Object[] { expense })));
			add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_MOVE, new Object[] { expense })));
			add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_DELETE, new Object[] { expense })));
		}
		addSeparator();
		add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_EDIT_TAGS, new Object[] { expense })));
	}
	
	public ExpenseContextMenu(List<Expense> expenses) {
		ActionManager manager = ActionManager.getInstance();
		// The list must not be empty: a new expense goes to the first expense's project, and for
		// several expenses no copy or edit item is offered.
		add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_NEW, new Object[] { expenses.get(0).getProject() })));

		if (!Expense.hasInvoiced(expenses)) {
			addSeparator();
			add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_MOVE, new Object[] { expenses })));
			add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_DELETE, new Object[] { expenses })));
		}
		addSeparator();
		add(UiFactory.createMenuItem(manager.getAction(ActionKeys.EXPENSE_EDIT_TAGS, new Object[] { expenses })));
	}
}
