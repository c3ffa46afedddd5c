package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.event.ActionEvent;

public class CloseWindowAction extends BaseAction {

	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public CloseWindowAction() {
		super(I18nSupport.getString("application.action.windowclose"));
	}
	
	/*------------------------------------------------------------------------------
	 *  A C T I O N
	 *----------------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e) {
		// Closing is delegated to WindowManager.onClosing() rather than done here, so this menu
		// action runs the same closing logic.
		WindowManager.getInstance().onClosing();
	}
}
