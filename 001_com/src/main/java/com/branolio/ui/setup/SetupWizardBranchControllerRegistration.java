/*
 * Shows the welcome and registration pages, then continues according to the application mode held
 * in the settings. Standalone and server modes go on to repository selection, client mode goes
 * straight to the given final page. Both follow-on wizards are built in the constructor and reused
 * for every branch decision.
 */
package com.branolio.ui.setup;

import com.branolio.common.settings.AppSettings;
import com.branolio.ui.RunMode;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

/**
 * This branch controller chooses between two wizards:
 * 1. repository selection, if run mode == RunMode#STANDALONE or == RunMode#SERVER
 * 2. given final page, if run mode == RunMode#CLIENT
 *
 */
public class SetupWizardBranchControllerRegistration extends WizardBranchController {

	private Wizard selectRepositoryWizard;

	private Wizard registrationWizard;

	public SetupWizardBranchControllerRegistration(String text, WizardPage nextPage, WizardPage.WizardResultProducer producer) {
		super(WizardPageUtils.createWizardPanelProvider(text, new WizardPage[]{
				new SetupWizardPageWelcome(),
				new SetupWizardPageRegistration()}, producer));
		// No title text is passed, so the sub-wizard's pages appear under the title given to this
		// controller.
		this.selectRepositoryWizard = new SetupWizardBranchControllerSelectRepository(null, nextPage, producer).createWizard();
		this.registrationWizard = WizardPage.createWizard(new WizardPage[]{nextPage}, producer);
	}

	@Override
	protected Wizard getWizardForStep(String stepName, Map wizardSettings) {
		// The mode is read from the application settings each time, not from the wizard data map.
		RunMode runMode = (RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode);
		// Without a run mode there is no sub-wizard, so the wizard offers nothing past the
		// registration page.
		if (runMode == null) {
			return null;
		}
		if (runMode.equals(RunMode.STANDALONE) || runMode.equals(RunMode.SERVER)) {
			return selectRepositoryWizard;
		} else if (runMode.equals(RunMode.CLIENT)) {
			return registrationWizard;
		}
		return null;
	}

}
