/*
 * Tests the HSQLDB-backed repository by building a fresh database in a temporary folder and
 * working with it through the DAOs, the way the program uses them. One test stores a chain of
 * business, client, project, task, time entry, invoice and payment, closes the repository, reopens
 * it and reads every level back from disk. Another checks the order of client DAO listener events.
 * A third writes an old-format database by hand and checks that opening it converts it, or fails
 * with the conversion's own error. Repository is reached through getInstance, so each test closes
 * it in a finally block before the next test opens another folder.
 */
package com.branolio.repository.hsqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import com.branolio.repository.dao.hibernate.HibernateUtil;
import com.branolio.repository.hsqldb.migration.MigrationUtils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;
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
        // A newly created database must already report the application's current migration version
        // before migrate is called.
        assertEquals(MigrationUtils.getApplicationMigrationVersion(), repository.getMigrationVersion(folder));
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        Business business = new Business();
        business.setName("Acme");
        business.setDefaultCurrency(java.util.Currency.getInstance("USD"));
        business.setCreated(new Date());
        // The business is stored first because addPerson takes it as the person's parent.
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
        // A fixed millisecond value, so the date read back can be compared for exact equality.
        Date day = new Date(1700000000000L);
        dao.getTimeEntryDAO().addTimeEntry(task, new TimeEntry(day, 5400));
        Currency euro = Currency.getInstance("EUR");
        dao.getInvoiceDAO().addInvoice(client, new Invoice(day, "2024-001", euro, 30));
        // addInvoice was given an unnamed instance, so the stored invoice is taken from the
        // client's invoice set, which must hold it by now, or next() throws; the payment needs it
        // as its parent.
        Invoice invoice = client.getInvoices().iterator().next();
        dao.getPaymentDAO().addPayment(invoice, new Payment(day, new Money(new BigDecimal("120.50"), euro)));
        // Closing before reopening makes the checks below read what was written to disk, not the
        // objects still held in memory.
        repository.close();

        repository.open(folder, "admin", true);
        try {
            Business loaded = repository.getDAOAccess().getBusinessDAO().getBusiness();
            assertEquals("Acme", loaded.getName());
            // The single person is the administrator that createAndOpen adds.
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
            // compareTo ignores scale, so 120.50 read back as 120.5 still matches;
            // BigDecimal.equals would treat those two as different.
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
            // The listener records each event as text, so the order and the client name at each
            // moment can be compared in one assertion.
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
            // Persisting after the rename should raise clientChanged; the removal that follows
            // then reports the new name, "Client C".
            dao.getClientDAO().persist(client);
            dao.getClientDAO().removeClient(client);
            // Comparing whole lists also proves that no extra event was fired.
            assertEquals(List.of("added Client B", "changed Client C", "removed Client C"), heard);
        } finally {
            repository.close();
        }
    }

    /** Writes data/branolio with the 2.3.3 engine that converts old databases, marked as HSQLDB 1.8 marks its own. */
    private static void writeVersion18Database(File folder, String clientUuid) throws Exception {
        File database = new File(folder, "data/branolio");
        // clientUuid is pasted into the SQL as it stands, so callers pass an SQL literal such as
        // X'...' or NULL, not a plain value.
        Connection connection = HSQLDBUtils.createHsqlDataSource233("jdbc:hsqldb2:file:" + database, "sa", "").getConnection();
        connection.createStatement().execute("CREATE TABLE business(id BIGINT PRIMARY KEY, uuid BINARY(16))");
        connection.createStatement().execute("INSERT INTO business VALUES(1, X'00112233445566778899aabbccddeeff')");
        connection.createStatement().execute("CREATE TABLE client(id BIGINT PRIMARY KEY, uuid BINARY(16))");
        connection.createStatement().execute("INSERT INTO client VALUES(1, " + clientUuid + ")");
        // SHUTDOWN SCRIPT closes the database and writes its files out, so the properties file is
        // complete before it is edited.
        connection.createStatement().execute("SHUTDOWN SCRIPT");
        Path properties = new File(database + ".properties").toPath();
        // The regex has no DOTALL flag, so ".*" stops at the end of the line, and each version
        // line is replaced whole.
        Files.writeString(properties, Files.readString(properties).replaceAll("version=.*", "version=1.8.0"));
    }

    @Test
    void version18DatabaseIsConvertedWhenOpenedOrNotOpenedAtAll(@TempDir File folder) throws Exception {
        // No create or migrate here: the database files come from writeVersion18Database, and
        // opening them is what must convert them.
        Repository repository = Repository.getInstance();
        // The backup taken after a conversion goes there.
        repository.setBackupFolder(folder);
        try {
            File converted = new File(folder, "converted");
            writeVersion18Database(converted, "X'0102030405060708090a0b0c0d0e0f10'");
            repository.open(converted, null, true);
            // The conversion is judged by its result: client.uuid is now NOT NULL, checked through
            // the connection of the current Hibernate session.
            assertTrue(MigrationUtils.isColumnNotNull(HibernateUtil.currentSession().connection(), "client", "uuid"));
            // The session is closed so that the next open does not run into it.
            HibernateUtil.closeSession();
            // A client without a uuid makes the conversion fail when it sets the column NOT NULL; the
            // open stops with that failure, not with the lock that the 2.3.3 engine still holds.
            File failing = new File(folder, "failing");
            writeVersion18Database(failing, "NULL");
            // The NULL uuid written for this client violates the NOT NULL the conversion sets, and
            // the test expects that error type from open.
            assertThrows(SQLIntegrityConstraintViolationException.class, () -> repository.open(failing, null, true));
        } finally {
            repository.close();
        }
    }
}
