package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Project;
import com.branolio.ui.thirdparty.timesheet.ICalendarImportDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Shows a dialog that allows users to import data from their iCalendar file
 */
public class ImportICalendarAction extends BaseAction {

	public ImportICalendarAction() {
		super(I18nSupport.getStringWithEllipsis("timeentry.timesheet.action.import.icalendar"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = null;
		// Requires a non-null Project as first argument, otherwise does nothing. The argument is
		// cleared so that a later call cannot reuse it.
		if (arguments != null && arguments.length > 0 && arguments[0] != null) {
			project = (Project) arguments[0];
			// do not provide the project as argument outside this action
			arguments = null;
		} else {
			return;
		}

		JFrame frame = WindowManager.getInstance().getCurrentFrame();
		// Events from the chosen iCalendar file are imported into this project.
		ICalendarImportDialog dialog = new ICalendarImportDialog(frame, project);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);

	}

}
