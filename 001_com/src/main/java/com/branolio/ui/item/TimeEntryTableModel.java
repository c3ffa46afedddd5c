/*
 * Shows the time entries of one item, which setItem swaps in before rebuilding the rows; with no
 * item the table is empty. Column ids, names and types are parallel arrays indexed like the switch
 * in getValueAt, and the creator column is listed as hidden.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.data.Item;
import com.branolio.data.Person;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TimeEntryTableModel extends FilteredTableModel {
	private Item	item;

	public TimeEntryTableModel() {
		refresh();
	}

	/**
	 * Passing null clears the table.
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
		return new ArrayList(item.getTimeEntries());
	}

	@Override
	protected String[] createColumnIds() {
		return new String[] { "task", "timeentry.date", "timeentry.start", "timeentry.description", "timeentry.time", "timeentry.billabletime", "timeentry.creator" };
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("task"), I18nSupport.getString("timeentry.date"), I18nSupport.getString("timeentry.start"), I18nSupport.getString("timeentry.description"), I18nSupport.getString("timeentry.time"), I18nSupport.getString("timeentry.billabletime"),
				I18nSupport.getString("timeentry.creator") };
	}

	/**
	 * Holds ids matching entries of createColumnIds, here only the creator.
	 */
	public String[] getHiddenColumnIds() {
		return new String[] { "timeentry.creator" };
	}

	@Override
	protected Class[] createColumnTypes() {
		return new Class[] { Task.class, Date.class, DateCopy.class, String.class, Duration.class, Duration.class, Person.class };
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		TimeEntry timeEntry = (TimeEntry) getRowValue(rowIndex);

		switch (columnIndex) {
			case 0:
				return timeEntry.getTask();
			case 1:
				return timeEntry.getDate();
			case 2:
				// Same date as column 1, wrapped as DateCopy to match the declared column type, so
				// this column holds a separate object from the date column's value.
				return DateCopy.copyOf(timeEntry.getDate());
			case 3:
				return timeEntry.getDescription();
			case 4:
				// Times are read as seconds: 5400 becomes a Duration of 1 hour 30 minutes.
				return Duration.ofSeconds(timeEntry.getElapsedTime());
			case 5:
				return Duration.ofSeconds(timeEntry.getBillableTime());
			case 6:
				return timeEntry.getCreator();
			default:
				return null;
		}
	}
}
