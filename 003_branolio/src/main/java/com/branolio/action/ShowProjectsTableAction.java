/*
 * Sets the view mode of the main window registered under the secondary toolbar key to 1 whenever
 * the action fires.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.awt.event.ActionEvent;

/**
 * An action to Show the projects as a table
 */
public class ShowProjectsTableAction extends BaseAction {

    public ShowProjectsTableAction() {
        super(I18nSupport.getString("application.action.projectsview.table"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The frame is looked up by key and cast to MainWindow, so the frame registered under that
        // key must be of that type.
        MainWindow mainWin = (MainWindow) WindowManager.getInstance()
                .getFrame(ToolbarActions.secondary);

        mainWin.setViewMode(1);

    }
}
