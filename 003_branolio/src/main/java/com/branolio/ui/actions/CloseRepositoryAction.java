package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.awt.event.ActionEvent;

/**
 * Closes the open repository through the main window registered under ToolbarActions.secondary;
 * the boolean result of tryCloseRepository is not used here.
 */
public class CloseRepositoryAction extends BaseAction {

  public CloseRepositoryAction() {
    super(I18nSupport.getString("repository.action.close"));
  }


  public void actionPerformed(ActionEvent evt) {
    MainWindow mainWindow = (MainWindow)WindowManager.getInstance().getFrame(ToolbarActions.secondary);

    mainWindow.tryCloseRepository();
  }
}
