/*
 * Shows an item's data in a striped table backed by TripTableModel, sorted ascending on the first
 * column from the start.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Item;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Table for showing an item.
 */
class CatalogTable extends StripedTable {

    private TripTableModel model;

    public CatalogTable() {
        model = new TripTableModel();
        setModel(model);

        setPreferredScrollableViewportSize(new Dimension(500, 100));
        getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
    }

    /**
     * Loads the table with the specified item.
     */
    public void setItem(Item item) {
        // After loading, the columns are sized to their content and column 1 is stretched to take
        // the rest of the width.
        model.setItem(item);
        TableColumnManager.autoSizeAllColumns(this);
        TableColumnManager.stretchColumnAt(this, 1);
    }

    public void refresh() {
        model.refresh();
    }
}
