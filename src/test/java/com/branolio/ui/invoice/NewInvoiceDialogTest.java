/*
 * Builds a repository by hand, with one business and its admin person but no client, then presses
 * Save on a new-invoice dialog opened without a client. A Swing timer records and closes the modal
 * warning this raises. The test then checks that exactly that warning was shown and that no client
 * was stored.
 */
package com.branolio.ui.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The new-invoice dialog refuses to save an invoice that has no client. */
class NewInvoiceDialogTest {

    @Test
    void anInvoiceWithNoClientIsRefused(@TempDir File folder) throws Exception {
        // Set before any text is looked up, so the expected message and the shown message come
        // from the same locale.
        Locale.setDefault(Locale.US);
        // The settings with their defaults, as Main registers them before any window opens.
        AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
        Repository repository = Repository.getInstance();
        // Created, migrated and then opened as admin, in this order, before any data is added.
        repository.create(folder);
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        try {
            Business business = new Business();
            business.setName("Acme");
            business.setDefaultCurrency(Currency.getInstance("USD"));
            business.setCreated(new Date());
            repository.getDAOAccess().getBusinessDAO().addBusiness(business);
            repository.getDAOAccess().getPersonDAO().addPerson(business,
                    new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));

            List<Object> warnings = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                NewInvoiceDialog dialog = new NewInvoiceDialog(null, null, null);
                // The warning is modal: note it and close it, as the user would.
                Timer closer = new Timer(100, e -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()
                                && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                            warnings.add(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
                            window.dispose();
                        }
                    }
                });
                closer.start();
                dialog.getRootPane().getDefaultButton().doClick();
                // Stopped once the save returns, so it cannot touch later dialogs.
                closer.stop();
                dialog.dispose();
            });

            assertEquals(List.of(I18nSupport.getStringWithFormat("invoice.message.noclientwarning", "")), warnings);
            // Checked both through the business DAO and on the repository's loaded data.
            assertTrue(repository.getDAOAccess().getBusinessDAO().getBusiness().getClients().isEmpty());
            assertTrue(repository.getData().getClients().isEmpty());
        } finally {
            // No after-each hook exists here, so the repository is closed in finally.
            repository.close();
        }
    }
}
