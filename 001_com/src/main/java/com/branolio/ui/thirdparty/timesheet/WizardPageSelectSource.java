/*
 * Source-selection page for the timesheet import. It offers CSV and Branolio, the two sources the
 * wizard branches on, and uses AppSettings.timesheetIoIndex for the choice.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource;

public class WizardPageSelectSource extends AbstractWizardPageSelectSource {

  /**
   * Builds a new instance
   */
  public WizardPageSelectSource() {
    super(
        I18nSupport.getString ("timeentry.timesheet.action.import"), 
        new ImportSource[] { ImportSource.CSV, ImportSource.BRANOLIO }, 
        AppSettings.timesheetIoIndex);
  }
  
}
