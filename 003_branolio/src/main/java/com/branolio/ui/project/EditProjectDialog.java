/*
 * Edits an existing project in the form inherited from ProjectEditDialog2, with the client fixed
 * to the project's current one. The constructor loads the project into the form. isInputValid adds
 * two confirmations on top of the inherited checks: one when the project is being marked finished
 * while tasks are still open, and one when billing is being switched off. doInputAction copies the
 * form back into the project and persists it. When the saved project is not billable, it also
 * clears the billable flag on every task, expense and trip that still has it.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Task;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class EditProjectDialog extends ProjectEditDialog2 {

    private Project project;

    /**
     * The dialog is opened modal, the third argument to super. project must be assigned before
     * initFields runs, because initFields reads it.
     */
    public EditProjectDialog(Frame parentFrame, Project proj) {
        super(parentFrame, I18nSupport.getString("project.action.edit"), true);
        project = proj;
        initFields();
    }

    private void initFields() {
        // The client combo box is preselected and then disabled, so an edit can never move the
        // project to another client. The new-client link and the two labels are hidden for the
        // same reason.
        clientComboBox.setSelectedItem(project.getClient());
        clientComboBox.setEnabled(false);
        newClientLink.setVisible(false);
        projectLabel.setVisible(false);
        emptyLabel.setVisible(false);
        showProject(project);
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected boolean isInputValid() {
        if (!super.isInputValid()) {
            return false;
        }
        // The prompt appears only when the project is not yet finished, the user picked FINISHED
        // and at least one task is uncompleted. YES completes the open tasks, NO leaves them open
        // but still accepts the input, and Cancel or closing the prompt rejects it.
        if (!project.isFinished() && ProjectStatus.FINISHED.equals(statusComboBox.getSelectedItem()) && !project.getUncompletedTasks().isEmpty()) {
            int option = JOptionPane.showConfirmDialog(this, I18nSupport.getString("project.action.markasfinished.description"), I18nSupport.getString("project.action.edit"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                // mark as completed all outstanding active tasks
                Task[] tasks = new ArrayList<Task>(project.getUncompletedTasks()).toArray(new Task[]{});
                // The loop walks an array copy of the uncompleted tasks. It therefore does not
                // depend on that collection staying the same while each task is marked completed
                // and persisted.
                for (Task task : tasks) {
                    task.setCompleted(true);
                    task.setCompletedDate(Task.calculateCompletedDate(task, null));
                    task.setUpdated(new Date());
                    Repository.getInstance().getDAOAccess().getTaskDAO().persist(task);
                }
            }
            else
            if (option != JOptionPane.NO_OPTION) {
                // This branch is reached on CANCEL_OPTION or CLOSED_OPTION.
                return false;
            }
        }
        // The warning fires only when billing goes from on to off and the project already has
        // billable elements. Answering No ticks the checkbox again and rejects the input. Yes, or
        // closing the prompt (which returns CLOSED_OPTION, not NO_OPTION), lets the change
        // through.
        if (!billableCheckBox.isSelected() && project.isBillable() && project.hasBillableElements()) {
            if (JOptionPane.showConfirmDialog(this, I18nSupport.getString("project.billing.disablewarning"), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                billableCheckBox.setSelected(true);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void doInputAction() {
        // The form values are written into the project before the updated date is stamped and
        // before the project is persisted.
        applyFormTo(project);
        project.setUpdated(new Date());

        DAOAccess daos = Repository.getInstance().getDAOAccess();
        daos.getProjectDAO().persist(project);

        // check if associated tasks, expenses or trips need to be updated
        // (i.e. turning off billing makes all associated elements non-billable as well)
        if (!project.isBillable()) {
            // Only elements that are still billable are changed and persisted, so elements that
            // are already non-billable are not written again.
            for (Task task : project.getTasks()) {
                if (task.isBillable()) {
                    task.setBillable(false);
                    daos.getTaskDAO().persist(task);
                }
            }
            for (Expense expense : project.getExpenses()) {
                if (expense.isBillable()) {
                    expense.setBillable(false);
                    daos.getExpenseDAO().persist(expense);
                }
            }
            for (Trip trip : project.getTrips()) {
                if (trip.isBillable()) {
                    trip.setBillable(false);
                    daos.getTripDAO().persist(trip);
                }
            }
        }
    }

}
