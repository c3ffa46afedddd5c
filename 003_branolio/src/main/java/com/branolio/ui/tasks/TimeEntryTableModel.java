/*
 * Table model listing the time entries of one task, with columns for date, start, elapsed time and
 * description. setTask replaces the task and calls refresh so the rows are rebuilt from
 * getAllObjects. A null task gives an empty table. Column names, types and values must stay in the
 * same order.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Interval;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TimeEntry table model. Takes as input a Task and renders the list of TimeEntry objects attached to it.
 *
 */
class TimeEntryTableModel extends FilteredTableModel {

    private Task task;

    /**
     * With no task yet, the refresh gives an empty table.
     */
    public TimeEntryTableModel() {
        refresh();
    }

    public void setTask(Task task){
        this.task = task;
        refresh();
    }

    protected List getAllObjects() {
        if (task == null) {
            return new ArrayList();
        }
        else {
            // Returns a new list holding the task's time entries rather than the task's own
            // collection.
            return new ArrayList(task.getTimeEntries());
        }
    }

    protected String[] createColumnNames() {
        String ret[] = {I18nSupport.getString("timeentry.date"), I18nSupport.getString("timeentry.start"), I18nSupport.getString("timeentry.time"), I18nSupport.getString("timeentry.description")
        };
        return ret;
    }

    protected Class[] createColumnTypes() {
        // The start column holds the same date as the first column but is typed DateCopy, so its
        // class differs from the Date column.
        Class ret[] = {Date.class, DateCopy.class, Interval.class, String.class };
        return ret;
    }

    protected Object[] getColumnValue(Object o) {
        TimeEntry te = (TimeEntry) o;
        // The elapsed time is multiplied by 1000 before the Interval is built from the entry date,
        // so a value of 90 becomes 90000.
        Object ret[] = {te.getDate(), DateCopy.copyOf(te.getDate()), new Interval(te.getDate(), te.getElapsedTime().longValue() * 1000), te.getDescription()};
        return ret;
    }
}
