/*
 * Shows task categories in a striped table whose Boolean columns read as a localized yes or no.
 * setCategories installs a fresh TaskCategoryTableModel and a TableColumnManager that carries an
 * export action. The add, remove, list and column-visibility methods all work through those two
 * objects. None of those methods can be used before setCategories, since both fields stay null
 * until then.
 */
package com.branolio.ui.tasks;

import com.branolio.action.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.TaskCategory;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.table.DefaultTableCellRenderer;

public class TaskCategoryTable extends StripedTable {

    private TaskCategoryTableModel categoryModel;

    private TableColumnManager selectionHandler;

    public TaskCategoryTable() {

        // Set preferred size
        setPreferredScrollableViewportSize(new Dimension(500, 200));

        // Setup renderers
        setupRenderers();
    }

    /**
     * A null Boolean cell renders as empty text rather than as yes or no.
     */
    private void setupRenderers() {
        // Boolean column

        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {

                setText((value == null) ? "" : yesNoText((Boolean) value));

                setHorizontalAlignment(HORIZONTAL);
            }

            private String yesNoText(boolean value) {

                return (value) ? I18nSupport.getString("common.action.yes")
                        : I18nSupport.getString("common.action.no");
            }
        });
    }

    public void setCategories(List<TaskCategory> categories) {

        // Each call builds a new model and a new column manager from the given list, replacing the
        // previous pair.
        categoryModel = new TaskCategoryTableModel(categories);
        setModel(categoryModel);

        selectionHandler = new TableColumnManager(this, Arrays
                .asList(new Action[] { new ExportTableAction(this)}));

        // Columns are first sized to their content, and then column 0 takes the leftover width.
        TableColumnManager.autoSizeAllColumns(this);

        // Stretch first column
        TableColumnManager.stretchColumnAt(this, 0);
    }

    public void addCategory(TaskCategory category) {

        categoryModel.add(category);
    }

    public void removeCategory(TaskCategory category) {

        categoryModel.remove(category);
    }

    public List getAllCategories() {

        return categoryModel.getAllObjects();
    }

    /**
     * Passing true clears the hidden list and shows the model's editable columns. Passing false
     * hides exactly those editable columns. In both cases column 0 is stretched again, because
     * showing or hiding columns changes the widths.
     */
    public void setAllSelected(boolean allSelected) {

        if (allSelected) {

            // Show all columns

            selectionHandler.setHiddenColumns(new ArrayList());
            selectionHandler.showColumns(categoryModel.getEditableColumnIds());

            // Stretch first column
            TableColumnManager.stretchColumnAt(this, 0);

        } else {

            // Hide columns

            selectionHandler.setHiddenColumns(Arrays.asList(categoryModel
                    .getEditableColumnIds()));

            // Stretch first column
            TableColumnManager.stretchColumnAt(this, 0);
        }
    }
}
