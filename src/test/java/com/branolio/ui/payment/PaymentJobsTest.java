/*
 * Runs payment workflows through the deposit, payment, client and delete dialogs against a
 * repository in a temporary folder. Each test seeds a client with one invoice of two units at 50,
 * a total of 100. It then drives the dialogs on the event thread, while answerer threads respond
 * to message boxes. After each step the test reopens the repository, so balances and deposit
 * totals are read from storage. A separate test checks that hiding a payment-table column writes
 * only the payments column setting.
 */
package com.branolio.ui.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.actions.DeletePaymentAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Payment;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.client.EditClientDialog;
import com.branolio.ui.deposit.AddDepositDialog;
import com.branolio.ui.deposit.DepositTable;
import com.branolio.util.dialogs.MoneyField;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A client's deposit, payments of an invoice from it and in cash, and a payment deleted, through the program's dialogs and actions. */
class PaymentJobsTest {

    static final Currency USD = Currency.getInstance("USD");

    /**
     * Closes the repository singleton after each test, so the next test opens its own.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    static Money usd(String amount) {
        return Money.valueOf(new BigDecimal(amount), USD);
    }

    /**
     * Depth-first search that returns the first component of the type in component order, or null.
     * A match is returned without searching inside it.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            T found = type.isInstance(component) ? type.cast(component)
                    : component instanceof Container ? find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The checkbox decides whether the amount is taken from the client's deposits or paid
     * directly. Saving runs through the dialog's default button.
     */
    static void pay(Invoice invoice, String amount, boolean fromDeposits) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            NewPaymentDialog dialog = new NewPaymentDialog(null, invoice, Repository.getInstance().getDAOAccess());
            dialog.depositCheckBox.setSelected(fromDeposits);
            dialog.amountField.setMoney(usd(amount));
            dialog.getRootPane().getDefaultButton().doClick();
            dialog.dispose();
        });
    }

    /**
     * Each test stores a single invoice, so the client's first invoice is that one.
     */
    static Invoice invoice(Business business) {
        return business.findClient("Globex").getInvoices().iterator().next();
    }

    @Test
    void aDepositAndAPaymentPayTheInvoiceAndDeletingOneReopensIt(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        Client client = new Client();
        client.setName("Globex");
        dao.getClientDAO().addClient(business, client);
        Invoice invoice = new Invoice(new Date(), "INV-3", USD, 30);
        invoice.setExchangeRates(new HashSet<>());
        dao.getInvoiceDAO().addInvoice(client, invoice);
        // Two units at 50 make an invoice total of 100.
        dao.getItemDAO().addItem(invoice, new Item("Work", null, "", new BigDecimal("2"), QuantityType.UNIT, "h", usd("50")));

        // Business > New deposit: 60 paid in advance.
        SwingUtilities.invokeAndWait(() -> {
            AddDepositDialog dialog = new AddDepositDialog(null, client, dao);
            find(dialog.getContentPane(), MoneyField.class).setMoney(usd("60"));
            dialog.getRootPane().getDefaultButton().doClick();
            dialog.dispose();
        });
        business = TestRepository.reopen(folder);
        // The 60 entered in the deposit dialog is stored as the client's deposit balance.
        assertEquals(0, business.findClient("Globex").getDepositsBalance().get(USD).getAmount().compareTo(new BigDecimal("60")));

        // 40 of the invoice's 100 taken from the deposit, then more than the deposit left is refused.
        List<Object> shown = new ArrayList<>();
        Thread answerer = TestRepository.answer(JOptionPane.OK_OPTION, shown);
        try {
            // 40 from the 60 deposit leaves 20 in the deposit and 60 due on the invoice.
            pay(invoice(business), "40", true);
            // 30 is more than the 20 left in the deposit, so it is refused with a warning that
            // names 20. The invoice is reloaded first, so the payment meets the state stored by
            // the first payment.
            pay(invoice(TestRepository.reopen(folder)), "30", true);
        } finally {
            answerer.interrupt();
        }
        // The only message shown is the deposit warning, formatted with the 20 that remains.
        assertEquals(List.of(I18nSupport.getStringWithFormat("payment.message.depositsoverpaymentwarning", new Object[] {usd("20")})), shown);

        // The rest, 60, paid in cash: the invoice is paid.
        pay(invoice(TestRepository.reopen(folder)), "60", false);
        business = TestRepository.reopen(folder);
        assertTrue(invoice(business).isPaid());
        assertTrue(invoice(business).getBalance().isZero());
        assertEquals(0, business.findClient("Globex").getDepositsBalance().get(USD).getAmount().compareTo(new BigDecimal("20")));

        // Client > Edit: the deposit taken for the invoice shows that invoice.
        Client globex = business.findClient("Globex");
        List<Object> invoices = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            EditClientDialog edit = new EditClientDialog(null, globex);
            DepositTable deposits = find(edit.getContentPane(), DepositTable.class);
            // Column 3 of the deposit table is read for every row, and the invoice taken from the
            // deposit is expected among these values.
            for (int row = 0; row < deposits.getRowCount(); row++) {
                invoices.add(deposits.getModel().getValueAt(row, 3));
            }
            edit.getRootPane().getDefaultButton().doClick();
        });
        assertTrue(invoices.contains(invoice(business)), invoices.toString());

        // Deleting the payment taken from the deposit gives the deposit back and reopens the invoice.
        Payment fromDeposit = null;
        // Keeps the last payment that has a deposit. Only the 40 taken from the deposit does.
        for (Payment payment : invoice(business).getPayments()) {
            if (payment.getDeposit() != null) {
                fromDeposit = payment;
            }
        }
        DeletePaymentAction delete = new DeletePaymentAction();
        delete.setArguments(new Object[] {fromDeposit});
        // The same variable now holds a new answerer that confirms the deletion with Yes.
        answerer = TestRepository.answer(JOptionPane.YES_OPTION, null);
        try {
            SwingUtilities.invokeAndWait(() -> delete.actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
        business = TestRepository.reopen(folder);
        assertFalse(invoice(business).isPaid());
        // Only the 60 in cash remains, so 40 is due again, and the deposit returns to 20 + 40 =
        // 60.
        assertEquals(0, invoice(business).getBalance().getAmount().compareTo(new BigDecimal("40")));
        assertEquals(0, business.findClient("Globex").getDepositsBalance().get(USD).getAmount().compareTo(new BigDecimal("60")));
    }

    @Test
    void hidingAPaymentColumnKeepsItOutOfTheTimesheetColumns(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        AppSettings settings = AppSettings.getInstance();
        // Both column settings are reset first, so leftover values cannot affect the assertions.
        settings.resetValue(com.branolio.config.AppSettings.timesheetColumnsSettings);
        settings.resetValue(com.branolio.config.AppSettings.paymentsColumnsSettings);

        // Payments: the notes column hidden from the table header.
        SwingUtilities.invokeAndWait(() -> {
            PaymentTable table = new PaymentTable();
            table.loadPayments(business, null);
            // Removing the notes column from the table records it as hidden in the payments
            // setting.
            table.removeColumn(table.getColumn("payment.notes"));
            table.detachListeners();
        });
        assertTrue(settings.getString(com.branolio.config.AppSettings.paymentsColumnsSettings).contains("payment.notes"));
        // The timesheet columns setting is expected to stay at its reset value.
        assertEquals("", settings.getString(com.branolio.config.AppSettings.timesheetColumnsSettings));
    }

    @Test
    void aPaymentFromDepositsAboveTheInvoiceBalanceIsRefused(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        Client client = new Client();
        client.setName("Globex");
        dao.getClientDAO().addClient(business, client);
        Invoice invoice = new Invoice(new Date(), "INV-4", USD, 30);
        invoice.setExchangeRates(new HashSet<>());
        dao.getInvoiceDAO().addInvoice(client, invoice);
        dao.getItemDAO().addItem(invoice, new Item("Work", null, "", new BigDecimal("2"), QuantityType.UNIT, "h", usd("50")));
        SwingUtilities.invokeAndWait(() -> {
            AddDepositDialog dialog = new AddDepositDialog(null, client, dao);
            // This deposit of 200 is larger than the invoice, so only the invoice balance can
            // refuse the payment.
            find(dialog.getContentPane(), MoneyField.class).setMoney(usd("200"));
            dialog.getRootPane().getDefaultButton().doClick();
            dialog.dispose();
        });
        Invoice open = invoice(TestRepository.reopen(folder));

        // 150 of the 200 deposited, on an invoice of 100: refused as more than the invoice balance.
        List<Object> shown = new ArrayList<>();
        Thread answerer = TestRepository.answer(JOptionPane.OK_OPTION, shown);
        try {
            // 150 fits within the 200 deposit but exceeds the invoice's 100 balance, so it is
            // refused with the overpayment warning.
            pay(open, "150", true);
        } finally {
            answerer.interrupt();
        }
        assertEquals(List.of(I18nSupport.getString("payment.message.overpaymentwarning")), shown);
        business = TestRepository.reopen(folder);
        // Nothing was stored: the invoice still has 100 due and the deposit keeps its 200.
        assertEquals(0, invoice(business).getBalance().getAmount().compareTo(new BigDecimal("100")));
        assertEquals(0, business.findClient("Globex").getDepositsBalance().get(USD).getAmount().compareTo(new BigDecimal("200")));
    }
}
