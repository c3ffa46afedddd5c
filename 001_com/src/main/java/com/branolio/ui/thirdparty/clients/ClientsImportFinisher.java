/*
 * Completes the clients import wizard. It reads the table stored under "table" in the wizard map
 * and, for each client ticked there, builds a fresh client in the repository's Business and adds
 * it through the client DAO. The creator is set to the repository's current person rather than
 * taken from the imported data.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;

import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

class ClientsImportFinisher implements WizardPage.WizardResultProducer {

    public Object finish(Map map) throws WizardException {

        // A wizard page must have put the ClientsImportedTable under "table" before finish runs;
        // the order of getSelected is the order in which rows were ticked.
        ClientsImportedTable table = (ClientsImportedTable) map.get("table");
        List<Client> selected = table.getSelected();
        Business business = Repository.getInstance().getData();

        for (Client c : selected) {

            // A new default client for this business receives the field values, rather than the
            // preview object being added itself; the imported created and updated times and
            // external id are kept.
            Client client = Client.createDefaultClient(business);
            client.setCreated(c.getCreated());
            client.setUpdated(c.getUpdated());
            client.setExternalId(c.getExternalId());
            client.setCreator(Repository.getInstance().getPerson());

            client.setName(c.getName());
            client.setCode(c.getCode());
            client.setLegalName(c.getLegalName());

            client.setBusinessNumber(c.getBusinessNumber());
            client.setOtherNumber(c.getOtherNumber());
            client.setTaxNumber(c.getTaxNumber());

            client.setAttention(c.getAttention());
            client.setAddress(c.getAddress());
            client.setCity(c.getCity());
            client.setZip(c.getZip());
            client.setState(c.getState());
            client.setCountry(c.getCountry());

            client.setPhone(c.getPhone());
            client.setFax(c.getFax());
            client.setMobile(c.getMobile());
            client.setOther(c.getOther());

            client.setEmail(c.getEmail());
            client.setWebsite(c.getWebsite());

            client.setNotes(c.getNotes());

            Repository.getInstance().getDAOAccess().getClientDAO().addClient(business, client);
        }
        // The wizard result is null; the effect is the clients added above.
        return null;
    }

    /**
     * Cancelling is always allowed and does nothing, since nothing is written until finish.
     */
    public boolean cancel(Map map) {
        return true;
    }
}
