/*
 * Decides whether and how the current user may edit one time entry. The static canEdit check
 * accepts only a single uninvoiced entry that the current person created or that an admin has
 * selected. actionPerformed reads the entry from the inherited arguments array and consumes it. It
 * opens EditTimeEntryDialog when editing is allowed, and otherwise asks a yes/no question before
 * opening the read-only TimeEntryViewDialog.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action to edit a timeentry
 */
public class EditTimeEntryAction extends BaseAction {

    public EditTimeEntryAction() {
        super(I18nSupport.getString("timeentry.action.edit"));

        putValue(SMALL_ICON, null);
    }

    /**
     * Returns false for an empty or multi-entry list, such as two selected rows, so editing always
     * applies to exactly one entry.
     */
    public static boolean canEdit(List<TimeEntry> timeEntries) {
        if (timeEntries.size() != 1)
            return false;

        TimeEntry timeEntry = timeEntries.get(0);
        if (timeEntry.isInvoiced())
            return false;

        Person person = Repository.getInstance().getPerson();
        if (!person.isAdmin() && !timeEntry.isCreator(person))
            return false;
        return true;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Without a pending argument there is nothing to edit, and the action does nothing.
        if (arguments == null || arguments.length <= 0)
            return;

        TimeEntry timeEntry = (TimeEntry) arguments[0];
        // The arguments are cleared right after reading. A later trigger without fresh arguments
        // then stops at the guard above instead of reopening the same entry.
        arguments = null;

        JFrame mainFrame = WindowManager.getInstance().getActiveFrame();

        Person person = Repository.getInstance().getPerson();

        // Unlike in canEdit, invoiced entries still get this far. Admins and creators get a
        // confirmation and then a view-only dialog instead of the editor.
        if (person.isAdmin() || timeEntry.isCreator(person)) {
            if (timeEntry.isInvoiced()) {
                if (JOptionPane.showConfirmDialog(mainFrame, I18nSupport.getString("timeentry.message.editquestion"), I18nSupport.getString("timeentry.action.edit"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    TimeEntryViewDialog dialog = new TimeEntryViewDialog(mainFrame, timeEntry);
                    dialog.pack();
                    dialog.setLocationRelativeTo(mainFrame);
                    dialog.setVisible(true);
                }
            }
            else {
                EditTimeEntryDialog dialog = new EditTimeEntryDialog(mainFrame, timeEntry);
                dialog.pack();
                dialog.setLocationRelativeTo(mainFrame);
                dialog.setVisible(true);
            }
        }
        else {
            if (JOptionPane.showConfirmDialog(mainFrame, I18nSupport.getString("timeentry.message.ownereditquestion"), I18nSupport.getString("timeentry.action.edit"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                TimeEntryViewDialog dialog = new TimeEntryViewDialog(mainFrame, timeEntry);
                dialog.pack();
                dialog.setLocationRelativeTo(mainFrame);
                dialog.setVisible(true);
            }
        }
    }

}
