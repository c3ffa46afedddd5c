/*
 * Builds and stores a new project, either blank or prefilled from an existing project being
 * copied. The constructor fills a temporary Project with defaults, or with values copied from the
 * original, and hands it to loadProject for display. On confirm, doInputAction reads the form back
 * through saveToProject into a fresh Project and adds it under the client currently selected in
 * the combo. When project numbering is on, the number is only previewed while the dialog is open;
 * the business counter is advanced and persisted only on confirm.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Frame;
import java.util.Currency;
import java.util.Date;
import java.util.Set;

/**
 * Dialog for creating a new project.
 *
 */

public class NewProjectDialog extends ProjectDialog {

    /**
     * The selected project
     */
    protected Project selectedProject;

    /**
     * The project that was copied to create the new one (null if the project is brand new)
     */
    protected Project originalProject;


    /**
     * Constructor.
     * @param client selected client in the clients panel
     * @param project the project to copy using this dialog based on the one passed (this param is null if the project is brand new)
     */
    public NewProjectDialog(Frame parent, Client client, Project project) {
        super(parent, I18nSupport.getString("project.action.new"), true);
        // Must be set before fillFields, which reads it to choose between plain defaults and
        // copied values.
        this.originalProject = project;

        if (originalProject != null) {
            this.setTitle(I18nSupport.getString("project.action.copy"));
        }

        fillFields(client);

        // Preselects the client from the clients panel; doInputAction stores the project under
        // whatever item is selected here at confirm time.
        clientCombo.setSelectedItem(client);
    }

    /**
     * @param client client used for choosing the default currency
     */
    private void fillFields(Client client) {

        // The label showing which project is being copied is visible only in copy mode.
        projectLabel.setVisible(this.originalProject != null);
        spacerLabel.setVisible(this.originalProject != null);

        Business business = Repository.getInstance().getData();

        // Defaults for a brand-new project: not finished, not billable, and billable hourly tasks
        // using a makeCopy of the business rounding rule, priced in the currency chosen by
        // currencyFor.
        Project tempProject = new Project();

        tempProject.setFinished(Boolean.FALSE);
        tempProject.setBillable(Boolean.FALSE);

        tempProject.setTaskBillable(Boolean.TRUE);
        tempProject.setTaskTimeRoundingRule(business.getTimeRoundingRule().makeCopy());
        tempProject.setTaskQuantityType(QuantityType.HOUR);
        tempProject.setTaskPrice(new Money(currencyFor(client)));

        tempProject.setExpenseBillable(Boolean.TRUE);
        tempProject.setTripBillable(Boolean.TRUE);

        // In copy mode these values overwrite the defaults. Finished is reset to false, so a copy
        // of a finished project starts open. The task price comes from the original, so its
        // currency replaces the one chosen by currencyFor.
        if (originalProject != null) {
            spacerLabel.setText(originalProject.getClient().getName() + " > " + originalProject.getName());

            tempProject.setName(originalProject.getName());
            tempProject.setTags(originalProject.getTags());
            tempProject.setFinished(Boolean.FALSE);
            tempProject.setBillable(originalProject.isBillable());

            tempProject.setTaskBillable(originalProject.getTaskBillable());
            tempProject.setTaskTimeRoundingRule(originalProject.getTaskTimeRoundingRule().makeCopy());
            tempProject.setTaskQuantityType(originalProject.getTaskQuantityType());
            tempProject.setTaskPrice(originalProject.getTaskPrice());

            tempProject.setExpenseBillable(originalProject.getExpenseBillable());

            tempProject.setTripBillable(originalProject.getTripBillable());
        }

        // The number shown comes from generateProjectNumber, but the counter is not advanced here,
        // so cancelling the dialog leaves the numbering unchanged.
        if (business.getProjectNumberingEnabled()) {
            tempProject.setNumber(business.generateProjectNumber());
        }

        loadProject(tempProject);


        okButton.setText(I18nSupport.getString("common.action.create"));

    }

    /**
     * Currency for the client's locale if the business uses it, otherwise the default currency.
     */
    protected Currency currencyFor(Client client) {
        // A null client gives the default currency. Otherwise the currency of the client's locale
        // is used only if the business lists it. For example, a client whose locale uses EUR gets
        // EUR when the business currencies are {EUR, USD}, and the default currency when they are
        // only {USD}.
        Business business = Repository.getInstance().getData();
        Currency currency;
        if (client == null) {
            currency = business.getDefaultCurrency();
        } else {
            Set<Currency> currencies = business.getCurrencies();
            Currency appropriate = Currency.getInstance(client.getActualLocale());
            if (currencies.contains(appropriate)) {
                currency = appropriate;
            } else {
                currency = business.getDefaultCurrency();
            }
        }
        return currency;
    }

    @Override
    protected void doInputAction() {

        Client client = (Client) clientCombo.getSelectedItem();

        // A fresh Project is filled from the form, not the temporary one built in fillFields, and
        // its creation date is stamped right after.
        Project project = new Project();

        saveToProject(project);

        project.setCreated(new Date());

        DAOAccess dao = Repository.getInstance().getDAOAccess();
        // The project is added first, so createSimilarProject below receives a project that
        // already belongs to the client.
        dao.getProjectDAO().addProject(client, project);

        if (originalProject != null) {
            SyncUtils.createSimilarProject(originalProject, project, Repository.getInstance().getDAOAccess());
        }

        Business business = Repository.getInstance().getData();
        // The counter is incremented and the business persisted only after the project is added,
        // matching the number previewed in fillFields.
        if (business.getProjectNumberingEnabled()) {
            business.incrementProjectNumberingCounter();
            dao.getBusinessDAO().persist(business);
        }
    }

}
