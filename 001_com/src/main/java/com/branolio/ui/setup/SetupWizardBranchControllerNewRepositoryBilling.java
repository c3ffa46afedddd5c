/*
 * Runs the company, currency, taxes and billing pages of a new repository, then always continues
 * with a projects wizard that carries the given final page and result producer.
 */
package com.branolio.ui.setup;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

/**
 * Shows the company, currency, taxes and billing pages of a new repository and
 * continues with the projects wizard.
 */
public class SetupWizardBranchControllerNewRepositoryBilling extends WizardBranchController {

	private Wizard projectsWizard;

	public SetupWizardBranchControllerNewRepositoryBilling(String text, WizardPage nextPage, WizardPage.WizardResultProducer producer) {
		super(WizardPageUtils.createWizardPanelProvider(text, new WizardPage[]{
				new SetupWizardPageNewRepositoryCompany(),
				new SetupWizardPageNewRepositoryCurrency(),
				new SetupWizardPageNewRepositoryTaxes(),
				new SetupWizardPageNewRepositoryBilling()}, producer));
		// Built once here; its own controller adds task, expense, trip and server pages from the
		// business settings when it is reached.
		projectsWizard = new SetupWizardBranchControllerNewRepositoryProjects(
				new WizardPage[]{
						new SetupWizardPageNewRepositoryProjects()},
				nextPage, producer).createWizard();
	}

	/**
	 * Ignores the step name and wizard data, so every path past the billing page leads to the same
	 * projects wizard.
	 */
	@Override
	protected Wizard getWizardForStep(String stepName, Map wizardSettings) {
		return projectsWizard;
	}

}
