/*
 * Keeps a project's task table in step with repository changes. It receives task, task assignment,
 * time entry and item events, and checks whether the affected task belongs to the project of the
 * TaskTableModel2. If it does, it adds, removes or updates that task's row, and adds and moves
 * into the project also select the task in the StripedTable. Item add, change and remove events
 * are ignored; only attaching or detaching an item updates a row.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Task;
import com.branolio.repository.dao.event.ItemDAOEvent;
import com.branolio.repository.dao.event.ItemDAOListener;
import com.branolio.repository.dao.event.TaskAssignmentDAOEvent;
import com.branolio.repository.dao.event.TaskAssignmentDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

/**
 * Task table DAO listener.
 * 
 * 
 */
class TaskTableDaoListener implements TimeEntryDAOListener, TaskDAOListener, TaskAssignmentDAOListener, ItemDAOListener
{
	/**
	 * Table whose selection follows tasks that are added or moved into the shown project.
	 */
	private StripedTable table;
	/**
	 * Model whose project decides which events apply. Every handler calls getProject on it, so
	 * that project must be non-null.
	 */
	private TaskTableModel2 taskModel;

	/**
	 * Constructor.
	 * 
	 * @param table
	 * @param taskModel
	 */
	public TaskTableDaoListener(StripedTable table, TaskTableModel2 taskModel)
	{
		this.table = table;
		this.taskModel = taskModel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskAdded(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	public void taskAdded(TaskDAOEvent event)
	{
		Task task = event.getTask();
		// Matching uses the project carried by the event, not task.getProject(), so the event
		// decides which project received the new task.
		if ( taskModel.getProject().equals(event.getProject()) )
		{
			taskModel.add(task);
			table.setSelectedValue(task);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskRemoved(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	public void taskRemoved(TaskDAOEvent event)
	{
		Task task = event.getTask();
		// As in taskAdded, the event's project decides whether this table held the removed task.
		if ( taskModel.getProject().equals(event.getProject()) )
			taskModel.remove(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskMoved(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	public void taskMoved(TaskDAOEvent event)
	{
		Task task = event.getTask();
		// The task's own project is where it now lives: if that is the shown project, the row is
		// added and selected. Otherwise, when the event's project is the shown one, the task has
		// left this table and its row is removed. With the table showing project A, a move from A
		// to B removes the row, and a move from B to A adds it.
		if ( taskModel.getProject().equals(task.getProject()) )
		{
			taskModel.add(task);
			table.setSelectedValue(task);
		}
		else if ( taskModel.getProject().equals(event.getProject()) )
			taskModel.remove(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TaskDAOListener#taskChanged(com.branolio.repository.dao.event.TaskDAOEvent)
	 */
	public void taskChanged(TaskDAOEvent event)
	{
		Task task = event.getTask();
		// A change is matched by the task's current project, so tasks of other projects leave this
		// table untouched.
		if ( taskModel.getProject().equals(task.getProject()) )
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TaskAssignmentDAOListener#taskAssignmentAdded(com.branolio.repository.dao.event.TaskAssignmentDAOEvent)
	 */
	public void taskAssignmentAdded(TaskAssignmentDAOEvent event)
	{
		// Assignment events refresh the owning task's row, which includes the assignees column
		// read from the task.
		Task task = event.getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TaskAssignmentDAOListener#taskAssignmentChanged(com.branolio.repository.dao.event.TaskAssignmentDAOEvent)
	 */
	public void taskAssignmentChanged(TaskAssignmentDAOEvent event)
	{
		// Here the task is taken from the assignment rather than from the event.
		Task task = event.getTaskAssignment().getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TaskAssignmentDAOListener#taskAssignmentRemoved(com.branolio.repository.dao.event.TaskAssignmentDAOEvent)
	 */
	public void taskAssignmentRemoved(TaskAssignmentDAOEvent event)
	{
		Task task = event.getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryAdded(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	public void timeEntryAdded(TimeEntryDAOEvent event)
	{
		// Time entry events refresh the task's row so that elapsed, remaining, billable and
		// invoiced time are read again.
		Task task = event.getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryRemoved(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	public void timeEntryRemoved(TimeEntryDAOEvent event)
	{
		Task task = event.getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryMoved(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	public void timeEntryMoved(TimeEntryDAOEvent event)
	{
		Task task = event.getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryChanged(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	public void timeEntryChanged(TimeEntryDAOEvent event)
	{
		// Changed, attached and detached events take the task from the time entry itself, whereas
		// added, removed and moved events use the event's task.
		Task task = event.getTimeEntry().getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryAttached(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	public void timeEntryAttached(TimeEntryDAOEvent event)
	{
		Task task = event.getTimeEntry().getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.TimeEntryDAOListener#timeEntryDetached(com.branolio.repository.dao.event.TimeEntryDAOEvent)
	 */
	public void timeEntryDetached(TimeEntryDAOEvent event)
	{
		Task task = event.getTimeEntry().getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemAttached(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	public void itemAttached(ItemDAOEvent event)
	{
		// Attaching or detaching an item changes the invoices column, which joins the invoice
		// numbers of the task's items, so the row is updated.
		Task task = event.getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemDetached(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	public void itemDetached(ItemDAOEvent event)
	{
		Task task = event.getTask();
		if (taskModel.getProject().equals(task.getProject()))
			taskModel.update(task);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemAdded(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	public void itemAdded(ItemDAOEvent event)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemChanged(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	public void itemChanged(ItemDAOEvent event)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemRemoved(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	public void itemRemoved(ItemDAOEvent event)
	{
	}
}
