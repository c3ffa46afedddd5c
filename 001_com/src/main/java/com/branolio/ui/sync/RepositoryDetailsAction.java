/*
 * Action that opens a repository details dialog over whichever frame is active when it fires.
 */
package com.branolio.ui.sync;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class RepositoryDetailsAction extends BaseAction {

	public RepositoryDetailsAction() {
		super(I18nSupport.getString("slaverepository.action.repositorydetails"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame parentFrame = WindowManager.getInstance().getActiveFrame();
		RepositoryDetailsDialog dialog = new RepositoryDetailsDialog(parentFrame);
		// Packing first gives the dialog its final size, which setLocationRelativeTo needs in
		// order to centre it on the frame.
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
	}

}
