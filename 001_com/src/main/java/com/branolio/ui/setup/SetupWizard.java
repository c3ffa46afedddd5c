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
 * Setup wizard guiding the user through the settings needed by the application.
 */
public class SetupWizard {

	/**
	 * Run and display the setup wizard
	 */
	public static void runWizard() {
		// add thank you to registration wizard
		SetupWizardPageThankYou thankYouPage = new SetupWizardPageThankYou();
		// create custom page for final screen
		SetupWizardResultProducer finishPageProvider = new SetupWizardResultProducer();
		//create wizard
		final Wizard wizard = new SetupWizardBranchControllerRegistration(
				I18nSupport.getString("application.action.setup"),
				thankYouPage,
				finishPageProvider).createWizard();
		//display wizard
		WizardFactory.createWizardDisplayer(WindowManager.getInstance().getActiveFrame()).show(wizard, new Rectangle(0, 0, 1000, 680), null, createInitialData());
	}

	/**
	 * Create initial wizard data including default folder locations
	 * @return the map
	 */
	private static Map<String, Object> createInitialData() {
		// This is the same initial data as NewRepositoryWizard.createInitialData. A key added or
		// renamed in one should be checked against the other.
		Business business = new Business();
		business.setCreated(new Date());
		Map<String, Object> map = new HashMap<>();
		map.put("business", business);
		// Folders and email settings are prefilled from the current settings.
		map.put("repository.folder", AppSettings.getInstance().getString(com.branolio.config.AppSettings.repositoryDir));
		map.put("backup.folder", AppSettings.getInstance().getString(com.branolio.config.AppSettings.backupDir));
		map.put("server.emailnotification.account", AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverEmailNotificationAccount));
		map.put("server.emailnotification.saveenabled", AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverEmailNotificationSaveEnabled));
		map.put("server.emailnotification.savefolder", AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverEmailNotificationSaveFolder));
		return map;
	}

}
