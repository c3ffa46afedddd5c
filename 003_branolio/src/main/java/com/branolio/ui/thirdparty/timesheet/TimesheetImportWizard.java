/*
 * Import wizard that starts on a source-selection page, then branches on the chosen format. CSV
 * leads to the CSV file page and the other supported format to its own file page. Each branch
 * continues to the same preview page and finishes through the same result producer. The branch
 * controller asks getWizardForStep which branch to follow, using the settings gathered so far.
 */
package com.branolio.ui.thirdparty.timesheet;

import java.awt.Rectangle;
import java.util.Map;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Timesheet import wizard.
 */
public class TimesheetImportWizard extends WizardBranchController {

    private Wizard csvWizard;
    private Wizard branolioWizard;

    protected TimesheetImportWizard() {
        super(new WizardPageSelectSource());
        WizardPageLocateCSVFile wp1 = new WizardPageLocateCSVFile();
        WizardPageLocateBranolioFile wp2 = new WizardPageLocateBranolioFile();
        WizardPagePreview wp3 = new WizardPagePreview();
        TimesheetImportResultProducer rc = new TimesheetImportResultProducer();
        // Both branches share one preview page instance and one result producer, so work done in
        // either branch ends in the same preview and result handling.
        csvWizard = WizardPage.createWizard(new WizardPage[] {wp1, wp3}, rc);
        branolioWizard = WizardPage.createWizard(new WizardPage[] {wp2, wp3}, rc);
    }

    protected Wizard getWizardForStep(String step, Map settings) {
        // Null until a format is chosen. Null, or any format other than CSV and BRANOLIO, leaves no
        // branch to follow.
        ImportFormat format = (ImportFormat) settings.get("source");
        if (format == null) {
            return null;
        } else if (format.equals(ImportFormat.CSV)) {
            return csvWizard;
        } else if (format.equals(ImportFormat.BRANOLIO)) {
            return branolioWizard;
        } else {
            return null;
        }
    }

    /**
     * Runs the import wizard.
     */
    public static void runWizard() {
        Wizard w = new TimesheetImportWizard().createWizard();
        // The wizard opens with bounds of 900 by 500 at the origin.
        WizardDisplayer.showWizard(w, new Rectangle(0, 0, 900, 500));
    }

}
