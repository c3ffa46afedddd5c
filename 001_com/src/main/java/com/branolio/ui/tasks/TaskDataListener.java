/*
 * Keeps a task table's model in step with data-access events. Time entry, assignment, item and
 * task-change events re-run update for the affected task; task additions and removals add or drop
 * rows; project or client additions and removals add or drop all their tasks. Business changes
 * switch the summable and tax column groups on or off through the column manager. Project changes
 * and moves, client changes, and item add, change and remove events are ignored. The table, model
 * and column manager come from the constructor and are never replaced.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ItemDAOEvent;
import com.branolio.repository.dao.event.ItemDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;
import com.branolio.repository.dao.event.TaskAssignmentDAOEvent;
import com.branolio.repository.dao.event.TaskAssignmentDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

public class TaskDataListener implements TaskDAOListener, TaskAssignmentDAOListener, ProjectDAOListener, ClientDAOListener, TimeEntryDAOListener, ItemDAOListener, BusinessDAOListener  {

	private StripedTable taskTable;
	private TaskTableModel taskListModel;
	private ColumnVisibilityManager tableSorter;
	
	public TaskDataListener(StripedTable taskTable, TaskTableModel taskListModel, ColumnVisibilityManager tableSorter) {
		this.taskTable = taskTable;
		this.taskListModel = taskListModel;
		this.tableSorter = tableSorter;
	}
	
	/**
	 * Changed, added, removed, attached and detached entries each update the row of the entry's
	 * task.
	 */
	public void timeEntryChanged(TimeEntryDAOEvent event) {
		Task task = event.getTimeEntry().getTask();
		this.taskListModel.update(task);
	}

	public void timeEntryAdded(TimeEntryDAOEvent event) {
		Task task = event.getTimeEntry().getTask();
		this.taskListModel.update(task);
	}

	public void timeEntryRemoved(TimeEntryDAOEvent event) {
		Task task = event.getTimeEntry().getTask();
		this.taskListModel.update(task);
	}

	public void timeEntryAttached(TimeEntryDAOEvent event) {
		Task task = event.getTimeEntry().getTask();
		this.taskListModel.update(task);
	}

	public void timeEntryMoved(TimeEntryDAOEvent event) {
		// The event's task and the entry's task are compared, and both rows are updated only when
		// they differ. An event whose two tasks are A and B updates A, then B; one where both are
		// A changes nothing.
		Task oldTask = event.getTask();
		Task newTask = event.getTimeEntry().getTask();
		
		if(!oldTask.equals(newTask)) {
			this.taskListModel.update(oldTask);
			this.taskListModel.update(newTask);
		}
	}

	public void timeEntryDetached(TimeEntryDAOEvent event) {
		Task task = event.getTimeEntry().getTask();
		this.taskListModel.update(task);
	}

	public void taskAdded(TaskDAOEvent event) {
		Task task = event.getTask();
		this.taskListModel.add(task);
		// The new task is selected in the table only after it has been added to the model.
		this.taskTable.setSelectedValue(task);
	}

	public void taskRemoved(TaskDAOEvent event) {
		Task task = event.getTask();
		this.taskListModel.remove(task);
	}

	public void taskChanged(TaskDAOEvent event) {
		Task task = event.getTask();
		this.taskListModel.update(task);
	}
	
	public void taskMoved(TaskDAOEvent event) {
		Task task = event.getTask();
		this.taskListModel.update(task);
	}

	public void taskAssignmentAdded(TaskAssignmentDAOEvent event) {
		// Added and removed events read the task from the event, while changed reads it from the
		// assignment itself.
		Task task = event.getTask();
		this.taskListModel.update(task);
	}

	public void taskAssignmentChanged(TaskAssignmentDAOEvent event) {
		Task task = event.getTaskAssignment().getTask();
		this.taskListModel.update(task);
	}

	public void taskAssignmentRemoved(TaskAssignmentDAOEvent event) {
		Task task = event.getTask();
		this.taskListModel.update(task);
	}

	public void projectAdded(ProjectDAOEvent event) {
		Project project = event.getProject();
		this.taskListModel.addProjectTasks(project);
	}

	public void projectRemoved(ProjectDAOEvent event) {
		Project project = event.getProject();
		this.taskListModel.removeProjectTasks(project);
	}

	/**
	 * Project changes and moves are ignored; only project additions and removals touch the model.
	 */
	public void projectChanged(ProjectDAOEvent event) {
	}

	public void projectMoved(ProjectDAOEvent event) {
	}

	public void clientAdded(ClientDAOEvent event) {
		Client client = event.getClient();
		this.taskListModel.addClientTasks(client);
	}

	public void clientRemoved(ClientDAOEvent event) {
		Client client = event.getClient();
		this.taskListModel.removeClientTasks(client);
	}

	public void clientChanged(ClientDAOEvent event) {
	}
	
	public void itemAttached(ItemDAOEvent event) {
		// Attaching or detaching an item updates its task's row, while item additions, changes and
		// removals below are ignored.
		Task task = event.getTask();
		this.taskListModel.update(task);
	}

	public void itemDetached(ItemDAOEvent event) {
		Task task = event.getTask();
		this.taskListModel.update(task);
	}

	public void itemAdded(ItemDAOEvent event) {
	}

	public void itemChanged(ItemDAOEvent event) {
	}

	public void itemRemoved(ItemDAOEvent event) {
	}

	public void businessChanged(BusinessDAOEvent event) {
		// Summable columns are shown only when billing is enabled, and tax columns only when
		// billing and taxes are both enabled. Billing on with taxes off shows the summable columns
		// and hides the tax ones; billing off hides both whatever the tax setting.
		tableSorter.setColumnsShown(taskListModel.getSummableColumnIds(), event.getBusiness().isBillingEnabled());
		tableSorter.setColumnsShown(taskListModel.getTaxColumnIds(), event.getBusiness().isBillingEnabled() && event.getBusiness().isTaxesEnabled());
	}
}
