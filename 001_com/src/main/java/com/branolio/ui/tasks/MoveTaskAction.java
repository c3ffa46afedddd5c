/*
 * Moves one or more tasks to another project by opening MoveTasksDialog. Like the delete action,
 * it takes either a Task or a List of tasks from the inherited arguments and clears them after
 * reading. It stops with a warning when the user may not update the tasks or when any of them has
 * been invoiced. Otherwise it builds the dialog with the repository's DAO access, packs it,
 * centres it on the active frame and shows it. The static canMove applies the same two checks
 * without showing any dialogs.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Permissions;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Move tasks to other projects
 * 
 */
public class MoveTaskAction extends BaseAction {

    public MoveTaskAction() {
        super(I18nSupport.getStringWithEllipsis("task.action.move"));
        putValue(SMALL_ICON, null);
    }

    /**
     * Callers can use this to decide whether to offer the move. It returns true only when no task
     * is invoiced and the user is allowed to update all of them. The order of the two checks here
     * does not change the result.
     */
    public static boolean canMove(List<Task> tasks) {
        // If any has been invoiced already, do not allow the move action
        if (Task.hasInvoiced(tasks))
            return false;
        // If not allowed to update, do not allow the move action
        if (!Permissions.isAllowedToUpdate(tasks))
            return false;
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<Task> tasks = new ArrayList<Task>();

        if (arguments != null && arguments.length > 0) {
            if (arguments[0] instanceof Task)
                tasks.add((Task) arguments[0]);
            else if (arguments[0] instanceof List)
                tasks = (List<Task>) arguments[0];
            // The arguments are consumed once per invocation, so a later trigger does not move the
            // same tasks again.
            arguments = null;

            JFrame frame = WindowManager.getInstance().getActiveFrame();

            // Permissions check
            if (!Permissions.isAllowedToUpdate(tasks)) {
                JOptionPane.showMessageDialog(frame, I18nSupport
                        .getString("task.message.editnotallowedwarning"), I18nSupport
                        .getString("task.action.move"), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The permission check runs first, so a user without update rights sees the
            // edit-not-allowed warning even when the tasks are also invoiced.
            if (Task.hasInvoiced(tasks)) {
                if (tasks.size() == 1)
                    JOptionPane.showMessageDialog(frame,
                            I18nSupport.getString("task.message.editwarning"), I18nSupport
                                    .getString("task.action.move"), JOptionPane.WARNING_MESSAGE);
                else
                    JOptionPane.showMessageDialog(frame, I18nSupport
                            .getString("task.message.editmultiplewarning"), I18nSupport
                            .getString("task.action.move"), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The dialog receives the caller's task list itself, not a copy, along with the
            // repository's DAO access. The move is carried out there.
            MoveTasksDialog moveDialog = new MoveTasksDialog(frame, tasks, Repository.getInstance()
                    .getDAOAccess());
            moveDialog.pack();
            moveDialog.setLocationRelativeTo(frame);
            moveDialog.setVisible(true);

        }
    }
}
