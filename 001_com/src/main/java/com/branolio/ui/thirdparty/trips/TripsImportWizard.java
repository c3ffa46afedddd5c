/*
 * Runs the trips import as a branching wizard: the first page chooses a source, and the remaining
 * steps come from one of two sub-wizards selected by that choice. Both sub-wizards end with the
 * same preview page instance and use the same TripsImportResultProducer. Only the page that
 * locates the file differs between the CSV and XML branches.
 */
package com.branolio.ui.thirdparty.trips;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.swing.WizardFactory;
import com.branolio.ui.thirdparty.AbstractWizardPageSelectSource.ImportSource;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

/**
 * This class controls the import Trips Wizard.
 * 
 * <p>
 * The user can choose which kind of source file wants to import, i.e. CSV format or XML Branolio.
 * </p>
 */
public class TripsImportWizard extends WizardBranchController
{
    private Wizard csvWizard;

    private Wizard branolioWizard;

    /**
     * Create the basic wizard instance
     */
    protected TripsImportWizard()
    {
        super( new WizardPageSelectSource() );

        WizardPageLocateCSVFile locateCSVFilePage = new WizardPageLocateCSVFile();
        WizardPageLocateBranolioFile locateBranolioFilePage = new WizardPageLocateBranolioFile();
        WizardPagePreview preview = new WizardPagePreview();
        TripsImportResultProducer resultProducer = new TripsImportResultProducer();

        // Because both branches share one preview object and one result producer, switching the
        // source does not create a second preview page.
        csvWizard = WizardPage.createWizard( new WizardPage[] { locateCSVFilePage, preview }, resultProducer );
        branolioWizard = WizardPage.createWizard(
                new WizardPage[] { locateBranolioFilePage, preview }, resultProducer );
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.netbeans.spi.wizard.WizardBranchController#getWizardForStep(java.lang.String, java.util.Map)
     */
    @Override
    protected Wizard getWizardForStep( String arg0, Map wizardData )
    {
        // The source page's choice is read from the "source" key. Before a choice exists, or for
        // any ImportSource other than CSV and BRANOLIO, null is returned.
        ImportSource importSource = (ImportSource) wizardData.get( "source" );

        if ( importSource == null )
        {
            return null;
        }

        if ( importSource.equals( ImportSource.CSV ) )
        {
            return csvWizard;
        }
        else if ( importSource.equals( ImportSource.BRANOLIO ) )
        {
            return branolioWizard;
        }

        return null;
    }

    /**
     * Run this wizard to import trips information
     */
    public static void runWizard()
    {
        // Opens the wizard over the active frame with a 900 by 500 bounds rectangle and an empty
        // options map.
        WizardFactory.createWizardDisplayer( WindowManager.getInstance().getActiveFrame() ).show(
                new TripsImportWizard().createWizard(), new Rectangle( 0, 0, 900, 500 ), null,
                createWizardOptions() );
    }

    private static Map<String, Object> createWizardOptions()
    {
        Map<String, Object> options = new HashMap<String, Object>();

        return options;
    }

}
