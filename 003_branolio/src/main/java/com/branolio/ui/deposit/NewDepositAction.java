/*
 * Opens a NewDepositDialog over the current frame, preselecting a client when one is known. The
 * client comes from the first invocation argument if there is one. Otherwise it comes from the
 * report view's selected client, but only when the secondary window is current and shows the
 * typeOne view. The arguments are then cleared so a later call does not reuse them.
 */
package com.branolio.ui.deposit;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewDepositAction extends BaseAction
{
  public NewDepositAction()
  {
    super(I18nSupport.getString("deposit.action.new"));

    // No icon is set. The mnemonic is D, and the accelerator is D with the platform's menu
    // shortcut modifier.
    putValue(Action.SMALL_ICON, null);
    putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  }

  public void actionPerformed(ActionEvent e)
  {
    Client client = null;

    /* check for specific client */
    if (arguments != null && arguments.length > 0)
    {
      client = (Client) arguments[0];
    }
    else
    {
      // The frame is fetched and cast to MainWindow before the view checks, even when the current
      // window is a different one.
      MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(
          ToolbarActions.secondary);

      /* special case for summary view */
      if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
          && mainWindow.getCurrentView().equals(ViewType.typeOne))
        client = mainWindow.getReportView().getSelectedClient();
    }

    /* clear client as it might be used in repeated invocations */
    arguments = null;

    JFrame parent = WindowManager.getInstance().getCurrentFrame();
    JDialog dialog = new NewDepositDialog(parent, client,
        Repository.getInstance().getDAOAccess());
    // pack sizes the dialog before setLocationRelativeTo, so the position is computed from its
    // real size.
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);

  }

}
