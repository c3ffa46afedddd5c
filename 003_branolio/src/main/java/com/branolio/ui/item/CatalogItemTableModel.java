/*
 * Shows catalog items in a filtered table of five columns: code, name, price, short unit and
 * enabled flag. The list given to the constructor is kept by reference, not copied. add and remove
 * change both the filtered model and that list, so the caller's list follows table edits. The
 * three column arrays must keep the same order and length.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.CatalogItem;

import java.util.ArrayList;
import java.util.List;

class CatalogItemTableModel extends FilteredTableModel {

    private List<CatalogItem> items;

    public CatalogItemTableModel(List<CatalogItem> items) {
        // items is set before refresh() so that the list is in place when the model is rebuilt.
        this.items = items;
        refresh();
    }

    @Override
    public void add(Object object) {
        super.add(object);
        // Also appends to the caller's list, so the same item can appear twice if it is added
        // twice.
        items.add((CatalogItem) object);
    }

    @Override
    public void remove(Object object) {
        super.remove(object);
        // List.remove takes out only the first equal element, so a duplicate entry stays in the
        // backing list.
        items.remove((CatalogItem) object);
    }

    @Override
    protected List getAllObjects() {
        // Hands out a copy, so filtering work on the result cannot reorder or shrink the backing
        // list.
        return new ArrayList(items);
    }

    @Override
    protected String[] createColumnNames() {
        String[] columnNames = new String[] {
                I18nSupport.getString("item.code"),
                I18nSupport.getString("item.name"),
                I18nSupport.getString("item.price"),
                I18nSupport.getString("item.unitofmeasure.short"),
                I18nSupport.getString("item.catalogItem.enabled")
        };

        return columnNames;
    }

    @Override
    protected Class<?>[] createColumnTypes() {
        // Index for index, these match the names above and the values from getColumnValue; Money
        // and Boolean let the table pick type-specific rendering.
        Class[] classes = new Class[] {
                String.class,
                String.class,
                Money.class,
                String.class,
                Boolean.class
        };

        return classes;
    }

    @Override
    protected Object[] getColumnValue(Object object) {
        CatalogItem item = (CatalogItem) object;
        Object[] value = new Object[] {
                item.getCode(),
                item.getName(),
                item.getPrice(),
                item.getUnitOfMeasure(),
                item.getEnabled()
        };

        return value;
    }
}
