/*
 * Menu action that opens the server settings dialog as a child of the active frame.
 */
package com.branolio.ui.server;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Opens the server settings dialog (Server menu).
 */
public class ServerSettingsAction extends BaseAction
{
    public ServerSettingsAction()
    {
        super( I18nSupport.getStringWithEllipsis( "server.action.settings" ) );
    }

    @Override
    public void perform()
    {
        JFrame frame = WindowManager.getInstance().getActiveFrame();
        JDialog dlg = new ServerSettingsDialog( frame );
        // Pack sizes the dialog first so that it is centred at its final size over the frame.
        dlg.pack();
        dlg.setLocationRelativeTo( frame );
        dlg.setVisible( true );
    }
}
