package com.branolio.repository.hsqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.hsqldb.migration.MigrationUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryHSQLDBTest {

    /** Creates, migrates and opens a repository in the folder, as the setup wizard and the server start do. */
    private static Repository createAndOpen(File folder) throws Exception {
        Repository repository = Repository.getInstance();
        repository.create(folder);
        assertEquals(MigrationUtils.getApplicationMigrationVersion(), repository.getMigrationVersion(folder));
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        Business business = new Business();
        business.setName("Acme");
        business.setDefaultCurrency(java.util.Currency.getInstance("USD"));
        business.setCreated(new Date());
        repository.getDAOAccess().getBusinessDAO().addBusiness(business);
        repository.getDAOAccess().getPersonDAO().addPerson(business,
                new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));
        return repository;
    }

    @Test
    void storedObjectsAreReadBackAfterReopening(@TempDir File folder) throws Exception {
        Repository repository = createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = dao.getBusinessDAO().getBusiness();

        Client client = new Client();
        client.setName("Client A");
        dao.getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
        Task task = new Task("Design", "Page layout");
        dao.getTaskDAO().addTask(project, task);
        Date day = new Date(1700000000000L);
        dao.getTimeEntryDAO().addTimeEntry(task, new TimeEntry(day, 5400));
        Currency euro = Currency.getInstance("EUR");
        dao.getInvoiceDAO().addInvoice(client, new Invoice(day, "2024-001", euro, 30));
        Invoice invoice = client.getInvoices().iterator().next();
        dao.getPaymentDAO().addPayment(invoice, new Payment(day, new Money(new BigDecimal("120.50"), euro)));
        repository.close();

        repository.open(folder, "admin", true);
        try {
            Business loaded = repository.getDAOAccess().getBusinessDAO().getBusiness();
            assertEquals("Acme", loaded.getName());
            assertEquals(1, loaded.getPeople().size());
            Client loadedClient = loaded.getClients().iterator().next();
            assertEquals("Client A", loadedClient.getName());
            Project loadedProject = loadedClient.getProjects().iterator().next();
            assertEquals("Website", loadedProject.getName());
            Task loadedTask = loadedProject.getTasks().iterator().next();
            assertEquals("Design", loadedTask.getName());
            TimeEntry loadedEntry = loadedTask.getTimeEntries().iterator().next();
            assertEquals(5400, loadedEntry.getElapsedTime());
            assertEquals(day, loadedEntry.getDate());
            Invoice loadedInvoice = loadedClient.getInvoices().iterator().next();
            assertEquals("2024-001", loadedInvoice.getNumber());
            Payment loadedPayment = loadedInvoice.getPayments().iterator().next();
            assertEquals(0, new BigDecimal("120.50").compareTo(loadedPayment.getAmount().getAmount()));
            assertEquals(euro, loadedPayment.getAmount().getCurrency());
        } finally {
            repository.close();
        }
    }

    @Test
    void listenersHearAddChangeAndRemove(@TempDir File folder) throws Exception {
        Repository repository = createAndOpen(folder);
        try {
            DAOAccess dao = repository.getDAOAccess();
            List<String> heard = new ArrayList<String>();
            dao.getClientDAO().addClientDAOListener(new ClientDAOListener() {
                public void clientAdded(ClientDAOEvent evt) {
                    heard.add("added " + evt.getClient().getName());
                }

                public void clientChanged(ClientDAOEvent evt) {
                    heard.add("changed " + evt.getClient().getName());
                }

                public void clientRemoved(ClientDAOEvent evt) {
                    heard.add("removed " + evt.getClient().getName());
                }
            });
            Client client = new Client();
            client.setName("Client B");
            dao.getClientDAO().addClient(dao.getBusinessDAO().getBusiness(), client);
            client.setName("Client C");
            dao.getClientDAO().persist(client);
            dao.getClientDAO().removeClient(client);
            assertEquals(List.of("added Client B", "changed Client C", "removed Client C"), heard);
        } finally {
            repository.close();
        }
    }
}
