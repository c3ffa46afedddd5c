package com.branolio.ui.account;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;

import java.awt.event.ActionEvent;

/**
 * Action that handles log out of the person.
 */
public class LogoutAction extends BaseAction {

    public LogoutAction() {
        super(I18nSupport.getString("person.account.action.logout"));
    }

    @Override
	public void actionPerformed(ActionEvent e) {
    	// The cast assumes the frame registered under DialogKeys.dialogKey is a MainWindow. Logging
    	// out means closing the repository.
    	MainWindow mainFrame = (MainWindow)WindowManager.	getInstance().findFrame(DialogKeys.dialogKey);
    	mainFrame.tryCloseRepository();
    }
}
