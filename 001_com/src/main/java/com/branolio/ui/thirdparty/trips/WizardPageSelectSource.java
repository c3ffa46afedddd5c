package com.branolio.ui.thirdparty.trips;

import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource;

/**
 * Trips import source step, limited to CSV and BRANOLIO, using the trips-specific
 * AppSettings.tripsIoIndex setting.
 */
public class WizardPageSelectSource extends AbstractWizardPageSelectSource
{
  public WizardPageSelectSource()
  {
    super(I18nSupport.getString("trips.action.import"),
          new AbstractWizardPageSelectSource.ImportSource[]{AbstractWizardPageSelectSource.ImportSource.CSV, AbstractWizardPageSelectSource.ImportSource.BRANOLIO},
          AppSettings.tripsIoIndex);
  }
}
