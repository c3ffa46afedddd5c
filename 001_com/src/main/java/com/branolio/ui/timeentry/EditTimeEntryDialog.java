/*
 * Edits one existing time entry in a dialog built on TimeEntryDialog, filling the fields from the
 * entry and limiting project and task choices to the entry's creator. While the dialog is open, a
 * listener on the time-entry DAO watches for events about the same entry from elsewhere. On the
 * Swing event thread it either offers to reload the fields or warns and closes the dialog. Both
 * exits unregister the listener first: confirm does so before applying the fields, persisting and
 * possibly moving the entry, so the dialog's own save is not reported back to it, and cancel does
 * so before closing.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.util.sort.PersonNameComparator;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Presents and lets the user modify time entry data.
 */
public class EditTimeEntryDialog extends TimeEntryDialog {
    /**
     * The edited object itself: applyTo writes the field values into it, and its UUID decides
     * which DAO events concern this dialog.
     */
    private TimeEntry entry;
    /**
     * Kept so the same instance can be removed again in doInputAction and cancelHandler.
     */
    private TimeEntryDAOListener listener;

    /**
     * Creates a new EditTimeEntryDialog instance with a non-default DAOAccess instance.
     *
     * @param owner owner window
     * @param entry the time entry to be edited
     * @param daoAccess the DAOAccess instance to use
     */
    public EditTimeEntryDialog(Window owner, TimeEntry entry, DAOAccess daoAccess) {
        super(owner, I18nSupport.getString("timeentry.action.edit"), true, daoAccess);

        this.entry = entry;
        // The project and task selectors are given only the entry's creator, not the current user,
        // so they offer the choices that belong to that person.
        this.projectField.setPersons(Arrays.asList(entry.getCreator()));
        this.taskField.setPerson(entry.getCreator());

        populateFields(entry);

        if (entry.getItem() != null) {
            // An entry already attached to an invoice item keeps its billable status,
            // so the billable checkbox is disabled.
            this.billableCheckBox.setEnabled(false);
        }

        this.okButton.setText(I18nSupport.getString("common.action.done"));

        // From here on, DAO events whose entry UUID matches this entry reach EditListener until
        // one of the two exit paths removes it.
        listener = new EditListener();
        daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(listener);

        restoreDescriptionSize();
    }

    /**
     * Creates a new EditTimeEntryDialog instance.
     *
     * @param owner owner window
     * @param entry the time entry to be edited
     */
    public EditTimeEntryDialog(Frame owner, TimeEntry entry) {
        this(owner, entry, Repository.getInstance().getDAOAccess());
    }

    @Override
    protected void refreshBillableTime() {
        // Passes the entry's own invoice item and UUID along with the selected task, so the
        // billable time is worked out for this particular entry.
        updateBillableTime(taskField.getSelectedTask(), entry.getItem(), entry.getUuid());
    }

    @Override
    protected void onProjectChanged(Project selectedProject) {
        List<Person> people = new ArrayList<Person>();
        // The leading null gives the combo box an empty choice next to real people.
        people.add(null);

        if (selectedProject != null) {
            people.addAll(selectedProject.getMembers());
            // The entry's current on-behalf-of person stays selectable even if they are not a
            // project member; when that value is null, the list already holds null, so no second
            // null is added.
            if (!people.contains(entry.getOnBehalfOf())) {
                people.add(entry.getOnBehalfOf());
            }
            for (Person p : selectedProject.getClient().getBusiness().getPeopleActive()) {
                if (p.isAdmin() && !people.contains(p)) { // Active administrators are always offered
                    people.add(p);
                }
            }
            // Only the first occurrence is removed, which is enough because the contains checks
            // above keep duplicates out of the added people.
            people.remove(entry.getCreator());
        }

        Collections.sort(people, new PersonNameComparator());

        // Keep the current selection across the model change
        Person onBehalfOf = (Person) onBehalfOfCombo.getSelectedItem();
        // Replacing the model drops the selection, so it is saved before and restored after; if
        // the saved person is absent from the new list, the combo box keeps the new model's first
        // item instead.
        onBehalfOfCombo.setModel(new DefaultComboBoxModel<Person>(people.toArray(new Person[0])));
        onBehalfOfCombo.setSelectedItem(onBehalfOf);

        // The base handling runs only after the on-behalf-of model has been rebuilt for the new
        // project.
        super.onProjectChanged(selectedProject);
    }

