/*
 * Shows the repository folders page and the source selection page, then branches on the
 * "repository.source" value chosen there. An empty repository leads to the billing wizard, the
 * iBiz source to database selection and conversion, and a backup to file selection. All three
 * sub-wizards are built in the constructor; the final page is appended only when one is given, and
 * NewRepositoryWizard passes none.
 */
package com.branolio.ui.setup;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

/**
 * This branch controller continues depending on the chosen repository source:
 * an empty repository leads to SetupWizardBranchControllerNewRepositoryBilling,
 * the other sources lead to the IBiz conversion or the backup restore pages.
 */
public class SetupWizardBranchControllerRepositorySource extends WizardBranchController {

	private Wizard billingWizard;

	private Wizard ibizWizard;

	private Wizard backupWizard;

	public SetupWizardBranchControllerRepositorySource(String text, WizardPage nextPage, WizardPage.WizardResultProducer producer) {
		super(WizardPageUtils.createWizardPanelProvider(text, new WizardPage[] {
				new SetupWizardPageRepositoryFolders(true),
				new SetupWizardPageRepositorySource()}, producer));
		// The final page is passed on as is; the projects controller further down adds it only
		// when it is not null.
		this.billingWizard = new SetupWizardBranchControllerNewRepositoryBilling(null, nextPage, producer).createWizard();
		// The page arrays below are built here, so a null final page has to be left out of them
		// explicitly.
		if (nextPage != null) {
			this.ibizWizard = WizardPage.createWizard(new WizardPage[] {
					new SetupWizardPageIBizSelectDatabase(),
					new SetupWizardPageIBizConversion(),
					nextPage}, producer);
			this.backupWizard = WizardPage.createWizard(new WizardPage[] {
					new SetupWizardPageBackupSelectFile(),
					nextPage }, producer);
		} else {
			this.ibizWizard = WizardPage.createWizard(new WizardPage[] {
					new SetupWizardPageIBizSelectDatabase(),
					new SetupWizardPageIBizConversion()}, producer);
			this.backupWizard = WizardPage.createWizard(new WizardPage[] {
					new SetupWizardPageBackupSelectFile()}, producer);
		}
	}

	@Override
	protected Wizard getWizardForStep(String stepName, Map wizardSettings) {
		// These source strings match the ones NewRepositoryWizardResultProducer.finish checks to
		// decide between creating, converting and restoring.
		Object type = wizardSettings.get("repository.source");
		if (type != null) {
			if(type.equals("repository.source.empty")){
				return billingWizard;
			}
			if(type.equals("repository.source.ibiz")){
				return ibizWizard;
			}
			if(type.equals("repository.source.backup")){
				return backupWizard;
			}
			// An unrecognised or still unset source gives no sub-wizard, so nothing follows the
			// source page until a known source is chosen.
			return null;
		}
		return null;
	}

}
