/*
 * Opens a ChangeBackupFolderDialog over whichever frame the window manager reports as current;
 * reading and saving the backup folder setting is left entirely to the dialog.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Globally available action to change the location of the backup folder
 */
public class ChangeBackupFolderAction extends BaseAction {

  public ChangeBackupFolderAction() {
    super(I18nSupport.getStringWithEllipsis("backup.action.changefolder"));
  }


  public void actionPerformed(ActionEvent evt) {
    JFrame frame = WindowManager.getInstance().getCurrentFrame();
    ChangeBackupFolderDialog dialog = new ChangeBackupFolderDialog(frame);

    // Packing first gives the dialog its final size, so the centring below uses real bounds.
    dialog.pack();
    dialog.setLocationRelativeTo(frame);

    dialog.setVisible(true);
  }
}
