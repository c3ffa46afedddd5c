/*
 * Deletes one or more time entries, given as the action's first argument either as a single
 * TimeEntry or as a List of them. When TimeEntry.hasInvoiced is false for the selection it asks
 * for confirmation, with a singular or a counted plural message, and removes each entry through
 * the time entry DAO. Otherwise it only shows a warning and deletes nothing.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action to delete a time entry.
 * 
 */
public class DeleteTimeEntryAction extends BaseAction {

    /**
     * Default constructor.
     */
    public DeleteTimeEntryAction() {
        super(I18nSupport.getString("timeentry.action.delete"));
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
                // An argument of any other type leaves the list empty; the plural wording is then
                // chosen below, since the size is 0 and not 1.
                entries = (List<TimeEntry>) arguments[0];
            }
            // Arguments are cleared once read, so the next call without fresh arguments skips the
            // whole block.
            arguments = null;

            JFrame frame = WindowManager.getInstance().getCurrentFrame();

            // The check covers the whole list, so when it is true no entry is removed, not even
            // ones that are not invoiced.
            if (!TimeEntry.hasInvoiced(entries)) {
                String message = null;
                if (entries.size() == 1) {
                    message = I18nSupport.getString("timeentry.message.deletequestion");
                } else {
                    // For example, a selection of three entries passes the count 3 into the
                    // formatted question.
                    message = I18nSupport.getStringWithFormat("timeentry.message.deletemultiplequestion",
                            new Object[] { new Integer(entries.size()) });
                }

                int choice = JOptionPane.showConfirmDialog(frame, message, I18nSupport
                        .getString("timeentry.action.delete"), JOptionPane.YES_NO_OPTION);
                // Any answer other than yes, including closing the dialog, leaves every entry in
                // place.
                if (choice == JOptionPane.YES_OPTION) {
                    DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
                    // Entries are removed one DAO call at a time, in list order.
                    for (TimeEntry entry : entries) {
                        daoAccess.getTimeEntryDAO().removeTimeEntry(entry);
                    }
                }
            } else {
                String message = null;
                if (entries.size() == 1) {
                    message = I18nSupport.getString("timeentry.message.deletewarning");
                } else {
                    message = I18nSupport.getString("timeentry.message.deletemultiplewarning");
                }

                JOptionPane.showMessageDialog(frame, message, I18nSupport.getString("timeentry.action.delete"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
