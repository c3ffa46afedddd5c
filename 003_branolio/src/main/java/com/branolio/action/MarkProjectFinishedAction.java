/*
 * Toggles the finished state of the project passed as the first action argument and persists it.
 * First it runs ReactivateClientAction for the project's client and stops if that client is still
 * inactive. When an unfinished project has uncompleted tasks, a yes/no/cancel dialog decides: yes
 * completes and persists every such task first, no finishes the project with them left open, and
 * cancel or closing aborts.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class MarkProjectFinishedAction extends BaseAction {

	public MarkProjectFinishedAction() {
		super(I18nSupport.getString("project.status.finished"));
	}

	@Override
	public void perform() {
		Project project = null;
		if (arguments != null && arguments.length > 0) {
			project = (Project) arguments[0];
			// do not provide the project as argument outside this action
			arguments = null;
		} else {
			return;
		}

		Client client = project.getClient();
		// The action is called directly with a null event. Afterwards the client's active flag is
		// re-read to learn whether the user reactivated it.
		new ReactivateClientAction(getValue(Action.NAME).toString(), client).actionPerformed(null);
		if (!client.isActive()) {
			// user chose not to reactivate the client
			return;
		}

		// offer to complete the remaining tasks before finishing the project
		if (!project.isFinished() && !project.getUncompletedTasks().isEmpty()) {
			MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
			String title = I18nSupport.getString("project.action.markasfinished");
			int result = JOptionPane.showConfirmDialog(mainWindow, I18nSupport.getString("project.action.markasfinished.description"), title, JOptionPane.YES_NO_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				// The tasks are copied into an array so the loop does not iterate the collection
				// returned by getUncompletedTasks while tasks are being completed.
				Task[] tasks = new ArrayList<Task>(project.getUncompletedTasks()).toArray(new Task[0]);
				for (Task task : tasks) {
					task.setCompleted(true);
					task.setCompletedDate(Task.calculateCompletedDate(task, null));
					task.setUpdated(new Date());
					Repository.getInstance().getDAOAccess().getTaskDAO().persist(task);
				}
			} else if (result != JOptionPane.NO_OPTION) {
				return;
			}
		}
		// toggleFinished flips the state, so an already finished project passed here is reopened,
		// and the task dialog is skipped in that case.
		project.toggleFinished();
		project.setUpdated(new Date());
		Repository.getInstance().getDAOAccess().getProjectDAO().persist(project);
	}

}
