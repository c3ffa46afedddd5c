/*
 * Tests the business settings dialog end to end on the Swing event thread: edits are saved, and
 * billing stays on when the user answers no to turning it off while a billable client exists. Each
 * test builds its own data, drives the dialog by clicking its default button, and checks the
 * result against data reloaded from disk.
 */
package com.branolio.ui.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Business ▸ Edit business: the settings are stored, and billing stays on while the user keeps billable clients. */
class BusinessSettingsJobTest {

    /**
     * Repository is reached through a shared instance, so it is closed after each test to let the
     * next test open a fresh folder.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    @Test
    void theBusinessIsEditedButBillingIsKeptWhenTheUserSaysNo(@TempDir File folder) throws Exception {
        I18nSupport.setBundleName("branolio_i18n");
        // Opens a new repository in the temporary folder; later assertions read this same folder
        // back through TestRepository.reopen.
        Business business = TestRepository.createAndOpen(folder).getData();
        Client client = new Client("Client A");
        // A billable client is the condition that makes clearing billing ask for confirmation.
        client.setBillable(true);
        Repository.getInstance().getDAOAccess().getClientDAO().addClient(business, client);

        List<Object> shown = new ArrayList<Object>();
        // The answering thread is given NO_OPTION and the shown list, which must hold exactly one
        // entry by the end of the test.
        Thread answerer = TestRepository.answer(JOptionPane.NO_OPTION, shown);
        try {
            // invokeAndWait runs the whole dialog sequence on the event thread and blocks the test
            // until it ends.
            SwingUtilities.invokeAndWait(() -> {
                BusinessSettingsDialog dialog = new BusinessSettingsDialog(null, business);
                dialog.nameField.setText("Acme Inc");
                dialog.cityField.setText("Springfield");
                dialog.expensesEnabledBox.setSelected(false);
                dialog.billingEnabledBox.setSelected(false);
                // First OK: billing is cleared while a billable client exists, the question is
                // answered no, and billing is switched back on with the dialog left open.
                dialog.getRootPane().getDefaultButton().doClick();
                assertTrue(dialog.billingEnabledBox.isSelected(), "No keeps billing on and the dialog open");
                // Second OK saves with billing on, along with the new name, city and expenses
                // setting.
                dialog.getRootPane().getDefaultButton().doClick();
            });
        } finally {
            // Interrupted in finally so the answering thread stops even when an assertion inside
            // the lambda fails.
            answerer.interrupt();
        }
        assertEquals(1, shown.size(), "disabling billing with a billable client asks first");

        // Reading the business back from the folder proves the values were stored and not only
        // held in memory.
        Business reopened = TestRepository.reopen(folder);
        assertEquals("Acme Inc", reopened.getName());
        assertEquals("Springfield", reopened.getCity());
        assertFalse(reopened.isExpensesEnabled());
        assertTrue(reopened.isBillingEnabled());
    }

    @Test
    void addingACurrencyWithNothingSelectedAddsNoRow() throws Exception {
        I18nSupport.setBundleName("branolio_i18n");
        SwingUtilities.invokeAndWait(() -> {
            CurrencyTable table = new CurrencyTable();
            // A mutable list holding only USD, so the check below can compare against exactly one
            // entry.
            table.setCurrencies(new ArrayList<Currency>(List.of(Currency.getInstance("USD"))));
            AddCurrencyDialog dialog = new AddCurrencyDialog(null, table);
            // OK is clicked with no currency chosen in the dialog; the table must still list USD
            // alone.
            dialog.getRootPane().getDefaultButton().doClick();
            assertEquals(List.of(Currency.getInstance("USD")), table.getCurrencies());
            dialog.dispose();
        });
    }
}
