/*
 * Holds the rows for the import preview and tracks which of them are checked. The selection map
 * gives each item's check box value, while selectedItems keeps the checked items in the order they
 * became checked; setSelected updates both, so they always agree. Column 0 is the only editable
 * column, and edits there go through setValueAt into setSelected.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.money.Money;
import com.branolio.data.CatalogItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table model to display catalog items to be imported.
 * Items may be selected or unselected.
 */

public class CatalogItemsTableModel extends FilteredTableModel {

    private List<CatalogItem> items;

    private Map<CatalogItem, Boolean> selection;

    private List<CatalogItem> selectedItems;

    public CatalogItemsTableModel() {
        super();
        setCatalogItems(new ArrayList<CatalogItem>());
        refresh();
    }

    /**
     * Every item starts unchecked and the old selected list is dropped, so a new load never keeps
     * earlier choices.
     */
    public void setCatalogItems(List<CatalogItem> catalogItems) {
        items = catalogItems;
        refresh();
        selection = new HashMap<CatalogItem, Boolean>();
        selectedItems = new ArrayList<CatalogItem>();
        for(CatalogItem c : catalogItems) {
            selection.put(c, Boolean.FALSE);
        }
    }

    protected List getAllObjects() {
        return items;
    }

    /**
     * Returns the live list rather than a copy, so later selection changes show through it.
     */
    public List<CatalogItem> getSelected() {
        return selectedItems;
    }

    public void selectAll() {
        for(CatalogItem c : items) {
            setSelected(c, Boolean.TRUE);
        }
        fireTableDataChanged();
    }

    public void selectNone() {
        for(CatalogItem c : items) {
            setSelected(c, Boolean.FALSE);
        }
        fireTableDataChanged();
    }

    /**
     * The selected list changes only when the state actually flips, so nothing is added twice. For
     * example, an unchecked item set to TRUE is added once; setting it to TRUE again finds current
     * TRUE and skips the add.
     */
    private void setSelected(CatalogItem c, Boolean selected) {
        Boolean current = selection.get(c);
        if(selected) {
            if(!current)
                selectedItems.add(c);
        }
        else if(current) {
            selectedItems.remove(c);
        }
        selection.put(c, selected);
    }

    protected String[] createColumnNames() {
        return new String[] { " ", I18nSupport.getString("item.code"),
                I18nSupport.getString("item.name"),
                I18nSupport.getString("item.description"),
                I18nSupport.getString("item.unitofmeasure"),
                I18nSupport.getString("item.price") };
    }

    protected Class[] createColumnTypes() {
        // The Boolean type in column 0 lets the table draw check boxes, and the types follow the
        // same order as the column names.
        return new Class[] { Boolean.class, String.class, String.class, String.class, String.class, Money.class };
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0 ? true : false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each cell reads from the item that getRowValue returns for the row, using the same
        // column order as createColumnNames.
        CatalogItem c = (CatalogItem)getRowValue(row);
        switch(column) {
            case 0:
                return selection.get(c);
            case 1:
                return c.getCode();
            case 2:
                return c.getName();
            case 3:
                return c.getDescription();
            case 4:
                return c.getUnitOfMeasure();
            case 5:
                return c.getPrice();
        }
        // Any column outside 0 to 5 gives null.
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        CatalogItem c = (CatalogItem)getRowValue(row);
        switch(column) {
            case 0:
                setSelected(c, (Boolean)aValue);
                // Only the edited row is announced as changed, while selectAll and selectNone
                // announce a change to all the data.
                fireTableRowsUpdated(row, row);
        }
    }

}
