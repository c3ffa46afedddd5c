package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Interval;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This table model represents a list of tasks that can be billed. It provides
 * methods to indicate which of the tasks must be used to create the invoice.
 */
class BillableTasksModel extends FilteredTableModel {

	/**
	 * All tasks given to the constructor. The rows shown are the filtered subset in objects.
	 */
	private List<Task> tasks;
	/**
	 * Selected tasks, in the order they were checked. It holds no duplicates because a task is
	 * added only when it changes from unselected to selected.
	 */
	private List<Task> selectedTasks;
	/**
	 * Every task in tasks has an entry here. setSelected unboxes it, so a task that was not passed
	 * to the constructor fails there.
	 */
	private Map<Task, Boolean> selection;
	/**
	 * Maps each task to a separate invoice item, so that amounts can be shown without changing the
	 * task.
	 */
	private Map<Task, Item> items;

	/**
	 * Creates a new task model.
	 * 
	 * @param tasks
	 *            a list of billable tasks
	 * @param interval
	 *            an optional time interval used to filter time entries
	 */
	public BillableTasksModel(List<Task> tasks, Interval interval) {
		this.tasks = tasks;
		refresh();

		// Every task starts unselected.
		selection = new HashMap<Task, Boolean>();
		selectedTasks = new ArrayList<Task>();
		for (Task task : tasks) {
			selection.put(task, Boolean.FALSE);
		}

		// make a copy of all the uninvoiced time entries
		items = new HashMap<Task, Item>();
		for (Task task : tasks) {
			// Every task gets an item, even one with no matching entries. Such an item simply
			// holds no time entries.
			Item i = Item.createItem(task);
			for (TimeEntry entry : task.getTimeEntries()) {
				// Entries already invoiced are never billed again.
				if (entry.isInvoiced()) {
					continue;
				} else if (interval == null
						|| interval.contains(entry.getDate())) {
					// A copy is attached so that the task's own time entries stay unchanged.
					TimeEntry invoiceEntry = new TimeEntry();
					invoiceEntry.copyFrom(entry);
					i.attachTimeEntry(invoiceEntry);
				}
			}
			items.put(task, i);
		}
	}

	/**
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getAllObjects()
	 */
	@Override
	protected List getAllObjects() {
		return tasks;
	}

	/**
	 * Returns the selected tasks.
	 * 
	 * @return a list of tasks
	 */
	public List<Task> getSelectedTasks() {
		return selectedTasks;
	}

	/**
	 * Enables all the tasks in this model.
	 */
	public void selectAll() {
		for (Task task : tasks) {
			setSelected(task, Boolean.TRUE);
		}
		fireTableDataChanged();
	}

	/**
	 * Disables all the tasks in this model.
	 */
	public void deselectAll() {
		for (Task task : tasks) {
			setSelected(task, Boolean.FALSE);
		}
		fireTableDataChanged();
	}

	/**
	 * Sets the given task as selected or not.
	 * 
	 * @param task
	 *            the task
	 * @param selected
	 *            if true, the task is marked as selected
	 */
	private void setSelected(Task task, Boolean selected) {
		Boolean sel = selection.get(task);
		if (selected) {
			if (!sel) {
				selectedTasks.add(task);
			}
		} else {
			if (sel) {
				selectedTasks.remove(task);
			}
		}
		selection.put(task, selected);
	}

	/**
	 * Computes the total sum in this model.
	 * 
	 * @return a money bag with all the currencies and amounts of all tasks
	 */
	public MoneyBag getTotal() {
		MoneyBag totals = new MoneyBag();
		// Sums over the filtered rows, whether or not they are selected. Rows hidden by the filter
		// are left out.
		for (Task task : (List<Task>) this.objects) {
			Item item = items.get(task);
			totals.add(item.getTotal());
		}
		return totals;
	}

	/**
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getMaximumWidthColumnId()
	 */
	@Override
	public String getMaximumWidthColumnId() {
		return "task.name";
	}

	/**
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnIds()
	 */
	@Override
	protected String[] createColumnIds() {
		// Ids, names and types are parallel arrays. Index 0 must stay the editable selection
		// column.
		String[] ids = new String[11];
		ids[0] = "selected";
		ids[1] = "project";
		ids[2] = "task.name";
		ids[3] = "task.reference";
		ids[4] = "task.startdate";
		ids[5] = "task.completeddate";
		ids[6] = "task.time";
		ids[7] = "task.price";
		ids[8] = "task.billablequantity";
		ids[9] = "task.unitofmeasure.short";
		ids[10] = "task.billabletotal";
		return ids;
	}

	@Override
	protected String[] createHiddenByDefaultColumnIds() {
		// Each id here must also appear in createColumnIds.
		String[] ids = new String[2];
		ids[0] = "task.reference";
		ids[1] = "task.completeddate";
		return ids;
	}

	@Override
	protected String[] createColumnNames() {
		String[] names = new String[11];
		names[0] = "";
		names[1] = I18nSupport.getString("project");
		names[2] = I18nSupport.getString("task.name");
		names[3] = I18nSupport.getString("task.reference");
		names[4] = I18nSupport.getString("task.startdate");
		names[5] = I18nSupport.getString("task.completeddate");
		names[6] = I18nSupport.getString("task.time");
		names[7] = I18nSupport.getString("task.price");
		names[8] = I18nSupport.getString("task.billablequantity");
		names[9] = I18nSupport.getString("task.unitofmeasure.short");
		names[10] = I18nSupport.getString("task.billabletotal");
		return names;
	}

	@Override
	protected Class[] createColumnTypes() {
		Class[] classes = new Class[11];
		classes[0] = Boolean.class;
		classes[1] = Project.class;
		classes[2] = String.class;
		classes[3] = String.class;
		classes[4] = Date.class;
		classes[5] = Date.class;
		classes[6] = Interval.class;
		classes[7] = Money.class;
		classes[8] = BigDecimal.class;
		classes[9] = String.class;
		classes[10] = Money.class;
		return classes;
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		Task task = (Task) object;
		Item item = items.get(task);
		// Elapsed time is in seconds and Interval takes milliseconds. For example, 5400 s becomes
		// 5,400,000 ms, which is 1.5 h.
		Interval elapsedTime = new Interval(task.getStartDate(), new Date(task.getStartDate().getTime() + item
				.getElapsedTime() * 1000L));
		Object[] values = new Object[11];
		values[0] = selection.get(task); // selected status
		values[1] = task.getProject(); // project column
		values[2] = task.getName(); // name column
		values[3] = task.getReference();
		values[4] = task.getStartDate();
		values[5] = task.getCompletedDate();
		values[6] = elapsedTime; // duration column
		values[7] = item.getPrice(); // price column
		values[8] = item.getQuantity(); // quantity column
		values[9] = item.getUnitOfMeasure();
		values[10] = item.getTotal(); // billable total column
		return values;
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0); // only selected column is editable
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object,
	 *      int, int)
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The row index is looked up in the filtered rows.
		Task task = ((List<Task>) this.objects).get(rowIndex);
		if (columnIndex == 0) {
			setSelected(task, (Boolean) value);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

}
