/*
 * Duplicates the single time entry handed in as the action's first argument and adds the copy to
 * the same task through the repository's time entry DAO.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;

/**
 * Action to copy a time entry.
 * 
 */
public class CopyTimeEntryAction extends BaseAction {

	/**
	 * Default constructor.
	 */
	public CopyTimeEntryAction() {
		super(I18nSupport.getString("timeentry.action.copy"));
		putValue(SMALL_ICON, null);
	}

	/**
	 * @see com.branolio.common.swing.action.BaseAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		TimeEntry entry = null;

		if (arguments != null && arguments.length > 0) {
			entry = (TimeEntry) arguments[0];
			// Clearing the arguments after reading them means a later trigger without new
			// arguments does nothing instead of copying the same entry again.
			arguments = null;

			// Add the new entry
			DAOAccess dao = Repository.getInstance().getDAOAccess();
			// The copy made by makeCopy is what gets added, under the task of the source entry.
			dao.getTimeEntryDAO().addTimeEntry(entry.getTask(), entry.makeCopy());
		}
	}
}
