/*
 * Builds a plain-text summary from the wizard's shared data map each time the page is shown and
 * puts it into a read-only, scrolling text area. It reads three keys that earlier pages write:
 * "COMPANYNAME", "clients" and "taskCategories".
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.Client;
import com.branolio.data.TaskCategory;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Last wizard panel: lists what QuickBooksResultProducer will import, the company from
 * WizardPageCompany and the customers and items picked on the pages before.
 */
public class WizardPagePreview extends WizardPage {
	private ReadOnlyTextArea previewTA;

	public WizardPagePreview() {
		setLayout( new BorderLayout() );
		previewTA = new ReadOnlyTextArea();
		previewTA.setColumns( 20 );
		add( new JScrollPane( previewTA ), BorderLayout.CENTER );
	}

	/**
	 * Supplies the localized page title for the wizard.
	 */
	public static String getDescription() {
		return I18nSupport.getString( "common.action.import.preview" );
	}

	@SuppressWarnings("unchecked")
	protected void renderingPage() {
		// Both "clients" and "taskCategories" must hold lists. A missing key gives null, and the
		// loop over it would then throw NullPointerException. A missing "COMPANYNAME" only prints
		// as "null".
		Map wizardData = getWizardDataMap();
		StringBuilder text = new StringBuilder();
		text.append( I18nSupport.getStringWithColon( "thirdparty.quickbooks.wizard.action.import.company.name" ) ).append( ' ' ).append( wizardData.get( "COMPANYNAME" ) ).append( '\n' );
		text.append( '\n' ).append( I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import.customers" ) ).append( '\n' );
		// Each name is indented by two spaces so that it reads as a list under its heading. For
		// example, a client named "Client One" gives the line "  Client One".
		for ( Client client : (List<Client>) wizardData.get( "clients" ) ) {
			text.append( "  " ).append( client.getName() ).append( '\n' );
		}
		text.append( '\n' ).append( I18nSupport.getString( "thirdparty.quickbooks.wizard.action.import.items" ) ).append( '\n' );
		for ( TaskCategory taskCategory : (List<TaskCategory>) wizardData.get( "taskCategories" ) ) {
			text.append( "  " ).append( taskCategory.getName() ).append( '\n' );
		}
		// The whole text is replaced on each render, so coming back after changing earlier choices
		// shows a fresh summary instead of appending to the old one.
		previewTA.setText( text.toString() );
	}
}
