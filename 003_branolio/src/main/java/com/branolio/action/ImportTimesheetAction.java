/*
 * Launches the timesheet import wizard via the static runWizard call, under a localized label with
 * an ellipsis; the action holds no state of its own.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.ui.thirdparty.timesheet.TimesheetImportWizard;

/**
 * Runs the timesheet import wizard
 */
public class ImportTimesheetAction extends BaseAction {

	public ImportTimesheetAction() {
		super(I18nSupport.getStringWithEllipsis("timeentry.timesheet.action.import"));
	}

	@Override
	public void perform() {
		TimesheetImportWizard.runWizard();
	}

}
