/*
 * Action that flips the completed state of one task, or of a list of tasks, passed as its first
 * argument, stamps each with the current time and persists it through the task DAO.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Toggle state of the selected tasks between completed/incompleted */
public class ToggleTaskCompletedAction extends BaseAction {
    public ToggleTaskCompletedAction() {
        super(I18nSupport.getString("task.status.completed"));
    }

    @Override
    public void perform() {
        List<Task> list = new ArrayList<Task>();
        // Any other argument type leaves the list empty, but the arguments are still cleared.
        if (arguments != null && arguments.length > 0) {
            if (arguments[0] instanceof Task) {
                list.add((Task) arguments[0]);
            } else if (arguments[0] instanceof List) {
                list = (List<Task>) arguments[0];
            }
            // Once cleared, a later perform without new arguments does nothing.
            arguments = null;
            for (Task task : list) {
                task.toggleCompleted();
                task.setUpdated(new Date());
                // Each task is persisted separately, after its flag and timestamp change.
                Repository.getInstance().getDAOAccess().getTaskDAO().persist(task);
            }
        }
    }
}
