/*
 * Opens the new project dialog, preselecting a client when one is known. The client comes from the
 * first action argument if given. Otherwise it is taken from the main window's dashboard view,
 * preferring that view's client and falling back to its project's client. A preselected client is
 * offered for reactivation first and dropped if it stays inactive.
 */
package com.branolio.actions;

import com.branolio.action.ReactivateClientAction;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;
import com.branolio.ui.project.NewProjectDialog;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * New project action.
 * 
 * 
 */
public class NewProjectAction extends BaseAction {

    /**
	 * Constructor.
     */
    public NewProjectAction() {
        super(I18nSupport.getString("project.action.new"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit
                .getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform() {
        Client client = null;

        if ((arguments != null) && (arguments.length > 0)) {
            client = (Client) arguments [0];
            arguments = null;
        } else {
            // The main window is looked up by its dialog key and cast. It is used only when it is
            // the active window and shows the dashboard. In any other case the client stays null.
            MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(
                    DialogKeys.dialogKey);

            // Preselect the client shown in the main window, if any
            if (WindowManager.getInstance().getActiveKey()
                    .equals(DialogKeys.dialogKey)
                    && mainFrame.getCurrentSection().equals(
                            ViewType.DASHBOARD_TYPE)) {
                client = mainFrame
                        .getCurrentView().getClient();

                // If the view has a project but no client, the project's client is used. If it has
                // neither, the dialog opens with no preselection.
                if (client == null) {
                    Project project = mainFrame
                            .getCurrentView().getProject();

                    if (project != null) {
                        client = project.getClient();
                    }
                }
            }
        }

        // Clears the arguments on both paths, so a client from this run is never reused by the
        // next one.
        arguments = null;

        JFrame frame = WindowManager.getInstance().getActiveFrame();

        if (client != null) {
            (new ReactivateClientAction(getValue(NAME).toString(),
                    client)).actionPerformed(null);

            // If the user does not reactivate the client, the dialog still opens, but with no
            // client preselected.
            if (!client.isActive()) {
                client = null;
            }
        }

        JDialog dialog = new NewProjectDialog(frame, client, null);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
