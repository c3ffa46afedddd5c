/*
 * Starts the timesheet import wizard through its static entry point.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.ui.thirdparty.timesheet.TimesheetImportWizard;

/**
 * Import a timesheet.
 * 
 * 
 */
public class ImportTimesheetAction extends BaseAction {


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
    public void perform() {
        // The wizard's static entry point takes no arguments from this action.
        TimesheetImportWizard.runWizard();
    }
}
