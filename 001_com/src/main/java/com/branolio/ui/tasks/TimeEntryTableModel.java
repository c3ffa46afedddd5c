/*
 * Table model with one row per time entry of a single task, showing date, start, time,
 * description, tags, billable flag, billable time and creator. It starts with no task and no rows;
 * setTask stores the task and calls refresh, which reads getAllObjects again. Ids, names, types
 * and the getValueAt cases share one column order. Extra arrays name the billing and creator
 * columns, and only the tags column is hidden by default.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.data.Person;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Time entry table model.
 * 
 * 
 */
class TimeEntryTableModel extends FilteredTableModel
{
	/**
	 * Null until setTask is called; getAllObjects treats null as no rows.
	 */
	private Task task;

	/**
	 * Constructor.
	 */
	public TimeEntryTableModel()
	{
		// Refreshing here, with the task still null, yields an empty row list.
		refresh();
	}

	/**
	 * Set the task.
	 * 
	 * @param task
	 */
	public void setTask(Task task)
	{
		this.task = task;

		refresh();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getAllObjects()
	 */
	@Override
	protected List getAllObjects()
	{
		if (task == null)
			return new ArrayList<TimeEntry>();

		// The entries are copied, so changes to the task's collection appear only on the next
		// refresh.
		return new ArrayList<TimeEntry>(task.getTimeEntries());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getMaximumWidthColumnId()
	 */
	@Override
	public String getMaximumWidthColumnId()
	{
		return "timeentry.description"; //$NON-NLS-1$
	}

	/**
	 * Get the IDs of the billing columns.
	 * 
	 * @return
	 */
	public String[] getBillingColumnIds()
	{
		// These are columns 5 and 6, and both ids must also appear in createColumnIds.
		return new String[] { "timeentry.billing.billable","timeentry.billabletime" }; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnIds()
	 */
	@Override
	protected String[] createColumnIds()
	{
		// The order here defines the indexes that getValueAt switches on.
		return new String[] { "timeentry.date", "timeentry.start", "timeentry.time", "timeentry.description", "timeentry.tags","timeentry.billing.billable","timeentry.billabletime", "timeentry.creator" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createHiddenByDefaultColumnIds()
	 */
	@Override
	protected String[] createHiddenByDefaultColumnIds()
	{
		return new String[] { "timeentry.tags" }; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnNames()
	 */
	@Override
	protected String[] createColumnNames()
	{
		return new String[] { I18nSupport.getString("timeentry.date"), I18nSupport.getString("timeentry.start"), I18nSupport.getString("timeentry.time"), I18nSupport.getString("timeentry.description"), I18nSupport.getString("timeentry.tags"), I18nSupport.getString("timeentry.billing.billable"),I18nSupport.getString("timeentry.billabletime"), I18nSupport.getString("timeentry.creator") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
	
	/**
	 * Get the IDs of the creator columns.
	 * 
	 * @return
	 */
	public String[] getCreatorColumnIds()
	{
		return new String[] { "timeentry.creator" }; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnTypes()
	 */
	@Override
	protected Class[] createColumnTypes()
	{
		// Columns 0 and 1 hold the same entry date, but column 1 is typed DateCopy, so the table
		// can treat the two columns differently by class.
		return new Class[] { Date.class, DateCopy.class, java.time.Duration.class, String.class, Tags.class,Boolean.class, java.time.Duration.class, Person.class }; 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		TimeEntry timeEntry = (TimeEntry) getRowValue(rowIndex);

		switch (columnIndex)
		{
			case 0:
				return timeEntry.getDate();

			case 1:
				// Wraps the entry's date in a DateCopy to match the type declared for this column.
				return DateCopy.copyOf(timeEntry.getDate());

			case 2:
				// Elapsed seconds are wrapped as a Duration, so 900 becomes fifteen minutes.
				return java.time.Duration.ofSeconds(timeEntry.getElapsedTime());

			case 3:
				return timeEntry.getDescription();

			case 4:
				return timeEntry.getTags();

			case 5:
				return timeEntry.isBillable();

			case 6:
				// Billable time is also stored in seconds and wrapped the same way.
				return java.time.Duration.ofSeconds(timeEntry.getBillableTime());
			
			case 7:
				return timeEntry.getCreator();

			default:
				return null;
		}
	}
}
