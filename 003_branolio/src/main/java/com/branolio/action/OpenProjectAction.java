/*
 * Shows the Project passed in arguments in the current view of the main window registered under
 * ToolbarActions.secondary.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.awt.event.ActionEvent;

public class OpenProjectAction extends BaseAction {

	public OpenProjectAction() {
		super(I18nSupport.getString("project.action.open"));
	}

	public void actionPerformed(ActionEvent e) {
		Project project = null;
		if (arguments != null && arguments.length > 0) {
			project = (Project) arguments[0];
			// Clearing arguments makes a repeated invocation without new arguments a no-op.
			arguments = null;
			MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
			mainWindow.getCurrentView().setProject(project);
		}
	}

}
