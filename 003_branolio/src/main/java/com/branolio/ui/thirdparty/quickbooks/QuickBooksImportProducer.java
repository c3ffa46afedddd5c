/*
 * Runs when the wizard finishes and writes the choices gathered on its pages into the application
 * data. It first tries a repository backup, then records in settings that QuickBooks is enabled
 * along with the company creation time. It overwrites the business name and attention, adds task
 * categories whose names are not yet present, persists the business, and finally adds clients
 * whose names are not yet present. Cancelling is always allowed.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.settings.Settings;
import com.branolio.settings.PreferenceKeys;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The final step of the import wizard.
 * 
 */
class QuickBooksImportProducer implements WizardPage.WizardResultProducer {

    private static Logger log = LoggerFactory.getLogger(QuickBooksImportProducer.class.getName());

    /**
     * Save or update the import.
     */
    @Override
    public Object finish(Map map) throws WizardException {
        File file = new File(map.get("file").toString());

        try {
            // A failed backup is only logged; the import goes on without it.
            Repository.getInstance().backup();
        } catch (Exception ex) {
            log.error("Failed to create a backup before importing QuickBooks data from " + file.getAbsolutePath(), ex);
        }

        Business business = Repository.getInstance().getData();
        // COMPANYCREATETIME, COMPANYNAME and EMPNAME match the names given to the company page's
        // fields.
        String createdTime = (String) map.get("COMPANYCREATETIME");

        Settings settings = Settings.getInstance();
        settings.setValue(PreferenceKeys.quickbooksEnabled, Boolean.TRUE);
        settings.setValue(PreferenceKeys.quickbooksCompanyCreateTime, createdTime);

        String companyName = (String) map.get("COMPANYNAME");
        String attentionName = (String) map.get("EMPNAME");
        business.setName(companyName);
        business.setAttention(attentionName);

        List<TaskCategory> categoriesToImport = (List<TaskCategory>) map.get("taskCategories");

        for (TaskCategory category : categoriesToImport) {
            // A category with a null name is never treated as existing, so it is always added.
            if (!hasTaskCategory(business, category.getName())) {
                category.setCreated(new Date());
                Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory(business, category);
            }
        }

        business.setUpdated(new Date());
        // The business, with its new name, attention and update time, is saved before any client
        // is added.
        Repository.getInstance().getDAOAccess().getBusinessDAO().persist(business);

        List<Client> clientsToImport = (List<Client>) map.get("clients");

        for (Client client : clientsToImport) {
            if (!hasClient(business, client.getName())) {
                // A fresh default client for the business is built, and only the name and active
                // flag are copied from the client shown in the wizard.
                Client newClient = Client.createDefaultClient(business);

                newClient.setName(client.getName());
                newClient.setActive(client.isActive());
                newClient.setCreated(new Date());
                Repository.getInstance().getDAOAccess().getClientDAO().addClient(business, newClient);
            }
        }

        // The wizard gets no result object.
        return null;
    }

    /**
     * Checks to see if item exists in TaskCategory list.
     */
    private boolean hasTaskCategory(Business business, String itemName) {
        if (itemName == null) {
            return false;
        }

        for (TaskCategory category : business.getTaskCategories()) {
            // Compares with String.equals, so "Design" and "design" count as different categories.
            if (category.getName().equals(itemName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks to see if item exists in Client list.
     */
    private boolean hasClient(Business business, String clientName) {
        if (clientName == null) {
            return false;
        }

        for (Client client : business.getClients()) {
            if (client.getName().equals(clientName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean cancel(Map map) {
        // Returning true lets the wizard close on cancel, with nothing done here.
        return true;
    }
}
