/*
 * Lists the time entries of one task in a striped table backed by TimeEntryTableModel, sorted
 * ascending on the first column. Interval cells render as a clock string and Tags cells as text,
 * and rows of invoiced entries are painted grey.
 */
package com.branolio.ui.tasks;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Interval;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

class TimeEntryTable
extends StripedTable
{
    private TimeEntryTableModel model;

    public TimeEntryTable()
    {
        super();
        model = new TimeEntryTableModel();
        setModel(model);
        setPreferredScrollableViewportSize(new Dimension(500, 100));
        installRenderers();
        java.util.List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        getRowSorter().setSortKeys(sortKeys);
    }

	public void addTask(Task task)
	{
        // Setting a new task resizes all columns to the new rows and lets column 3 take the
        // remaining width.
        model.setTask(task);

        TableColumnManager.autoSizeAllColumns(this);
        TableColumnManager.stretchColumnAt(this, 3);
    }

	public void reload()
	{
        model.refresh();
    }

    private void installRenderers()
    {
        setDefaultRenderer(Interval.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object v) {
                // The elapsed time is divided by 1000 before clock formatting, so 90000 becomes
                // 90; a null interval shows N/A.
                setText(v == null ? "N/A" : DurationFormat.formatClock(((Interval)v).getElapsedTime() / 1000L, false));
                setHorizontalAlignment(RIGHT);
            }
        });
        setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object v) {
                setText(v == null ? "N/A" : ((Tags)v).toString());
            }
        });
     }

    @Override
    protected Color getRowColor(int row, Color color)
    {
        // Row -1 has no entry to look up, so it keeps the given colour; invoiced entries get grey
        // whatever stripe colour is passed in.
        if (row != -1) {
            TimeEntry timeEntry = (TimeEntry)getRowValue(row);
            if (timeEntry.isInvoiced()) {
                return Color.GRAY;
            }
        }
        return color;
    }

}
