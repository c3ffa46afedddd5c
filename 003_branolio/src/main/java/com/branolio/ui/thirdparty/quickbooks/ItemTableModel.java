/*
 * Backs a two-column table in which the user ticks task categories to import. Every category
 * starts selected, checkbox edits in column 0 pass through setSelected, and getSelectedCategories
 * returns the list that setSelected keeps in step with selectionMap. That list object lasts until
 * setCategories is called again, so anyone holding it sees later changes.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaskCategory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class ItemTableModel extends AbstractTableModel {

    /**
     * A blank first header leaves the checkbox column untitled; column 1 holds the localized name
     * header.
     */
    private static String[] columnNames = new String[] {
        " ",
        I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.item.name")
    };
    /**
     * Rows in display order; getValueAt indexes it directly by row.
     */
    private List<TaskCategory> categories;
    /**
     * Ticked categories in the order they became ticked.
     */
    private List<TaskCategory> selectedCategories;
    private Map<TaskCategory, Boolean> selectionMap;

    public ItemTableModel(List<TaskCategory> list) {
        super();
        setCategories(list);
    }

    /**
     * Sets the categories to be displayed in the table.
     */
    public void setCategories(List<TaskCategory> categories) {
        // Uses the caller's list itself as the rows, and starts new selection state so lists
        // handed out earlier stop tracking the table.
        this.categories = categories;
        selectedCategories = new ArrayList<>();
        selectionMap = new Hashtable<>();

        // select all initially
        for (TaskCategory ca : categories) {
            selectedCategories.add(ca);
            selectionMap.put(ca, true);
        }

        fireTableDataChanged();
    }

    /**
     * Gets the currently selected categories.
     * 
     * @return A list of categories selected in the UI.
     */
    public List<TaskCategory> getSelectedCategories() {
        return selectedCategories;
    }

    /**
     * Selects all categories.
     */
    public void selectAll() {
        for (TaskCategory category : categories) {
            setSelected(category, true);
        }

        fireTableDataChanged();
    }

    /**
     * Unselects all categories.
     */
    public void selectNone() {
        for (TaskCategory category : categories) {
            setSelected(category, false);
        }

        fireTableDataChanged();
    }

    /**
     * Sets the selection for the provided category.
     */
    private void setSelected(TaskCategory category, Boolean select) {
        // The list changes only on a real flip of the flag, so selectAll on a full selection adds
        // nothing. Re-ticking moves a category to the end: with A and B selected, unticking and
        // reticking A gives B, A.
        Boolean oldSelect = selectionMap.get(category);

        if (select) {
            if (!oldSelect) {
                selectedCategories.add(category);
            }
        } else {
            if (oldSelect) {
                selectedCategories.remove(category);
            }
        }

        selectionMap.put(category, select);
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Column 0 reports Boolean so it renders and edits as a checkbox.
        return (c == 0) ? Boolean.class : String.class;
    }

    @Override
    public int getRowCount() {
        return categories.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return col == 0;
    }

    @Override
    public Object getValueAt(int row, int col) {
        TaskCategory task = categories.get(row);

        if (col == 0) {
            return selectionMap.get(task);
        } else if (col == 1) {
            return task.getName();
        }

        // Any column past 1 shows an empty string.
        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        TaskCategory task = categories.get(row);

        if (col == 0) {
            setSelected(task, (Boolean) value);
            // Repaints just the edited row; selectAll and selectNone refresh the whole table
            // instead.
            fireTableRowsUpdated(row, row);
        }
    }
}
