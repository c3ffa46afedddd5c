/*
 * Opens the new-project dialog with a client preselected when one can be found. The client comes
 * from the first inherited argument if one is given. Otherwise, when the current window is the
 * secondary main window showing the dashboard section, it is taken from the current view's client
 * or, failing that, from the client of the view's selected project. A client found this way is
 * first offered for reactivation and is dropped if it is still inactive.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;
import com.branolio.ui.project.NewProjectDialog;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * A general action to create a new project.
 */
public class NewProjectAction extends BaseAction {

    public NewProjectAction() {
        super(I18nSupport.getString("project.action.new"));
        // The large icon is loaded through the system class loader. The shortcut is P with the
        // platform menu modifier, which is Ctrl on most systems and Cmd on macOS.
        putValue("LargeIcon", IconCache.getInstance().loadIcon(
                ClassLoader.getSystemClassLoader().getResource(
                        "com/branolio/ui/images/project-new-32.png")));
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
        putValue(
                ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit
                        .getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void perform() {
        // First check if there's a selected client
        Client selectedClient = null;
        if (arguments != null && arguments.length > 0) {
            // New Project parametrized with client

            selectedClient = (Client) arguments[0];
            // Free allocated data
            arguments = null;
        } else {
            MainWindow mainWin = (MainWindow) WindowManager.getInstance()
                    .getFrame(ToolbarActions.secondary);

            // Both conditions must hold; in any other window or section no client is preselected.
            if (WindowManager.getInstance().getCurrentKey()
                    .equals(ToolbarActions.secondary)
                    && mainWin.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
                selectedClient = mainWin.getCurrentView().getClient();
                if (selectedClient == null) {
                    // Check if Report View has a selected project
                    Project selectedProject = mainWin.getCurrentView().getProject();
                    if (selectedProject != null) {
                        selectedClient = selectedProject.getClient();
                    }
                }
            }
        }

        // Cleared on every path, so arguments from this call never carry over into the next one.
        arguments = null;
        
        JFrame parentFrame = WindowManager.getInstance()
                .getCurrentFrame();
        
        if(selectedClient != null) {
            // Give the user the chance to reactivate the client
            Action activationAct = new ReactivateClientAction(getValue(Action.NAME).toString(), selectedClient);

            // Invoked directly with a null event, so the reactivation step finishes before the
            // dialog opens and the active check below sees its result.
            activationAct.actionPerformed(null);
            
            // An inactive client is not preselected
            if(!selectedClient.isActive()) {
                selectedClient = null;
            }
        }


        JDialog dialog = new NewProjectDialog(parentFrame,
                selectedClient, null);
        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
        dialog.setVisible(true);
    }

}
