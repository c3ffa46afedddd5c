/*
 * Shows a list of task categories as table rows and keeps a list supplied by the caller in step
 * with the rows that are added or removed. The constructor stores the list and then calls refresh,
 * which reads a copy of it through getAllObjects. add and remove first update the inherited rows
 * and then the backing list, so the caller's list reflects the edits. Only the billable, price and
 * unit-of-measure columns are declared editable.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.TaskCategory;

import java.util.ArrayList;
import java.util.List;

class TaskCategoryTableModel extends FilteredTableModel {
    
    /**
     * This is the caller's own list and is never copied, so add and remove change it directly.
     */
    private List<TaskCategory> categories;
    
    public TaskCategoryTableModel(List<TaskCategory> taskCategories) {
        categories = taskCategories;
        refresh();
    }

    /**
     * The cast throws ClassCastException for anything that is not a TaskCategory, and it runs only
     * after super.add has already taken the object.
     */
    public void add(Object objectToAdd) {
        super.add(objectToAdd);
        categories.add((TaskCategory) objectToAdd);
    }
    
    public void remove(Object objectToRemove) {
        super.remove(objectToRemove);
        categories.remove((TaskCategory) objectToRemove);
    }            
    
    /**
     * Returns a copy, so changes the inherited model makes to its rows never alter the categories
     * list.
     */
    protected List getAllObjects() {
        return new ArrayList<TaskCategory>(categories);
    }
    
    /**
     * The category name and the enabled flag are not listed here, so they are not editable.
     */
    public String[] getEditableColumnIds() {
        return new String[] {
                "task.billing.billable",
                "task.price",
                "task.unitofmeasure"
        };
    }    
    
    protected String[] createColumnNames() {
        return new String[] {
                I18nSupport.getString("task.category.name"),
                I18nSupport.getString("task.billing.billable"),
                I18nSupport.getString("task.price"),
                I18nSupport.getString("task.unitofmeasure"),
                I18nSupport.getString("task.category.enabled")
        };
    }

    protected String[] createColumnIds() {
        return new String[] {
                "task.category.name",
                "task.billing.billable",
                "task.price",
                "task.unitofmeasure",
                "task.category.enabled"
        };
    }

    /**
     * The five types line up with the ids and names above. The Boolean columns are Billable and
     * Enabled, and the price column is Money.
     */
    protected Class[] createColumnTypes() {
        return new Class[] { 
                String.class, 
                Boolean.class, 
                Money.class, 
                String.class, 
                Boolean.class 
        };
    }
    
    protected Object[] getColumnValue(Object object) {
        final TaskCategory category = (TaskCategory) object;
        return new Object[] { 
                category.getName(), 
                category.getBillable(),
                category.getPrice(),
                category.getUnitOfMeasure(),
                category.getEnabled()
        };
    }

}
