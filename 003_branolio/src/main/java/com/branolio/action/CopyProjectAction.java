/*
 * Opens the new-project dialog prefilled from an existing project, so the user can create a copy
 * under that project's client. The source project comes from the first element of the inherited
 * arguments array, which is then cleared so that a later call without arguments does nothing.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.ui.project.NewProjectDialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class CopyProjectAction extends BaseAction
{
    public CopyProjectAction()
    {
        super(I18nSupport.getStringWithEllipsis("project.action.copy"));
    }

    @Override
    public void perform()
    {
        // Stays null when no arguments were set, and then perform shows no dialog.
        Project projectToCopy = null;
        if (arguments != null && arguments.length > 0)
        {
            projectToCopy = (Project) (arguments[0]);
            arguments = null;
        }

        Project projectCopy = projectToCopy;
        arguments = null;

        if (projectCopy != null)
        {
            WindowManager manager = WindowManager.getInstance();
            JFrame parent = manager.getCurrentFrame();

            // The source project's client is passed as the owner, so the copy is created under the
            // same client.
            JDialog projectEditor = new NewProjectDialog(parent, projectCopy.getClient(), projectCopy);
            projectEditor.pack();
            projectEditor.setLocationRelativeTo(parent);
            projectEditor.setVisible(true);
        }
    }
}
