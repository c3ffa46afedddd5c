package com.branolio.ui.setup;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.WizardFactory;
import com.branolio.data.Business;

import java.awt.Rectangle;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;

/**
 * Wizard for creating a new repository. The user fills in the information needed
 * to populate the business, or chooses to convert an iBiz database or restore a backup.
 * <p>
 * When an empty repository is created in standalone mode, an admin account is created implicitly.
 */
public class NewRepositoryWizard {

	/**
	 * Run and display the wizard
	 */
	public static void runWizard() {
		//create custom page for final screen
		NewRepositoryWizardResultProducer finishPageProvider = new NewRepositoryWizardResultProducer();
		//create wizard
		final Wizard wizard = new SetupWizardBranchControllerRepositorySource(I18nSupport.getString("repository.action.new"), null, finishPageProvider).createWizard();
		//display wizard
		WizardFactory.createWizardDisplayer(WindowManager.getInstance().getActiveFrame()).show(wizard, new Rectangle(0, 0, 1000, 680), null, createInitialData());
	}

	/**
	 * Create initial wizard data including default folder locations
	 * @return the map
	 */
	private static Map<String, Object> createInitialData() {
		// The business starts with only its creation date. Later pages fill it in, and the result
		// producer reads it back under "business".
		Business business = new Business();
		business.setCreated(new Date());
		// create wizard map
		Map<String, Object> map = new HashMap<>();
		map.put("business", business);
		// Folder and email values are prefilled from the current settings.
		// NewRepositoryWizardResultProducer.finish writes whatever the user left under these same
		// keys back to the settings, so the key names must match there.
		map.put("repository.folder", AppSettings.getInstance().getString(com.branolio.config.AppSettings.repositoryDir));
		map.put("backup.folder", AppSettings.getInstance().getString(com.branolio.config.AppSettings.backupDir));
		map.put("server.emailnotification.account", AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverEmailNotificationAccount));
		map.put("server.emailnotification.saveenabled", AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverEmailNotificationSaveEnabled));
		map.put("server.emailnotification.savefolder", AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverEmailNotificationSaveFolder));
		return map;
	}

}
