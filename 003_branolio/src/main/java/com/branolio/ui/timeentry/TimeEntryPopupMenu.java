/*
 * Builds the context menu for either one time entry or a multi-entry selection. Each item's action
 * comes from the ActionManager, with the entry, the list or a task as its argument. Edit, move and
 * delete are offered only when the entries are not invoiced, while add and tag editing are always
 * present.
 */
package com.branolio.ui.timeentry;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.TimeEntry;
import com.branolio.util.widgets.UiFactory;

import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Context menu for time entries.
 * 
 */
public class TimeEntryPopupMenu extends JPopupMenu {

    /**
     * Constructor.
     * 
     * @param entry entry
     */
    public TimeEntryPopupMenu(TimeEntry entry) {
        ActionManager actionManager = ActionManager.getInstance();
        // The add action receives the entry's task, so the new-entry dialog starts on that task.
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_ADD, new Object[] { entry.getTask() })));
        addSeparator();
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_COPY, new Object[] { entry })));
        // Copy stays available for invoiced entries; only edit, move and delete are left out.
        if (!entry.isInvoiced()) {
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_EDIT, new Object[] { entry })));
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_MOVE, new Object[] { entry })));
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_DELETE, new Object[] { entry })));
        }

        addSeparator();
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_EDIT_TAGS, new Object[] { entry })));
    }

    /**
     * Constructor.
     * 
     * @param entries entries
     */
    public TimeEntryPopupMenu(List<TimeEntry> entries) {
        ActionManager actionManager = ActionManager.getInstance();
        // The add item uses the first entry's task, even when the selection spans several tasks;
        // the list variant offers no copy or edit item.
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_ADD, new Object[] { entries.get(0)
                .getTask() })));
        // Move and delete are offered together, both depending on the whole list.
        if (!TimeEntry.hasInvoiced(entries)) {
            addSeparator();
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_MOVE, new Object[] { entries })));
            add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_DELETE, new Object[] { entries })));
        }

        addSeparator();
        add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TIME_ENTRY_EDIT_TAGS, new Object[] { entries })));
    }
}
