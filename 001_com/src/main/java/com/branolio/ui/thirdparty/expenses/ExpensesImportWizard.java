/*
 * Branch controller for the expenses import: the source page's choice, stored under "source",
 * selects the CSV branch or the Branolio branch. Both branches share one preview page and one
 * result producer, so the table and the finishing steps are the same whichever kind of file was
 * read.
 */
package com.branolio.ui.thirdparty.expenses;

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
 * Imports expenses from a CSV file or a Branolio expenses XML file. The first page picks the
 * source; both branches end on the same preview page and result producer.
 */
public class ExpensesImportWizard extends WizardBranchController {

	private Wizard csvWizard;
	private Wizard branolioWizard;

	protected ExpensesImportWizard() {
		super( new WizardPageSelectSource() );

		WizardPagePreview preview = new WizardPagePreview();
		ExpensesImportResultProducer resultProducer = new ExpensesImportResultProducer();

		csvWizard = WizardPage.createWizard( new WizardPage[] { new WizardPageLocateCSVFile(), preview }, resultProducer );
		branolioWizard = WizardPage.createWizard( new WizardPage[] { new WizardPageLocateBranolioFile(), preview }, resultProducer );
	}

	@Override
	protected Wizard getWizardForStep( String step, Map wizardData ) {
		ImportSource importSource = (ImportSource) wizardData.get( "source" );
		if ( ImportSource.CSV.equals( importSource ) ) {
			return csvWizard;
		} else if ( ImportSource.BRANOLIO.equals( importSource ) ) {
			return branolioWizard;
		}
		// Any other source, or none chosen yet, gives no further steps.
		return null;
	}

	public static void runWizard() {
		// Opens over the active frame at 900 by 500 with empty initial wizard data.
		WizardFactory.createWizardDisplayer( WindowManager.getInstance().getActiveFrame() ).show(
			new ExpensesImportWizard().createWizard(), new Rectangle( 0, 0, 900, 500 ), null,
			new HashMap<String, Object>() );
	}
}
