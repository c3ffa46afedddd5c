/*
 * Opens a view dialog for the time entry passed as the first argument, placed relative to the
 * active frame. With no arguments it returns without showing anything. It clears the arguments
 * after reading them, so a later call without new arguments does nothing.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.TimeEntry;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class ViewTimeEntryAction extends BaseAction {

    public ViewTimeEntryAction() {
        super(I18nSupport.getString("timeentry.action.view"));
        // The icon is removed, so menus show this action as text only.
        this.putValue(SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e) {
        TimeEntry entry = null;
        if (arguments!=null && arguments.length>0) {
            entry = (TimeEntry)arguments[0];
            arguments = null;
        } else {
            return;
        }

        JFrame parent = WindowManager.getInstance().getActiveFrame();

        TimeEntryViewDialog dialog = new TimeEntryViewDialog(parent, entry);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

    }

}
