/*
 * Builds the right-click menu for time entries, with one constructor for a single entry and one
 * for several. Each item is an action from ActionManager, given the entry or entries as arguments.
 * Edit, move, delete and tag items appear only when the matching static check on the entries
 * allows them. Both constructors always end with an export item bound to the table.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.util.dialogs.SwingUtils;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;

public class TimeEntryPopupMenu extends JPopupMenu {

    public TimeEntryPopupMenu(TimeEntry entry, StripedTable table) {
        // The permission checks take lists, so the single entry is wrapped in a one-element list.
        boolean editable = EditTimeEntryAction.canEdit(Arrays.asList(entry));
        boolean moveable = MoveTimeEntryAction.isMoveAllowed(Arrays.asList(entry));
        boolean deletable = DeleteTimeEntriesAction.isDeletable(Arrays.asList(entry));
        boolean canEditTags = EditTagsAction.canEditTags(Arrays.asList(entry));
        
        ActionManager registry = ActionManager.getInstance();
        
        Task task = entry.getTask();
        // Timer and add-entry items appear only when the current user may track the entry's task.
        if (NewTimeEntryAction.canCreateEntry(task)) {
            // The timer actions receive the task and this entry's description as arguments.
            this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMER_NEW, new Object[]{task, entry.getDescription()})));
            this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMER_NEW_CUSTOM, new Object[]{task, entry.getDescription()})));
            this.addSeparator();
            this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_ADD, new Object[]{entry.getTask()})));
        }
        // Duplicate is offered for every entry, whatever the permission checks return.
        this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_DUPLICATE, new Object[]{entry})));

        // View replaces edit, move and delete only when none of those three is allowed.
        if (!editable && !moveable && !deletable) {
            this.addSeparator();
            this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_VIEW, new Object[]{entry})));
        } else {
            this.addSeparator();
            if (editable)
                this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_EDIT, new Object[]{entry})));
            if (moveable)
                this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_MOVE, new Object[]{entry})));
            if (deletable)
                this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_DELETE, new Object[]{entry})));
        }
        
        if (canEditTags) {
            this.addSeparator();
            this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_EDIT_TAGS, new Object[]{entry})));
        }
        
        this.addSeparator();
        // The export action is built directly on the table rather than taken from the registry.
        this.add(SwingUtils.createMenuItem(new ExportTimeEntriesAction(table)));
    }

    /**
     * The list must be non-empty, because the first entry supplies the task for the add item.
     * Edit, duplicate and view are not offered for several entries.
     */
    public TimeEntryPopupMenu(List<TimeEntry> entries, StripedTable table) {
        boolean moveable = MoveTimeEntryAction.isMoveAllowed(entries);
        boolean deletable = DeleteTimeEntriesAction.isDeletable(entries);
        boolean canEditTags = EditTagsAction.canEditTags(entries);

        ActionManager registry = ActionManager.getInstance();

        // Uses the first entry's task even when the selected entries belong to different tasks.
        this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_ADD, new Object[]{entries.get(0).getTask()})));

        if (moveable || deletable) {
            this.addSeparator();
            if (moveable)
                this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_MOVE, new Object[]{entries})));
            if (deletable)
                this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_DELETE, new Object[]{entries})));
        }

        if (canEditTags) {
            this.addSeparator();
            this.add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_EDIT_TAGS, new Object[]{entries})));
        }
        
        this.addSeparator();
        this.add(SwingUtils.createMenuItem(new ExportTimeEntriesAction(table)));
    }

}
