/*
 * Starts the new-repository wizard once the current repository is closed. If tryCloseRepository on
 * the main window returns false, the wizard is not run. It overrides perform instead of
 * actionPerformed.
 */
package com.branolio.ui.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.setup.NewRepositoryWizard;

/**
 * Action to open a new repository
 */
public class NewRepositoryAction extends BaseAction {

  public NewRepositoryAction() {
    super(I18nSupport.getStringWithEllipsis("repository.action.new"));
  }


  @Override
  public void perform() {
    MainWindow mainWindow = (MainWindow)WindowManager.getInstance().getFrame(ToolbarActions.secondary);
    if (!mainWindow.tryCloseRepository()) {
      return;
    }

    NewRepositoryWizard.runWizard();
  }
}
