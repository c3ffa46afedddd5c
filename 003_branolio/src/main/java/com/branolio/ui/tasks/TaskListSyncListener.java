/*
 * Keeps a project task table model and its striped table in step with task, time entry and item
 * DAO events. Each handler compares the model's project with the project involved and ignores
 * events for other projects. Task add and task move into the shown project also select the task in
 * the view. Time entry events and item attach or detach call update on the affected task's row.
 * Item add, remove and change do nothing.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Task;
import com.branolio.repository.dao.event.ItemDAOEvent;
import com.branolio.repository.dao.event.ItemDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;

/**
 * Task listener perform sync on a project's task detail list.
 */
class TaskListSyncListener implements TimeEntryDAOListener, TaskDAOListener, ItemDAOListener {

    private StripedTable view;

    private ProjectTaskTableModel model;

    public TaskListSyncListener(StripedTable _view, ProjectTaskTableModel _model) {
        view = _view;
        model = _model;
    }

    public void taskAdded(TaskDAOEvent evt) {
        Task newTask = evt.getTask();
        // For add and remove, the project is taken from the event rather than from the task.
        if (model.getProject().equals(evt.getProject())){
            model.add(newTask);
        	// select this task in the view
            view.setSelectedValue(newTask);
        }
    }

    public void taskRemoved(TaskDAOEvent evt) {
        Task changedTask = evt.getTask();
        if (model.getProject().equals(evt.getProject())) {
            model.remove(changedTask);
        }
    }

    public void taskMoved(TaskDAOEvent evt) {
        Task changedTask = evt.getTask();
        // The task's current project is checked first, so a move into the shown project adds and
        // selects the task. Otherwise, if the event's project is the shown one, the task is
        // removed from the list.
        if (model.getProject().equals(changedTask.getProject())) {
            model.add(changedTask);
            // select this task in the view
            view.setSelectedValue(changedTask);
        }
        else if (model.getProject().equals(evt.getProject())) {
            model.remove(changedTask);
        }
    }

    public void taskChanged(TaskDAOEvent evt) {
        // For changes, the task's own project decides whether its row is updated.
        Task changedTask = evt.getTask();
        if (model.getProject().equals(changedTask.getProject())) {
            model.update(changedTask);
        }
    }

    public void timeEntryAdded(TimeEntryDAOEvent evt) {
        // Add, remove and move take the task from the event, while change, attach and detach take
        // it from the time entry.
        Task changedTask = evt.getTask();
        if (model.getProject().equals(changedTask.getProject())) {
            model.update(changedTask);
        }
    }

    public void timeEntryRemoved(TimeEntryDAOEvent evt) {
        Task changedTask = evt.getTask();
        if (model.getProject().equals(changedTask.getProject())) {
            model.update(changedTask);
        }
    }

    public void timeEntryMoved(TimeEntryDAOEvent evt) {
        Task changedTask = evt.getTask();
        if (model.getProject().equals(changedTask.getProject())) {
            model.update(changedTask);
        }
    }

    public void timeEntryChanged(TimeEntryDAOEvent evt) {
        Task task = evt.getTimeEntry().getTask();
        if (model.getProject().equals(task.getProject())) {
            model.update(task);
        }
    }

    public void timeEntryAttached(TimeEntryDAOEvent evt) {
        Task task = evt.getTimeEntry().getTask();
        if (model.getProject().equals(task.getProject())) {
            model.update(task);
        }
    }

    public void timeEntryDetached(TimeEntryDAOEvent evt) {
        Task task = evt.getTimeEntry().getTask();
        if (model.getProject().equals(task.getProject())) {
            model.update(task);
        }
    }

    public void itemAttached(ItemDAOEvent evt) {
        Task task = evt.getTask();
        if (model.getProject().equals(task.getProject())) {
            model.update(task);
        }
    }

    public void itemDetached(ItemDAOEvent evt) {
        Task task = evt.getTask();
        if (model.getProject().equals(task.getProject())) {
            model.update(task);
        }
    }

    /**
     * Only item attach and detach touch the model; these three handlers leave it unchanged.
     */
    public void itemAdded(ItemDAOEvent evt) {
    }

    public void itemRemoved(ItemDAOEvent evt) {
    }

    public void itemChanged(ItemDAOEvent evt) {
    }
}
