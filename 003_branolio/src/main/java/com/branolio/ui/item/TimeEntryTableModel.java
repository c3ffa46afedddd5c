/*
 * Lists the time entries of one item in a filtered table with five columns: task, date, start,
 * description and elapsed time. setItem replaces the source item and refreshes the table.
 * getAllObjects works on a copy of the item's entries and gives an empty list while no item is
 * set. The date and start columns show the same timestamp under different column classes.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Interval;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TimeEntryTableModel extends FilteredTableModel {

    private Item item;

    public TimeEntryTableModel() {
        // item is still null here, so this first refresh sees the empty list from getAllObjects.
        refresh();
    }

    /**
     * Passing null empties the table again.
     */
    public void setItem(Item item) {
        this.item = item;
        refresh();

    }

    @Override
    protected List getAllObjects() {
        if (item == null) {
            return new ArrayList();
        }

        // Copies the entries so that table filtering cannot change the item's own collection.
        return new ArrayList(item.getTimeEntries());
    }

    @Override
    protected String[] createColumnNames() {
        String[] columnNames = new String[] {
            I18nSupport.getString("task"),
            I18nSupport.getString("timeentry.date"),
            I18nSupport.getString("timeentry.start"),
            I18nSupport.getString("timeentry.description"),
            I18nSupport.getString("timeentry.time")
        };

        return columnNames;
    }

    @Override
    protected Class[] createColumnTypes() {
        Class[] classes = new Class[] {
            Task.class,
            Date.class,
            DateCopy.class,
            String.class,
            Interval.class,
        };

        return classes;
    }

    @Override
    protected Object[] getColumnValue(Object object) {
        TimeEntry entry = (TimeEntry) object;

        Object[] value = new Object[] {
            entry.getTask(),
            entry.getDate(),
            DateCopy.copyOf(entry.getDate()),
            entry.getDescription(),
            new Interval(entry.getDate(), entry.getElapsedTime().longValue() * 1000)
        };

        return value;
    }
}
