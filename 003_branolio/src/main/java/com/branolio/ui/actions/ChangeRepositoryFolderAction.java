/*
 * Opens a ChangeRepositoryFolderDialog centred over the current frame; closing, copying and
 * reopening the repository are all left to the dialog.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Globally available action to change the location of the repository folder
 */
public class ChangeRepositoryFolderAction extends BaseAction {

  public ChangeRepositoryFolderAction() {
    super(I18nSupport.getStringWithEllipsis("repository.action.changefolder"));
  }


  public void actionPerformed(ActionEvent evt) {
    JFrame frame = WindowManager.getInstance().getCurrentFrame();
    ChangeRepositoryFolderDialog dialog = new ChangeRepositoryFolderDialog(frame);

    // Packing first gives the dialog its final size, so the centring below uses real bounds.
    dialog.pack();
    dialog.setLocationRelativeTo(frame);

    dialog.setVisible(true);
  }
}
