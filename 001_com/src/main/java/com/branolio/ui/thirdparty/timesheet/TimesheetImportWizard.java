/*
 * Builds the timesheet import wizard. A first page picks the import source, and the branch
 * controller then continues with either a CSV-file branch or a Branolio-file branch. Each branch
 * is followed by the same preview page and the same TimeEntryImporter finisher. getWizardForStep
 * picks the branch from the "source" value held in the wizard settings. runWizard is the entry
 * point that shows the whole flow over the active frame.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.swing.WizardFactory;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource.ImportSource;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public class TimesheetImportWizard extends WizardBranchController {

  private Wizard csvWizard;
  private Wizard branolioWizard;
 
  protected TimesheetImportWizard() {
    super(new WizardPageSelectSource());
        
    WizardPageLocateCSVFile locateCSVFile = new WizardPageLocateCSVFile ();
    WizardPageLocateBranolioFile locateBranolioFile = new WizardPageLocateBranolioFile ();
    // One preview page and one finisher instance are shared by both branches, so whichever branch
    // is taken ends on the same page objects.
    WizardPagePreview preview = new WizardPagePreview();
    TimeEntryImporter finisher = new TimeEntryImporter();
    
    // create branches for each of the options
    csvWizard = WizardPage.createWizard(new WizardPage[] { 
      locateCSVFile, 
      preview
    }, finisher);
    branolioWizard = WizardPage.createWizard(new WizardPage[] {
      locateBranolioFile, 
      preview
    }, finisher);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Wizard getWizardForStep (String stepName, Map settings) {
    // select the appropriate branch page to continue
    ImportSource source = (ImportSource) settings.get ("source");
    // Returns null until a source is chosen, and for any source other than CSV or BRANOLIO.
    if (source == null) {
      return null;

    } else if (source.equals (ImportSource.CSV)) {
      return csvWizard;
      
    } else if (source.equals (ImportSource.BRANOLIO)) {
      return branolioWizard;
    } 
    return null;
  }
  
  public static void runWizard() {
    // The wizard is shown over the active frame in a 900 by 500 area, starting from an empty data
    // map.
    WizardFactory.createWizardDisplayer(WindowManager.getInstance().getActiveFrame()).show(
        new TimesheetImportWizard().createWizard(),
        new Rectangle(0, 0, 900, 500),
        null,
        createInitialProperties());
  }

  /**
   * @return An empty map with the initial properties of the wizard
   */
  private static Map<String, Object> createInitialProperties() {
    return new HashMap<String, Object>();
  }
  
}
