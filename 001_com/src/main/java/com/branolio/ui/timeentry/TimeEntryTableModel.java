/*
 * Table model listing every time entry of a business, one row per entry, in 23 columns that
 * resolve client, project, task, people, dates, durations, units and billing data from the entry.
 * getAllObjects walks clients, projects and tasks to build the full row set. The add and remove
 * helpers cascade from client to project to task down to single entries for incremental changes.
 * Column ids, names, types and the getValueAt switch are parallel and indexed by the same column
 * number, so they must be edited together.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.Money;
import com.branolio.common.lang.DateCopy;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class TimeEntryTableModel extends FilteredTableModel {
	/**
	 * The root of the data; getAllObjects reads every client of it.
	 */
	private Business business;

	public TimeEntryTableModel(Business business, Filter2 filter) {
		this.business = business;
		this.filter = filter;

		// refresh runs only after business and filter are set, so anything it reads from them is
		// ready.
		refresh();
	}

	/**
	 * Cascades from client to projects to tasks and ends in one add call per entry;
	 * removeClientEntries mirrors it with remove.
	 */
	public void addClientEntries(Client client) {
		for (Project project : client.getProjects()) {
			addProjectEntries(project);
		}
	}

	public void removeClientEntries(Client client) {
		for (Project project : client.getProjects()) {
			removeProjectEntries(project);
		}
	}

	public void addProjectEntries(Project project) {
		for (Task task : project.getTasks()) {
			addTaskEntries(task);
		}
	}

	public void removeProjectEntries(Project project) {
		for (Task task : project.getTasks()) {
			removeTaskEntries(task);
		}
	}

	public void addTaskEntries(Task task) {
		for (TimeEntry entry : task.getTimeEntries()) {
			add(entry);
		}
	}

	public void removeTaskEntries(Task task) {
		for (TimeEntry entry : task.getTimeEntries()) {
			remove(entry);
		}
	}

	/**
	 * Refreshes the row of each entry of the task with one update call each; the task itself has
	 * no row.
	 */
	public void updateTaskEntries(Task task) {
		for (TimeEntry entry : task.getTimeEntries()) {
			update(entry);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List getAllObjects() {
		List<TimeEntry> entries = new ArrayList<TimeEntry>();
		// Rows follow client order, then each client's projects, tasks and entries; the raw
		// iterators need the casts below.
		Iterator clientIterator = business.getClients().iterator();
		while (clientIterator.hasNext()) {
			for (Project project : ((Client) clientIterator.next()).getProjects()) {
				Iterator taskIterator = project.getTasks().iterator();
				while (taskIterator.hasNext()) {
					for (TimeEntry entry : ((Task) taskIterator.next()).getTimeEntries()) {
						entries.add(entry);
					}
				}
			}
		}
		return entries;
	}

	@Override
	public String getMaximumWidthColumnId() {
		return "timeentry.description";
	}

	/**
	 * Six ids, matching columns 17 to 22, from the billable flag through the invoice.
	 */
	public String[] getBillingColumnIds() {
		return new String[] { "timeentry.billing.billable",
				"timeentry.billabletime", "timeentry.billabletime.decimal",
				"timeentry.total", "timeentry.invoicedstatus.invoiced",
				"invoice" };
	}

	/**
	 * Ids of the creator and on-behalf-of columns, indexes 3 and 4.
	 */
	public String[] getPersonColumnIds() {
		return new String[] { "timeentry.creator", "timeentry.onbehalfof" };
	}

	@Override
	protected String[] createColumnIds() {
		return new String[] { "client", "project", "task", "timeentry.creator",
				"timeentry.onbehalfof", "task.reference",
				"timeentry.description", "timeentry.tags", "timeentry.date",
				"timeentry.start", "timeentry.finish", "timeentry.pause",
				"timeentry.time", "timeentry.time.decimal", "timeentry.units",
				"timeentry.units.perhour", "timeentry.units.unittime",
				"timeentry.billing.billable", "timeentry.billabletime",
				"timeentry.billabletime.decimal", "timeentry.total",
				"timeentry.invoicedstatus.invoiced", "invoice" };
	}

	@Override
	protected String[] createHiddenByDefaultColumnIds() {
		// Fourteen of the 23 columns start hidden, which leaves client, project, task,
		// description, date, start, time, billable flag and billable time visible.
		return new String[] { "timeentry.creator", "timeentry.onbehalfof",
				"task.reference", "timeentry.tags", "timeentry.finish",
				"timeentry.pause", "timeentry.time.decimal", "timeentry.units",
				"timeentry.units.perhour", "timeentry.units.unittime",
				"timeentry.billabletime.decimal", "timeentry.total",
				"timeentry.invoicedstatus.invoiced", "invoice" };
	}

	@Override
	protected String[] createColumnNames() {
		// Names are localized in id order; the task reference column is labelled with the task
		// name, a colon and the reference label.
		return new String[] { I18nSupport.getString("client"),
				I18nSupport.getString("project"),
				I18nSupport.getString("task"),
				I18nSupport.getString("timeentry.creator"),
				I18nSupport.getString("timeentry.onbehalfof"),
				I18nSupport.getString("task") + ": "
						+ I18nSupport.getString("task.reference"),
				I18nSupport.getString("timeentry.description"),
				I18nSupport.getString("timeentry.tags"),
				I18nSupport.getString("timeentry.date"),
				I18nSupport.getString("timeentry.start"),
				I18nSupport.getString("timeentry.finish"),
				I18nSupport.getString("timeentry.pause"),
				I18nSupport.getString("timeentry.time"),
				I18nSupport.getString("timeentry.time.decimal"),
				I18nSupport.getString("timeentry.units"),
				I18nSupport.getString("timeentry.units.perhour"),
				I18nSupport.getString("timeentry.units.unittime"),
				I18nSupport.getString("timeentry.billing.billable"),
				I18nSupport.getString("timeentry.billabletime"),
				I18nSupport.getString("timeentry.billabletime.decimal"),
				I18nSupport.getString("timeentry.total"),
				I18nSupport.getString("timeentry.invoicedstatus.invoiced"),
				I18nSupport.getString("invoice") };
	}

	@Override
	protected Class[] createColumnTypes() {
		// Column 13, the decimal time, is BigDecimal, and getValueAt must return the same type at
		// each index; start and finish use DateCopy, while the date column uses Date.
		return new Class[] { Client.class, Project.class, Task.class,
				Person.class, Person.class, String.class, String.class,
				Tags.class, Date.class, DateCopy.class, DateCopy.class,
				Duration.class, Duration.class, BigDecimal.class, Integer.class,
				BigDecimal.class, Duration.class, Boolean.class,
				Duration.class, BigDecimal.class, Money.class, Boolean.class,
				Invoice.class };
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Every row value is a TimeEntry, because getAllObjects and the add helpers only supply
		// entries.
		TimeEntry timeEntry = (TimeEntry) getRowValue(row);

		switch (column) {
		case 0:
			return timeEntry.getTask().getProject().getClient();
		case 1:
			return timeEntry.getTask().getProject();
		case 2:
			return timeEntry.getTask();
		case 3:
			return timeEntry.getCreator();
		case 4:
			return timeEntry.getOnBehalfOf();
		case 5:
			return timeEntry.getTask().getReference();
		case 6:
			return timeEntry.getDescription();
		case 7:
			return timeEntry.getTags();
		case 8:
			return timeEntry.getDate();
		case 9:
			// Date and start both read getDate: column 8 as a Date and column 9 as a DateCopy of
			// it; finish copies the end date.
			return DateCopy.copyOf(timeEntry.getDate());
		case 10:
			return DateCopy.copyOf(timeEntry.getEndDate());
		case 11:
			// Pause and elapsed values are taken as seconds, so 5400 shows as a Duration of 1 hour
			// 30 minutes.
			return Duration.ofSeconds(timeEntry.getPausedTime());
		case 12:
			return Duration.ofSeconds(timeEntry.getElapsedTime());
		case 13:
			return timeEntry.getElapsedTimeAsDecimal();
		case 14:
			return timeEntry.getUnits();
		case 15:
			return timeEntry.getUnitsPerHour();
		case 16:
			return timeEntry.getTimePerUnit();
		case 17:
			return timeEntry.isBillable();
		case 18:
			return Duration.ofSeconds(timeEntry.getBillableTime());
		case 19:
			return timeEntry.getBillableTimeAsDecimal();
		case 20:
			return timeEntry.getTotal();
		case 21:
			return timeEntry.isInvoiced();
		case 22:
			// Null for entries without an item; otherwise the item's invoice.
			return (timeEntry.getItem() != null) ? timeEntry.getItem()
					.getInvoice() : null;
		default:
			// Indexes past 22 yield null.
			return null;
		}
	}
}
