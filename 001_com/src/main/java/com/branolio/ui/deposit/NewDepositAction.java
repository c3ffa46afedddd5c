/*
 * Opens an AddDepositDialog for a new deposit. The action is bound to D with the platform's
 * menu-shortcut modifier. The preselected client is the first element of arguments when one is
 * given. Otherwise it is the dashboard's current client, but only when the main window is the
 * active frame and shows the dashboard. Otherwise no client is preselected.
 */
package com.branolio.ui.deposit;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewDepositAction extends BaseAction {

    public NewDepositAction() {
        super(I18nSupport.getString("deposit.action.new"));
        putValue(SMALL_ICON, null);
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // A null client leaves the "no client" placeholder selected in the dialog.
        Client client = null;
        // A client passed in as an argument wins over the dashboard selection.
        if (arguments != null && arguments.length > 0) {
            client = (Client) arguments[0];
        } else {
            MainWindow ui = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
            // ui is used only when the active key matches the main window's key.
            if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) && ui.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
                client = ui.getCurrentView().getClient();
            }
        }
        // Clearing arguments makes a later invocation without arguments fall back to the
        // dashboard, instead of reusing this client.
        arguments = null;

        // The dialog gets the active frame as its parent and is centred over it.
        JFrame frame = WindowManager.getInstance().getActiveFrame();
        JDialog dialog = new AddDepositDialog(frame, client, Repository.getInstance().getDAOAccess());
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
