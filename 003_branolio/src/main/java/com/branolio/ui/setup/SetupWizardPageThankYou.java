/*
 * Final setup page that only shows a localized thank-you text filling the page; it takes no input
 * and has no validation of its own.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageThankYou extends WizardPage {

	public SetupWizardPageThankYou() {
		ReadOnlyTextArea description = new ReadOnlyTextArea();
		description.setText(I18nSupport.getString("application.action.setup.thankyou.description"));
		
		setLayout(new BorderLayout());
		add(description, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}

	public static String getDescription() {
		return I18nSupport.getString("application.action.setup.thankyou");
	}
}
