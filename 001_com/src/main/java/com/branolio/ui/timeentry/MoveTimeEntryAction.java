/*
 * Moves one or more time entries to another task. The entries are read from the arguments, either
 * a single TimeEntry or a List, and the arguments are then cleared. The move is refused with a
 * singular or plural warning if a non-administrator includes entries created by others, or if any
 * entry is invoiced. Otherwise a MoveTimeEntryDialog is opened with the repository's DAO access.
 * isMoveAllowed applies the same two rules, plus rejection of an empty list, without showing any
 * dialogs.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.BaseObject;
import com.branolio.data.Person;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Runs the "Move Time Entry" action.
 */
public class MoveTimeEntryAction extends BaseAction {
    public MoveTimeEntryAction() {
        super(I18nSupport.getStringWithEllipsis("timeentry.action.move"));
        // Clears the small icon so the action shows text only.
        this.putValue(Action.SMALL_ICON, null);
    }

    /**
     * This method determines whether a move operation is allowed on a list of time entries.
     * @param list List of time entries to be moved
     * @return true if the move operation is allowed, false otherwise
     */
    public static boolean isMoveAllowed(List<TimeEntry> list) {
        // The checks run as empty list, then invoiced entries, then ownership; any one of them
        // alone returns false.
        if (list.isEmpty()) {
            return false;
        } else if (TimeEntry.hasInvoiced(list)) {
            return false;
        } else {
            Person loggedPerson = Repository.getInstance().getPerson();
            // Administrators skip the ownership rule; everyone else may move only entries they
            // created themselves.
            if (!loggedPerson.isAdmin() && BaseObject.hasCreatedByOthers(loggedPerson, list)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
        // With null or no arguments the action does nothing; a first argument of any other type
        // leaves the list empty.
        if (arguments != null && arguments.length > 0) {
            if (arguments[0] instanceof TimeEntry) {
                timeEntries.add((TimeEntry) arguments[0]);
            } else if (arguments[0] instanceof List<?>) {
                timeEntries = (List<TimeEntry>) arguments[0];
            }
        } else {
            return;
        }

        // Cleared so that a later call without new arguments does not act on these entries again.
        arguments = null;
        JFrame parentFrame = WindowManager.getInstance().getActiveFrame();
        Person loggedPerson = Repository.getInstance().getPerson();

        // Ownership is checked before invoicing, so a non-administrator selecting others' invoiced
        // entries sees only the ownership warning.
        if (!loggedPerson.isAdmin() && BaseObject.hasCreatedByOthers(loggedPerson, timeEntries)) {
            // The message is chosen by count: one entry gets the singular text, and two or more
            // get the multiple-entry text.
            if (timeEntries.size() == 1) {
                JOptionPane.showMessageDialog(
                        parentFrame,
                        I18nSupport.getString("timeentry.message.ownereditwarning"),
                        I18nSupport.getString("timeentry.action.move"),
                        JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(
                        parentFrame,
                        I18nSupport.getString("timeentry.message.ownereditmultiplewarning"),
                        I18nSupport.getString("timeentry.action.move"),
                        JOptionPane.WARNING_MESSAGE);
            }
            return;
        }

        if (TimeEntry.hasInvoiced(timeEntries)) {
            if (timeEntries.size() == 1) {
                JOptionPane.showMessageDialog(
                        parentFrame,
                        I18nSupport.getString("timeentry.message.editwarning"),
                        I18nSupport.getString("timeentry.action.move"),
                        JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(
                        parentFrame,
                        I18nSupport.getString("timeentry.message.editmultiplewarning"),
                        I18nSupport.getString("timeentry.action.move"),
                        JOptionPane.WARNING_MESSAGE);
            }
            return;
        }

        MoveTimeEntryDialog moveDialog = new MoveTimeEntryDialog(
                parentFrame,
                timeEntries,
                Repository.getInstance().getDAOAccess());
        // The dialog is packed before being positioned, so it is centred on the parent frame at
        // its final size.
        moveDialog.pack();
        moveDialog.setLocationRelativeTo(parentFrame);
        moveDialog.setVisible(true);
    }
}
