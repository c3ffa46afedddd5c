package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;

import java.awt.event.ActionEvent;

/**
 * Switches the main frame's view mode; the cast requires the frame under DialogKeys.dialogKey to
 * be a MainWindow.
 */
public class ShowProjectsTreeAction extends BaseAction {

	public ShowProjectsTreeAction() {
		super(I18nSupport.getString("application.action.projectsview.tree"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// view mode 0 is the tree view
		((MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).setViewMode(0);
	}

}
