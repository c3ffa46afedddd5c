/*
 * Controls the new empty repository branch. The company, currency and billing pages come first,
 * and what follows depends on the business's billing flag. Both follow-on wizards are built once,
 * in the constructor, and share the same projects page instance. With billing on, the taxes page
 * comes before projects; with billing off, projects comes alone. Each follow-on is a projects
 * controller that then adds the tasks, expenses, trips and final pages.
 */
package com.branolio.ui.setup;

import com.branolio.data.Business;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

public class SetupWizardBranchControllerNewRepositoryBilling extends WizardBranchController {

    private Wizard taxesWizard;
    private WizardPage taxesPage = new SetupWizardPageNewRepositoryTaxes();
    private Wizard projectsWizard;
    private WizardPage projectsPage = new SetupWizardPageNewRepositoryProjects();

    public SetupWizardBranchControllerNewRepositoryBilling(String title, WizardPage finalPage,
            WizardPage.WizardResultProducer resultProducer) {
        super(WizardPageUtils.createWizardPanelProvider(title,
                new WizardPage[]{
                    new SetupWizardPageNewRepositoryCompany(),
                    new SetupWizardPageNewRepositoryCurrency(),
                    new SetupWizardPageNewRepositoryBilling()
                },
                resultProducer));

        taxesWizard = new SetupWizardBranchControllerNewRepositoryProjects(
                new WizardPage[]{taxesPage, projectsPage}, finalPage, resultProducer).createWizard();
        projectsWizard = new SetupWizardBranchControllerNewRepositoryProjects(
                new WizardPage[]{projectsPage}, finalPage, resultProducer).createWizard();
    }

    @Override
    protected Wizard getWizardForStep(String step, Map settings) {
        Business business = (Business) settings.get("business");
        // The Business is read from the map each time the framework asks for the next wizard, so
        // the branch follows the billing flag's value at that moment.
        if (business.isBillingEnabled()) {
            return taxesWizard;
        } else {
            return projectsWizard;
        }
    }
}
