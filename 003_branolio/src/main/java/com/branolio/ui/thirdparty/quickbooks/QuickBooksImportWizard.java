/*
 * Shows the six-step QuickBooks IIF import wizard, in which the pages read and fill a shared
 * wizard data map and QuickBooksImportProducer applies it on finish.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;

import java.awt.Rectangle;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/**
 * A wizard for importing the IIF file from QuickBooks.
 * 
 */
public class QuickBooksImportWizard {

    public static void runWizard() {
        // The order here is the order of steps the user moves through.
        Class[] pages = new Class[] {
            WizardPageInstructions.class,
            WizardPageLocateIIF.class,
            WizardPageCompany.class,
            WizardPageCustomers.class,
            WizardPageItems.class,
            WizardPagePreview.class
        };

        Wizard wizard = WizardPage.createWizard(I18nSupport.getString("thirdparty.quickbooks.wizard.action.import"),
                pages, new QuickBooksImportProducer());

        // Opens the wizard at 630 by 500 pixels.
        WizardDisplayer.showWizard(wizard, new Rectangle(0, 0, 630, 500));
    }
}
