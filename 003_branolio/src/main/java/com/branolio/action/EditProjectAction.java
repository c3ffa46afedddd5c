/*
 * Opens the project edit dialog for the Project passed in arguments, but first offers to
 * reactivate the project's client and shows the dialog only if that client ends up active.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.ui.project.EditProjectDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class EditProjectAction extends BaseAction {

	public EditProjectAction() {
		super(I18nSupport.getString("project.action.edit"));
	}

	public void actionPerformed(ActionEvent e) {
		Project project = null;
		if (arguments != null && arguments.length > 0) {
			project = (Project) arguments[0];
			// Clearing arguments makes a later invocation without new arguments do nothing.
			arguments = null;
			Client client = project.getClient();
			// Runs synchronously: an inactive client triggers a reactivation prompt, and declining
			// it leaves the client inactive and skips the dialog below.
			new ReactivateClientAction(getValue(Action.NAME).toString(), client).actionPerformed(null);
			if (client.isActive()) {
				JFrame activeFrame = WindowManager.getInstance().getCurrentFrame();
				JDialog dialog = new EditProjectDialog(activeFrame, project);
				dialog.pack();
				dialog.setLocationRelativeTo(activeFrame);
				dialog.setVisible(true);
			}
		}
	}

}
