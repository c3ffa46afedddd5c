/*
 * Builds and shows the client CSV import wizard, with instructions, file choice, column mapping
 * and preview pages, finished by ClientsImportResultProducer.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;

import java.awt.Rectangle;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Imports clients from CSV.
 */
public final class ClientsImportWizard
{
  // Disable constructor
  private ClientsImportWizard()
  {
  }

  public static void runWizard()
  {

    // Page order matters because later pages read the file and mapping keys that earlier pages
    // write.
    final Wizard wizard = WizardPage.createWizard(I18nSupport.getString("contact.action.csvimport"), new Class[]
    { WizardPageInstructions.class, WizardPageLocateCSV.class, WizardPageMapCSVColumns.class, WizardPagePreview.class },
    new ClientsImportResultProducer());

    WizardDisplayer.showWizard(wizard, new Rectangle(0, 0, 900, 500));
  }
}
