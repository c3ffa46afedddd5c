package com.branolio.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ActionFactories.BaseAction2;
import com.branolio.ui.thirdparty.timesheet.TimesheetImportWizard;

/**
 * Import a timesheet.
 * 
 * 
 */
public class ImportTimesheetAction extends BaseAction2 {


    /**
	 * Constructor.
     */
    public ImportTimesheetAction() {
        super(I18nSupport.getStringWithEllipsis(
                "timeentry.timesheet.action.import"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // The whole import flow lives in the wizard; this action only starts it.
        TimesheetImportWizard.runWizard();
    }
}
