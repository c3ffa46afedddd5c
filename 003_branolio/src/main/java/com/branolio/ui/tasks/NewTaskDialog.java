/*
 * Creates a new task from the dialog's fields in the project chosen in the selector, stores it
 * through the task DAO, then hands it to SyncUtils.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Frame;
import java.util.Date;

public class NewTaskDialog
extends TaskDialog
{
	private Date createdDate;
	
	public NewTaskDialog(Frame owner, Project project)
	{
		super(owner, I18nSupport.getString("task.action.new"), true);

        // Records when the dialog was opened; the task's own created stamp is set later, at
        // confirmation, and this earlier date is what SyncUtils receives.
        createdDate = new Date();
        projectSelector.setProject(project);

        okButton.setText(I18nSupport.getString("common.action.create"));
	}

    @Override
    protected void doInputAction()
    {
        Project project = projectSelector.getProject();
        Task task = new Task();
        saveToTask(task);
        task.setCreated(new Date());
        Repository.getInstance().getDAOAccess().getTaskDAO().addTask(project, task);
        SyncUtils.sync(task, NewTaskDialog.this.task, createdDate, Repository.getInstance().getDAOAccess());
    }

}
