/*
 * A table model that shows one time entry per row with a leading check column. It records which
 * entries are checked in two ways: a per-entry Boolean map feeds the checkbox cells, and a list
 * holds the checked entries in the order they were ticked. setSelected keeps the two consistent,
 * so callers change checks only through selectAll, selectNone or cell edits.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeEntryTableModel extends FilteredTableModel {

	private List<TimeEntry> timeEntries;
	private List<TimeEntry> selected;
	private Map<TimeEntry, Boolean> selectionState;

	public TimeEntryTableModel() {
		setTimeEntries(new ArrayList<TimeEntry>());
	}

	/**
	 * Every entry starts unchecked and the selected list starts empty. Replacing the entries
	 * discards any previous checks.
	 */
	public void setTimeEntries(List<TimeEntry> timeEntries) {
		this.timeEntries = timeEntries;
		this.refresh();
		selectionState = new HashMap<>();
		selected = new ArrayList<>();
		for (TimeEntry timeEntry : timeEntries) {
			selectionState.put(timeEntry, false);
		}
	}

	@Override
	protected List getAllObjects() {
		return timeEntries;
	}

	public List<TimeEntry> getSelected() {
		return this.selected;
	}

	public void selectAll() {
		for (TimeEntry timeEntry : this.timeEntries) {
			this.setSelected(timeEntry, true);
		}
		fireTableDataChanged();
	}

	public void selectNone() {
		for (TimeEntry timeEntry : this.timeEntries) {
			this.setSelected(timeEntry, false);
		}
		fireTableDataChanged();
	}

	/**
	 * An entry is added only on an unchecked-to-checked change and removed only on the reverse, so
	 * the list never holds duplicates. The entry must belong to the current list, because its
	 * stored state is unboxed.
	 */
	private void setSelected(TimeEntry timeEntry, Boolean selected) {
		Boolean wasSelected = selectionState.get(timeEntry);
		if (selected) {
			if (!wasSelected) {
				this.selected.add(timeEntry);
			}
		} else {
			if (wasSelected) {
				this.selected.remove(timeEntry);
			}
		}
		selectionState.put(timeEntry, selected);
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { " ", I18nSupport.getString("client"), I18nSupport.getString("project"),
				I18nSupport.getString("task"), I18nSupport.getString("timeentry.description"),
				I18nSupport.getString("timeentry.tags"), I18nSupport.getString("timeentry.date"),
				I18nSupport.getString("timeentry.start"), I18nSupport.getString("timeentry.time") };
	}

	@Override
	protected Class[] createColumnTypes() {
		// Column 7 holds the same date as column 6, wrapped as DateCopy so the two columns carry
		// different classes.
		return new Class[] { Boolean.class, Client.class, Project.class, Task.class, String.class, Tags.class,
				Date.class, DateCopy.class, Duration.class };
	}

	/**
	 * Only the checkbox column accepts edits, and setValueAt ignores every other column.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		TimeEntry timeEntry = (TimeEntry) getRowValue(rowIndex);
		switch (columnIndex) {
		case 0:
			return selectionState.get(timeEntry);
		case 1:
			return timeEntry.getTask().getProject().getClient();
		case 2:
			return timeEntry.getTask().getProject();
		case 3:
			return timeEntry.getTask();
		case 4:
			return timeEntry.getDescription();
		case 5:
			return timeEntry.getTags();
		case 6:
			return timeEntry.getDate();
		case 7:
			Date date = timeEntry.getDate();
			return DateCopy.copyOf(date);
		case 8:
			// Elapsed seconds become a Duration, so 5400 shows as 1 hour 30 minutes.
			return Duration.ofSeconds(timeEntry.getElapsedTime());
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		TimeEntry timeEntry = (TimeEntry) getRowValue(rowIndex);
		switch (columnIndex) {
		case 0:
			this.setSelected(timeEntry, (Boolean) aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
			break;
		default:
			break;
		}
	}

}
