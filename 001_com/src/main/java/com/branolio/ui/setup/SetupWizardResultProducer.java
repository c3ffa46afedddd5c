/*
 * Finishes or cancels the setup wizard. finish reads the saved run mode: client mode only
 * refreshes the main window's start page. Otherwise the "create-repository" flag either hands the
 * map to NewRepositoryWizardResultProducer or takes the stored folder paths, creates missing
 * folders, saves them to AppSettings and refreshes the start page. Paths that do not return early
 * mark setup as initialized and save the settings. cancel asks for confirmation, marks setup as
 * not completed and exits the application.
 */
package com.branolio.ui.setup;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.RunMode;

import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupWizardResultProducer implements WizardPage.WizardResultProducer {

    private static Logger LOG = LoggerFactory.getLogger(SetupWizardResultProducer.class.getName());

    /**
     * Returns null on success or the delegate's non-null result; a failed folder creation throws
     * WizardException instead.
     */
    public Object finish(Map map) throws WizardException {
        // The mode comes from AppSettings, written earlier by the registration page's validation,
        // not from the wizard map.
        if (((RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)).equals(RunMode.CLIENT)) {
            //---
            // Running in client mode, only refresh the start page.
            ((MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).refreshStartPage();
        } else {
            //---
            // Checks whether the user selected to create a new repository or use an existing one.
            boolean createrepository = (Boolean) map.get("create-repository");

            // Unboxing requires the select-repository page to have stored the flag in the map.
            if (createrepository) {
                // A non-null result from the delegate is returned at once and skips the
                // initialized flag below; null falls through to it.
                Object result = new NewRepositoryWizardResultProducer().finish(map);
                if (result != null) {
                    return result;
                }
            } else {
                // Both paths were stored in absolute form by the folders page.
                File repositoryfile = new File(map.get("repository.folder").toString());
                File backupfile = new File(map.get("backup.folder").toString());

                //---
                // Last moment check: create the folders if they are missing.
                if (!repositoryfile.exists()) {
                    // A creation failure is logged and ends the wizard's finish with an error.
                    LOG.warn(repositoryfile + " doesn't exist and will be created.");
                    try {
                        FileUtils.forceMkdir(repositoryfile);
                    } catch (Exception e) {
                        LOG.error("Failed to create repository directory " + repositoryfile, e);
                        throw new WizardException("Failed to create repository directory " + repositoryfile);
                    }
                }
                if (!backupfile.exists()) {
                    LOG.warn(backupfile + " doesn't exist and will be created.");
                    try {
                        FileUtils.forceMkdir(backupfile);
                    } catch (Exception e) {
                        LOG.error("Failed to create backup directory " + backupfile, e);
                        throw new WizardException("Failed to create backup directory " + backupfile);
                    }
                }
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.repositoryDir, repositoryfile.getAbsolutePath());
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.backupDir, backupfile);

                // Saves the folder settings here; the initialized flag below triggers a second
                // save.
                AppSettings.getInstance().save();
                //---
                // Refresh the main frame's start page.
                ((MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).refreshStartPage();
            }
        }
        //---
        // Mark the setup wizard as completed and save the settings.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.initialized, Boolean.valueOf(true));
        // Only finish writes true; cancel writes false, so the flag records whether the last run
        // reached its end.
        AppSettings.getInstance().save();

        return null;
    }

    /**
     * Returns true only after the user confirms, which lets the wizard cancel; false keeps it
     * open.
     */
    public boolean cancel(Map map) {
        String confirmMessage = I18nSupport.getString("application.action.setup");
        if (JOptionPane.showConfirmDialog(null,
                I18nSupport.getString("application.action.setup.cancel"),
                confirmMessage,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            //---
            // Mark the setup wizard as not completed.
            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.initialized, Boolean.valueOf(false));
            AppSettings.getInstance().save();

            // Posted with invokeLater, so the exit action runs after cancel has returned to the
            // wizard, not inside its callback.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // The exit action is invoked directly with a null event.
                    ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT).actionPerformed(null);
                }
            });
            return true;
        }
        return false;
    }
}
