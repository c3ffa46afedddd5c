/*
 * Displays a list of expense categories in a striped table whose Boolean columns read as localized
 * yes or no text, centered in the cell. setCategories builds a fresh model, installs it and sizes
 * the columns. addCategory, removeCategory and getCategories then act on that model, so
 * setCategories has to be called before any of them.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.ExpenseCategory;

import java.awt.Dimension;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * GUI component for rendering ExpenseCategory data
 */
public class ExpenseCategoryTable extends StripedTable {

    private ExpenseCategoryTableModel categoryModel;

    public ExpenseCategoryTable() {
        super();
        setPreferredScrollableViewportSize(new Dimension(500, 200));
        initBooleanRenderer();
    }

    private void initBooleanRenderer() {
        // Applies to every column whose class is Boolean; a null cell shows as an empty string
        // rather than yes or no.
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : yesNo(((Boolean) value).booleanValue()));
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String yesNo(boolean yesNo) {
                return yesNo ? I18nSupport.getString("common.action.yes") :
                        I18nSupport.getString("common.action.no");
            }
        });
    }

    public void setCategories(List<ExpenseCategory> categories) {
        categoryModel = new ExpenseCategoryTableModel(categories);
        setModel(categoryModel);
        new ColumnVisibilityManager(this);
        ColumnVisibilityManager.autosizeAllColumns(this);
        // After autosizing, column 0 is stretched so that the columns together fill the viewport
        // width.
        ColumnVisibilityManager.stretchColumnToViewport(this, 0);
    }

    public void addCategory(ExpenseCategory category) {
        categoryModel.add(category);
    }

    public void removeCategory(ExpenseCategory category) {
        categoryModel.remove(category);
    }

    public List getCategories() {
        return categoryModel.getAllObjects();
    }

}
