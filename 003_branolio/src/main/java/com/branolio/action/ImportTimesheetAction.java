package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionBase;
import com.branolio.ui.thirdparty.timesheet.TimesheetImportWizard;

/**
 * Runs the timesheet import wizard
 */
public class ImportTimesheetAction extends ActionBase {

	public ImportTimesheetAction() {
		super(I18nSupport.getStringWithEllipsis("timeentry.timesheet.action.import"));
	}

	@Override
	public void perform() {
		// Launches the timesheet import wizard. Nothing is read from arguments.
		TimesheetImportWizard.runWizard();
	}

}
