/*
 * Tests the tax wizard reached from the business settings dialog, together with the tax group
 * dialog. Each test opens the settings for a new business, finds the tax and tax group tables in
 * its content pane, opens the wizard or group dialog on them, fills fields picked by their
 * position, and confirms both dialogs. It then reloads the business and checks the stored taxes,
 * the groups, and, in one case, the totals those taxes produce on an invoice.
 */
package com.branolio.ui.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.PercentField;
import com.branolio.data.Business;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.ui.tax.TaxGroupDialog;
import com.branolio.ui.tax.TaxGroupTable;
import com.branolio.ui.tax.TaxTable2;
import com.branolio.ui.tax.TaxWizardDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Taxes, their group and its rules made with the tax wizard of the business settings, as after Business > Edit business > Taxes > Create. */
class TaxJobsTest {

    /**
     * Runs once before all tests in this class.
     */
    @BeforeAll
    static void languageBundle() {
        // The settings tabs lay out labels from the bundle that Main names.
        I18nSupport.setBundleName("branolio_i18n");
    }

    /**
     * Closes the shared repository so the next test can open its own temporary folder.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    /**
     * Walks the component tree depth first and collects every component of the given type, in the
     * order the containers hold them; it does not search inside a match. Because Swing components
     * are themselves containers, the search reaches nested panels. The caller picks fields by
     * index, so get(0) is the first match in layout order. When nothing matches, the list stays
     * empty and get(0) throws.
     */
    static <T> List<T> all(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                all((Container) component, type, found);
            }
        }
        return found;
    }

    @Test
    void theWizardsTwoTaxesTheSecondOnTopOfTheFirstTaxAnInvoice(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        // A one-slot array lets the lambda assign the dialog, because local variables captured by
        // a lambda must be effectively final.
        BusinessSettingsDialog[] dialog = new BusinessSettingsDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new BusinessSettingsDialog(null, business));
        // What the wizard makes counts as new when it is made after the settings were opened.
        Thread.sleep(20);
        SwingUtilities.invokeAndWait(() -> {
            // Taxes are enabled before the wizard runs, and the assertions below expect this flag
            // to be stored.
            dialog[0].taxesEnabledBox.setSelected(true);
            // The wizard is handed the settings dialog's own tax table and group table, so what it
            // creates ends up in those tables.
            TaxWizardDialog wizard = new TaxWizardDialog(dialog[0],
                    all(dialog[0].getContentPane(), TaxTable2.class, new ArrayList<>()).get(0),
                    all(dialog[0].getContentPane(), TaxGroupTable.class, new ArrayList<>()).get(0));
            // Clicks the wizard's second radio button in layout order; the steps that follow fill
            // two names and two rates.
            all(wizard.getContentPane(), JRadioButton.class, new ArrayList<>()).get(1).doClick();
            List<LimitedTextField> names = all(wizard.getContentPane(), LimitedTextField.class, new ArrayList<>());
            List<PercentField> rates = all(wizard.getContentPane(), PercentField.class, new ArrayList<>());
            names.get(0).setText("GST");
            // Rates are fractions: 0.05 here is 5 %, and 0.08 below is 8 %.
            rates.get(0).setAmount(new BigDecimal("0.05"));
            names.get(1).setText("PST");
            rates.get(1).setAmount(new BigDecimal("0.08"));
            // The first check box in the wizard; the test later expects the stored PST rule to
            // name GST as its cumulated tax.
            all(wizard.getContentPane(), JCheckBox.class, new ArrayList<>()).get(0).setSelected(true);
            // Confirming the wizard fills the tables; only the settings dialog's OK on the next
            // line stores them.
            wizard.getRootPane().getDefaultButton().doClick();
            dialog[0].getRootPane().getDefaultButton().doClick();
        });

        Business stored = TestRepository.reopen(folder);
        assertTrue(stored.isTaxesEnabled());
        assertEquals(2, stored.getTaxes().size());
        assertEquals(1, stored.getTaxGroups().size());
        TaxGroup group = stored.getDefaultTaxGroup();
        assertEquals(2, group.getTaxRules().size());
        // PST is cumulated on GST, which is what makes PST apply to the amount that already
        // carries GST.
        assertEquals("GST", group.getTaxRule("PST").getCumulatedTax().getName());

        // 100 taxed: GST 5, and PST 8 % of the 105 that carries GST.
        Currency usd = Currency.getInstance("USD");
        // The invoice is built in memory only and is used just to compute totals with the stored
        // group.
        Invoice invoice = new Invoice(new Date(), "T-1", usd, 30);
        invoice.setExchangeRates(new HashSet<>());
        invoice.setTaxGroup(group);
        invoice.addItem(new Item("Work", null, "", BigDecimal.ONE, QuantityType.UNIT, "h", Money.valueOf(new BigDecimal("100"), usd)));
        Tax pst = group.getTaxRule("PST").getTax();
        // compareTo ignores scale, so 8.4 and 8.40 are equal. The trace: 100 × 0.05 = 5, then (100
        // + 5) × 0.08 = 8.40.
        assertEquals(0, invoice.getTaxTotal(pst).getAmount().compareTo(new BigDecimal("8.40")), invoice.getTaxTotal(pst).toString());
        // 100 + 5 + 8.40 = 113.40.
        assertEquals(0, invoice.getGrandTotal().getAmount().compareTo(new BigDecimal("113.40")), invoice.getGrandTotal().toString());
    }

    @Test
    void aGroupCreatedWithEnabledClearedIsStoredDisabled(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        BusinessSettingsDialog[] dialog = new BusinessSettingsDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new BusinessSettingsDialog(null, business));
        Thread.sleep(20);
        SwingUtilities.invokeAndWait(() -> {
            dialog[0].taxesEnabledBox.setSelected(true);
            TaxTable2 taxes = all(dialog[0].getContentPane(), TaxTable2.class, new ArrayList<>()).get(0);
            TaxGroupTable groups = all(dialog[0].getContentPane(), TaxGroupTable.class, new ArrayList<>()).get(0);
            // No radio button is clicked here, so the wizard keeps its default choice, and only
            // its first name and rate fields are filled.
            TaxWizardDialog wizard = new TaxWizardDialog(dialog[0], taxes, groups);
            all(wizard.getContentPane(), LimitedTextField.class, new ArrayList<>()).get(0).setText("VAT");
            all(wizard.getContentPane(), PercentField.class, new ArrayList<>()).get(0).setAmount(new BigDecimal("0.2"));
            wizard.getRootPane().getDefaultButton().doClick();

            // Taxes > Groups > New: named "Off", enabled cleared, created.
            TaxGroupDialog group = new TaxGroupDialog(dialog[0], groups, taxes.getTaxes());
            all(group.getContentPane(), LimitedTextField.class, new ArrayList<>()).get(0).setText("Off");
            // Per the comment above, the first check box in the group dialog is its enabled flag.
            all(group.getContentPane(), JCheckBox.class, new ArrayList<>()).get(0).setSelected(false);
            group.getRootPane().getDefaultButton().doClick();
            dialog[0].getRootPane().getDefaultButton().doClick();
        });

        Business stored = TestRepository.reopen(folder);
        // Finds the group by name among the stored groups. If none is named "Off", off stays null
        // and the assertion fails with a NullPointerException.
        TaxGroup off = null;
        for (TaxGroup group : stored.getTaxGroups()) {
            if (group.getName().equals("Off")) {
                off = group;
            }
        }
        assertFalse(off.getEnabled());
    }
}