    @Override
    protected boolean isInputValid() {
        if (!super.isInputValid()) {
            return false;
        }

        Task task = taskField.getSelectedTask();
        Person creator = entry.getCreator();
        // The entry keeps its creator, so the creator must be an assignee of the chosen task;
        // otherwise a warning naming the creator is shown and the dialog stays open.
        if (!task.isAssignee(creator)) {
            JOptionPane.showMessageDialog(
                    this,
                    I18nSupport.getStringWithFormat(
                            "timeentry.message.notassignedwarning", new String[]{creator.getName()}),
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    protected void doInputAction() {
        super.doInputAction();
        // Unregistering before persist keeps the dialog's own save from coming back as an outside
        // change.
        daoAccess.getTimeEntryDAO().removeTimeEntryDAOListener(listener);
        applyTo(entry);
        entry.setUpdated(new java.util.Date());
        daoAccess.getTimeEntryDAO().persist(entry);
        Task task = taskField.getSelectedTask();
        // The move goes through the DAO only when the selected task differs from the entry's task
        // after applyTo.
        if (!task.equals(entry.getTask())) {
            daoAccess.getTimeEntryDAO().moveTimeEntry(entry, task);
        }
    }

    @Override
    protected void cancelHandler() {
        daoAccess.getTimeEntryDAO().removeTimeEntryDAOListener(listener);
        super.cancelHandler();
    }

    /**
     * Observes external changes to the edited time entry to provide
     * real-time receipt of any interferences.
     */
    class EditListener implements TimeEntryDAOListener {
        public void timeEntryMoved(TimeEntryDAOEvent event) {
            // Nothing to do
        }

        /**
         * Events are matched by UUID rather than object identity, because the event may carry a
         * different instance of the same entry.
         */
        public void timeEntryChanged(final TimeEntryDAOEvent event) {
            if (event.getTimeEntry().getUuid().equals(entry.getUuid())) {
                // The dialogs and field updates are queued on the Swing event thread, whatever
                // thread delivered the DAO event.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Invoiced while being edited
                        if (event.getTimeEntry().isInvoiced() && !billableCheckBox.isSelected()) {
                            JOptionPane.showMessageDialog(
                                    EditTimeEntryDialog.this,
                                    I18nSupport.getString("timeentry.message.editinvoiceddwarning"),
                                    EditTimeEntryDialog.this.getTitle(),
                                    JOptionPane.WARNING_MESSAGE);
                            cancelHandler();
                        } else {
                            if (JOptionPane.showConfirmDialog(
                                    EditTimeEntryDialog.this,
                                    I18nSupport.getString("timeentry.message.editupdatedquestion"),
                                    EditTimeEntryDialog.this.getTitle(),
                                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                // Reloading replaces whatever the user has typed so far with the
                                // values of the changed entry.
                                populateFields(event.getTimeEntry());
                            }
                        }
                    }
                });
            }
        }

        public void timeEntryAdded(TimeEntryDAOEvent event) {
            // Nothing to do
        }

        public void timeEntryRemoved(final TimeEntryDAOEvent event) {
            if (event.getTimeEntry().getUuid().equals(entry.getUuid())) {
                // Removed
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(
                                EditTimeEntryDialog.this,
                                I18nSupport.getString("timeentry.message.editdeletedwarning"),
                                EditTimeEntryDialog.this.getTitle(),
                                JOptionPane.WARNING_MESSAGE);
                        // cancelHandler also unregisters the listener, so a deleted entry produces
                        // no further prompts.
                        cancelHandler();
                    }
                });
            }
        }

        public void timeEntryAttached(TimeEntryDAOEvent event) {
            // Attached to an invoice
            if (event.getTimeEntry().getUuid().equals(entry.getUuid())) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(
                                EditTimeEntryDialog.this,
                                I18nSupport.getString("timeentry.message.editinvoicedwarning"),
                                EditTimeEntryDialog.this.getTitle(),
                                JOptionPane.WARNING_MESSAGE);
                        // Attaching the entry to an invoice closes the dialog in the same way as
                        // deletion.
                        cancelHandler();
                    }
                });
            }
        }

        public void timeEntryDetached(TimeEntryDAOEvent event) {
            // Nothing to do
        }
    }
}
