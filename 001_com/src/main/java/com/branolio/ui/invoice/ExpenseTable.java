/*
 * Shows a list of expenses for picking. Each call to setExpenses builds a fresh ExpenseTableModel
 * with every expense selected, installs it, sizes the columns and sorts by the third column. The
 * selection helpers all go through that model, so setExpenses must run before any of them.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implement a table used for showing and selecting expenses.
 */
class ExpenseTable extends StripedTable {

    private ExpenseTableModel model;

    public ExpenseTable() {
        setPreferredScrollableViewportSize(new Dimension(850, 100));
        initRenderers();
    }

    private void initRenderers() {
        // Project cells show the project name, or N/A when an expense has no project; category
        // cells show the category name, or stay blank when the category is null.
        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "N/A" : ((Project)value).getName());
            }
        });
        
        setDefaultRenderer(ExpenseCategory.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : ((ExpenseCategory)value).getName());
            }
        });
    }
    
    public void setExpenses(List<Expense> expenses) {
        model = new ExpenseTableModel(expenses);
        model.selectAll();

        this.setModel(model);

        ColumnVisibilityManager.autosizeAllColumns(this);
        // Column index 3 takes whatever width is left after autosizing, so the table fills the
        // viewport.
        ColumnVisibilityManager.stretchColumnToViewport(this, 3);

        getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(2, SortOrder.ASCENDING)));
    }

    /**
     * Marks every expense as selected in the model, where JTable.selectAll would select table
     * rows.
     */
    @Override
    public void selectAll() {
        model.selectAll();

    }

    public void deselectAllExpenses() {
        model.selectNone();
    }

    public List<Expense> getSelectedExpenses() {
        return model.getSelectedExpenses();
    }

}
