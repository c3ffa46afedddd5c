/*
 * Opens the new-project dialog over the active frame, passing it both the project from the first
 * action argument and that project's client.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.ui.project.NewProjectDialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class DuplicateProjectAction extends BaseAction {

	public DuplicateProjectAction() {
		super(I18nSupport.getStringWithEllipsis("project.action.duplicate"));
	}

	@Override
	public void perform() {
		Project project = null;

		if(this.arguments != null && this.arguments.length > 0) {
			project = (Project)this.arguments[0];
		}

		// Cleared even when no project was given, so stale arguments never reach a later call.
		this.arguments = null;

		// Without a Project argument the action does nothing.
		if(project != null) {
			JFrame activeFrame = WindowManager.getInstance().getActiveFrame();

			JDialog editDialog = new NewProjectDialog(activeFrame, project.getClient(), project);

			editDialog.pack();
			editDialog.setLocationRelativeTo(activeFrame);
			editDialog.setVisible(true);
		}
	}
}
