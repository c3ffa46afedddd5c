/*
 * Lets the user save a manual backup of the repository to a file of their choosing in the FRO
 * format, starting in the configured backup folder. Cancelling the file chooser does nothing, and
 * a failed backup is reported in an error dialog with a single close button.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.repository.Repository;
import com.branolio.util.FileFormats;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class NewBackupAction extends BaseAction {

  public NewBackupAction() {
    super(I18nSupport.getStringWithEllipsis("backup.action.new"));
    // Alt+B or the platform's mnemonic key triggers this action from a menu.
    putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_B));
  }


  public void actionPerformed(ActionEvent evt) {
    JFrame frame = WindowManager.getInstance().getCurrentFrame();
    File dir = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir);
    List extensions = new ArrayList();
    extensions.add(FileFormats.FRO_FORMAT);
    // The name is "manual " followed by the current time in the yyyy-MM-dd HH-mm-ss pattern, so
    // the time parts are separated by hyphens rather than colons.
    String defaultName = "manual " + (new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")).format(new Date());
    File file = FileChooser.getSaveAsFile(frame,
                                          I18nSupport.getString("backup.action.new"),
                                          I18nSupport.getString("common.action.create"),
                                          dir,
                                          defaultName,
                                          extensions);
    // A null file means the chooser was cancelled and no backup is made.
    if (file != null) {
      Repository repository = Repository.getInstance();
      try {
        // Unlike the scheduled job, this call writes to the chosen file and does not run
        // validateBackup.
        repository.backup(file);
      }
      catch (Exception e) {
        String title = I18nSupport.getString("backup.action.new");
        String message = I18nSupport.getStringWithFormat("backup.message.backupfailed", new Object[] { e.getMessage() });
        String close = I18nSupport.getString("common.action.close");
        // The only option offered is the localised close label, so the dialog can only be
        // dismissed.
        JOptionPane.showOptionDialog(frame, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[] { close }, null);
      }
    }
  }
}
