/*
 * Switches the main window, looked up under DialogKeys.dialogKey, to view mode 1.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;

import java.awt.event.ActionEvent;

public class ProjectsTableViewAction extends BaseAction {

    public ProjectsTableViewAction() {
        super(I18nSupport.getString("application.action.projectsview.table"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        MainWindow frame;

        // The cast requires the window under dialogKey to be a MainWindow; anything else throws
        // ClassCastException.
        frame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        frame.setViewMode(1);
    }
}
