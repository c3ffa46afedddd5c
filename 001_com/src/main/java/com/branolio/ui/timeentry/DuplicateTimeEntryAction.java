/*
 * Duplicates a time entry by opening the new-entry dialog prefilled with a copy of it under the
 * duplicate title. The entry arrives as the first inherited action argument. The copy drops its
 * on-behalf-of person, and the original task is preselected only when entries may be created on
 * it.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

public class DuplicateTimeEntryAction extends BaseAction {

	public DuplicateTimeEntryAction() {
		super(I18nSupport.getStringWithEllipsis("timeentry.action.duplicate"));
		putValue(Action.SMALL_ICON, null);
	}

	/**
	 * True only for a list of exactly one entry; an empty list gives false.
	 */
	public static boolean isSingleSelection(List<TimeEntry> entries) {
		if (entries.size() != 1) {
			return false;
		}
		return true;
	}

	@Override
	public void perform() {
		if (arguments == null || arguments.length <= 0) {
			return;
		}
		TimeEntry entry = (TimeEntry) arguments[0];
		// Cleared so a later run without fresh arguments returns early.
		arguments = null;

		// Open dialog with new time entry copy
		TimeEntry copy = entry.makeCopy();
		copy.setOnBehalfOf(null);

		// Use the task only if entries can be created on it, otherwise just the project
		Task task = entry.getTask();
		if (!NewTimeEntryAction.canCreateEntry(task)) {
			task = null;
		}

		JFrame parentFrame = WindowManager.getInstance().getActiveFrame();
		NewTimeEntryDialog dialog = new NewTimeEntryDialog(parentFrame,
				entry.getTask().getProject(), task, copy);
		dialog.setTitle(I18nSupport.getString("timeentry.action.duplicate"));

		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
	}
}
