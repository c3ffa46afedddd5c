/*
 * Edits an existing task and guards its billing state. The form is loaded from the task passed in
 * (task2) and a working copy is set on the dialog. While the dialog is open, a task DAO listener
 * warns when the same task is changed or removed elsewhere. On confirm, isInputValid may flip the
 * billable flag of the working task's time entries. doInputAction then stores the form into task2,
 * persists it, moves it if the project changed, and syncs task2 with the working task. Both the
 * confirm and cancel paths unregister the listener before anything else.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The edit task dialog.
 */
public class EditTaskDialog extends TaskDialog {

    /**
     * The task object passed to the constructor; the form is stored into it, and it is persisted
     * and moved. The inherited task field is the working copy.
     */
    private Task task2;

    /**
     * When the dialog opened; it is passed to SyncUtils.sync.
     */
    private Date openedAt;

    /**
     * Registered in the constructor and removed in both doInputAction and cancelHandler, so it
     * lives only while the dialog is open.
     */
    private TaskDAOListener taskListener;

    public EditTaskDialog(Frame owner, final Task task) {
        super(owner, I18nSupport.getString("task.action.edit"), true);

        this.task2 = task;
        this.openedAt = new Date();

        projectField.setProject(task.getProject());
        loadTask(task);
        setTask(copyTaskToProject(task.getProject(), task));
        okButton.setText(I18nSupport.getString("common.action.done"));
        restoreDescriptionSize();

        taskListener = new TaskEditListener();
        Repository.getInstance().getDAOAccess().getTaskDAO().addTaskDAOListener(taskListener);
    }

    protected boolean isInputValid() {
        if (!super.isInputValid()) {
            return false;
        }

        // Scans the working task's time entries once, noting whether any entries are billable and
        // whether any are not.
        boolean billableTimeEntries = false;
        boolean nonBillableTimeEntries = false;
        for (TimeEntry timeEntry : task.getTimeEntries()) {
            if (timeEntry.isBillable()) {
                billableTimeEntries = true;
            } else {
                nonBillableTimeEntries = true;
            }
        }

        // A toggle is measured against task2's stored flag, not the working copy, so flipping the
        // checkbox off and on again counts as no change.
        boolean toggledOff = (!billableCheckBox.isSelected() && task2.isBillable());
        if (toggledOff && billableTimeEntries) {
            int option = JOptionPane.showConfirmDialog(this,
                    I18nSupport.getString("task.billing.disablewarning"),
                    getTitle(),
                    JOptionPane.YES_NO_OPTION);
            // Declining or closing the prompt restores the checkbox and rejects the input, so the
            // dialog stays open.
            if (option != JOptionPane.YES_OPTION) {
                billableCheckBox.setSelected(true);
                return false;
            } else {
                // disable all time entries
                for (TimeEntry timeEntry : task.getTimeEntries()) {
                    timeEntry.setBillable(false);
                    timeEntry.setUpdated(new Date());
                }
            }
        }

        // Here there are three outcomes: Yes makes every non-billable entry billable; No accepts
        // the input but leaves the entries as they are; Cancel or closing the prompt rejects the
        // input.
        boolean toggledOn = (billableCheckBox.isSelected() && !task2.isBillable());
        if (toggledOn && nonBillableTimeEntries) {
            int option = JOptionPane.showConfirmDialog(this,
                    I18nSupport.getString("task.billing.enablewarning"),
                    getTitle(),
                    JOptionPane.YES_NO_CANCEL_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                // enable all time entries
                for (TimeEntry timeEntry : task.getTimeEntries()) {
                    if (!timeEntry.isBillable()) {
                        timeEntry.setBillable(true);
                        timeEntry.setUpdated(new Date());
                    }
                }
            } else if (option != JOptionPane.NO_OPTION) {
                return false;
            }
        }

        return true;
    }

    protected void doInputAction() {
        // Unregistering first means the persist below cannot reach TaskEditListener and raise the
        // "changed elsewhere" prompt for this dialog's own save.
        Repository.getInstance().getDAOAccess().getTaskDAO().removeTaskDAOListener(taskListener);

        storeTask(task2);
        task2.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getTaskDAO().persist(task2);

        Project p1 = task2.getProject();
        Project p2 = projectField.getProject();
        // Compared by reference, so a Project instance that is equal but distinct still triggers
        // moveTask.
        if (p1 != p2) {
            Repository.getInstance().getDAOAccess().getTaskDAO().moveTask(task2, p2);
        }

        // Passes the edited task2, the working copy, the open time, and both the repository's and
        // the dialog's DAO access.
        SyncUtils.sync(task2, task, openedAt, Repository.getInstance().getDAOAccess(), daoAccess);
    }

    protected void cancelHandler() {
        Repository.getInstance().getDAOAccess().getTaskDAO().removeTaskDAOListener(taskListener);

        super.cancelHandler();
    }

    /**
     * Reacts only to events whose task has the same UUID as task2, not the same reference; add and
     * move events are ignored.
     */
    class TaskEditListener implements TaskDAOListener {

        public void taskAdded(final TaskDAOEvent event) {
        }

        public void taskChanged(final TaskDAOEvent event) {
            if (event.getTask().getUuid().equals(task2.getUuid())) {
                // The prompt is deferred to the Swing event thread, whatever thread fired the DAO
                // event.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int i = JOptionPane.showConfirmDialog(EditTaskDialog.this,
                                I18nSupport.getString("task.message.editupdatedquestion"),
                                getTitle(),
                                JOptionPane.YES_NO_OPTION);

                        if (i == JOptionPane.YES_OPTION) {
                            // Yes reloads the form from the changed task in the event.
                            loadTask(event.getTask());
                        }
                    }
                });
            }
        }

        public void taskMoved(final TaskDAOEvent event) {
        }

        public void taskRemoved(final TaskDAOEvent event) {
            if (event.getTask().getUuid().equals(task2.getUuid())) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(EditTaskDialog.this,
                                I18nSupport.getString("task.message.editdeletedwarning"),
                                getTitle(),
                                JOptionPane.WARNING_MESSAGE);
                        // Closes this dialog through the cancel path, which also removes this
                        // listener.
                        cancelHandler();
                    }
                });
            }
        }
    }
}
