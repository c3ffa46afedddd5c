/*
 * Deletes the project passed as the first action argument. Deletion is refused with a warning when
 * the project is invoiced. A project that is not empty is removed only after the user confirms. An
 * empty, non-invoiced project is removed without asking.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Delete project action.
 * 
 * 
 */
public class DeleteProjectAction extends BaseAction {

    /**
	 * Constructor.
     */
    public DeleteProjectAction() {
        super(I18nSupport.getString("project.action.delete"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Project project = null;

        // Only the first argument is used. It is cleared at once, so a later run with no new
        // arguments returns here instead of acting on this project again.
        if ((arguments != null) && (arguments.length > 0)) {
            project = (Project) arguments [0];
            arguments = null;
        } else {
            return;
        }

        JFrame frame = WindowManager.getInstance().getActiveFrame();
        if (project.isInvoiced()) {
            // Message type 2 is JOptionPane.WARNING_MESSAGE. No deletion happens for an invoiced
            // project, whatever it contains.
            JOptionPane
                    .showMessageDialog(
                            frame,
                            I18nSupport
                                    .getString("project.message.nondeletablewarning"),
                            I18nSupport.getString("project.action.delete"), 2);
            return;
        }

        if (!project.isEmpty()) {
            String message = I18nSupport.getStringWithFormat(
                    "project.message.deletewarning",
                    new Object[]{
                        project.getName()
                    });

            // Any answer other than Yes stops the deletion, including closing the dialog, which
            // returns CLOSED_OPTION.
            if (JOptionPane.showConfirmDialog(frame, message,
                                              I18nSupport.getString("project.action.delete"),
                                              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // This point is reached either for an empty project, with no prompt, or after the user
        // confirms.
        Repository.getInstance().getDAOAccess().getProjectDAO().removeProject(project);
    }
}
