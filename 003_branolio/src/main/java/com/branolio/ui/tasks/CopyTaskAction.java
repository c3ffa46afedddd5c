/*
 * Copies a task when the action fires: the first element of the inherited arguments array is taken
 * as the task, a copy is made with makeCopy, and the copy is stored through the repository's task
 * DAO.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action to create a copy of a task
 */
public class CopyTaskAction extends BaseAction {

    public CopyTaskAction() {
        super(I18nSupport.getString("task.action.copy"));
        putValue(Action.SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent ev) {

        Task selectedTask = null;
        if ((arguments != null) && (arguments.length > 0)) {
            selectedTask = (Task) arguments[0];
            // Clearing arguments means a later firing without freshly set arguments returns early
            // instead of copying the same task again.
            arguments = null;
        }
        else {
            return;
        }

        Task copiedTask = selectedTask.makeCopy();
        // The copy is registered under the project of the source task, so it appears next to the
        // original.
        Repository.getInstance().getDAOAccess().getTaskDAO().addTask(selectedTask.getProject(), copiedTask);
    }
}
