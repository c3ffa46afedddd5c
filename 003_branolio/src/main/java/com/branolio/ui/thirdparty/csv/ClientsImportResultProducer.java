package com.branolio.ui.thirdparty.csv;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * WizardResultProducer implementation for the clients CSV import.
 * Fired once the wizard completes, adds all selected clients to the current business.
 */
class ClientsImportResultProducer implements WizardPage.WizardResultProducer
{

  public Object finish(final Map map) throws WizardException
  {
    // This is the preview model's live selection list, so only clients still checked are added.
    // Each gets its own creation time as it is stored.
    final List<Client> clients = (List<Client>) map.get("clients");
    Business data = Repository.getInstance().getData();
    for (Client client : clients)
    {
      client.setCreated(new Date());
      Repository.getInstance().getDAOAccess().getClientDAO().addClient(data, client);
    }
    return null;
  }

  public boolean cancel(final Map map)
  {
    // Cancelling is always allowed.
    return true;
  }
}
