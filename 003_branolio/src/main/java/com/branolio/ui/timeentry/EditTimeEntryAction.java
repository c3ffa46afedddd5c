/*
 * Opens the edit dialog for the single time entry passed as the action's first argument. If that
 * entry is invoiced, only a warning is shown and no dialog opens.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.TimeEntry;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action to edit a time entry.
 * 
 */
public class EditTimeEntryAction extends BaseAction {

    /**
     * Default constructor.
     */
    public EditTimeEntryAction() {
        super(I18nSupport.getString("timeentry.action.edit"));
        putValue(SMALL_ICON, null);
    }

    /**
     * @see com.branolio.common.swing.action.BaseAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        TimeEntry entry = null;

        if (arguments != null && arguments.length > 0) {
            entry = (TimeEntry) arguments[0];
            // Arguments are cleared right after use, so a later invocation without arguments does
            // nothing.
            arguments = null;

            JFrame frame = WindowManager.getInstance().getCurrentFrame();

            if (entry.isInvoiced()) {
                JOptionPane.showMessageDialog(frame, I18nSupport.getString("timeentry.message.editwarning"),
                        I18nSupport.getString("timeentry.action.edit"), JOptionPane.WARNING_MESSAGE);
            } else {
                // The dialog is packed before it is positioned, so setLocationRelativeTo centres
                // it at its final size over the current frame.
                EditTimeEntryDialog dialog = new EditTimeEntryDialog(frame, entry);
                dialog.pack();
                dialog.setLocationRelativeTo(frame);
                dialog.setVisible(true);
            }
        }
    }
}
