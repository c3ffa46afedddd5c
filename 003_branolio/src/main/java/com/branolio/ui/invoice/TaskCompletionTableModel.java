package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.timing.Interval;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Shows a list of tasks and their completion status.
 */
class TaskCompletionTableModel extends FilteredTableModel {

	/** a list of tasks */
	private List<Task> tasks;

	/** the dao access used to persists task changes */
	private DAOAccess dao;

	/** an optional time interval used to calculate the completed date */
	private Interval interval;

	/**
	 * Creates a new task completion table model.
	 * 
	 * @param tasks
	 *            a list of tasks
	 * @param dao
	 *            the dao access
	 * @param interval
	 *            the time interval
	 */
	public TaskCompletionTableModel(List<Task> tasks, DAOAccess dao,
			Interval interval) {
		this.tasks = tasks;
		this.dao = dao;
		this.interval = interval;
		// Unlike the selection models, this model writes every change straight to the store.
		refresh();
	}

	/**
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getAllObjects()
	 */
	@Override
	protected List getAllObjects() {
		return tasks;
	}

	/**
	 * Selects all tasks.
	 */
	public void selectAll() {
		for (Task task : tasks) {
			// Persists each task that is not already completed, one store write per task.
			setTaskCompleted(task, Boolean.TRUE);
		}
		this.fireTableDataChanged();
	}

	/**
	 * Deselects all tasks.
	 */
	public void deselectAll() {
		for (Task task : tasks) {
			setTaskCompleted(task, Boolean.FALSE);
		}
		this.fireTableDataChanged();
	}

	/**
	 * Updates the given task with the appropriate status and completed date
	 * based on whether it is to be completed or not.
	 * 
	 * @param task
	 *            the task
	 * @param completed
	 *            if true, mark the task as completed
	 */
	private void setTaskCompleted(Task task, Boolean completed) {
		if (completed) {
			// Only an actual change of state is written. Toggling to the current state touches
			// nothing.
			if (!task.isCompleted()) {
				task.setCompleted(true);
				// The completed date comes from the optional interval given to the constructor.
				task.setCompletedDate(Task.calculateCompletedDate(task,
						interval));
				task.setUpdated(new Date());
				dao.getTaskDAO().persist(task);
			}
		} else {
			if (task.isCompleted()) {
				task.setCompleted(false);
				// Marking a task as not completed also clears its completed date.
				task.setCompletedDate(null);
				task.setUpdated(new Date());
				dao.getTaskDAO().persist(task);
			}
		}
	}

	/**
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getMaximumWidthColumnId()
	 */
	@Override
	public String getMaximumWidthColumnId() {
		return "task";
	}

	@Override
	protected String[] createColumnIds() {
		// Ids, names and types are parallel arrays. Index 0 is the editable completed flag.
		return new String[] { "task.status.completed", "project", "task",
				"task.reference", "task.startdate", "task.duedate",
				"task.completeddate", "task.estimatedTime", "task.time",
				"task.billablequantity", "task.billedquantity" };
	}

	@Override
	protected String[] createHiddenByDefaultColumnIds() {
		String[] ids = new String[4];
		ids[0] = "task.reference";
		ids[1] = "task.duedate";
		ids[2] = "task.completeddate";
		ids[3] = "task.estimatedTime";
		return ids;
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("task.status.completed"),
				I18nSupport.getString("project"),
				I18nSupport.getString("task"),
				I18nSupport.getString("task.reference"),
				I18nSupport.getString("task.startdate"),
				I18nSupport.getString("task.duedate"),
				I18nSupport.getString("task.completeddate"),
				I18nSupport.getString("task.estimatedTime"),
				I18nSupport.getString("task.time"),
				I18nSupport.getString("task.billablequantity"),
				I18nSupport.getString("task.billedquantity") };
	}

	@Override
	protected Class[] createColumnTypes() {
		return new Class[] { Boolean.class, Project.class, Task.class,
				String.class, Date.class, Date.class, Date.class,
				Interval.class, Interval.class, BigDecimal.class,
				BigDecimal.class };
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		Task task = (Task) object;
		// Estimated and elapsed times are in seconds, converted to milliseconds. For example, 3600
		// s becomes 3,600,000 ms.
		Interval estimated = new Interval(task.getStartDate(), task
				.getEstimatedTime().longValue() * 1000);
		Interval elapsed = new Interval(task.getStartDate(), task
				.getElapsedTime().longValue() * 1000);
		Object[] values = new Object[11];
		values[0] = task.isCompleted();
		values[1] = task.getProject();
		// The task itself is the cell value, so its renderer decides how it is shown.
		values[2] = task;
		values[3] = task.getReference();
		values[4] = task.getStartDate();
		values[5] = task.getDueDate();
		values[6] = task.getCompletedDate();
		values[7] = estimated;
		values[8] = elapsed;
		values[9] = task.getBillableQuantity();
		values[10] = task.getBilledQuantity();
		return values;
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0); // only completed column is editable
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object,
	 *      int, int)
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The row index is looked up in the full tasks list.
		Task task = (Task) tasks.get(rowIndex);
		if (columnIndex == 0) {
			setTaskCompleted(task, (Boolean) value);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

}
