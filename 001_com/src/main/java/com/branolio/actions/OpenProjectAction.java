package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;

import java.awt.event.ActionEvent;

/**
 * Opens the chosen project.
 */
public class OpenProjectAction extends BaseAction {

    /**
     * Public constructor.
     */
    public OpenProjectAction() {
        super(I18nSupport.getString("project.action.open"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Project project = null;
        // Arguments are consumed once. An invocation without them does nothing.
        if (arguments != null && arguments.length > 0) {
            project = (Project) arguments[0];
            arguments = null;
            // The cast assumes a MainWindow under dialogKey. The project opens in whichever view is
            // currently shown.
            MainWindow frame = (MainWindow) WindowManager.getActiveWindow().findFrame(DialogKeys.dialogKey);
            frame.getCurrentView().setProject(project);
        }
    }
}
