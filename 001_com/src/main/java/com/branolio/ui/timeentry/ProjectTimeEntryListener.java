/*
 * Keeps one project's time entry table in step with DAO events for entries and tasks. Each handler
 * compares the event's project with the model's project and forwards only matching events to add,
 * remove or update rows. Events for other projects leave the table untouched. Entries that are
 * added or moved in are also selected in the table.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

public class ProjectTimeEntryListener implements TimeEntryDAOListener, TaskDAOListener {
	/**
	 * The table whose selection follows entries newly added to the model.
	 */
	private StripedTable list;
	private ProjectTimeEntryTableModel model;

	public ProjectTimeEntryListener(StripedTable list, ProjectTimeEntryTableModel model) {
		this.list = list;
		this.model = model;
	}

	@Override
	public void timeEntryChanged(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		if (model.getProject().equals(entry.getTask().getProject())) {
			model.update(entry);
		}
	}

	@Override
	public void timeEntryAdded(TimeEntryDAOEvent event) {
		Task task = event.getTask();
		TimeEntry entry = event.getTimeEntry();
		if (model.getProject().equals(task.getProject())) {
			model.add(entry);
			list.setSelectedValue(entry);
		}
	}

	@Override
	public void timeEntryRemoved(TimeEntryDAOEvent event) {
		Task task = event.getTask();
		TimeEntry entry = event.getTimeEntry();
		if (model.getProject().equals(task.getProject())) {
			model.remove(entry);
		}
	}

	@Override
	public void timeEntryMoved(TimeEntryDAOEvent event) {
		// The event task is the one the entry left, and the entry's current task is the one it
		// joined. When their projects differ, the old project's table drops the row and the new
		// project's table adds and selects it.
		Task task = event.getTask();
		TimeEntry entry = event.getTimeEntry();

		if (!task.getProject().equals(entry.getTask().getProject())) {
			if (model.getProject().equals(task.getProject())) {
				model.remove(entry);
			} else if (model.getProject().equals(entry.getTask().getProject())) {
				model.add(entry);
				list.setSelectedValue(entry);
			}
		} else {
			// Moved within the same project
			model.update(entry);
		}
	}

	@Override
	public void timeEntryAttached(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		if (model.getProject().equals(entry.getTask().getProject())) {
			// Attached an item to an entry
			model.update(entry);
		}
	}

	@Override
	public void timeEntryDetached(TimeEntryDAOEvent event) {
		TimeEntry entry = event.getTimeEntry();
		if (model.getProject().equals(entry.getTask().getProject())) {
			// Detached an item from an entry
			model.update(entry);
		}
	}

	@Override
	public void taskChanged(TaskDAOEvent event) {
	}

	@Override
	public void taskMoved(TaskDAOEvent event) {
		Task task = event.getTask();
		// The source project's table removes the task's entries; the target project's table adds them.
		if (model.getProject().equals(event.getProject())) {
			model.removeTaskEntries(task);
		} else if (model.getProject().equals(task.getProject())) {
			model.addTaskEntries(task);
		}
	}

	@Override
	public void taskAdded(TaskDAOEvent event) {
		Task task = event.getTask();
		// An added task brings all its existing entries into the table; taskRemoved takes them all
		// out again.
		if (model.getProject().equals(event.getProject())) {
			model.addTaskEntries(task);
		}
	}

	@Override
	public void taskRemoved(TaskDAOEvent event) {
		Task task = event.getTask();
		if (model.getProject().equals(event.getProject())) {
			model.removeTaskEntries(task);
		}
	}
}
