/*
 * Deletes one or more time entries after checking rights and invoice state, then asking the user
 * to confirm. The caller passes the entries through the action's arguments, as a single TimeEntry
 * or a List. actionPerformed clears those arguments and stops with a warning dialog if a non-admin
 * targets entries created by others or if any entry is invoiced. Otherwise it removes each entry
 * through the time entry DAO once the user answers yes. isDeletable runs the same checks without
 * dialogs, and also answers false for an empty list, so callers can tell beforehand whether
 * deletion applies.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.BaseObject;
import com.branolio.data.Person;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeleteTimeEntriesAction extends BaseAction {

  public DeleteTimeEntriesAction() {
    super(I18nSupport.getString("timeentry.action.delete"));
    // The action is shown by its localized name only, with no icon.
    putValue(Action.SMALL_ICON, null);
  }

  /**
   * Checks run cheapest first; a null list is not handled and would throw on isEmpty.
   */
  public static boolean isDeletable(List<TimeEntry> timeEntries) {
    if (timeEntries.isEmpty()) {
      return false;
    }
    if (TimeEntry.hasInvoiced(timeEntries)) {
      return false;
    }
    Person person = Repository.getInstance().getPerson();
    // Non-admins may delete only entries they created themselves; admins skip this check.
    if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person, timeEntries)) {
      return false;
    }
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
    // With no arguments the action does nothing, so a caller must call setArguments before each
    // run.
    if (arguments != null && arguments.length > 0) {
      if (arguments[0] instanceof TimeEntry) {
        timeEntries.add((TimeEntry) arguments[0]);
      } else if (arguments[0] instanceof List) {
        timeEntries = (List<TimeEntry>) arguments[0];
      }
      // Arguments are cleared once read, so a later run without new arguments returns early
      // instead of deleting the same entries again.
      arguments = null;
    } else {
      return;
    }

    JFrame frame = WindowManager.getInstance().getActiveFrame();
    Person person = Repository.getInstance().getPerson();
    // The ownership check comes before the invoice check, so a non-admin selecting someone else's
    // invoiced entry sees the owner warning.
    if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person, timeEntries)) {
      if (timeEntries.size() == 1) {
        JOptionPane.showMessageDialog(frame, I18nSupport.getString("timeentry.message.ownerdeletewarning"), I18nSupport.getString("timeentry.action.delete"), JOptionPane.WARNING_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(frame, I18nSupport.getString("timeentry.message.ownerdeletemultiplewarning"), I18nSupport.getString("timeentry.action.delete"), JOptionPane.WARNING_MESSAGE);
      }
      return;
    }
    if (TimeEntry.hasInvoiced(timeEntries)) {
      if (timeEntries.size() == 1) {
        JOptionPane.showMessageDialog(frame, I18nSupport.getString("timeentry.message.deletewarning"), I18nSupport.getString("timeentry.action.delete"), JOptionPane.WARNING_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(frame, I18nSupport.getString("timeentry.message.deletemultiplewarning"), I18nSupport.getString("timeentry.action.delete"), JOptionPane.WARNING_MESSAGE);
      }
      return;
    }

    String message = null;
    if (timeEntries.size() == 1) {
      message = I18nSupport.getString("timeentry.message.deletequestion");
    } else {
      // The plural question is filled with the entry count, for example 3.
      message = I18nSupport.getStringWithFormat("timeentry.message.deletemultiplequestion", new Object[]{timeEntries.size()});
    }
    int option = JOptionPane.showConfirmDialog(frame, message, I18nSupport.getString("timeentry.action.delete"), JOptionPane.YES_NO_OPTION);
    // OK_OPTION has the same value as YES_OPTION, so this matches the Yes button of the yes/no
    // dialog.
    if (option == JOptionPane.OK_OPTION) {
      DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
      // Entries are removed one at a time, in list order, through the same DAO.
      for (TimeEntry timeEntry : timeEntries) {
        daoAccess.getTimeEntryDAO().removeTimeEntry(timeEntry);
      }
    }

  }

}
