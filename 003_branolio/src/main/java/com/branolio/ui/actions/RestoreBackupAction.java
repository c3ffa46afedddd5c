/*
 * Lets the user pick a backup file in FRO or ZIP format, starting in the configured backup folder,
 * and hands it to the main window's restoreBackup. Cancelling the chooser does nothing.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FileFormats;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

public class RestoreBackupAction extends BaseAction {

  public RestoreBackupAction() {
    super(I18nSupport.getStringWithEllipsis("backup.action.restore"));
    // Alt+R or the platform's mnemonic key triggers this action from a menu.
    putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
  }


  public void actionPerformed(ActionEvent evt) {
    JFrame frame = WindowManager.getInstance().getCurrentFrame();
    File dir = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir);

    List extensions = new ArrayList();
    extensions.add(FileFormats.FRO_FORMAT);
    // ZIP is accepted here as well as FRO, while NewBackupAction only writes FRO files.
    extensions.add(FileFormats.ZIP_FORMAT);
    File file = FileChooser.getOpenFile(frame,
                                        I18nSupport.getString("backup.action.restore"),
                                        I18nSupport.getString("common.action.restore"),
                                        dir,
                                        extensions);
    // A null file means the chooser was cancelled; the main window is looked up only when there is
    // something to restore.
    if (file != null) {
      MainWindow mainWindow = (MainWindow)WindowManager.getInstance().getFrame(ToolbarActions.secondary);
      mainWindow.restoreBackup(file);
    }
  }
}
