/*
 * Controls the branch that follows the repository folders page and the repository source page. An
 * "empty" source leads to the new repository pages, and an "ibiz" source leads to selecting a
 * database and converting it. Both branch wizards are built once, in the constructor. A supplied
 * final page is appended to the ibiz branch and passed down to the empty repository controller,
 * which adds it at the end.
 */
package com.branolio.ui.setup;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

public class SetupWizardBranchControllerRepositorySource extends WizardBranchController {

    private Wizard emptyRepositoryWizard;
    private Wizard ibizWizard;

    public SetupWizardBranchControllerRepositorySource(String title, WizardPage finalPage, WizardPage.WizardResultProducer resultProducer) {
        super(WizardPageUtils.createWizardPanelProvider(title,
                new WizardPage[]{
                    new SetupWizardPageRepositoryFolders(true),
                    new SetupWizardPageRepositorySource()
                },
                resultProducer));

        // A null title is passed because this wizard is nested under the title given to this
        // controller.
        emptyRepositoryWizard = new SetupWizardBranchControllerNewRepositoryBilling(null, finalPage, resultProducer).createWizard();

        // With no final page, as from NewRepositoryWizard, the ibiz branch ends on the conversion
        // page.
        if (finalPage != null) {
            ibizWizard = WizardPage.createWizard(new WizardPage[]{
                        new SetupWizardPageIBizSelectDatabase(),
                        new SetupWizardPageIBizConversion(),
                        finalPage
                    }, resultProducer);
        } else {
            ibizWizard = WizardPage.createWizard(new WizardPage[]{
                        new SetupWizardPageIBizSelectDatabase(),
                        new SetupWizardPageIBizConversion()
                    }, resultProducer);
        }
    }

    @Override
    protected Wizard getWizardForStep(String step, Map settings) {
        // Until the source page stores "repository.source", or for any other value, null is
        // returned and no branch is chosen.
        Object repos = settings.get("repository.source");
        if (repos != null) {
            if (repos.equals("empty")) {
                return emptyRepositoryWizard;
            } else if (repos.equals("ibiz")) {
                return ibizWizard;
            }
        }
        return null;
    }
}
