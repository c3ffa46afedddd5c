/*
 * Opens the tag editor for one time entry or a list of them after a permission check. canEditTags
 * gives the enabling rule without side effects. actionPerformed applies the same rule again and
 * shows a warning instead of the dialog when a non-admin's selection fails it. The dialog receives
 * every tag the time entry DAO knows, plus the selected entries.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.BaseObject;
import com.branolio.data.Person;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EditTagsAction extends BaseAction {

	public EditTagsAction() {
		super(I18nSupport.getString("tags.action.edit"));
		putValue(Action.SMALL_ICON, null);
	}

	/**
	 * False for an empty list, and false for a non-admin when BaseObject.hasCreatedByOthers
	 * reports the entries; admins pass whenever the list has entries.
	 */
	public static boolean canEditTags(List<TimeEntry> entries) {
		if (entries.isEmpty()) {
			return false;
		}
		Person person = Repository.getInstance().getPerson();
		if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person,
				entries)) {
			return false;
		}
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent ev) {
		List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
		if (arguments == null || arguments.length <= 0) {
			return;
		}
		// The first argument may be a single TimeEntry or a List of them; any other type leaves
		// the list empty, and the method returns below.
		if (arguments[0] instanceof TimeEntry) {
			timeEntries.add((TimeEntry) arguments[0]);
		} else if (arguments[0] instanceof List) {
			timeEntries = (List<TimeEntry>) arguments[0];
		}
		// Cleared so a later invocation without fresh arguments returns early instead of reusing
		// these entries.
		arguments = null;

		if (timeEntries.isEmpty()) {
			return;
		}

		JFrame parentFrame = WindowManager.getInstance().getActiveFrame();

		// Only admins can edit entries created by others
		Person person = Repository.getInstance().getPerson();
		if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person,
				timeEntries)) {
			// The selection size picks the singular or plural warning text.
			if (timeEntries.size() == 1) {
				JOptionPane.showMessageDialog(parentFrame, I18nSupport
						.getString("timeentry.message.ownereditwarning"),
						I18nSupport.getString("tags.action.edit"),
						JOptionPane.WARNING_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(parentFrame, I18nSupport
						.getString("timeentry.message.ownereditmultiplewarning"),
						I18nSupport.getString("tags.action.edit"),
						JOptionPane.WARNING_MESSAGE);
			}
			return;
		}

		EditTagsDialog dialog = new EditTagsDialog(parentFrame, Repository
				.getInstance().getDAOAccess().getTimeEntryDAO().getTags(),
				timeEntries, Repository.getInstance().getDAOAccess());
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
	}
}
