/*
 * Moves a project to a new status and persists it. It first makes sure the project's client is
 * active and, when finishing, offers to complete the project's open tasks. The label comes from
 * the lower-cased status name; for example, FINISHED looks up project.status.finished.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class ChangeProjectStatusAction extends BaseAction {

	private Project project;
	private ProjectStatus status;

	public ChangeProjectStatusAction(Project project, ProjectStatus status) {
		super(I18nSupport.getString("project.status." + status.toString().toLowerCase()));
		this.project = project;
		this.status = status;
	}

	@Override
	public void perform() {
		// Choosing the status the project already has does nothing.
		if(this.project.getStatus().equals(this.status)) {
			return;
		}

		Client client = this.project.getClient();
		// Reuses ActivateClientAction to prompt for reactivation; if the client is still inactive
		// afterwards (declined, or the user is not an admin), the status is left unchanged.
		new ActivateClientAction(this.getValue(NAME).toString(), client).actionPerformed(null);
		if(!client.isActive()) {
			return;
		}

		if(this.status.equals(ProjectStatus.FINISHED) && !this.project.isFinished() && !this.project.getUncompletedTasks().isEmpty()) {
			MainWindow activeFrame = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
			String title = I18nSupport.getString("project.action.markasfinished");

			int confirm = JOptionPane.showConfirmDialog(activeFrame, I18nSupport.getString("project.action.markasfinished.description"), title, JOptionPane.YES_NO_CANCEL_OPTION);
			if(confirm == JOptionPane.YES_OPTION) {
				// Iterates over a snapshot so the loop is unaffected if completing and persisting
				// a task changes the project's uncompleted list.
				for(Task task : new ArrayList<Task>(this.project.getUncompletedTasks()).toArray(new Task[0])) {
					task.setCompleted(true);
					task.setCompletedDate(Task.calculateCompletedDate(task, null));
					task.setUpdated(new Date());
					Repository.getInstance().getDAOAccess().getTaskDAO().persist(task);
				}
			} else if(confirm != JOptionPane.NO_OPTION) {
				return;
			}
		}

		this.project.setStatus(this.status);
		// The finished date is set only for FINISHED and is cleared for any other status.
		this.project.setFinishedDate(this.status.equals(ProjectStatus.FINISHED) ? new Date() : null);
		this.project.setUpdated(new Date());
		Repository.getInstance().getDAOAccess().getProjectDAO().persist(this.project);
	}

}
