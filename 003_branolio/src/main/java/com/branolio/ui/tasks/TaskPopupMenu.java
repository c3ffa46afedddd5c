/*
 * Builds the right-click menu for tasks from shared actions looked up in ActionManager by key,
 * passing one task or the whole list as the action's argument. For a single task, the entries
 * depend on its state: time entry and timer actions appear only while it is not completed, and
 * move and delete only while it is not invoiced. The completion toggle is checked to match the
 * task. For several tasks, move and delete are offered unless Task.hasInvoiced reports true. The
 * completion toggle appears only when all the tasks agree, as worked out by getCompletionState.
 */
package com.branolio.ui.tasks;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Task;
import com.branolio.util.widgets.UiFactory;

import java.util.List;

import javax.swing.JPopupMenu;

public class TaskPopupMenu extends JPopupMenu {

    public TaskPopupMenu(Task task) {

        // Action manager
        ActionManager actionManager = ActionManager.getInstance();

        // New task

        add(UiFactory.createMenuItem(actionManager.getAction(
                ActionKeys.TASK_NEW, task.getProject())));

        if (!task.isCompleted()) {

            addSeparator();

            // Add time entry

            add(UiFactory.createMenuItem(actionManager.getAction(
                    ActionKeys.TIME_ENTRY_ADD, task)));

            // Timer

            add(UiFactory.createMenuItem(actionManager.getAction(
                    ActionKeys.TIMER_NEW, task)));

            // Custom timer

            add(UiFactory.createMenuItem(actionManager.getAction(
                    ActionKeys.TIMER_NEW_CUSTOM, task)));
        }

        addSeparator();

        // Copy task

        add(UiFactory.createMenuItem(actionManager.getAction(
                ActionKeys.TASK_COPY, task)));

        // Edit Task

        add(UiFactory.createMenuItem(actionManager.getAction(
                ActionKeys.TASK_EDIT, task)));

        // Invoiced tasks keep copy, edit and tag entries but cannot be moved or deleted from this
        // menu.
        if (!task.isInvoiced()) {

            // Move task

            add(UiFactory.createMenuItem(actionManager.getAction(
                    ActionKeys.TASK_MOVE, task)));

            // Delete task

            add(UiFactory.createMenuItem(actionManager.getAction(
                    ActionKeys.TASK_DELETE, task)));
        }

        addSeparator();

        // Edit tags

        add(UiFactory.createMenuItem(actionManager.getAction(
                ActionKeys.TASK_EDIT_TAGS, task)));

        addSeparator();

        // Mark completed

        add(UiFactory.createCheckBoxMenuItem(actionManager.getAction(
                ActionKeys.TASK_TOGGLE_COMPLETED, task), task.isCompleted()));

    }

    /**
     * The list must not be empty, because the new-task action takes the project of the first task
     * and get(0) throws on an empty list.
     */
    public TaskPopupMenu(List<Task> tasks) {

        // Action manager
        ActionManager actionManager = ActionManager.getInstance();

        // New task
        add(UiFactory.createMenuItem(actionManager.getAction(
                ActionKeys.TASK_NEW, tasks.get(0).getProject())));

        if (!Task.hasInvoiced(tasks)) {
            addSeparator();

            // Move task
            add(UiFactory.createMenuItem(actionManager.getAction(
                    ActionKeys.TASK_MOVE, tasks)));

            // Delete task
            add(UiFactory.createMenuItem(actionManager.getAction(
                    ActionKeys.TASK_DELETE, tasks)));
        }

        addSeparator();

        // Edit tags

        add(UiFactory.createMenuItem(actionManager.getAction(
                ActionKeys.TASK_EDIT_TAGS, tasks)));

        // A null state means the selection mixes completed and open tasks. The toggle is then left
        // out, since no single check mark fits.
        Boolean completed = getCompletionState(tasks);

        // Mark completed
        if (completed != null) {

            addSeparator();

            add(UiFactory.createCheckBoxMenuItem(actionManager.getAction(
                    ActionKeys.TASK_TOGGLE_COMPLETED, tasks), completed));
        }
    }

    /**
     * Returns true when every task is completed, false when none is, and null otherwise. For
     * example, two completed tasks give true and two open ones give false. One of each clears both
     * flags and gives null.
     */
    private Boolean getCompletionState(List<Task> tasks) {
        boolean allCompleted = true;
        boolean noneCompleted = true;

        for (Task task : tasks) {
            if (task.isCompleted()) {
                noneCompleted = false;
            } else {
                allCompleted = false;
            }
        }

        // allCompleted is tested first, so an empty list, which leaves both flags true, yields
        // true rather than false.
        if (allCompleted) {
            return true;
        } else if (noneCompleted) {
            return false;
        } else {
            return null;
        }
    }
}
