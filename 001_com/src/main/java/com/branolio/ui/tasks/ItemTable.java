/*
 * Shows the items of a single task in a striped Swing table backed by an ItemTableModel that this
 * table creates and owns. Callers load a task through addTaskRow, which hands it to the model and
 * resizes the columns, and call refreshData when the underlying data changes. Invoice and
 * BigDecimal cells get right-aligned renderers, and rows start sorted ascending by the first
 * column. The totals are read straight from the model.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Invoice;
import com.branolio.data.Task;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table displaying the full list of Items associated to a task
 */
class ItemTable extends StripedTable {
    /**
     * One formatter is shared by all instances and used by the BigDecimal renderer. It follows the
     * default locale and always shows exactly two decimals, so 12.5 displays as 12.50 in an
     * English locale.
     */
    public static final NumberFormat moneyFormat;
    static {
        moneyFormat = NumberFormat.getNumberInstance();
        moneyFormat.setMinimumFractionDigits(2);
        moneyFormat.setMaximumFractionDigits(2);
    }

    private ItemTableModel model;

    public ItemTable() {
        super();
        model = new ItemTableModel();
        setModel(model);
        setPreferredScrollableViewportSize(new Dimension(500, 100));
        installRenderers();
        // A row sorter must already be installed at this point, because the sort key is set on
        // whatever getRowSorter returns.
        getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
    }

    /**
     * Sets current row data and auto-resizes columns
     */
    public void addTaskRow(Task task) {
        model.setTask(task);
        // Widths are recomputed for each new task so the content fits. Column 2 then takes up
        // whatever viewport width remains.
        ColumnVisibilityManager.autosizeAllColumns(this);
        ColumnVisibilityManager.stretchColumnToViewport(this, 2);
    }

    /**
     * Called when current data changes
     */
    public void refreshData() {
        model.refresh();
    }

    private void installRenderers() {
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                // A cell with no invoice shows N/A rather than staying blank.
                setText(value == null ? "N/A" : ((Invoice) value).getNumber());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(java.math.BigDecimal.class, new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                setText(value == null ? "" : moneyFormat.format((java.math.BigDecimal) value));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
    }

    public BigDecimal getTotalAmount() {
        // Returns the model's total quantity, or zero when no model is assigned.
        if (model != null)
            return model.getTotalQuantity();
        return BigDecimal.ZERO;
    }

    /**
     * Returns the model's money total, or an empty MoneyBag rather than null when there is no
     * model.
     */
    public MoneyBag getTotalMoneyBag() {
        if (model != null)
            return model.getTotal();
        return new MoneyBag();
    }

}
