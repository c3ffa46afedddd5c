package com.branolio.ui.expense;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ExpenseDAOEvent;
import com.branolio.repository.dao.event.ExpenseDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;

public class ExpenseTableEventHandler
        implements ExpenseDAOListener, ProjectDAOListener, ClientDAOListener,
BusinessDAOListener {

    /**
     * The table is used only to select a newly added expense.
     */
    private StripedTable table;
    private ExpenseTableModel model;
    /**
     * This column manager is called only when the business changes, to show or hide the billing
     * columns.
     */
    private TableColumnManager billingColumnController;

    public ExpenseTableEventHandler(StripedTable table, ExpenseTableModel model,
            TableColumnManager billingColumnController) {
        this.table = table;
        this.model = model;
        this.billingColumnController = billingColumnController;
    }

    @Override
    public void expenseChanged(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        model.update(expense);
    }

    @Override
    public void expenseAdded(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        model.add(expense);
        table.setSelectedValue(expense);
    }

    @Override
    public void expenseMoved(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        // A move is treated as an update: the expense stays in this table, and only its client and
        // project cells change.
        model.update(expense);
    }

    @Override
    public void expenseRemoved(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        model.remove(expense);
    }

    @Override
    public void expenseAttached(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        model.update(expense);
    }

    @Override
    public void expenseDetached(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        model.update(expense);
    }

    @Override
    public void projectChanged(ProjectDAOEvent event) {
    }

    @Override
    public void projectMoved(ProjectDAOEvent event) {
    }

    @Override
    public void projectAdded(ProjectDAOEvent event) {
        Project project = event.getProject();
        model.addProjectExpenses(project);
    }

    @Override
    public void projectRemoved(ProjectDAOEvent event) {
        Project project = event.getProject();
        model.removeProjectExpenses(project);
    }

    @Override
    public void clientChanged(ClientDAOEvent event) {
    }

    @Override
    public void clientAdded(ClientDAOEvent event) {
        Client client = event.getClient();
        model.addClientExpenses(client);
    }

    @Override
    public void clientRemoved(ClientDAOEvent event) {
        Client client = event.getClient();
        model.removeClientExpenses(client);
    }

    @Override
    public void businessChanged(BusinessDAOEvent event) {
        // The billing columns follow isBillingEnabled of the business carried by the event.
        billingColumnController.setColumnsVisible(model.getBillingColumnIds(),
                event.getBusiness().isBillingEnabled());
    }
}
