/*
 * Table of the time entries of one task, set through showTask and reloaded through refreshData.
 * Unlike TaskTable2, it builds its model and ColumnVisibilityManager once in the constructor, so
 * the column setup reflects the billing flag and run mode at construction time. Column choices and
 * sort order are saved under the task timesheet settings keys, and invoiced entries are drawn in
 * gray.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

class TimeEntryTable extends StripedTable {
    private TimeEntryTableModel timeEntryModel = new TimeEntryTableModel();
    private ColumnVisibilityManager columnChooser;

    public TimeEntryTable() {
        // The model is set before the column chooser is built on this table.
        setModel(timeEntryModel);
        setPreferredScrollableViewportSize(new Dimension(600, 100));
        initRenderers();
        columnChooser = new ColumnVisibilityManager(this);
        // Billing columns follow the billing flag of the loaded repository data rather than a
        // business passed in; creator columns are hidden in standalone mode.
        columnChooser.setColumnsShown(timeEntryModel.getBillingColumnIds(), Repository.getInstance().getData().isBillingEnabled());
        columnChooser.setColumnsShown(timeEntryModel.getCreatorColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
        // Saved settings override the defaults, and the listener below stores each later change
        // back.
        columnChooser.restoreDefaults();
        columnChooser.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.taskTimesheetColumnsSettings));
        columnChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskTimesheetColumnsSettings, columnChooser.saveSettings());
            }
        });
        // Restores the saved sort, then keeps storing later sort changes.
        TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.taskTimesheetSortingColumn, com.branolio.config.AppSettings.taskTimesheetSortingOrder);
        TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.taskTimesheetSortingColumn, com.branolio.config.AppSettings.taskTimesheetSortingOrder);
    }

    public void showTask(Task task) {
        timeEntryModel.setTask(task);
    }

    public void refreshData() {
        timeEntryModel.refresh();
    }

    private void initRenderers() {
        setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // Missing tags show N/A.
                setText(value == null ? "N/A" : ((Tags) value).toString());
            }
        });
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : yesNo((((Boolean) value).booleanValue())));
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String yesNo(boolean yes) {
                return yes ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
    }

    public boolean isColumnVisible(final Object columnId) {
        // The constructor always sets the chooser, so this returns its visibility state.
        if (columnChooser != null) {
            return columnChooser.isVisible(columnId);
        }
        return false;
    }

    @Override
    protected Color getRowColor(int row, Color defaultColor) {
        if (row != -1) {
            // Invoiced entries are gray; all other rows keep the striped default.
            if (((TimeEntry) getRowValue(row)).isInvoiced()) return Color.GRAY;
        }
        return defaultColor;
    }
}
