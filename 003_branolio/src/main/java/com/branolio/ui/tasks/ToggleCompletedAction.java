/*
 * Flips the completed state of one task or a list of tasks passed as the action's first argument.
 * Each task gets the current time as its update time and is then persisted through the task DAO.
 * If there are no arguments, nothing happens; if the first argument is of another type, the
 * arguments are still cleared.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ToggleCompletedAction extends BaseAction {

    public ToggleCompletedAction() {
        super(I18nSupport.getString("task.status.completed"));
    }

    @Override
    public void perform() {
        List taskList = new ArrayList();
        if ((arguments != null) && (arguments.length > 0)) {
            if (arguments[0] instanceof Task) {
                taskList.add((Task) arguments[0]);
            } else if (arguments[0] instanceof List) {
                taskList = (List) arguments[0];
            }
            // The arguments are cleared before the loop runs, so they do not carry into the next
            // invocation.
            arguments = null;

            Iterator i = taskList.iterator();
            while (i.hasNext()) {
                final Task task = (Task) i.next();
                task.toggleCompleted();
                task.setUpdated(new Date());
                
                Repository.getInstance().getDAOAccess().getTaskDAO().persist(task);
            }
        }
    }
}
