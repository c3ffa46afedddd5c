/*
 * Lists tasks that have uninvoiced time. Each row has a selection checkbox and an editable price.
 * The constructor builds one Item per task from copies of the time entries that are billable, not
 * yet invoiced, dated inside the range and created by one of the given people. The time, price,
 * quantity and total columns read from that item. Selection is kept both as a per-task flag and as
 * a list in the order tasks were selected, and the two are updated together by setSelected.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.DateRange;
import com.branolio.data.Item;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table model for selecting tasks with uninvoiced time entries.
 * 
 */
class UninvoicedTaskTableModel extends FilteredTableModel {

	private List<Task> tasks;
	/**
	 * Tasks in the order they were selected. The list has no duplicates, because additions happen
	 * only on a false-to-true change.
	 */
	private List<Task> selectedTasks;
	/**
	 * Selection flag for every task in the constructor list, all false at first.
	 */
	private Map<Task, Boolean> selectionStates;
	/**
	 * One item for every task, built even when no time entry qualifies.
	 */
	private Map<Task, Item> itemsByTask;

	public UninvoicedTaskTableModel(List<Task> tasks, DateRange dateRange,
		List<Person> people) {

		this.tasks = tasks;

		refresh();

		// all tasks start unselected
		selectionStates = new HashMap<>();
		selectedTasks = new ArrayList<>();
		for (Task task : tasks) {
			selectionStates.put(task, false);
		}

		itemsByTask = new HashMap<>();
		for (Task task : tasks) {

			Item item = Item.createItem(task);

			for (TimeEntry te : task.getTimeEntries()) {
				// An entry is copied only if all four tests pass. For example, a billable,
				// uninvoiced entry dated in range but created by someone not in people is left
				// out.
				if (te.isBillable() &&
					!te.isInvoiced() &&
					dateRange.contains(te.getDate()) &&
					people.contains(te.getCreator())) {

					// the item works on a copy of the time entry
					TimeEntry teCopy = new TimeEntry();
					teCopy.copyFrom(te);

					item.attachTimeEntry(teCopy);
				}
			}
			itemsByTask.put(task, item);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List getAllObjects() {
		return tasks;
	}

	/**
	 * Returns the live list, so later selection changes show up in it.
	 */
	public List<Task> getSelectedTasks() {
		return selectedTasks;
	}

	/**
	 * Gets the regular price of the item built for the task.
	 */
	public Money getRegularPrice(Task task) {
		// A task that was not in the constructor list has no item, and the call then fails on
		// null.
		return itemsByTask.get(task).getRegularPrice();
	}

	/**
	 * Marks all rows as selected.
	 */
	public void selectAll() {
		for (Task task : tasks) {
			setSelected(task, Boolean.TRUE);
		}
		fireTableDataChanged();
	}

	/**
	 * Marks all rows as not selected.
	 */
	public void deselectAll() {
		for (Task task : tasks) {
			setSelected(task, Boolean.FALSE);
		}
		fireTableDataChanged();
	}

	/**
	 * A task missing from selectionStates makes oldValue null, and unboxing it fails.
	 */
	private void setSelected(Task task, Boolean selected) {
		Boolean oldValue = selectionStates.get(task);
		if (selected) {
			if (!oldValue) {
				selectedTasks.add(task);
			}
		} else { // deselect
			if (oldValue) {
				selectedTasks.remove(task);
			}
		}
		selectionStates.put(task, selected);
	}

	public MoneyBag getUninvoicedTotal() {
		MoneyBag total = new MoneyBag();
		// Sums the totals of the tasks in objects, the row list held by FilteredTableModel,
		// whether or not they are selected.
		for (Task task : (List<Task>) objects) {
			total.add(itemsByTask.get(task).getTotal());
		}
		return total;
	}

	@Override
	public String getMaximumWidthColumnId() {
		return "task.name";
	}

	@Override
	protected String[] createColumnIds() {
		// The order here must match the column names, the column types and the case numbers in
		// getValueAt and setValueAt.
		return new String[] {
				"selected",
				"project",
				"task.name",
				"task.reference",
				"task.startdate",
				"task.completeddate",
				"task.time",
				"timeentry.billabletime",
				"task.price",
				"task.uninvoicedquantity",
				"task.unitofmeasure.short",
				"task.uninvoicedtotal"
		};
	}

	@Override
	protected String[] createHiddenByDefaultColumnIds() {
		return new String[] {
				"task.reference",
				"task.completeddate",
				"timeentry.billabletime"
		};
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] {
				"",
				I18nSupport.getString("project"),
				I18nSupport.getString("task.name"),
				I18nSupport.getString("task.reference"),
				I18nSupport.getString("task.startdate"),
				I18nSupport.getString("task.completeddate"),
				I18nSupport.getString("task.time"),
				I18nSupport.getString("timeentry.billabletime"),
				I18nSupport.getString("task.price"),
				I18nSupport.getString("task.uninvoicedquantity"),
				I18nSupport.getString("task.unitofmeasure.short"),
				I18nSupport.getString("task.uninvoicedtotal")
		};
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class[] createColumnTypes() {
		return new Class[] {
				Boolean.class,
				Project.class,
				String.class,
				String.class,
				Date.class,
				Date.class,
				Duration.class,
				Duration.class,
				Money.class,
				BigDecimal.class,
				String.class,
				Money.class
		};
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		Task task = (Task) getRowValue(rowIndex);
		Item item = itemsByTask.get(task);

		switch (columnIndex) {
			case 0:
				return selectionStates.get(task);
			case 1:
				return task.getProject();
			case 2:
				return task.getName();
			case 3:
				return task.getReference();
			case 4:
				return task.getStartDate();
			case 5:
				return task.getCompletedDate();
			case 6:
				// Times come from the item, so only the copied qualifying entries count. The
				// values are seconds converted to Duration.
				return Duration.ofSeconds(item.getElapsedTime());
			case 7:
				return Duration.ofSeconds(item.getBillableTime());
			case 8:
				return item.getPrice();
			case 9:
				return item.getQuantity();
			case 10:
				return item.getUnitOfMeasure();
			case 11:
				return item.getTotal();
		}

		return null;
	}

    @Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the checkbox column and the price column can be edited.
		return columnIndex == 0 || columnIndex == 8;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		Task task = (Task) getRowValue(rowIndex);

		if (columnIndex == 0) {
			setSelected(task, (Boolean) aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
		} else if (columnIndex == 8) {
			Item item = itemsByTask.get(task);
			// A price edit sets the item's regular price, and the value must be a Money.
			item.setRegularPrice((Money)aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
}
