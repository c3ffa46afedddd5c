/*
 * Keeps the task table in step with repository changes by turning DAO events for tasks, projects,
 * clients, time entries, items and the business into calls on the shared TaskTableModel. Most
 * events resolve to one or more Task objects and ask the model to refresh their rows. Task,
 * project and client additions and removals add or remove rows instead. A newly added task is also
 * selected in the StripedTable, and a business change shows or hides the model's summable columns
 * through the TableColumnManager.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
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
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

public class RepositoryChangeListener implements TaskDAOListener,
		ProjectDAOListener, ClientDAOListener, TimeEntryDAOListener,
		ItemDAOListener, BusinessDAOListener {

	/**
	 * Table whose selection follows each newly added task.
	 */
	private StripedTable table;

	private TaskTableModel taskView;

	/**
	 * Column manager whose summable columns track the business billing flag.
	 */
	private TableColumnManager billingSummary;

	public RepositoryChangeListener(StripedTable table,
			TaskTableModel taskView, TableColumnManager billingSummary) {

		this.table = table;
		this.taskView = taskView;
		this.billingSummary = billingSummary;
	}

	// TimeEntryDAOListener implementation

	@Override
	public void timeEntryChanged(TimeEntryDAOEvent evt) {

		// A time entry event refreshes the row of the task the entry belongs to now.
		Task task = evt.getTimeEntry().getTask();
		taskView.update(task);
	}

	@Override
	public void timeEntryAdded(TimeEntryDAOEvent evt) {

		Task task = evt.getTimeEntry().getTask();
		taskView.update(task);
	}

	@Override
	public void timeEntryRemoved(TimeEntryDAOEvent evt) {

		Task task = evt.getTimeEntry().getTask();
		taskView.update(task);
	}

	@Override
	public void timeEntryAttached(TimeEntryDAOEvent evt) {

		Task task = evt.getTimeEntry().getTask();
		taskView.update(task);
	}

	@Override
	public void timeEntryMoved(TimeEntryDAOEvent evt) {

		// The event's own task is where the entry came from, while the entry itself already points
		// at its new task.
		Task sourceTask = evt.getTask();
		Task destinationTask = evt.getTimeEntry().getTask();

		// Both rows are refreshed only when the tasks differ, so a move within one task refreshes
		// nothing. The source task must be non-null, since equals is called on it.
		if (!sourceTask.equals(destinationTask)) {

			taskView.update(sourceTask);
			taskView.update(destinationTask);
		}
	}

	@Override
	public void timeEntryDetached(TimeEntryDAOEvent evt) {

		Task task = evt.getTimeEntry().getTask();
		taskView.update(task);
	}

	// TaskDAOListener implementation

	@Override
	public void taskAdded(TaskDAOEvent evt) {

		Task task = evt.getTask();
		taskView.add(task);

		// Set selected
		table.setSelectedValue(task);
	}

	@Override
	public void taskRemoved(TaskDAOEvent evt) {

		Task task = evt.getTask();
		taskView.remove(task);
	}

	@Override
	public void taskChanged(TaskDAOEvent evt) {

		Task task = evt.getTask();
		taskView.update(task);
	}

	@Override
	public void taskMoved(TaskDAOEvent evt) {

		Task task = evt.getTask();
		taskView.update(task);
	}

	// ProjectDAOListener implementation

	@Override
	public void projectAdded(ProjectDAOEvent evt) {

		Project project = evt.getProject();
		// Adding a project adds all of its tasks to the model in one call, and removing a project
		// removes them, rather than touching rows one by one.
		taskView.addProjectTasks(project);

	}

	@Override
	public void projectRemoved(ProjectDAOEvent evt) {

		Project project = evt.getProject();
		taskView.removeProjectTasks(project);

	}

	/**
	 * A project change alone triggers no table update; only a move refreshes the project's task
	 * rows.
	 */
	@Override
	public void projectChanged(ProjectDAOEvent evt) {

	}

	@Override
	public void projectMoved(ProjectDAOEvent evt) {

		// A moved project keeps its tasks, so each row is refreshed in place rather than re-added.
		// A project with no tasks causes no update.
		for (Task task : evt.getProject().getTasks()) {
			taskView.update(task);
		}
	}

	// ClientDAOListener implementation

	@Override
	public void clientAdded(ClientDAOEvent evt) {

		Client client = evt.getClient();
		// Client additions and removals work like projects: every task under the client is added
		// or removed together.
		taskView.addClientTasks(client);

	}

	@Override
	public void clientRemoved(ClientDAOEvent evt) {

		Client client = evt.getClient();
		taskView.removeClientTasks(client);

	}

	@Override
	public void clientChanged(ClientDAOEvent evt) {

	}

	// ItemDAOListener implementation

	@Override
	public void itemAttached(ItemDAOEvent evt) {

		// Attaching or detaching an item refreshes only the task named by the event. Item
		// additions, changes and removals below leave the table untouched.
		Task task = evt.getTask();
		taskView.update(task);
	}

	@Override
	public void itemDetached(ItemDAOEvent evt) {

		Task task = evt.getTask();
		taskView.update(task);
	}

	@Override
	public void itemAdded(ItemDAOEvent evt) {

	}

	@Override
	public void itemChanged(ItemDAOEvent evt) {

	}

	@Override
	public void itemRemoved(ItemDAOEvent evt) {

	}

	// BusinessDAOListener implementation

	@Override
	public void businessChanged(BusinessDAOEvent evt) {

		// The summable columns are shown when billing is enabled for the business and hidden when
		// it is off.
		billingSummary.setColumnsVisible(taskView.getSummableColumnIds(),
				evt.getBusiness().isBillingEnabled());
	}
}
