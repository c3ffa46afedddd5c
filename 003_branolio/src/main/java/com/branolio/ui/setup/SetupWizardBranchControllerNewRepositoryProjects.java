/*
 * Picks the closing pages of the new repository wizard from the business's expense and trip flags.
 * After the given initial steps, it supplies a wizard made of the tasks page, then the expenses
 * and trips pages when their flags are on, then the final page if one was given. Built wizards are
 * cached per flag combination and reuse the same page instances, so at most four are ever created.
 */
package com.branolio.ui.setup;

import com.branolio.data.Business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPageUtils;

public class SetupWizardBranchControllerNewRepositoryProjects extends WizardBranchController {

    private WizardPage tasksPage = new SetupWizardPageNewRepositoryTasks();
    private WizardPage expensesPage = new SetupWizardPageNewRepositoryExpenses();
    private WizardPage tripsPage = new SetupWizardPageNewRepositoryTrips();
    private WizardPage.WizardResultProducer resultProducer;
    private WizardPage finalPage;

    public SetupWizardBranchControllerNewRepositoryProjects(WizardPage[] initialSteps, WizardPage finalPage,
            WizardPage.WizardResultProducer resultProducer) {
        // The initial steps are given no title of their own.
        super(WizardPageUtils.createWizardPanelProvider(initialSteps, resultProducer));
        this.finalPage = finalPage;
        this.resultProducer = resultProducer;
    }

    @Override
    protected Wizard getWizardForStep(String step, Map settings) {
        Business business = (Business) settings.get("business");
        return getWizardFor(business);
    }

    // wizards cached per combination of the expenses and trips flags
    private Map<String, Wizard> wizardCache = new HashMap<String, Wizard>();

    private Wizard getWizardFor(Business business) {
        // The key is the two flags joined, with the empty append adding nothing: expenses on and
        // trips off gives "truefalse". The four possible keys map to the four cached wizards.
        StringBuilder key = new StringBuilder();
        key.append(business.isExpensesEnabled());
        key.append("");
        key.append(business.isTripsEnabled());
        Wizard wizard = wizardCache.get(key.toString());
        if (wizard == null) {
            wizard = buildWizard(business);
            wizardCache.put(key.toString(), wizard);
        }
        return wizard;
    }

    /**
     * The page order is fixed as tasks, expenses, trips, final. For example, expenses off, trips
     * on and a final page give tasks, trips, final.
     */
    private Wizard buildWizard(Business business) {
        List<WizardPage> pages = new ArrayList<WizardPage>();
        pages.add(tasksPage);
        if (business.isExpensesEnabled()) {
            pages.add(expensesPage);
        }
        if (business.isTripsEnabled()) {
            pages.add(tripsPage);
        }
        if (finalPage != null) {
            pages.add(finalPage);
        }
        return WizardPage.createWizard(pages.toArray(new WizardPage[]{}), resultProducer);
    }
}
