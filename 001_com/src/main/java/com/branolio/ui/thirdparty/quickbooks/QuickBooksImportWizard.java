/*
 * Builds the QuickBooks import wizard from six pages in a fixed order and shows it over the active
 * frame at 630 by 500. QuickBooksResultProducer applies the gathered data on finish.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.WizardFactory;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Imports data that was exported from QuickBooks as an .IIF file.
 * 
 */
public class QuickBooksImportWizard {

	public static void runWizard() {
		Wizard wizard = WizardPage.createWizard(
			I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import" ),
			new Class[] { WizardPageInstructions.class, WizardPageLocateIIF.class, WizardPageCompany.class,
					WizardPageCustomers.class, WizardPageItems.class, WizardPagePreview.class },
			new QuickBooksResultProducer() );

		WizardFactory.createWizardDisplayer( WindowManager.getInstance().getActiveFrame() ).show( wizard,
			new Rectangle( 0, 0, 630, 500 ), null, createWizardData() );
	}

	/**
	 * A new map for each run, so a key such as "clients" left by an earlier run cannot make a page
	 * skip loading the file.
	 */
	private static Map<String, Object> createWizardData() {
		return new HashMap<String, Object>();
	}
}
