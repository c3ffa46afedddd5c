/*
 * Runs a branching wizard for importing clients. The first step is the source selection page,
 * which stores its choice under "source"; getWizardForStep then picks the rest of the path. CSV
 * leads to locating a file and then a preview, Apple Contacts to a single page. Both paths end in
 * the same ClientsImportFinisher.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.swing.WizardFactory;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public class ClientsImportWizard extends WizardBranchController {

    private Wizard csvWizard;
    private Wizard contactsWizard;


    protected ClientsImportWizard() {
        super(new WizardPageSelectSource());

        WizardPage locateCSVFile = new WizardPageLocateCSVFile();
        WizardPage appleContacts = new WizardPageAppleContacts();
        WizardPage preview = new WizardPagePreview();

        ClientsImportFinisher finisher = new ClientsImportFinisher();

        csvWizard = WizardPage.createWizard(new WizardPage[] { locateCSVFile, preview }, finisher);
        contactsWizard = WizardPage.createWizard(new WizardPage[] { appleContacts }, finisher);
    }

    protected Wizard getWizardForStep(String step, Map settings) {
        AbstractWizardPageSelectSource.ImportSource importSource = (AbstractWizardPageSelectSource.ImportSource) settings.get("source");
        // No source chosen yet means no branch, so the steps after the first are left unknown.
        if (importSource == null) {
            return null;
        }
        if (importSource.equals(AbstractWizardPageSelectSource.ImportSource.CSV)) {
            return csvWizard;
        } else if (importSource.equals(AbstractWizardPageSelectSource.ImportSource.APPLE_CONTACTS)) {
            return contactsWizard;
        }
        // Any other source, such as BRANOLIO, has no branch here.
        return null;
    }
    
    public static void runWizard() {
        // Shown over the active frame with 900 by 500 bounds and an empty starting data map.
        WizardFactory.createWizardDisplayer(WindowManager.getInstance().getActiveFrame()).show(
            new ClientsImportWizard().createWizard(),
            new Rectangle(0, 0, 900, 500), null, createWizardData());
    }

    /**
     * Starts empty; the pages fill it in through the wizard settings.
     */
    private static Map<String, Object> createWizardData() {
        Map result = new HashMap<String, Object>();
        return result;
    }
}
