/*
 * Opens the project edit dialog for the project passed as the first action argument. Before the
 * dialog opens, the project's client is put through the reactivation action. Editing goes ahead
 * only if that client is active afterwards.
 */
package com.branolio.actions;

import com.branolio.action.ReactivateClientAction;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.ui.project.ProjectEditDialog;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Edit project action.
 * 
 */
public class EditProjectAction extends BaseAction {

    /**
	 * Constructor.
     */
    public EditProjectAction() {
        super(I18nSupport.getString("project.action.edit"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Project project = null;

        if ((arguments != null) && (arguments.length > 0)) {
            project = (Project) arguments [0];
            arguments = null;
        } else {
            return;
        }

        // The client comes from the project. A project without a client would fail at the
        // reactivation or isActive call below.
        Client client = project.getClient();

        (new ReactivateClientAction(getValue(NAME).toString(),
                client)).actionPerformed(null);

        // The reactivation action runs first. If the client is still inactive after it, the edit
        // is abandoned and no dialog opens.
        if (!client.isActive()) {
            return;
        }

        JFrame frame = WindowManager.getInstance().getActiveFrame();

        // The dialog is packed to its preferred size and centred on the active frame before it is
        // shown.
        JDialog dialog = new ProjectEditDialog(frame, project);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
