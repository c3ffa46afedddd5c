/*
 * Table model over a list of time entries that adds a check-box selection column and lets client,
 * project and task names be edited in place. It supplies the base class with the full list through
 * getAllObjects and with each row's cells through getColumnValue. Selection is kept twice, as a
 * map from entry to Boolean that feeds column 0 and as an ordered list returned by getSelected.
 * setSelected keeps the two in step, and setTimeEntries resets both.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Interval;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Time entry table model.
 */
public class TimeEntryTableModel extends FilteredTableModel {

	private List<TimeEntry> entries;
	private List<TimeEntry> selected;
	private Map<TimeEntry,Boolean> selectionStates;

	public TimeEntryTableModel() {
		setTimeEntries(new ArrayList<TimeEntry>());
	}

	/**
	 * Sets the time entries displayed on the table.
	 */
	public void setTimeEntries(List<TimeEntry> timeEntries) {
		this.entries = timeEntries;
		refresh();
		// Both selection structures are rebuilt here, so any earlier selection is dropped. Every
		// entry starts as FALSE, which setSelected relies on because it unboxes the stored value.
		selectionStates = new HashMap<TimeEntry,Boolean>();
		selected = new ArrayList<TimeEntry>();
		for (TimeEntry t : timeEntries)
			selectionStates.put(t, Boolean.FALSE);
	}

	@Override
	protected List getAllObjects() {
		return entries;
	}

	/**
	 * Returns selected time entries.
	 */
	public List<TimeEntry> getSelected() {
		return selected;
	}

	/**
	 * Marks all time entries as selected.
	 */
	public void selectAll() {
		for (TimeEntry te : entries) {
			setSelected(te, Boolean.TRUE);
		}
			
		fireTableDataChanged();
	}

	/**
	 * Unmarks all time entries as selected.
	 */
	public void selectNone() {
		for (TimeEntry te : entries) {
			setSelected(te, Boolean.FALSE);
		}
		fireTableDataChanged();
	}

	/**
	 * Precondition: te must come from the last setTimeEntries list, or the unboxed lookup is null
	 * and throws. The entry is added only on a FALSE to TRUE change and removed only on TRUE to
	 * FALSE. Selecting an already selected row twice therefore leaves the list size unchanged, and
	 * the list keeps selection order without duplicates.
	 */
	private void setSelected(TimeEntry te, Boolean value) {
		Boolean selectionState = selectionStates.get(te);
		if (value) {
			if (!selectionState) selected.add(te);
		} else {
			if (selectionState) selected.remove(te);
		}
		selectionStates.put(te, value);
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] {
				" ",
				I18nSupport.getString("client"),
				I18nSupport.getString("project"),
				I18nSupport.getString("task"),
				I18nSupport.getString("timeentry.description"),
				I18nSupport.getString("timeentry.tags"),
				I18nSupport.getString("timeentry.date"),
				I18nSupport.getString("timeentry.start"),
				I18nSupport.getString("timeentry.time")
		};
	}

	@Override
	protected Class[] createColumnTypes() {
		return new Class[] {
				Boolean.class,
				Client.class,
				Project.class,
				Task.class,
				String.class,
				Tags.class,
				Date.class,
				DateCopy.class,
				Interval.class
		};
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the check box and the client, project and task name columns can be edited.
		// Description, tags, date, start and time are read-only.
		return (column <= 3);
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		// Walks task, then project, then client, so a missing link yields null for that cell and
		// every cell after it in the chain.
		TimeEntry te = (TimeEntry) object;
		Task task = te != null ? te.getTask() : null;
		Project project = task != null ? task.getProject() : null;
		Client client = project != null ? project.getClient() : null;
		// Elapsed time is held in seconds and converted to milliseconds here, so 90 seconds
		// becomes an interval of 90000 ms starting at the entry date.
		Interval start = new Interval(te.getDate(), te.getElapsedTime() * 1000);
		Object[] result = new Object[] {
				selectionStates.get(te),
				client,
				project,
				task,
				te.getDescription(),
				te.getTags(),
				te.getDate(),
				DateCopy.copyOf(te.getDate()),
				start
		};
		return result;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		TimeEntry te = entries.get(rowIndex);
		if (columnIndex == 0) {
			// A check-box change touches only this entry, so only its row is repainted.
			setSelected(te, (Boolean) aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
		} else if (columnIndex == 1) {
			// Renames the shared client object, which other entries under the same client also
			// show, so every row is refreshed.
			te.getTask().getProject().getClient().setName(aValue.toString());
			fireTableRowsUpdated(0, entries.size());
		} else if (columnIndex == 2) {
			te.getTask().getProject().setName(aValue.toString());
			fireTableRowsUpdated(0, entries.size());
		} else if (columnIndex == 3) {
			te.getTask().setName(aValue.toString());
			fireTableRowsUpdated(0, entries.size());
		}
	}

}
