/*
 * Opens the new-task dialog over the current frame and preselects a project when one can be found.
 * perform first takes the project of the current view, but only when the main window is the active
 * window and it is showing the dashboard section. Any Project among the action's arguments then
 * replaces that choice. The arguments are cleared before the dialog is built, and the dialog is
 * packed, centred on the frame and shown.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.ui.MainWindow;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewTaskAction extends BaseAction {

    public NewTaskAction() {
        super(I18nSupport.getString("task.action.new"));
        // The 32-pixel image is stored under the "LargeIcon" key and loaded through the system
        // class loader, so the image path is resolved from the classpath root.
        putValue("LargeIcon", 
                IconCache.getInstance().loadIcon(
                        ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/task-new-32.png")));    
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_K));
        // The accelerator pairs K with the toolkit's menu shortcut modifier, which is Ctrl on most
        // platforms and Command on macOS. The mnemonic set just above uses the same key.
        putValue(ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(
                        KeyEvent.VK_K, 
                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }
    
    @Override
    public void perform() {
        Project project = null;
        MainWindow main = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        // The active-key test comes first so that, through short-circuit evaluation, main is asked
        // for its section only while the main window is active.
        if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) &&
            main.getCurrentSection().equals(ViewType.DASHBOARD_TYPE))
        {
            project = main.getCurrentView().getProject();
        }
        
        // Every Project argument is assigned in turn, so when several are passed the last one
        // wins, and it also overrides the dashboard project.
        for (int i = 0; (arguments != null && i < arguments.length); i++) {
            Object argument = arguments[i];
            if (argument instanceof Project) {
                project = (Project) argument;
            }
        }
        // Clearing the arguments keeps values passed for this invocation from leaking into the
        // next run of the same action instance.
        arguments = null;
        
        final JFrame frame = WindowManager.getInstance().getCurrentFrame();
        final JDialog dialog = new NewTaskDialog(frame, project, null);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

}
