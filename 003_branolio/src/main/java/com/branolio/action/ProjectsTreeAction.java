/*
 * Switches the projects view of the main window to mode 0, using the MainWindow registered in the
 * window manager under ToolbarActions.secondary.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.awt.event.ActionEvent;

public class ProjectsTreeAction extends BaseAction
{
    public ProjectsTreeAction()
    {
        super(I18nSupport.getString("application.action.projectsview.tree"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        WindowManager manager = WindowManager.getInstance();
        MainWindow frame = (MainWindow) manager.getFrame(ToolbarActions.secondary);
        // The cast throws ClassCastException if the frame under that key is not a MainWindow.
        frame.setViewMode(0);
    }
}
