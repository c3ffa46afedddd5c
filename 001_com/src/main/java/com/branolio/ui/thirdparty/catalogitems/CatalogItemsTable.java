/*
 * Puts a CatalogItemsTableModel inside a striped table. Callers load items with setBusiness,
 * change the selection with selectAll and selectNone, and read the checked items back with
 * getSelected; each of these calls goes straight to the model.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.CatalogItem;

import java.awt.Dimension;
import java.util.List;

/**
 * Table to display catalog items
 */

public class CatalogItemsTable extends StripedTable {

    private CatalogItemsTableModel model;

    public CatalogItemsTable() {
        super();
        setPreferredScrollableViewportSize(new Dimension(700, 300));
        setCellSelectionEnabled(false);
        model = new CatalogItemsTableModel();
        setModel(model);
    }

    /**
     * Loading new items resets every check box to unchecked, then packs the columns to fit the new
     * content.
     */
    public void setBusiness(List<CatalogItem> catalogItems) {
        model.setCatalogItems(catalogItems);
        TableColumnManager.packColumns(this);
    }

    public void selectAll() {
        model.selectAll();
    }

    public void selectNone() {
        model.selectNone();
    }

    public List<CatalogItem> getSelected() {
        return model.getSelected();
    }
}
