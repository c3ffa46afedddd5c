/*
 * Striped table backed by a TimeEntryTableModel, showing rows for one Item at a time. The
 * constructor installs renderers, column visibility and an initial sort. setItem hands a new Item
 * to the model and resizes the columns, and refreshData asks the model to reload.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

class ItemTable extends StripedTable {

    private TimeEntryTableModel model;
    private ColumnVisibilityManager columnManager;

    public ItemTable() {
        model = new TimeEntryTableModel();

        setModel(model);

        // initial viewport size
        setPreferredScrollableViewportSize(new Dimension(800, 100));

        registerRenderers();

        // check if multiple persons
        boolean multiplePersons = Repository.getInstance().getData().getPeople().size() > 1;

        // add column visibility manager
        columnManager = new ColumnVisibilityManager(this);
        columnManager.setColumnsShown(model.getHiddenColumnIds(), multiplePersons);
        columnManager.restoreDefaults();

        // Sort it by the second column initially
        getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
    }

    public void setItem(Item item) {

        model.setItem(item);

        // set an optimal size
        ColumnVisibilityManager.autosizeAllColumns(this);

        ColumnVisibilityManager.stretchColumnToViewport(this, 3);
    }

    public void refreshData() {
        model.refresh();
    }

    private void registerRenderers() {
        // Project
        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                // Rows without a project show N/A instead of an empty cell.
                setText(value == null ? "N/A" : ((Project) value).getName());
            }
        });
        // Task
        setDefaultRenderer(Task.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                // Same fallback for a missing task.
                setText(value == null ? "N/A" : ((Task) value).getName());
            }
        });
    }
}
