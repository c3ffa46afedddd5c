/*
 * Decides what happens when the setup wizard is cancelled or finished, writing the outcome to the
 * shared Settings singleton. Cancelling asks for confirmation; a yes records the application as
 * not initialized and then exits it. Finishing either hands the whole map to the new-repository
 * producer or stores the chosen folders, builds the main window UI and only then marks the
 * application initialized.
 */
package com.branolio.ui.setup;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardResultProducer implements WizardPage.WizardResultProducer {

    @Override
    public boolean cancel(Map map) {
        String title = I18nSupport.getString("application.action.setup");

        int result = JOptionPane.showConfirmDialog(null, I18nSupport.getString("application.action.setup.cancel"), title, JOptionPane.YES_NO_OPTION);

        // Returning true lets the wizard close. Answering no returns false, so the wizard stays
        // open and no setting is touched.
        if (result == JOptionPane.YES_OPTION) {
            // Mark the application as not initialized
            Settings.getInstance().setValue(PreferenceKeys.initialized, Boolean.valueOf(false));
            Settings.getInstance().save();

            // The exit action is queued on the event thread instead of being run here, so this
            // cancel call can return true to the wizard before the application shuts down.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ActionManager.getInstance().getAction(ActionKeys.APPLICATION_EXIT).actionPerformed(null);
                }
            });

            return true;
        }

        return false;
    }

    @Override
    public Object finish(Map settings) throws WizardException {
        // The map is filled by the wizard pages under these string keys. When "create-repository"
        // is true, all remaining work and the return value come from
        // NewRepositoryWizardResultProducer.
        boolean createNewRepository = (Boolean) settings.get("create-repository");

        if (createNewRepository) {
            return new NewRepositoryWizardResultProducer().finish(settings);
        } else {
            // Save the chosen settings
            Settings.getInstance().setValue(PreferenceKeys.repositoryDir, settings.get("repository.folder").toString());
            Settings.getInstance().setValue(PreferenceKeys.backupDir, settings.get("backup.folder").toString());
            Settings.getInstance().save();

            // Load the UI
            MainWindow mainWin = (MainWindow) WindowManager.getInstance().getWindow(ToolbarActions.secondary);
            mainWin.loadUI();

            // Mark as initialized
            Settings.getInstance().setValue(PreferenceKeys.initialized, Boolean.valueOf(true));
            Settings.getInstance().save();

            return null;
        }

    }
}
