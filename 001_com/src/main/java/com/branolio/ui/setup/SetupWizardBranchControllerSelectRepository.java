package com.branolio.ui.setup;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

/**
 * This branch leads either to the repository source selection when a new repository is created, or to
 * the SetupWizardPageRepositoryFolders if the user chose to use an existing repository.
 * 
 */
public class SetupWizardBranchControllerSelectRepository extends WizardBranchController {

	private Wizard repositorySourceWizard;

	private Wizard repositoryFoldersWizard;

	public SetupWizardBranchControllerSelectRepository(String text, WizardPage nextPage, WizardPage.WizardResultProducer producer) {
		super(WizardPageUtils.createWizardPanelProvider(text, new WizardPage[] {
				new SetupWizardPageSelectRepository()}, producer));
		// The repository source branch receives the same nextPage and producer, so both paths end
		// on the same final page.
		this.repositorySourceWizard = new SetupWizardBranchControllerRepositorySource(null, nextPage, producer).createWizard();
		this.repositoryFoldersWizard = WizardPage.createWizard(new WizardPage[] {
				new SetupWizardPageRepositoryFolders(false),
				nextPage}, 	producer);
	}

	@Override
	protected Wizard getWizardForStep(String stepName, Map wizardSettings) {
		// "create-repository" set to true leads to source selection, and false leads to choosing
		// existing folders. An absent value returns null.
		Boolean type = (Boolean) wizardSettings.get("create-repository");
		if (type != null) {
			if(type){
				return repositorySourceWizard;
			}
			return repositoryFoldersWizard;
		}
		return null;
	}

}
