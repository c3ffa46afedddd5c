/*
 * Keeps an ExpenseTableModel and its table in step with events from the expense, project, client
 * and business DAOs. Expense events map directly onto model add, update and remove calls. Project
 * and client additions and removals load or drop all of their expenses at once. Business changes
 * show or hide groups of columns through the ColumnVisibilityManager. The only state is the three
 * collaborators given to the constructor.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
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

/**
 * Listens to the expense, project, client and business DAOs and updates the
 * model when changes are made.
 */
public class ExpenseModelListener implements ExpenseDAOListener, 
                            ProjectDAOListener, ClientDAOListener, BusinessDAOListener {
    
    /**
     * Used only to select a newly added expense.
     */
    private StripedTable table;
    private ExpenseTableModel model;
    private ColumnVisibilityManager columnVisibility;
    
    public ExpenseModelListener(StripedTable table, ExpenseTableModel model, 
        ColumnVisibilityManager columnVisibility) {
        this.table = table;            
        this.model = model;
        this.columnVisibility = columnVisibility;
    }
    
    //
    // Expense listener interface
    // 

    @Override
    public void expenseChanged(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        // The row is refreshed in place and the current selection is not changed.
        model.update(expense);        
    }

    @Override
    public void expenseAdded(ExpenseDAOEvent event) {
        Expense expense = event.getExpense();
        model.add(expense);
        // The expense must already be in the model before the table can select its row.
        table.setSelectedValue(expense);
    }

    @Override
    public void expenseMoved(ExpenseDAOEvent event) {
        // A moved expense stays in this model and is only refreshed, unlike in
        // ExpenseTableListener, which removes or adds it depending on the project.
        Expense expense = event.getExpense();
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
        // Attaching to or detaching from an invoice only changes how the row reads, so an update
        // is enough for both.
        model.update(expense);
    }

    @Override
    public void expenseDetached(ExpenseDAOEvent event) {        
        Expense expense = event.getExpense();
        model.update(expense);
    }
    
    //
    // Project listener interface
    //
    
    @Override
    public void projectChanged(ProjectDAOEvent event) {
    }
    
    /**
     * Project changes and moves leave the rows alone. Only project additions and removals change
     * which expenses the model holds.
     */
    @Override
    public void projectMoved(ProjectDAOEvent event) {
    }

    @Override
    public void projectAdded(ProjectDAOEvent event) {
        Project project = event.getProject();
        // All of the project's expenses are loaded in one bulk call rather than one event per
        // expense.
        model.addProjectExpenses(project);
    }

    @Override
    public void projectRemoved(ProjectDAOEvent event) {
        Project project = event.getProject();
        // All of the project's expenses are dropped in one bulk call.
        model.removeProjectExpenses(project);
    }
    
    //
    // ClientListener interface
    //
    
    @Override
    public void clientChanged(ClientDAOEvent event) {        
    }

    @Override
    public void clientAdded(ClientDAOEvent event) {
        Client client = event.getClient();
        // A new client brings its expenses into the model in one bulk call.
        model.addClientExpenses(client);
    }

    @Override
    public void clientRemoved(ClientDAOEvent event) {
        Client client = event.getClient();
        // A removed client takes all of its expenses out of the model.
        model.removeClientExpenses(client);
    }
    
    //
    // BusinessDAOListener interface
    //
    
    @Override
    public void businessChanged(BusinessDAOEvent event) {        
        // Depending on the business settings, show/hide some columns
        columnVisibility.setColumnsShown(
            model.getTaxAmountsColumnIds(), event.getBusiness().isTaxesEnabled());
        columnVisibility.setColumnsShown(
            model.getBillingColumnIds(), event.getBusiness().isBillingEnabled());
        // The tax columns need both switches. Example: with billing on and taxes off, the
        // tax-amount columns are hidden, the billing columns are shown and the tax columns are
        // hidden.
        columnVisibility.setColumnsShown(
            model.getTaxColumnIds(), 
                event.getBusiness().isBillingEnabled() && 
                event.getBusiness().isTaxesEnabled());
    }
}
