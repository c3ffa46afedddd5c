/*
 * Launches the wizard that creates a new repository or restores one from a backup. It builds the
 * branch controller that starts with the folders page and the repository source page, then seeds
 * the wizard's settings map with a fresh business record and the stored repository and backup
 * folders. The wizard is shown in a dialog owned by the current frame.
 * NewRepositoryWizardResultProducer reads the same map when the user finishes. No final page is
 * passed, so the branches below end without a closing page.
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

public class NewRepositoryWizard {

    public static void runWizard() {
        NewRepositoryWizardResultProducer resultProducer = new NewRepositoryWizardResultProducer();
        SetupWizardBranchControllerRepositorySource controller = new SetupWizardBranchControllerRepositorySource(I18nSupport.getString("repository.action.new"), null, resultProducer);
        Wizard wizard = controller.createWizard();
        // The displayer is subclassed so the dialog is owned by whichever frame the window manager
        // reports as current, rather than by no owner.
        WizardDisplayerImpl displayer = new WizardDisplayerImpl() {

            @Override
            protected javax.swing.JDialog createDialog() {
                JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
                return new JDialog(currentFrame);
            }
            
        };
        
        Map<String, Object> settings = buildDefaultSettings();
        // The wizard opens at 1000 by 800 pixels, and the settings map becomes its initial data,
        // so the pages start from these defaults.
        displayer.show(wizard, new Rectangle(0, 0, 1000, 800), null, settings);
    }

    private static Map<String, Object> buildDefaultSettings() {
        Business business = new Business();
        business.setCreated(new Date());
        Map<String, Object> settings = new HashMap<String, Object>();
        // The pages and the result producer read these three keys back from the map.
        settings.put("business", business);

        settings.put("repository.folder", Settings.getInstance().getString(PreferenceKeys.repositoryDir));
        settings.put("backup.folder", Settings.getInstance().getString(PreferenceKeys.backupDir));
        return settings;
    }
}
