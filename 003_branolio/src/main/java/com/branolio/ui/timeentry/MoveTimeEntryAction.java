/*
 * Moves one or more time entries, given as the first argument either as a single TimeEntry or as a
 * List, to another task. When the selection holds no invoiced entry it opens a MoveTimeEntryDialog
 * bound to the repository's DAO access, and that dialog performs the move. Otherwise it shows a
 * warning, reusing the edit-warning messages, and leaves the entries untouched.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action to move time entries between tasks.
 * 
 */
public class MoveTimeEntryAction extends BaseAction {

    /**
     * Default constructor.
     */
    public MoveTimeEntryAction() {
        super(I18nSupport.getString("timeentry.action.move"));
        putValue(SMALL_ICON, null);
    }

    /**
     * @see com.branolio.common.swing.action.BaseAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent evt) {
        List<TimeEntry> entries = new ArrayList<TimeEntry>();

        if (arguments != null && arguments.length > 0) {
            if (arguments[0] instanceof TimeEntry) {
                entries.add((TimeEntry) arguments[0]);
            } else if (arguments[0] instanceof List) {
                entries = (List<TimeEntry>) arguments[0];
            }
            // Clearing the arguments keeps a later call without arguments from acting on this
            // selection again.
            arguments = null;

            JFrame frame = WindowManager.getInstance().getCurrentFrame();

            if (!TimeEntry.hasInvoiced(entries)) {
                // The dialog receives this same list and the DAO access; this action itself never
                // moves anything.
                MoveTimeEntryDialog dialog = new MoveTimeEntryDialog(frame, entries, Repository.getInstance()
                        .getDAOAccess());
                dialog.pack();
                dialog.setLocationRelativeTo(frame);
                dialog.setVisible(true);
            } else {
                String message = null;
                if (entries.size() == 1) {
                    // Single and multiple selections use separate message keys, chosen by whether
                    // the size is exactly 1.
                    message = I18nSupport.getString("timeentry.message.editwarning");
                } else {
                    message = I18nSupport.getString("timeentry.message.editmultiplewarning");
                }

                JOptionPane.showMessageDialog(frame, message, I18nSupport.getString("timeentry.action.move"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
