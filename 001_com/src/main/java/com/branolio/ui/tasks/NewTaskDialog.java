package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Dialog for adding or duplicating an task.
 * The newly created task is linked to a project the user selects.
 * 
 */
public class NewTaskDialog extends TaskDialog {

    /**
     * Stays null unless doInputAction runs. createTask returns it.
     */
    private Task newTask;
    /**
     * Captured when the dialog opens and passed to SyncUtils.sync when the task is saved.
     */
    private Date createdDate = new Date();

    public NewTaskDialog(Window parent, Project project, Task taskCopy) {
        super(parent, I18nSupport.getString("task.action.new"), true);

        // Set default values
        projectField.setProject(project);
        if (taskCopy != null) {
            // The form is filled from a copy of the source task. Assignees are added separately
            // from the source task.
            loadTask(taskCopy.makeCopy());
            for (Person assignee : taskCopy.getAssignees())
                addAssignee(assignee);
        }

        // Add a change listener for the project field
        projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // A change of project re-evaluates the suggested due date.
                updateDueDateSelection();
            }
        });

        // Set the initial due date
        updateDueDateSelection();

        okButton.setText(I18nSupport.getString("common.action.create"));

        restoreDescriptionSize();
    }

    /**
     * Selects the project's due date when it is in the future
     */
    private void updateDueDateSelection() {
        // Due Date
        Date dueDateSelection = null;
        Project project = projectField.getProject();
        // A past or missing project due date, or a hidden due date field, clears the selection to
        // null.
        if (project != null && project.getDueDate() != null)
            // dueDateField needs to be visible (i.e: not using defaults for that)
            // and date is in the future
            if (project.getDueDate().after(new Date()) && dueDateField.isVisible())
                dueDateSelection = project.getDueDate();
        dueDateField.setSelectedDate(dueDateSelection);
    }

    @Override
    protected boolean isInputValid() {
        if (!super.isInputValid())
            return false;

        // Assign the current person when the task has no assignees
        if (task.getAssignments().isEmpty()) {
            // With no active people the task stays unassigned, and with exactly one it goes to the
            // current person. With several, YES assigns the current person, NO leaves it
            // unassigned, and cancel or close keeps the dialog open.
            int numberOfPeople = Repository.getInstance().getData().getPeopleActive().size();
            Person self = Repository.getInstance().getPerson();
            if (numberOfPeople == 1)
                addAssignee(self);
            else if (numberOfPeople > 1) {
                int confirm = JOptionPane.showConfirmDialog(this, I18nSupport
                        .getString("task.message.noassigneequestion"), getTitle(),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if (confirm == JOptionPane.YES_OPTION)
                    addAssignee(self);
                else if (confirm != JOptionPane.NO_OPTION)
                    return false;
            }
        }

        boolean isBillable = billableCheckBox.isSelected();
        BigDecimal unitQuantity = uninvoicedUnitsField.getAmount();

        // When quantity type equals unit and units aren't filled, give a warning
        if (isBillable
                && quantityTypeField.getQuantityType().compareTo(QuantityType.UNIT) == 0
                && unitQuantity.compareTo(BigDecimal.ZERO) == 0
                && JOptionPane.showConfirmDialog(this, I18nSupport
                        .getString("task.message.nounitsquestion"), getTitle(),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            uninvoicedUnitsField.requestFocus();
            return false;
        }

        // Check for non-billable time entries
        boolean hasNonBillableTimeEntries = false;
        // The loop does not stop early; one non-billable entry is enough.
        for (TimeEntry editingEntry : task.getTimeEntries()) {
            if (!editingEntry.isBillable())
                hasNonBillableTimeEntries = true;
        }

        // When the task is billable and has some non-billable time entries, provide the user with
        // the option to set the time entries as billable
        if (billableCheckBox.isSelected() && hasNonBillableTimeEntries) {
            int answer = JOptionPane.showConfirmDialog(this, I18nSupport
                    .getString("task.billing.enablewarning"), getTitle(),
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // YES makes every non-billable entry billable and stamps it as updated. NO keeps them
            // as they are, and cancel or close keeps the dialog open.
            if (answer == JOptionPane.YES_OPTION) {
                for (TimeEntry editingEntry : task.getTimeEntries())
                    if (!editingEntry.isBillable()) {
                        editingEntry.setBillable(true);
                        editingEntry.setUpdated(new Date());
                    }
            } else if (answer != JOptionPane.NO_OPTION)
                return false;
        }

        return true;
    }

    @Override
    protected void doInputAction() {
        // Create task
        Project projectSelection = projectField.getProject();
        // A fresh Task is filled from the form; task is only the editing copy whose time entries
        // are synced below.
        newTask = new Task();
        storeTask(newTask);
        newTask.setCreated(new Date());
        newTask.setCreator(Repository.getInstance().getPerson());
        // The task is added to the selected project before its time entries are synced.
        Repository.getInstance().getDAOAccess().getTaskDAO().addTask(projectSelection, newTask);

        // Mark the time entries as non-billable unless the task is billable
        if (!billableCheckBox.isSelected()) {
            // A non-billable task forces all of its time entries to non-billable, the counterpart
            // of the prompt in isInputValid.
            for (TimeEntry editingEntry : task.getTimeEntries()) {
                editingEntry.setBillable(false);
            }
        }

        // Save time entries
        SyncUtils.sync(newTask, task, createdDate, Repository.getInstance().getDAOAccess(),
                daoAccess);
    }

    /**
     * Convenience method to create a new task
     * 
     * @param parent
     * @param project the target project
     * @return the created task, or null if none was created
     */
    public static Task createTask(Window parent, Project project) {
        // Show task dialog
        NewTaskDialog dialog = new NewTaskDialog(parent, project, null);
        // The result is read after setVisible returns. It is null when the dialog closes without
        // creating a task.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

        return dialog.newTask;
    }

}
