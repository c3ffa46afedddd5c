/*
 * Opens the modal tag editor for the time entries handed over in arguments[0], either a single
 * TimeEntry or a List of them, offering every tag the time entry DAO reports. The arguments are
 * used once and cleared, and TagsEditDialog persists changed entries in its own doInputAction.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class EditTagsAction extends BaseAction
{
    public EditTagsAction()
    {
        super(I18nSupport.getString("tags.action.edit"));
        putValue(SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e)
    {
        List<TimeEntry> entries = new ArrayList<TimeEntry>();
        // Without arguments there is nothing to tag, so the action returns before any dialog is
        // built.
        if ((arguments == null) || (arguments.length <= 0))
            return;

        if (arguments[0] instanceof TimeEntry)
            entries.add((TimeEntry) arguments[0]);
        else if (arguments[0] instanceof List)
            entries = (List<TimeEntry>) arguments[0];
        // Cleared so a later trigger without fresh arguments does not reopen the dialog for these
        // stale entries.
        arguments = null;

        JFrame frame = WindowManager.getInstance().getCurrentFrame();
        TagsEditDialog dialog = new TagsEditDialog(frame, Repository.getInstance().getDAOAccess().getTimeEntryDAO()
                .getTags(), entries, Repository.getInstance().getDAOAccess());
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
