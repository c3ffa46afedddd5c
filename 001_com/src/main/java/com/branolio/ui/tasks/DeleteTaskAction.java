/*
 * Deletes one or more tasks together with their time entries and assignments. The action reads its
 * target from the inherited arguments array, which holds either a single Task or a List of tasks,
 * and clears that array after reading it. It asks Permissions whether the deletion is allowed and,
 * for the two refusal codes handled here, shows a warning and stops. It then asks for
 * confirmation, and only on Yes does it use the repository's DAOs to remove each task's time
 * entries, then its assignments, then the task itself.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Permissions;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Removes tasks and associated entities
 */
public class DeleteTaskAction extends BaseAction {

    /**
     * The label comes from the localized delete key, and the small icon is cleared so menus and
     * buttons show text only.
     */
    public DeleteTaskAction() {
        super(I18nSupport.getString("task.action.delete"));
        putValue(SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The list starts empty, so an argument that is neither a Task nor a List leaves nothing
        // to delete. A List argument replaces this list rather than being copied, so the caller's
        // own list is the one checked and iterated.
        List<Task> tasks = new ArrayList<Task>();

        if (arguments != null && arguments.length > 0) {

            if (arguments[0] instanceof Task)
                tasks.add((Task) arguments[0]);
            else if (arguments[0] instanceof List)
                tasks = (List<Task>) arguments[0];
            // Clearing the arguments means each invocation uses its target once. Without this, a
            // later trigger that supplies no new arguments would act on the same tasks again.
            arguments = null;

            // The active frame is the parent of every message and confirmation dialog shown below.
            JFrame frame = WindowManager.getInstance().getActiveFrame();

            // Permissions check
            Permissions.ValidationResult result = Permissions.isAllowedToDelete(tasks);
            if (!result.isValid()) {
                // If time entries exist that the current user did not create, the action stops
                // with a warning. The message key depends on whether one task or several were
                // requested.
                if (result.getCode().equals(
                        Permissions.ValidationCode.TASK_DELETE_TIME_ENTRIES_USER_IS_NOT_CREATOR)) {
                    if (tasks.size() == 1)
                        JOptionPane.showMessageDialog(frame, I18nSupport
                                .getString("task.message.ownertimedeletewarning"), I18nSupport
                                .getString("task.action.delete"), JOptionPane.WARNING_MESSAGE);
                    else
                        JOptionPane.showMessageDialog(frame, I18nSupport
                                .getString("task.message.ownertimedeletemultiplewarning"),
                                I18nSupport.getString("task.action.delete"),
                                JOptionPane.WARNING_MESSAGE);
                    return;
                } else if (result.getCode().equals(Permissions.ValidationCode.TASK_DELETE_TASK_INVOICED)) {
                    if (tasks.size() == 1)
                        JOptionPane.showMessageDialog(frame, I18nSupport
                                .getString("task.message.deletewarning"), I18nSupport
                                .getString("task.action.delete"), JOptionPane.WARNING_MESSAGE);
                    else
                        JOptionPane.showMessageDialog(frame, I18nSupport
                                .getString("task.message.deletemultiplewarning"), I18nSupport
                                .getString("task.action.delete"), JOptionPane.WARNING_MESSAGE);
                    return;
                }

            }

            String message = null;
            if (tasks.size() == 1) {
                message = I18nSupport.getString("task.message.deletequestion");
            } else {
                // For several tasks the count is the only format argument, so deleting three tasks
                // passes 3 into the question.
                message = I18nSupport.getStringWithFormat("task.message.deletemultiplequestion",
                        new Object[] { tasks.size() });
            }
            int action = JOptionPane.showConfirmDialog(frame, message, I18nSupport
                    .getString("task.action.delete"), JOptionPane.YES_NO_OPTION);

            // Any answer other than Yes, including closing the dialog, leaves every task
            // untouched.
            if (action == JOptionPane.YES_OPTION) {
                // Time entries and assignments are removed through their DAOs
                DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
                // Dependent records are removed before the task. Each task's time entries go
                // first, then its assignments, then removeTask. The loops walk array snapshots: if
                // a removal also drops the record from the task's live collection, iterating that
                // collection directly would fail.
                for (Task task : tasks) {
                    // Iterate over copies of the collections
                    for (TimeEntry timeEntry : task.getTimeEntries().toArray(new TimeEntry[0]))
                        daoAccess.getTimeEntryDAO().removeTimeEntry(timeEntry);
                    for (TaskAssignment assignment : task.getAssignments()
                            .toArray(new TaskAssignment[0]))
                        daoAccess.getTaskAssignmentDAO().removeTaskAssignment(assignment);
                    daoAccess.getTaskDAO().removeTask(task);
                }
            }
        }
    }

}
