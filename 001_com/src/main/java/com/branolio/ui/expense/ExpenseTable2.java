/*
 * Shows the expenses of one project in a striped, multi-select table with a popup menu, and draws
 * invoiced rows in gray. The constructor only sets up the view. setProject supplies the data and
 * wiring: a new model, a listener on the expense DAO, persisted sorting, and column visibility
 * based on the business settings, the run mode and stored preferences. release removes the DAO
 * listener and resets the columns. Until setProject is called, the table has no expense model and
 * every column counts as hidden.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.TaxAmountsBag;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Defines a table showing expenses.
 */
@SuppressWarnings("serial")
public class ExpenseTable2 extends StripedTable {
    
    /**
     * Null until setProject, which replaces it on each call.
     */
    private ExpenseTableModel2 expenseModel;
    /**
     * Non-null from setProject until release removes it from the expense DAO.
     */
    private ExpenseTableListener daoListener;
    private ColumnVisibilityManager columnVisibility;
    
    public ExpenseTable2() {
        // we look at the window bounds, get the width and subtract the clients
        // panel width worth, to get an estimate on the preferred width
        int preferredWidth = 
            (int) AppSettings.getInstance().getRectangle(
                com.branolio.config.AppSettings.windowBounds).getWidth() -
            AppSettings.getInstance().getInt(com.branolio.config.AppSettings.clientsWidth) -
            48;
        this.setPreferredScrollableViewportSize(new Dimension(preferredWidth, 100));

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        installRenderers();
        registerPopupMenu();
    }
    
    private void installRenderers() {        
        // A renderer for boolean values
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
			protected void setValue(Object obj) {                
                // An empty cell shows nothing. Otherwise the localized yes or no is shown,
                // centred.
                setText((obj == null) ? "" : booleanText(((Boolean)obj).booleanValue()));
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            private String booleanText(boolean b) {
                return b ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
        
        // A renderer for tax amounts
        setDefaultRenderer(TaxAmountsBag.class, new DefaultTableCellRenderer() {
            @Override
			protected void setValue(Object obj) {
                setText((obj == null) ? "" : obj.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        
        // A renderer for tags
        setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {
            @Override
			protected void setValue(Object obj) {
                // Unlike the other renderers, a missing value here shows "N/A" rather than an
                // empty cell.
                setText((obj == null) ? "N/A" : ((Tags)obj).toString());
            }
        });
        
        // A renderer for invoice number
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
            @Override
			protected void setValue(Object obj) {
                // The invoice is shown by its number alone.
                setText((obj == null) ? "" : ((Invoice)obj).getNumber());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        
        // A renderer for reimbursement status
        setDefaultRenderer(ExpenseReimbursementStatus.class, 
            new DefaultTableCellRenderer() {
                @Override
                protected void setValue(Object obj) {
                    if (obj != null) {
                        setHorizontalAlignment(SwingConstants.LEFT);
                        // The status's toString, in lower case, is appended to a fixed key prefix.
                        // A null status uses a separate non-reimbursable key instead.
                        setText(I18nSupport.getString(
                            "expense.reimbursement.reimbursable." + 
                                obj.toString().toLowerCase()));
                    } else {
                        setText(I18nSupport.getString("expense.reimbursement.nonreimbursable"));
                    }                    
                }
            });
    }
    
    //
    // Popup menu support
    //
    
    @Override 
    protected void showPopup(Component c, int x, int y) {
        // Zero or one selected row is replaced by the row under the pointer. Several rows open a
        // popup for all of them.
        List<Expense> expenses = (List<Expense>) getSelectedRowValues();        
        if (expenses.size() <= 1) {
            // set selection then show popup
            int row = rowAtPoint(new Point(x, y));
            getSelectionModel().setSelectionInterval(row, row);
            Expense expense = (Expense) getSelectedRowValue();
            // If no expense ends up selected, for example because the pointer is below the last
            // row, no popup is shown.
            if (expense != null) {
                ExpensePopupMenu popup = new ExpensePopupMenu(expense, this);
                popup.show(c, x, y);
            }
        } else if (expenses.size() > 1) {
            ExpensePopupMenu popup = new ExpensePopupMenu(expenses, this);
            popup.show(c, x, y);                            
        }
    }
    
    /**
     * Undoes the wiring made by setProject. Because the fields are set to null, a second call does
     * nothing.
     */
    public void release() {
        if (columnVisibility != null) {
            columnVisibility.rebuildColumns();
            columnVisibility = null;
        }
        if (daoListener != null) {
            Repository.getInstance().getDAOAccess().getExpenseDAO()
                .removeExpenseDAOListener(daoListener);
            daoListener = null;
        }
    }
    
    public void setProject(Project project) {
        expenseModel = new ExpenseTableModel2(project);
        setModel(expenseModel);
        // The listener gets this table so that it can select expenses added to the project.
        daoListener = new ExpenseTableListener(this, expenseModel);
        Repository.getInstance().getDAOAccess().getExpenseDAO()
            .addExpenseDAOListener(daoListener);
        
        // restore and persist sorting
        TableSortPersistence.restoreSortState(this, 
                com.branolio.config.AppSettings.projectExpenseSortingColumn, 
                com.branolio.config.AppSettings.projectExpenseSortingOrder);
        TableSortPersistence.bindSortListener(this, 
            com.branolio.config.AppSettings.projectExpenseSortingColumn, 
            com.branolio.config.AppSettings.projectExpenseSortingOrder);
        
        // support column visibility
        columnVisibility = new ColumnVisibilityManager(this);
        // Tax columns are shown only when both billing and taxes are enabled for the project's
        // business.
        columnVisibility.setColumnsShown(expenseModel.getTaxColumnIds(), 
            project.getClient().getBusiness().isBillingEnabled() &&
            project.getClient().getBusiness().isTaxesEnabled());
        columnVisibility.setColumnsShown(expenseModel.getBillingColumnIds(), 
            project.getClient().getBusiness().isBillingEnabled());
        columnVisibility.setColumnsShown(expenseModel.getTaxAmountsColumnIds(), 
            project.getClient().getBusiness().isTaxesEnabled());        
        // Reimbursement columns are hidden when the application runs in standalone mode.
        columnVisibility.setColumnsShown(
            expenseModel.getReimbursementColumnIds(), 
            !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));

        // The change listener is added only after the saved layout is loaded, so loading it does
        // not trigger a save of the same settings.
        columnVisibility.restoreDefaults();
        // restore settings
        columnVisibility.loadSettings(
            AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectExpenseColumnsSettings));
        // keep settings updated
        columnVisibility.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Every visibility change is written straight back to the stored column settings.
                AppSettings.getInstance().setValue(
                    com.branolio.config.AppSettings.projectExpenseColumnsSettings, 
                    columnVisibility.saveSettings());
            }
        });
    }
    
    public boolean isColumnVisible(Object columnId) {
        // Returns false while no project is set, or after release.
        return columnVisibility != null ? columnVisibility.isVisible(columnId) : false;
    }
    
    /**
     * Highlights invoiced expenses.
     */
    @Override 
    protected Color getRowColor(int row, Color color) {
        // A row of -1 skips the lookup. An invoiced expense is drawn gray in place of the color
        // passed in.
        if (row != -1) {
            Expense e = (Expense) getRowValue(row);
            if (e.isInvoiced()) return Color.GRAY;
        }
        return color;       
    }
}
