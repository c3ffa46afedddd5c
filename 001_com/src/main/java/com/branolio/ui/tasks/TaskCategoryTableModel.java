/*
 * Table model for task categories that keeps a list supplied by the caller in step with the rows
 * of the filtered base model. The list is held by reference, so add and remove change the caller's
 * list as well as the table, and getAllObjects hands the base class a copy of that list. Column
 * names, ids and types are three parallel arrays whose positions must match the switch in
 * getValueAt.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.TaskCategory;

import java.util.ArrayList;
import java.util.List;

class TaskCategoryTableModel extends FilteredTableModel {
    private List<TaskCategory> categories;

    public TaskCategoryTableModel(List<TaskCategory> categories) {
        this.categories = categories;
        refresh();
    }

    @Override
    public void add(Object value) {
        super.add(value);
        categories.add((TaskCategory) value);
    }

    @Override
    public void remove(Object value) {
        super.remove(value);
        categories.remove((TaskCategory) value);
    }

    @Override
    protected List getAllObjects() {
        // A fresh copy, so whoever receives it can hold or change it without touching the backing
        // list.
        return new ArrayList<TaskCategory>(categories);
    }

    /**
     * Ids of the three billing columns, which sit at positions 1 to 3 of createColumnIds; the
     * strings must match those ids exactly.
     */
    public String[] getBillingColumnIds() {
        return new String[] {"task.billing.billable", "task.price",
            "task.unitofmeasure"};
    }

    @Override
    protected String[] createColumnNames() {
        return new String[]{I18nSupport.getString("task.category.name"),
                            I18nSupport.getString("task.billing.billable"),
                            I18nSupport.getString("task.price"),
                            I18nSupport.getString("task.unitofmeasure"),
                            I18nSupport.getString("task.category.enabled")};
    }

    @Override
    protected String[] createColumnIds() {
        return new String[]{"task.category.name",
                            "task.billing.billable",
                            "task.price",
                            "task.unitofmeasure",
                            "task.category.enabled"};
    }

    @Override
    protected Class<?>[] createColumnTypes() {
        // Entry i gives the type of column i; for example, column 2 holds Money, which getValueAt
        // fills from getPrice.
        return new Class[]{String.class, Boolean.class, Money.class, String.class, Boolean.class};
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TaskCategory category = (TaskCategory) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0: return category.getName();
            case 1: return category.getBillable();
            case 2: return category.getPrice();
            case 3: return category.getUnitOfMeasure();
            case 4: return category.getEnabled();
        }
        // Reached only for a column index outside 0 to 4.
        return null;
    }
}
