/*
 * Opens the new-trip dialog, optionally pre-filled with a project and a trip. perform first takes
 * the project selected in the report view, but only when the secondary main window is current and
 * showing the typeOne view. Any Project or Trip passed in arguments then overrides that project.
 * It clears arguments so they are not reused, and centers the dialog on the current frame.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewTripAction extends BaseAction {
    public NewTripAction() {
        super(I18nSupport.getString("trip.action.new"));
        this.putValue("LargeIcon", IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/trip-new-32.png")));
        // The mnemonic and the accelerator share the R key; the accelerator adds the platform's
        // menu shortcut modifier.
        this.putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
        this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void perform() {
        Trip trip = null;
        Project project = null;
        MainWindow mw = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
        // only get state if secondary is active
        if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
			&& mw.getCurrentView().equals(ViewType.typeOne)) {
            // get the currently selected project
            project = mw.getReportView().getSelectedProject();
        }
        // scan the arguments
        for (int i = 0; arguments != null && i < arguments.length; i++) {
            Object o = arguments[i];
            // A later Project argument replaces an earlier one and also replaces the project read
            // from the view.
            if (o instanceof Project) {
                project = (Project) o;
            } else if (o instanceof Trip)
                trip = (Trip) o;
        }
        // reset arguments so they are not used after this
        arguments = null;
        JFrame f = WindowManager.getInstance().getCurrentFrame();
        // create
        NewTripDialog dialog = new NewTripDialog(f, project, trip);
        // Packing first gives the dialog its size, which centering on f needs.
        dialog.pack();
        dialog.setLocationRelativeTo(f); // center
        dialog.setVisible(true);
    }
}
