/*
 * Shows a list of time entries in a striped Swing table backed by a TimeEntryTableModel, which
 * also holds which entries are selected. The constructor installs renderers and editors by column
 * class before setting the model. setBusiness loads entries and sizes the columns, and the
 * selection methods pass through to the model.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Interval;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

public class TimeEntryTable extends StripedTable {

    private TimeEntryTableModel timeEntryModel;

    public TimeEntryTable() {
        setPreferredScrollableViewportSize(new Dimension(700, 300));
        setCellSelectionEnabled(false);
        initRenderers();
        initEditors();

        timeEntryModel = new TimeEntryTableModel();
        setModel(timeEntryModel);
    }

    /**
     * Renderers are picked by the class the model reports for a column. Each shows the object's
     * name, tags text or amount, and shows N/A for a null cell.
     */
    private void initRenderers() {
        setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                String name = (value == null) ? "N/A" : ((Client) value).getName();
                setText(name);
            }
        });

        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                String name = (value == null) ? "N/A" : ((Project) value).getName();
                setText(name);
            }
        });

        setDefaultRenderer(Task.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                String name = (value == null) ? "N/A" : ((Task) value).getName();
                setText(name);
            }
        });

        setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                String name = (value == null) ? "N/A" : ((Tags) value).toString();
                setText(name);
            }
        });

        setDefaultRenderer(Interval.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                // The elapsed time is divided by 1000 before formatting, so 5,400,000 is formatted
                // as 5400 seconds.
                String name =
                        (value == null) ? "N/A" : DurationFormat.formatClock(((Interval) value)
                                .getElapsedTime() / 1000, false);
                setText(name);
                setHorizontalAlignment(RIGHT);
            }
        });

        setDefaultRenderer(BigDecimal.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                String name = (value == null) ? "N/A" : value.toString();
                setText(name);
                setHorizontalAlignment(RIGHT);
            }
        });
    }

    /**
     * One shared text-field editor, started by a double click, serves the Client, Project and Item
     * columns.
     */
    private void initEditors() {
        JTextField textField = new JTextField();
        DefaultCellEditor renameCell = new DefaultCellEditor(textField);
        renameCell.setClickCountToStart(2);

        setDefaultEditor(Client.class, renameCell);
        setDefaultEditor(Project.class, renameCell);
        setDefaultEditor(Item.class, renameCell);
    }

    /**
     * Columns are auto-sized only after the model holds the new entries.
     */
    public void setBusiness(List<TimeEntry> entries) {
        timeEntryModel.setTimeEntries(entries);
        new TableColumnManager(this);
        TableColumnManager.autoSizeAllColumns(this);
    }

    /**
     * Overrides JTable's select-all, including its keyboard action, so it marks all entries in the
     * model instead of selecting table cells.
     */
    @Override
    public void selectAll() {
        timeEntryModel.selectAll();
    }

    public void selectNone() {
        timeEntryModel.selectNone();
    }

    public List<TimeEntry> getSelected() {
        return timeEntryModel.getSelected();
    }
}
