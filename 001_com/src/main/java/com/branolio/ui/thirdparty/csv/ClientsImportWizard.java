/*
 * Builds the CSV import wizard from four page classes and shows it at 900 by 500 pixels; the page
 * order matters, because each later page reads wizard data an earlier one stored ("file", then
 * "mappings", then "clients").
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;
import java.awt.Rectangle;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public final class ClientsImportWizard
{
  private ClientsImportWizard()
  {}

  public static void runWizard()
  {
    Wizard wizard = WizardPage.createWizard(I18nSupport.getString("contact.action.csvimport"), new Class[]
    { WizardPageInstructions.class, WizardPageLocateCSV.class,
      WizardPageMapCSVColumns.class, WizardPagePreview.class }, new ClientsImportResultProducer());

    Rectangle bounds = new Rectangle(0, 0, 900, 500);
    WizardDisplayer.showWizard(wizard, bounds);
  }
}
