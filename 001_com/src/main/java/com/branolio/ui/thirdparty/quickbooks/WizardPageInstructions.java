/*
 * Shows a read-only text of localized instructions as the wizard's first step. It has no inputs
 * and adds nothing to the wizard data.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.BorderLayout;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard panel that explains to the user how to export the data from
 * QuickBooks.
 * 
 */
public class WizardPageInstructions extends WizardPage {

	public WizardPageInstructions() {
		initComponents();
	}

	public static String getDescription() {
		return I18nSupport.getString( "common.action.import.instructions" );
	}

	private void initComponents() {
		setLayout( new BorderLayout() );
		ReadOnlyTextArea descriptionTA = new ReadOnlyTextArea();
		descriptionTA.setText( I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import.instructions.description" ) );
		descriptionTA.setColumns( 20 );
		// Five rows set the preferred height, but BorderLayout.CENTER stretches the area to fill
		// the page.
		descriptionTA.setRows( 5 );
		add( descriptionTA, BorderLayout.CENTER );
	}

}
