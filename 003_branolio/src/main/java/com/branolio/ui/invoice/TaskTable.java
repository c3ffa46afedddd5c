/*
 * Displays billable tasks in a striped table with custom renderers for projects, decimals and
 * durations. setTasks builds a fresh BillableTasksModel with every task selected and installs it.
 * It then restores the user's column layout from settings and saves the layout back whenever it
 * changes. Selection calls are passed on to the model, so setTasks must run before selectAll,
 * deselectAll or getSelectedTasks.
 */
package com.branolio.ui.invoice;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.Interval;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table for showing billable tasks.
 */
class TaskTable extends StripedTable {

    /**
     * Formats decimal values with two fraction digits.
     */
    public static final NumberFormat decimalFormat = NumberFormat.getNumberInstance();

    static {
        // Uses the default locale with exactly two fraction digits, so 3.14159 prints as 3.14 and
        // 2 prints as 2.00. All tables share this one instance.
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
    }

    /**
     * Null until setTasks runs.
     */
    private BillableTasksModel model;
    /**
     * Handles column visibility and order for the current model and is replaced on each setTasks
     * call.
     */
    private TableColumnManager columnState;

    public TaskTable() {
        setPreferredScrollableViewportSize(new Dimension(850, 100));

        initRenderers();
    }

    private void initRenderers() {
        // project
        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // A task without a project shows N/A.
                setText(value == null ? "N/A" : ((Project) value).getName());
            }
        });

        // decimal values
        setDefaultRenderer(java.math.BigDecimal.class, new FlaggedCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // Uses FlaggedCellRenderer so a decimal cell can show the corner flag; empty
                // values show nothing.
                setText(value == null ? "" : decimalFormat.format(((BigDecimal) value)));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });

        // duration
        setDefaultRenderer(com.branolio.timing.Interval.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // Divides the elapsed time by 1000 before formatting it as a clock, for example
                // 5400000 becomes 5400.
                setText(value == null ? "N/A" : DurationFormat.formatClock(((Interval) value).getElapsedTime() / 1000L, false));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
    }

    /**
     * Loads the table with the specified filtered data.
     */
    public void setTasks(List<Task> tasks, Interval filterInterval) {
        // The old manager is uninstalled first, so its listener stops writing settings for a model
        // that is being replaced.
        if (columnState != null) {
            columnState.uninstall();
            columnState = null;
        }

        model = new BillableTasksModel(tasks, filterInterval);
        // Selecting all before installing the model makes every task start ticked.
        model.selectAll();
        setModel(model);

        columnState = new TableColumnManager(this);
        // Loaded after setModel, because the manager works on the columns of the new model.
        columnState.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiInvoiceTasksColumnsSettings));

        columnState.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                // Each layout change is saved at once, under the same key that was loaded.
                Settings.getInstance().setValue(PreferenceKeys.uiInvoiceTasksColumnsSettings, columnState.saveSettings());
            }
        });

        // always sort the list on startdate if that column is visible
        if (columnState.isColumnVisible("task.startdate")) {
            // The column is found by its identifier in the view and then mapped to the model index
            // that the row sorter expects. This step relies on the table having a row sorter.
            int column = convertColumnIndexToModel(getColumnModel().getColumnIndex("task.startdate"));
            getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(column, SortOrder.ASCENDING)));
        }

    }

    @Override
    public void selectAll() {
        // Overrides JTable.selectAll: it ticks every task in the model instead of selecting table
        // rows.
        model.selectAll();
    }

    public void deselectAll() {
        model.deselectAll();
    }

    public List<Task> getSelectedTasks() {
        return model.getSelectedTasks();
    }
}
