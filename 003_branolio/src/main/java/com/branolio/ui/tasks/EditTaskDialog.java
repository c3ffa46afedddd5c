/*
 * Modal dialog that edits an existing task. It fills its fields from the task and sets a working
 * copy made by copyTaskToProject. On confirm it writes the fields into the original task and
 * persists it. It moves the task if another project was chosen, then passes the original, the
 * working copy and the open time to SyncUtils.sync.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Frame;
import java.util.Date;

public class EditTaskDialog extends TaskDialog {
    private Task task2;
    private Date startDate;

    public EditTaskDialog(Frame frame, Task task) {
        super(frame, I18nSupport.getString("task.action.edit"), true);
        this.task2 = task;
        // Records when the dialog was opened; on confirm it goes to SyncUtils.sync with both task
        // objects.
        this.startDate = new Date();

        projectSelector.setProject(task.getProject());
        populateFields(task);
        setTask(copyTaskToProject(task.getProject(),
                task));

        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        saveToTask(task2);
        task2.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getTaskDAO().persist(task2);

        Project oldProject = task2.getProject();
        Project newProject = projectSelector.getProject();

        // This is a reference comparison, so the move runs only when the selector returns a
        // different Project object than the task holds.
        if (oldProject != newProject) {
            Repository.getInstance().getDAOAccess().getTaskDAO().moveTask(
                    task2, newProject);
        }

        SyncUtils.sync(task2, task, startDate, Repository.getInstance().
                getDAOAccess());
    }
}
