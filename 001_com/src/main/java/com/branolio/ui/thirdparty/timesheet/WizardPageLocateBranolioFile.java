package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateBranolioFile;

import java.io.InputStream;
import java.util.List;

/**
 * Branolio branch page. It uses timesheetImportDir, the same directory setting as the CSV page.
 */
public class WizardPageLocateBranolioFile extends AbstractWizardPageLocateBranolioFile {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Setting getImportDirSetting() {
    return AppSettings.timesheetImportDir;
  }
  
  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  protected List getRecords(InputStream stream) throws Exception {
    // The returned list is whatever TimesheetIOBranolioXML reads from the stream.
    return new TimesheetIOBranolioXML().read(stream);
  }

  /**
   * Returns the description
   * 
   * @return A string with a description of this page of the wizard
   */
  public static String getDescription() {
    return I18nSupport.getString("common.action.import.locatefile");
  }
  
}
