package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

/**
 * Dialog to edit a time entry.
 * 
 */
public class EditTimeEntryDialog extends TimeEntryDialog {

    private TimeEntry entry;

    /**
     * Constructor.
     * 
     * @param owner parent frame
     * @param timeEntry time entry
     * @param dao DAO instance
     */
    public EditTimeEntryDialog(Frame owner, TimeEntry timeEntry, DAOAccess dao) {
        // The dialog opens with the fields loaded from the entry, and OK is relabelled Done.
        super(owner, I18nSupport.getString("timeentry.action.edit"), true, dao);
        entry = timeEntry;
        loadEntry(timeEntry);
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    /**
     * Constructor.
     * 
     * @param owner parent frame
     * @param timeEntry time entry
     */
    public EditTimeEntryDialog(Frame owner, TimeEntry timeEntry) {
        this(owner, timeEntry, Repository.getInstance().getDAOAccess());
    }

    /**
     * @see com.branolio.ui.timeentry.TimeEntryDialog#doInputAction()
     */
    @Override
    protected void doInputAction() {
        super.doInputAction();

        // Copies the dialog's field values into the entry itself.
        saveEntry(entry);

        entry.setUpdated(new Date());
        // The edits are saved before any move, so the move acts on the saved values.
        dao.getTimeEntryDAO().persist(entry);

        // Was it moved?
        Task task = taskChooser.getSelectedTask();
        // The entry is moved only when another task was chosen; the same task never triggers a
        // move.
        if (!task.equals(entry.getTask())) {
            dao.getTimeEntryDAO().moveTimeEntry(entry, task);
        }
    }
}
