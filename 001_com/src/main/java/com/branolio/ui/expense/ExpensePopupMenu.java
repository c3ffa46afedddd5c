/*
 * Builds the right-click menu for one expense or for a selection of expenses from actions looked
 * up in ActionManager, each given its arguments as an Object array. The single-expense menu falls
 * back to a view item when no change is allowed, and both menus end with tag editing and a table
 * export.
 */
package com.branolio.ui.expense;

import com.branolio.actions.ActionIds;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Expense;
import com.branolio.util.dialogs.SwingUtils;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Context menu of the expense tables. Each change item appears only when its action's check
 * allows it for the given expenses.
 */
@SuppressWarnings("serial")
public class ExpensePopupMenu extends JPopupMenu {

    public ExpensePopupMenu(Expense expense, StripedTable table) {
        // The single expense is wrapped in a list so the list-based canEdit, canMove and
        // canDuplicate checks can be used.
        List<Expense> expenses = Arrays.asList(expense);
        boolean editEnabled = EditExpenseAction.canEdit(expenses);
        boolean moveEnabled = MoveExpensesAction.canMove(expenses);
        // Delete is offered only for an expense that is not invoiced.
        boolean deleteEnabled = !expense.isInvoiced();

        ActionManager actions = ActionManager.getInstance();
        add(SwingUtils.createMenuItem(actions.getAction(ActionIds.PROJECT_OPEN, new Object[]{expense.getProject()})));
        addSeparator();
        add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_NEW, new Object[]{expense.getProject()})));
        if (ExpenseDuplicateAction.canDuplicate(expenses)) {
            add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_DUPLICATE, new Object[]{expense})));
        }
        addSeparator();
        // With none of the three allowed, a view item takes their place, so this group is never
        // empty.
        if (!editEnabled && !moveEnabled && !deleteEnabled) {
            // the expense allows no changes, offer the read-only view
            add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_VIEW, new Object[]{expense})));
        } else {
            if (editEnabled) {
                add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_EDIT, new Object[]{expense})));
            }
            if (moveEnabled) {
                // Move gets the list, while edit and delete get the expense itself.
                add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_MOVE, new Object[]{expenses})));
            }
            if (deleteEnabled) {
                add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_DELETE, new Object[]{expense})));
            }
        }
        addSeparator();
        add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_EDIT_TAGS, new Object[]{expense})));
        addSeparator();
        // Export is built directly on the table instead of coming from ActionManager.
        add(SwingUtils.createMenuItem(new ExpenseTableExportAction(table)));
    }

    /**
     * expenses must be non-empty: the new expense takes the first one's project.
     */
    public ExpensePopupMenu(List<Expense> expenses, StripedTable table) {
        ActionManager actions = ActionManager.getInstance();
        add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_NEW, new Object[]{expenses.get(0).getProject()})));
        // Move and delete are the only change items here; no edit, view or duplicate items are
        // offered for several expenses.
        boolean moveEnabled = MoveExpensesAction.canMove(expenses);
        // Delete is offered only when Expense.hasInvoiced returns false for the list.
        boolean deleteEnabled = !Expense.hasInvoiced(expenses);
        // The separator is added only when a move or delete item follows it.
        if (moveEnabled || deleteEnabled) {
            addSeparator();
            if (moveEnabled) {
                add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_MOVE, new Object[]{expenses})));
            }
            if (deleteEnabled) {
                // Here delete and tag editing get the whole list.
                add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_DELETE, new Object[]{expenses})));
            }
        }
        addSeparator();
        add(SwingUtils.createMenuItem(actions.getAction(ActionIds.EXPENSE_EDIT_TAGS, new Object[]{expenses})));
        addSeparator();
        add(SwingUtils.createMenuItem(new ExpenseTableExportAction(table)));
    }
}
