/*
 * Opens the configured backup folder with the desktop's file handler. Any exception, such as a
 * missing folder or a desktop that cannot open files, is only logged as a warning and the user
 * sees no message.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.system.DesktopUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Open the backup folder
 */
public class OpenBackupFolderAction extends BaseAction {
  private static Logger LOG = LoggerFactory.getLogger(OpenBackupFolderAction.class);

  public OpenBackupFolderAction() {
    super(I18nSupport.getString("backup.action.openfolder"));
  }


  public void actionPerformed(ActionEvent event) {
    try {
      File folder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir);
      DesktopUtils.openFile(folder);
    }
    catch (Exception e) {
      LOG.warn("Can''t open the backup folder", e);
    }
  }
}
