/*
 * Controls the top of the setup wizard: the welcome, registration and repository selection pages
 * come first, then a branch chosen by the Boolean "create-repository" setting. True leads to the
 * repository source controller, which creates or converts a repository. False leads to the folders
 * page, built with false unlike the creation branch, followed by the final page, to open an
 * existing repository.
 */
package com.branolio.ui.setup;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

public class SetupWizardBranchControllerSelectRepository extends WizardBranchController {

    private Wizard createRepositoryWizard;
    private Wizard openRepositoryWizard;

    public SetupWizardBranchControllerSelectRepository(String title, WizardPage finalPage, WizardPage.WizardResultProducer resultProducer) {
        super(WizardPageUtils.createWizardPanelProvider(title,
                new WizardPage[]{
                    new SetupWizardPageWelcome(),
                    new SetupWizardPageRegistration(),
                    new SetupWizardPageSelectRepository()
                },
                resultProducer));

        // The final page is passed down so the creation branches end on it as well.
        createRepositoryWizard = new SetupWizardBranchControllerRepositorySource(null,
        finalPage, resultProducer).createWizard();
        openRepositoryWizard = WizardPage.createWizard(new WizardPage[]{
                    new SetupWizardPageRepositoryFolders(false),
                    finalPage
                }, resultProducer);
    }

    @Override
    protected Wizard getWizardForStep(String step, Map settings) {
        // This stays null until the selection page stores it, and null is then returned, so no
        // branch is chosen.
        Boolean create = (Boolean) settings.get("create-repository");
        if (create != null) {
            if (create) {
                return createRepositoryWizard;
            } else {
                return openRepositoryWizard;
            }
        } else {
            return null;
        }
    }
}
