/*
 * Table model with one row per task of a fixed project, offering 31 columns that cover name and
 * people, dates, time tracking and progress, billing quantities and totals, invoices and taxes.
 * Column ids, localized names and value types are parallel arrays that FilteredTableModel
 * combines, and getValueAt switches on the same positions, so all four must be kept in the same
 * order. Separate arrays name the tax, billing and people groups and the columns hidden by
 * default. Rows come from a copy of the project's tasks taken on each refresh.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Item;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Task table model.
 * 
 * 
 */
public class TaskTableModel2 extends FilteredTableModel
{
	/**
	 * Fixed for the model's lifetime. TaskTableDaoListener compares event and task projects
	 * against it.
	 */
	private Project project;

	/**
	 * Constructor.
	 * 
	 * @param project
	 */
	public TaskTableModel2(Project project)
	{
		this.project = project;

		// refresh runs after the project is assigned because getAllObjects dereferences it.
		refresh();
	}

	/**
	 * Get the project.
	 * 
	 * @return
	 */
	public Project getProject()
	{
		return project;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getAllObjects()
	 */
	@Override
	protected List getAllObjects()
	{
		// A new list on each call, so later changes to the project's task collection do not alter
		// the rows until the next refresh.
		return new ArrayList<Task>(project.getTasks());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getMaximumWidthColumnId()
	 */
	@Override
	public String getMaximumWidthColumnId()
	{
		return "task.name"; //$NON-NLS-1$
	}
	
	/**
	 * Get the IDs of the tax columns.
	 * 
	 * @return
	 */
	public String[] getTaxColumnIds()
	{
		return new String[] { "taxes" }; //$NON-NLS-1$
	}

	/**
	 * Get the IDs of the billing columns.
	 * 
	 * @return
	 */
	public String[] getBillingColumnIds()
	{
		// These are the 14 billing ids, columns 16 to 29, and each must match an entry in
		// createColumnIds.
		return new String[] {
			"task.billing.billable", "task.price", "task.uninvoicedtime", "task.invoicedtime", "timeentry.billabletime", "task.uninvoicedquantity", "task.invoicedquantity", "task.quantity", "task.unitofmeasure.short", "task.uninvoicedtotal", "task.invoicedtotal", "task.total", "task.estimatedtotal", "invoices" }; //$NON-NLS-1$
	}

	/**
	 * Get the IDs of the people columns.
	 * 
	 */
	public String[] getPeopleColumnIds()
	{
		return new String[] { "task.creator", "task.assignment.assignees" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnIds()
	 */
	@Override
	protected String[] createColumnIds()
	{
		// The position in this array is the column index that getValueAt switches on.
		return new String[] {
			"task.name", "task.creator", "task.assignment.assignees", "task.reference", "task.description", "task.notes", "task.category", "task.tags", "task.startdate", "task.duedate", "task.status.completed", "task.completeddate", "task.estimatedTime", "task.time", "task.remainingTime", "task.progress", "task.billing.billable", "task.price", "task.uninvoicedtime", "task.invoicedtime", "timeentry.billabletime", "task.uninvoicedquantity", "task.invoicedquantity", "task.quantity", "task.unitofmeasure.short", "task.uninvoicedtotal", "task.invoicedtotal", "task.total", "task.estimatedtotal", "invoices", "taxes" }; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createHiddenByDefaultColumnIds()
	 */
	@Override
	protected String[] createHiddenByDefaultColumnIds()
	{
		// Of the 31 columns, 22 are hidden by default. The 9 visible ones are name, start date,
		// time, billable, price, uninvoiced quantity, unit, uninvoiced total and total.
		return new String[] {
			"task.creator", "task.assignment.assignees", "task.reference", "task.description", "task.notes", "task.category", "task.tags", "task.duedate", "task.status.completed", "task.completeddate", "task.estimatedTime", "task.remainingTime", "task.progress", "task.uninvoicedtime", "task.invoicedtime", "timeentry.billabletime", "task.invoicedquantity", "task.quantity", "task.invoicedtotal", "task.estimatedtotal", "invoices", "taxes" }; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnNames()
	 */
	@Override
	protected String[] createColumnNames()
	{
		// The names follow the id order, although the two quantity columns use short name keys
		// that differ from their ids.
		return new String[] { I18nSupport.getString("task.name"), I18nSupport.getString("task.creator"), I18nSupport.getString("task.assignment.assignees"), I18nSupport.getString("task.reference"), I18nSupport.getString("task.description"), I18nSupport.getString("task.notes"), I18nSupport.getString("task.category"), I18nSupport.getString("task.tags"), I18nSupport.getString("task.startdate"), I18nSupport.getString("task.duedate"), I18nSupport.getString("task.status.completed"), I18nSupport.getString("task.completeddate"), I18nSupport.getString("task.estimatedTime"), I18nSupport.getString("task.time"), I18nSupport.getString("task.remainingTime"), I18nSupport.getString("task.progress"), I18nSupport.getString("task.billing.billable"), I18nSupport.getString("task.price"), I18nSupport.getString("task.uninvoicedtime"), I18nSupport.getString("task.invoicedtime"), I18nSupport.getString("timeentry.billabletime"), I18nSupport.getString("task.uninvoicedquantity.short"), I18nSupport.getString("task.invoicedquantity.short"), I18nSupport.getString("task.quantity"), I18nSupport.getString("task.unitofmeasure.short"), I18nSupport.getString("task.uninvoicedtotal"), I18nSupport.getString("task.invoicedtotal"), I18nSupport.getString("task.total"), I18nSupport.getString("task.estimatedtotal"), I18nSupport.getString("invoices"), I18nSupport.getString("taxes") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$ //$NON-NLS-21$ //$NON-NLS-22$ //$NON-NLS-23$ //$NON-NLS-24$ //$NON-NLS-25$ //$NON-NLS-26$ //$NON-NLS-27$ //$NON-NLS-28$ //$NON-NLS-29$ //$NON-NLS-30$ //$NON-NLS-31$ //$NON-NLS-32$ //$NON-NLS-33$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnTypes()
	 */
	@Override
	protected Class[] createColumnTypes()
	{
		return new Class[] { String.class, Person.class, String.class, String.class, String.class, String.class, TaskCategory.class, Tags.class, Date.class, Date.class, Boolean.class, Date.class, Duration.class, Duration.class, Duration.class, Double.class, Boolean.class, Money.class, Duration.class, Duration.class, Duration.class, BigDecimal.class, BigDecimal.class, BigDecimal.class, String.class, Money.class, MoneyBag.class, MoneyBag.class, Money.class, String.class, String.class }; 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Task task = (Task) getRowValue(rowIndex);
		Date startDate = task.getStartDate() != null ? task.getStartDate()
				: new Date();

		switch (columnIndex)
		{
			case 0:
				return task.getName();

			case 1:
				return task.getCreator();

			case 2:
				return task.getAssigneesAsString();

			case 3:
				return task.getReference();

			case 4:
				return task.getDescription();

			case 5:
				return task.getNotes();

			case 6:
				return task.getCategory();

			case 7:
				return task.getTags();

			case 8:
				return task.getStartDate();

			case 9:
				return task.getDueDate();

			case 10:
				return task.isCompleted();

			case 11:
				return task.getCompletedDate();

			case 12:
				// Task times are counts of seconds wrapped as Duration; for example, 5400 becomes
				// one hour thirty minutes.
				return java.time.Duration.ofSeconds(task.getEstimatedTime());

			case 13:
				return java.time.Duration.ofSeconds(task.getElapsedTime());

			case 14:
				return java.time.Duration.ofSeconds(task.getRemainingTime());

			case 15:
				// Progress is elapsed divided by estimated time as a fraction, so 1800 of 3600
				// seconds gives 0.5. A zero estimate yields null instead of a division by zero.
				return task.getEstimatedTime() != 0.0 ? task.getElapsedTime()
						/ (double) task.getEstimatedTime() : null;

			case 16:
				return task.isBillable();

			case 17:
				return task.getPrice();

			case 18:
				return java.time.Duration.ofSeconds(task.getUninvoicedTime());

			case 19:
				return java.time.Duration.ofSeconds(task.getInvoicedTime());

			case 20:
				return java.time.Duration.ofSeconds(task.getBillableTime());

			case 21:
				return task.getUninvoicedQuantity();

			case 22:
				return task.getInvoicedQuantity();

			case 23:
				return task.getQuantity();

			case 24:
				return task.getUnitOfMeasure();

			case 25:
				return task.getUninvoicedTotal();

			case 26:
				return task.getInvoicedTotal();

			case 27:
				return task.getTotal();

			case 28:
				return task.getEstimatedTotal();

			case 29:
				// Built on each call from the task's items, so it is never cached.
				return joinInvoiceNumbers(task);
				
			case 30:
				// A missing tax group gives null rather than the string "null".
				return toStringOrNull(task.getProjectRecordTaxGroup());

			default:
				return null;
		}
	}

	private String toStringOrNull( Object object )
	{
		return object != null ? object.toString() : null;
	}
	
	/**
	 * Join the invoice numbers of the task's items.
	 * 
	 * @param task
	 * @return
	 */
	private static String joinInvoiceNumbers(Task task)
	{
		// Each item contributes the number of its invoice, so every item needs an invoice. Numbers
		// are sorted as strings and duplicates are kept, so items on invoices 7 and 12 give "12,
		// 7".
		List<String> numbers = new ArrayList<String>();
		for (Item item : task.getItems())
		{
			numbers.add(item.getInvoice().getNumber());
		}
		Collections.sort(numbers);

		return StringUtils.join(numbers, ", "); //$NON-NLS-1$
	}
}
