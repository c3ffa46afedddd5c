/*
 * Launches the first-run setup wizard. Welcome, registration and repository selection pages lead
 * either to creating a repository or to opening an existing one, and every branch ends on the
 * thank-you page. The settings map is seeded with a new business record and the stored repository
 * and backup folders, and the wizard is shown in a dialog owned by the current frame.
 * SetupWizardResultProducer receives the map when the user finishes.
 */
package com.branolio.ui.setup;

import com.branolio.settings.PreferenceKeys;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;

import java.awt.Rectangle;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.api.wizard.displayer.WizardDisplayerImpl;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public class SetupWizard {

    public static void runWizard() {
        WizardPage finalPage = new SetupWizardPageThankYou();
        WizardPage.WizardResultProducer resultProducer = new SetupWizardResultProducer();
        // Unlike NewRepositoryWizard, a final page is passed here, and the nested controllers
        // append it to the end of each branch.
        SetupWizardBranchControllerSelectRepository controller = new SetupWizardBranchControllerSelectRepository(
                I18nSupport.getString("application.action.setup"), finalPage, resultProducer);
        Wizard wizard = controller.createWizard();
        WizardDisplayerImpl displayer = new WizardDisplayerImpl() {

            @Override
            protected javax.swing.JDialog createDialog() {
                JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
                return new JDialog(currentFrame);
            }
        };

        Map<String, Object> settings = buildDefaultSettings();
        // The wizard opens at 1000 by 800 pixels, with the settings map as its initial data.
        displayer.show(wizard, new Rectangle(0, 0, 1000, 800), null, settings);
    }

    private static Map<String, Object> buildDefaultSettings() {
        Business business = new Business();
        business.setCreated(new Date());
        Map<String, Object> settings = new HashMap<String, Object>();
        // These are the same defaults and keys as in NewRepositoryWizard, which the pages read
        // back.
        settings.put("business", business);

        settings.put("repository.folder", Settings.getInstance().getString(PreferenceKeys.repositoryDir));
        settings.put("backup.folder", Settings.getInstance().getString(PreferenceKeys.backupDir));
        return settings;
    }
}
