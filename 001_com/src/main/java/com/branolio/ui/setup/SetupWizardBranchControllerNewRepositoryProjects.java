package com.branolio.ui.setup;

import com.branolio.license.LicenseManager;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.ui.RunMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

/**
 * This branch controller builds the following pages from the business settings and run mode:
 * tasks, expenses if enabled, trips if enabled, and in server mode the account page
 * plus the email notification page when the license has more than one seat,
 * followed by the given final page.
 */
public class SetupWizardBranchControllerNewRepositoryProjects extends WizardBranchController {

	private WizardPage tasksPage;

	private WizardPage expensesPage;

	private WizardPage tripsPage;

	private WizardPage accountPage;

	private WizardPage emailNotificationPage;

	private WizardPage.WizardResultProducer resultProducer;

	private WizardPage nextPage;

	public SetupWizardBranchControllerNewRepositoryProjects(WizardPage[] wizardPages, WizardPage nextPage, WizardPage.WizardResultProducer producer) {
		// The given pages, such as the projects page, come first. The pages that follow are chosen
		// by wizardFor.
		super(WizardPageUtils.createWizardPanelProvider(wizardPages, producer));
		this.tasksPage = new SetupWizardPageNewRepositoryTasks();
		this.expensesPage = new SetupWizardPageNewRepositoryExpenses();
		this.tripsPage = new SetupWizardPageNewRepositoryTrips();
		this.accountPage = new SetupWizardPageNewRepositoryAccount();
		this.emailNotificationPage = new SetupWizardPageNewRepositoryEmailNotification();
		this.nextPage = nextPage;
		this.resultProducer = producer;
	}

	@Override
	protected Wizard getWizardForStep(String stepName, Map wizardSettings) {
		// "business" must be in the settings, because a null business throws in wizardFor.
		return wizardFor((Business) wizardSettings.get("business"));
	}

	//Wizard cache
	private Map<String, Wizard> wizardCache = new HashMap<>();

	/**
	 * get wizard for specific business depending on settings
	 * @param business the business being set up
	 * @return the cached or newly built wizard
	 */
	private Wizard wizardFor(Business business) {
		// The cache key is the expenses flag, then the trips flag, then the run mode's string
		// form. For example, expenses on and trips off gives "truefalse" followed by the mode. The
		// seat count is not part of the key.
		StringBuilder name = new StringBuilder();
		name.append(business.isExpensesEnabled()).append("");
		name.append(business.isTripsEnabled()).append("");
		name.append(AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode));
		// fetch the appropriate wizard from the cache, if possible
		Wizard wizard = wizardCache.get(name.toString());
		// build correct wizard otherwise
		if (wizard == null) {
			wizard = buildWizard(business);
			// add the wizard before returning it
			wizardCache.put(name.toString(), wizard);
		}
		return wizard;
	}

	/**
	 * Create wizard depending on settings
	 * @param business the business being set up
	 * @return the new wizard
	 */
	private Wizard buildWizard(Business business) {
		// The same page instances are shared by every cached wizard.
		List<WizardPage> pages = new ArrayList<>();
		// always start with task page
		pages.add(tasksPage);
		// add expense page if expenses are enabled
		if (business.isExpensesEnabled()) {
			pages.add(expensesPage);
		}
		// add trip page if trips are enabled
		if (business.isTripsEnabled()) {
			pages.add(tripsPage);
		}
		// add server setup pages for server only
		if (((RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)).equals(RunMode.SERVER)) {
			pages.add(accountPage);
			// The email notification page is added only above one seat. With 1 seat, server mode
			// shows only the account page.
			if (LicenseManager.getSeatCount(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber)) > 1) {
				pages.add(emailNotificationPage);
			}
		}
		// add final page if not null
		if (nextPage != null) {
			// A null nextPage makes the wizard end on its last settings page.
			pages.add(nextPage);
		}
		// create wizard from provider and return it
		return WizardPage.createWizard(pages.toArray(new WizardPage[0]), resultProducer);
	}

}
