/*
 * Tests that the new expense dialog questions an empty amount and stores nothing when the answer
 * is no, and stores the expense once an amount is given. A daemon thread polls the open windows,
 * answers every option pane with NO and records its message; the test sets up the repository and
 * data by hand, drives the dialog on the event thread, then closes and reopens the repository to
 * check what was stored.
 */
package com.branolio.ui.expense;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The new expense dialog: an empty amount is questioned and, declined, stores nothing; an amount is stored. */
public class NewExpenseDialogTest {

    /** Answers NO to each question the dialog asks, and records its text. */
    public static Thread declineQuestions(List<String> asked) {
        // A set keyed by identity, so each pane is recorded and answered only once, even though
        // the poller sees it again on every pass until it closes.
        java.util.Set<JOptionPane> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    // Matches a showing JDialog whose first content component is a JOptionPane,
                    // the layout of dialogs built by JOptionPane.
                    if (window instanceof JDialog && window.isShowing()
                            && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                        if (!answered.add(pane)) {
                            continue;
                        }
                        // The list is written from this thread and read by the test, so the caller
                        // passes a thread-safe list.
                        asked.add(String.valueOf(pane.getMessage()));
                        // Setting the value on the event thread closes the dialog the option pane
                        // built and hands NO back to the caller.
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.NO_OPTION));
                    }
                }
                try {
                    // The sleep sets the polling rate; an interrupt during it ends the thread, and
                    // one at any other time ends it at the next loop check.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive if a test exits without interrupting it.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Test
    void anEmptyAmountIsRefusedAndAnAmountIsStored(@TempDir File folder) throws Exception {
        // Settings are registered and pointed at a file in the temporary folder before the
        // repository is created, migrated and opened, in that order.
        AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
        AppSettings.getInstance().setFile(new File(folder, "branolio.properties"));
        Repository repository = Repository.getInstance();
        repository.create(folder);
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        // Stays null until the poller starts, so finally skips the interrupt if setup fails first.
        Thread decliner = null;
        try {
            DAOAccess dao = repository.getDAOAccess();
            Business business = new Business();
            business.setName("Acme");
            business.setDefaultCurrency(Currency.getInstance("USD"));
            business.getCurrencies().add(Currency.getInstance("USD"));
            business.setCreated(new Date());
            dao.getBusinessDAO().addBusiness(business);
            dao.getPersonDAO().addPerson(business, new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));
            Client client = new Client();
            client.setName("Client A");
            dao.getClientDAO().addClient(business, client);
            Project project = new Project();
            project.setName("Website");
            dao.getProjectDAO().addProject(client, project);

            List<String> asked = new CopyOnWriteArrayList<String>();
            decliner = declineQuestions(asked);
            SwingUtilities.invokeAndWait(() -> {
                NewExpenseDialog dialog = new NewExpenseDialog(null, project, null);
                dialog.descriptionArea.setText("Train");
                // With no amount set, OK triggers the question. It is answered NO, so one message
                // is recorded and the project still has no expense.
                dialog.getRootPane().getDefaultButton().doClick();
                assertEquals(1, asked.size());
                assertEquals(0, project.getExpenses().size());

                dialog.amountField.setMoney(new com.branolio.common.money.Money(new BigDecimal("12.50"),
                        Currency.getInstance("USD")));
                // With 12.50 set, OK stores the expense without a further question.
                dialog.getRootPane().getDefaultButton().doClick();
                dialog.dispose();
            });
            // The only question asked in the whole test was the empty-amount one.
            assertEquals(List.of(I18nSupport.getString("expense.message.noamountquestion")), asked);
            // Closing and reopening forces the check below to read stored data rather than objects
            // in memory.
            repository.close();
            repository.open(folder, "admin", true);
            // The business has one client with one project, so the first of each is the Website
            // project.
            Project loaded = repository.getDAOAccess().getBusinessDAO().getBusiness().getClients().iterator().next()
                    .getProjects().iterator().next();
            assertEquals(1, loaded.getExpenses().size());
            Expense expense = loaded.getExpenses().iterator().next();
            assertEquals(0, new BigDecimal("12.50").compareTo(expense.getAmount().getAmount()));
            assertEquals("Train", expense.getDescription());
        } finally {
            if (decliner != null) {
                decliner.interrupt();
            }
            // Closed in finally so a failing test still releases the repository for the next one.
            repository.close();
        }
    }
}
