/*
 * A dialog wizard page that shows a localized, read-only welcome text filling the page, while the
 * static getDescription supplies the localized text that describes this step.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageWelcome extends WizardPage {

    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.welcome");
    }

    public SetupWizardPageWelcome() {
        ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();

        descriptionArea.setText(I18nSupport.getString("application.action.setup.welcome.description"));

        setLayout(new BorderLayout());
        add(descriptionArea, BorderLayout.CENTER);

        // The 5-pixel margins are applied on the left and right only, so the text stays clear of
        // the side edges.
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }
}
