/*
 * Drives the whole import wizard on the Swing event thread. It builds the wizard from six page
 * classes and the result producer, types the file path into the file page and steps through the
 * pages. On the customers page it reads the hidden column, and at the end it finishes. Values read
 * inside the lambda are handed out through an array. The checks on stored data run after the
 * repository is reopened from disk.
 */
package com.branolio.ui.thirdparty.quickbooks;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.data.Business;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/**
 * The QuickBooks import wizard run through its pages on an IIF file: its customers become clients
 * (hidden ones inactive, shown as hidden on the customers page) and its service items task
 * categories, under the file's company name.
 */
class QuickBooksImportTest {

    /**
     * A new folder for each case, holding the repository, the input file and backups.
     */
    @TempDir
    File folder;

    @AfterEach
    void close() {
        // Closes the shared repository instance after each case.
        Repository.getInstance().close();
    }

    @Test
    void importsTheCustomersAndServiceItemsOfTheFile() throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        // Any backup taken when the wizard finishes goes into the temporary folder.
        repository.setBackupFolder(folder);
        File iif = new File(folder, "company.iif");
        // A header with the company name, one employee, two customers (the second hidden) and
        // three items, two of them of type SERV.
        Files.write(iif.toPath(), String.join("\n",
                "!TIMERHDR\tVER\tCOMPANYNAME\tCOMPANYCREATETIME",
                "TIMERHDR\t8\tSample Co\t1234567890",
                "!EMP\tNAME",
                "EMP\tJane Doe",
                "!CUST\tNAME\tHIDDEN",
                "CUST\tDelta Corp\tN",
                "CUST\tOld Client\tY",
                "!INVITEM\tNAME\tINVITEMTYPE\tPRICE",
                "INVITEM\tConsulting\tSERV\t120",
                "INVITEM\tCable\tINVENTORY\t5",
                "INVITEM\tDesign\tSERV\t90",
                "").getBytes(StandardCharsets.UTF_8));

        // An array because the lambda cannot assign local variables; it is filled on the event
        // thread and read after invokeAndWait returns.
        Object[] hidden = new Object[2];
        // invokeAndWait blocks until the lambda has run, so the wizard is built and driven on the
        // event thread and finished before the checks below.
        SwingUtilities.invokeAndWait(() -> {
            // The class order is the page order that each next() steps through.
            Wizard wizard = WizardPage.createWizard("QuickBooks", new Class[] { WizardPageInstructions.class,
                    WizardPageLocateIIF.class, WizardPageCompany.class, WizardPageCustomers.class,
                    WizardPageItems.class, WizardPagePreview.class }, new QuickBooksResultProducer());
            // Started with an empty map of initial wizard data.
            wizard.start(new HashMap<>());
            // From the instructions page to the file page.
            assertTrue(wizard.next());
            // The first text field found on the file page receives the path of the input file.
            find(wizard.getCurrentPanel(), JTextField.class).setText(iif.getAbsolutePath());
            assertTrue(wizard.next());
            // Through the company page to the customers page.
            assertTrue(wizard.next());
            JTable customers = find(wizard.getCurrentPanel(), JTable.class);
            // Column 2 of the customers table shows the hidden flag; rows follow the file order.
            hidden[0] = customers.getValueAt(0, 2);
            hidden[1] = customers.getValueAt(1, 2);
            assertTrue(wizard.next());
            // Through the items page to the preview.
            assertTrue(wizard.next());
            try {
                wizard.finish();
            } catch (Exception e) {
                // Wrapped because a Runnable cannot throw checked exceptions; the unchecked
                // exception leaves invokeAndWait wrapped and fails the case.
                throw new IllegalStateException(e);
            }
        });

        assertEquals(Boolean.FALSE, hidden[0]);
        assertEquals(Boolean.TRUE, hidden[1]);
        Business business = TestRepository.reopen(folder);
        // The business takes the company name from the file's header record.
        assertEquals("Sample Co", business.getName());
        // The attention line comes from the single employee record.
        assertEquals("Jane Doe", business.getAttention());
        // The hidden customer is stored as inactive and the shown one as active.
        assertEquals("Delta Corp:true,Old Client:false", business.getClients().stream()
                .map(c -> c.getName() + ":" + c.isActive()).sorted().collect(Collectors.joining(",")));
        // Only the SERV items become task categories; the INVENTORY item is left out.
        assertEquals("Consulting,Design", business.getTaskCategories().stream()
                .map(TaskCategory::getName).sorted().collect(Collectors.joining(",")));
    }

    /**
     * Depth-first search that checks the component itself before its children and returns the
     * first match, or null if none matches.
     */
    private static <T extends Component> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
