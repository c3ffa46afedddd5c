/*
 * Edits an existing project in a modal form inherited from ProjectEditDialog2, then saves the
 * project and the records that depend on it. The constructor fills the form through setupForm and
 * registers a ProjectEditListener with the project DAO, so changes to or removal of the same
 * project made elsewhere while the dialog is open are reported to the user. isInputValid adds
 * confirmations for product moves, finishing a project with open tasks, and turning billing off.
 * doInputAction then persists the project, clears billable flags on dependent records when the
 * project is not billable, moves the project to a newly chosen client and saves memberships. Both
 * doInputAction and cancelHandler detach the listener.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog used to edit a project.
 * 
 */
public class ProjectEditDialog extends ProjectEditDialog2 {

    private Project project;
    private ProjectDAOListener projectListener;

    /**
     * Reacts only to events whose project has the same uuid as the edited one; invokeLater queues
     * each prompt on the Swing event thread instead of showing it inside the DAO callback.
     */
    class ProjectEditListener implements ProjectDAOListener {
        @Override
        public void projectAdded(ProjectDAOEvent evt) {
        }

        @Override
        public void projectChanged(final ProjectDAOEvent evt) {
            if (evt.getProject().getUuid().equals(project.getUuid())) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (JOptionPane.showConfirmDialog(
                                ProjectEditDialog.this,
                                I18nSupport.getString("project.message.editupdatedquestion"),
                                getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            // Yes reloads the form from the event's project, discarding unsaved
                            // input in the fields that showProject fills; No keeps the user's
                            // edits.
                            showProject(evt.getProject());
                        }
                    }
                });
            }
        }

        @Override
        public void projectRemoved(ProjectDAOEvent evt) {
            if (evt.getProject().getUuid().equals(project.getUuid())) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(ProjectEditDialog.this,
                                I18nSupport.getString("project.message.editdeletedwarning"),
                                getTitle(), JOptionPane.WARNING_MESSAGE);
                        // After the warning the dialog is closed through cancelHandler, which also
                        // detaches this listener.
                        cancelHandler();
                    }
                });
            }
        }

        @Override
        public void projectMoved(ProjectDAOEvent evt) {
        }
    }

    /**
     * Creates a new instance.
     * 
     * @param parent Parent frame.
     * @param project Project to edit.
     */
    public ProjectEditDialog(Frame parent, Project project) {
        super(parent, I18nSupport.getString("project.action.edit"), true);

        this.project = project;
        setupForm();
    }

    private void setupForm() {
        clientComboBox.setSelectedItem(project.getClient());
        // The client cannot be changed once the project is invoiced or when the current person is
        // a manager, so the link for creating a new client is hidden as well.
        if (project.isInvoiced() || Repository.getInstance().getPerson().isManager()) {
            clientComboBox.setEnabled(false);
            newClientLink.setVisible(false);
        }

        projectLabel.setVisible(false);
        emptyLabel.setVisible(false);

        showProject(project);

        okButton.setText(I18nSupport.getString("common.action.done"));

        // Each dialog registers its own listener, which stays registered until doInputAction or
        // cancelHandler removes it.
        projectListener = new ProjectEditListener();
        Repository.getInstance().getDAOAccess().getProjectDAO().addProjectDAOListener(projectListener);

        restoreDescriptionSize();
    }

    @Override
    protected boolean isInputValid() {
        if (!super.isInputValid()) {
            return false;
        }

        // A project that has products cannot be moved to a non-billable client; the user must pick
        // another client or cancel.
        if (!((Client)clientComboBox.getSelectedItem()).isBillable() &&
                !project.getProducts().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    I18nSupport.getString("project.message.nonmovableproductswarning"),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        ProjectStatus status = (ProjectStatus)statusComboBox.getSelectedItem();
        // The prompt appears only for a change from an unfinished project to FINISHED while tasks
        // are open. Yes completes every open task and saves it at once, No finishes the project
        // with the tasks still open, and Cancel or closing the prompt keeps the dialog open. These
        // task saves happen before the billing check below, so they remain even if that check
        // returns false.
        if (!project.isFinished() && status.equals(ProjectStatus.FINISHED) &&
                !project.getUncompletedTasks().isEmpty()) {
            String title = I18nSupport.getString("project.action.edit");
            int action = JOptionPane.showConfirmDialog(this,
                    I18nSupport.getString("project.action.markasfinished.description"),
                    title, JOptionPane.YES_NO_CANCEL_OPTION);

            if (action == JOptionPane.YES_OPTION) {
                // The loop walks a copy, so completing tasks cannot change the collection being
                // iterated.
                List<Task> uncompletedTasks = new ArrayList<Task>(project.getUncompletedTasks());
                for (Task task : uncompletedTasks.toArray(new Task[0])) {
                    task.setCompleted(true);
                    task.setCompletedDate(Task.calculateCompletedDate(task, null));
                    task.setUpdated(new Date());
                    Repository.getInstance().getDAOAccess().getTaskDAO().persist(task);
                }
            }
            else if (action != JOptionPane.NO_OPTION) {
                return false;
            }
        }

        // Turning billing off on a billable project that has billable elements needs confirmation;
        // any answer other than Yes ticks the box again and rejects the input.
        if (!billableCheckBox.isSelected() && project.isBillable() &&
                project.hasBillableElements()) {
            int option = JOptionPane.showConfirmDialog(this,
                    I18nSupport.getString("project.billing.disablewarning"), getTitle(),
                    JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                billableCheckBox.setSelected(true);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void doInputAction() {
        // The listener is detached first, so any change events raised by the saves below no longer
        // reach ProjectEditListener and cannot offer to reload the dialog's own edit.
        Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(projectListener);

        applyFormTo(project);
        project.setUpdated(new Date());

        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        daoAccess.getProjectDAO().persist(project);

        // This runs whenever the saved project is not billable. Each billable task is cleared, and
        // every time entry of that task is cleared and timestamped. Expenses and trips are touched
        // only when billable, so records that are already non-billable are not persisted again.
        if (!project.isBillable()) {
            for (Task task : project.getTasks()) {
                if (task.isBillable()) {
                    task.setBillable(false);
                    daoAccess.getTaskDAO().persist(task);

                    for (TimeEntry timeEntry : task.getTimeEntries()) {
                        timeEntry.setBillable(false);
                        timeEntry.setUpdated(new Date());
                        daoAccess.getTimeEntryDAO().persist(timeEntry);
                    }
                }
            }

            for (Expense expense : project.getExpenses()) {
                if (expense.isBillable()) {
                    expense.setBillable(false);
                    daoAccess.getExpenseDAO().persist(expense);
                }
            }

            for (Trip trip : project.getTrips()) {
                if (trip.isBillable()) {
                    trip.setBillable(false);
                    daoAccess.getTripDAO().persist(trip);
                }
            }
        }

        Client oldClient = project.getClient();
        Client newClient = (Client)clientComboBox.getSelectedItem();
        // Compares references: only when the combo selection is a different object from the
        // project's client is moveProject called.
        if (oldClient != newClient) {
            Repository.getInstance().getDAOAccess().getProjectDAO().moveProject(project, newClient);
        }

        saveMemberships(daoAccess, project);
    }

    @Override
    protected void cancelHandler() {
        // The listener is detached before the superclass closes the dialog, so a cancelled dialog
        // leaves no listener on the project DAO.
        Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(projectListener);
        super.cancelHandler();
    }
}
