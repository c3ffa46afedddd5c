/*
 * Keeps a time entry table in step with the repository by listening to DAO events for time
 * entries, tasks, projects, clients and the business. Changes, moves, attachments and detachments
 * of an entry all refresh its row through the model's update. Additions add the row and select it,
 * and removals drop it. Task, project and client additions and removals go to the model, while
 * their change events are ignored. A business change shows or hides the model's billing columns
 * through the column manager, depending on whether billing is enabled.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

/**
 * Listener class to handle modifications in the time entry table.
 * 
 */
public class TimeEntryTableListener implements TimeEntryDAOListener, TaskDAOListener, ProjectDAOListener,
		ClientDAOListener, BusinessDAOListener {

	/**
	 * The table is used only to select newly added entries.
	 */
	private StripedTable table;
	/**
	 * Every data change handled here goes to this model.
	 */
	private TimeEntryTableModel model;
	/**
	 * The column manager is used only to toggle billing column visibility.
	 */
	private TableColumnManager columnManager;

	/**
	 * Constructor.
	 * 
	 * @param table			table to update
	 * @param model			model to update
	 * @param columnManager	column manager
	 */
	public TimeEntryTableListener(StripedTable table, TimeEntryTableModel model, TableColumnManager columnManager) {
		this.table = table;
		this.model = model;
		this.columnManager = columnManager;
	}

	/**
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryChanged(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	@Override
	public void timeEntryChanged(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		// Any change to an entry refreshes its row in place.
		model.update(entry);
	}

	/**
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryAdded(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	@Override
	public void timeEntryAdded(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		model.add(entry);
		// The entry is added to the model first, so the table can find it when selecting it.
		table.setSelectedValue(entry);
	}

	/**
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryRemoved(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	@Override
	public void timeEntryRemoved(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		// Removal touches only the model and leaves the table selection alone.
		model.remove(entry);
	}

	/**
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryMoved(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	@Override
	public void timeEntryMoved(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		// A move is handled like a change: the row is refreshed rather than removed, so the entry
		// stays listed under its new task.
		model.update(entry);
	}

	/**
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryAttached(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	@Override
	public void timeEntryAttached(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		// Attaching and detaching likewise only refresh the entry's row.
		model.update(entry);
	}

	/**
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryDetached(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	@Override
	public void timeEntryDetached(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		model.update(entry);
	}

	/**
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskChanged(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	@Override
	public void taskChanged(TaskDAOEvent event) {
	}

	/**
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskMoved(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	@Override
	public void taskMoved(TaskDAOEvent event) {
	}

	/**
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskAdded(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	@Override
	public void taskAdded(TaskDAOEvent event) {
		Task task = event.getTask();
		// Task additions and removals are forwarded to the model, while task changes and moves are
		// not.
		model.addTask(task);
	}

	/**
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskRemoved(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	@Override
	public void taskRemoved(TaskDAOEvent event) {
		Task task = event.getTask();
		model.removeTask(task);
	}

	/**
	 * @see com.branolio.repository.dao.event.ProjectDAOListener#projectChanged(com.branolio.repository.dao.event.ProjectDAOEvent)
	 */
	@Override
	public void projectChanged(ProjectDAOEvent event) {
	}

	/**
	 * @see com.branolio.repository.dao.event.ProjectDAOListener#projectAdded(com.branolio.repository.dao.event.ProjectDAOEvent)
	 */
	@Override
	public void projectAdded(ProjectDAOEvent event) {
		Project project = event.getProject();
		// Projects are handled the same way as tasks: only additions and removals reach the model.
		model.addProject(project);
	}

	/**
	 * @see com.branolio.repository.dao.event.ProjectDAOListener#projectRemoved(com.branolio.repository.dao.event.ProjectDAOEvent)
	 */
	@Override
	public void projectRemoved(ProjectDAOEvent event) {
		Project project = event.getProject();
		model.removeProject(project);
	}

	/**
	 * @see com.branolio.repository.dao.event.ClientDAOListener#clientChanged(com.branolio.repository.dao.event.ClientDAOEvent)
	 */
	@Override
	public void clientChanged(ClientDAOEvent event) {
	}

	/**
	 * @see com.branolio.repository.dao.event.ClientDAOListener#clientAdded(com.branolio.repository.dao.event.ClientDAOEvent)
	 */
	@Override
	public void clientAdded(ClientDAOEvent event) {
		Client client = event.getClient();
		// Clients follow the same pattern: added and removed ones reach the model, while changes
		// are ignored.
		model.addClient(client);
	}

	/**
	 * @see com.branolio.repository.dao.event.ClientDAOListener#clientRemoved(com.branolio.repository.dao.event.ClientDAOEvent)
	 */
	@Override
	public void clientRemoved(ClientDAOEvent event) {
		Client client = event.getClient();
		model.removeClient(client);
	}

	/**
	 * @see com.branolio.repository.dao.event.BusinessDAOListener#businessChanged(com.branolio.repository.dao.event.BusinessDAOEvent)
	 */
	@Override
	public void businessChanged(BusinessDAOEvent event) {
		// The billing columns are set on every business change, whichever business property
		// changed, using the unboxed billing flag.
		columnManager.setColumnsVisible(model.getBillingColumnIds(), event.getBusiness().isBillingEnabled()
				.booleanValue());
	}
}
