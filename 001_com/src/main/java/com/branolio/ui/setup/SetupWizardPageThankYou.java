/*
 * Shows a final localized thank-you text across the whole page; getDescription supplies this
 * step's localized description from the same resources, and the page keeps no state and writes
 * nothing to wizard data or settings.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageThankYou extends WizardPage {

    public SetupWizardPageThankYou() {
        ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
        descriptionArea.setText(I18nSupport.getString("application.action.setup.thankyou.description"));

        setLayout(new BorderLayout());
        add(descriptionArea, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }

    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.thankyou");
    }
}
