/*
 * Deletes a project taken from the first element of the arguments array, with three outcomes. An
 * invoiced project is refused with a warning, an empty project is removed at once, and any other
 * project is removed only after the user confirms. Dialogs are parented on the main window
 * registered in the window manager under ToolbarActions.secondary.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DeleteProjectAction extends BaseAction
{
    public DeleteProjectAction()
    {
        super(I18nSupport.getString("project.action.delete"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (arguments != null && arguments.length > 0)
        {
            Project project = (Project) (arguments[0]);
            arguments = null;

            WindowManager manager = WindowManager.getInstance();
            MainWindow mainFrame = (MainWindow) manager.getFrame(ToolbarActions.secondary);

            // Checked before emptiness, so an invoiced project is never deleted, whether it is
            // empty or not.
            if (project.isInvoiced())
            {
                JOptionPane.showMessageDialog(mainFrame, I18nSupport.getString("project.message.nondeletablewarning"),
                                              I18nSupport.getString("project.action.delete"), JOptionPane.WARNING_MESSAGE);
            } else
            {
                boolean delete = false;
                // An empty project is removed without asking; only a project that holds content
                // needs confirmation.
                if (project.isEmpty())
                {
                    delete = true;
                } else
                {
                    if (JOptionPane.showConfirmDialog(mainFrame, I18nSupport.getStringWithFormat("project.message.deletewarning", new Object[] { project.getName()}), I18nSupport.getString("project.action.delete"), JOptionPane.YES_NO_OPTION)
                        == JOptionPane.YES_OPTION)
                    {
                        delete = true;
                    }
                }

                // Still false when the user declined or closed the confirmation, and then the
                // project stays in place.
                if (delete)
                {
                    Repository repository = Repository.getInstance();
                    DAOAccess daoAccess = repository.getDAOAccess();
                    daoAccess.getProjectDAO().removeProject(project);
                }
            }
        }
    }
}
