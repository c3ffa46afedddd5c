/*
 * Opens the business settings dialog on a repository holding one catalogue item, adds two items
 * through the catalogue table's double-click, and edits the existing item's price. Pressing Done
 * stores the changes. The repository is then reopened, and the test compares the sorted code, name
 * and price of every stored item.
 */
package com.branolio.ui.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.ui.ModalDialogs;
import com.branolio.ui.currency.BusinessSettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The catalogue in the business settings: items added from the table and an item edited, stored on Done. */
class CatalogJobsTest {

    private static final Currency USD = Currency.getInstance("USD");

    /**
     * Closes the repository singleton after each test, including a failed one.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    /**
     * Depth-first search that returns the first CatalogItemTable in component order, or null if
     * there is none.
     */
    private static CatalogItemTable catalogTable(Container container) {
        for (Component component : container.getComponents()) {
            CatalogItemTable found = component instanceof CatalogItemTable ? (CatalogItemTable) component
                    : component instanceof Container ? catalogTable((Container) component) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Double-clicks the empty area below the rows, as the table's new action is reached. */
    private static void addItem(CatalogItemTable table, String name, String code, String price) throws Exception {
        // The filler thread types the name, code and price into the new-item dialog and confirms
        // it. The test then waits on that thread.
        Thread filler = ModalDialogs.confirmWhenShown(NewCatalogItemDialog.class, dialog -> {
            dialog.nameField.setText(name);
            dialog.codeField.setText(code);
            dialog.priceField.setMoney(Money.valueOf(new BigDecimal(price), USD));
        });
        SwingUtilities.invokeAndWait(() -> {
            // with no row selected: a double-click with a selection edits it too
            table.clearSelection();
            // A synthetic double-click (click count 2) with the left button, at a point 1000
            // pixels down, in the empty area below the rows.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, 5, 1000, 2, false, MouseEvent.BUTTON1));
        });
        // Waits at most 10 s for the filler to finish, then carries on either way.
        filler.join(10000);
    }

    @Test
    void catalogueItemsAreAddedAndEdited(@TempDir File folder) throws Exception {
        // as Main names the language bundle, whose texts the billing tab splits around its field
        I18nSupport.setBundleName("branolio_i18n");
        Repository repository = TestRepository.createAndOpen(folder);
        Business business = repository.getData();
        // The existing item, priced at 50, is the one the edit later changes to 60.
        repository.getDAOAccess().getItemDAO().addCatalogItem(business,
                new CatalogItem("S1", "Support", "", "Unit", Money.valueOf(new BigDecimal("50.00"), USD), true));

        BusinessSettingsDialog[] settings = new BusinessSettingsDialog[1];
        SwingUtilities.invokeAndWait(() -> settings[0] = new BusinessSettingsDialog(null, business));
        CatalogItemTable table = catalogTable(settings[0].getContentPane());
        addItem(table, "Consulting", "C1", "120.00");
        addItem(table, "Hosting", "H1", "95.00");
        SwingUtilities.invokeAndWait(() -> {
            // Only the item with code S1 is edited. The two new items are left as added.
            for (Object item : table.getAllItems()) {
                if (((CatalogItem) item).getCode().equals("S1")) {
                    CatalogItemEditDialog edit = new CatalogItemEditDialog(settings[0], (CatalogItem) item, table);
                    edit.priceField.setMoney(Money.valueOf(new BigDecimal("60.00"), USD));
                    edit.getRootPane().getDefaultButton().doClick();
                }
            }
            // Done on the settings dialog stores the catalogue, including the items just added and
            // edited.
            settings[0].getRootPane().getDefaultButton().doClick();
        });

        List<String> items = new ArrayList<String>();
        for (CatalogItem item : TestRepository.reopen(folder).getCatalogItems()) {
            // Trailing zeros are stripped, so 120.00 compares as "120".
            items.add(item.getCode() + " " + item.getName() + " " + item.getPrice().getAmount().stripTrailingZeros().toPlainString());
        }
        // Sorted so the comparison does not depend on the order items are stored in.
        items.sort(null);
        assertEquals(List.of("C1 Consulting 120", "H1 Hosting 95", "S1 Support 60"), items);
    }
}
