/*
 * Checks invoice arithmetic and the flow of paying an invoice from a client's deposits, on objects
 * held only in memory. The helper builds a 100 EUR invoice of 5 units at 20 with taxes of 5 % and
 * 10 %, which the tests use as a fixed starting point: taxes 5 + 10 = 15 and grand total 115. The
 * deposit test links the invoice, a payment and a negative deposit in the same steps the dialog
 * uses.
 */
package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** The invoice rules that billing rests on: totals, taxes, discount, payments and deposits. */
class InvoiceTest {

    static final Currency EUR = Currency.getInstance("EUR");

    static Money eur(String amount) {
        return Money.valueOf(new BigDecimal(amount), EUR);
    }

    /**
     * Returns an invoice with an empty exchange-rate set, since every amount on it is already in
     * EUR.
     */
    static Invoice invoiceOf100WithTwoTaxes() {
        Invoice invoice = new Invoice(new Date(), "1", EUR, 30);
        invoice.setExchangeRates(new HashSet<>());
        TaxGroup taxes = new TaxGroup(new TaxRule(new Tax("Tax1", new BigDecimal("0.05"))));
        taxes.add(new TaxRule(new Tax("Tax2", new BigDecimal("0.10"))));
        invoice.setTaxGroup(taxes);
        invoice.addItem(new Item("Item", null, "", new BigDecimal("5"), QuantityType.UNIT, "unit", eur("20")));
        return invoice;
    }

    @Test
    void taxesAndAPercentageDiscountMakeTheGrandTotal() {
        Invoice invoice = invoiceOf100WithTwoTaxes();
        // Amounts are compared with compareTo because BigDecimal equals also compares scale, and
        // 100 and 100.00 differ in scale.
        assertEquals(0, invoice.getTotal().getAmount().compareTo(new BigDecimal("100")));
        assertEquals(0, invoice.getTaxesTotal().getAmount().compareTo(new BigDecimal("15.00")));
        assertEquals(0, invoice.getGrandTotal().getAmount().compareTo(new BigDecimal("115.00")));

        // 10 % off the total also takes 10 % off each tax.
        invoice.setTotalDiscount(MoneyDiscount.valueOf(true, MoneyDiscount.PERCENTAGE, new BigDecimal("0.10"), eur("0")));
        // After 10 % off: total 90, taxes 4.50 + 9.00 = 13.50, grand total 90 + 13.50 = 103.50.
        assertEquals(0, invoice.getTotal().getAmount().compareTo(new BigDecimal("90")));
        assertEquals(0, invoice.getTaxesTotal().getAmount().compareTo(new BigDecimal("13.50")));
        assertEquals(0, invoice.getGrandTotal().getAmount().compareTo(new BigDecimal("103.50")));
    }

    @Test
    void aPaymentFromTheDepositsLowersBothBalances() {
        Business business = new Business();
        Client client = Client.createDefaultClient(business);
        business.addClient(client);
        Invoice invoice = invoiceOf100WithTwoTaxes();
        client.addInvoice(invoice);

        // A plain deposit with no payment linked is not an invoice deposit; it brings the client's
        // EUR deposit balance to 50.
        Deposit advance = new Deposit();
        advance.setDate(new Date());
        advance.setAmount(eur("50"));
        client.addDeposit(advance);
        assertFalse(advance.isInvoiceDeposit());
        assertEquals(0, client.getDepositsBalance().get(EUR).getAmount().compareTo(new BigDecimal("50")));
        assertEquals(1, client.getOpenInvoices().size());

        // The dialog pays from the deposits with a payment and a negative deposit linked to it.
        Payment payment = new Payment(new Date(), eur("40"));
        invoice.addPayment(payment);
        Deposit used = new Deposit();
        used.setDate(payment.getDate());
        // The negative deposit mirrors the payment, so -40 leaves 50 - 40 = 10 in the deposit
        // balance.
        used.setAmount(payment.getAmount().multiply(BigDecimal.valueOf(-1)));
        client.addDeposit(used);
        // Once attached, payment and deposit point at each other, as the two assertSame checks
        // below show.
        payment.attachDeposit(used);

        assertSame(payment, used.getPayment());
        assertSame(used, payment.getDeposit());
        assertTrue(used.isInvoiceDeposit());
        assertEquals(0, client.getDepositsBalance().get(EUR).getAmount().compareTo(new BigDecimal("10")));
        // The invoice balance is 115 - 40 = 75, and since it is the client's only invoice the
        // client's EUR balance is the same 75.
        assertEquals(0, invoice.getBalance().getAmount().compareTo(new BigDecimal("75.00")));
        assertEquals(0, client.getBalance().get(EUR).getAmount().compareTo(new BigDecimal("75.00")));

        // Marking the invoice paid takes it out of the client's open invoices.
        invoice.setPaid(true);
        assertTrue(client.getOpenInvoices().isEmpty());
    }

    @Test
    void anInvoiceMadeInItsOwnCurrencyTotalsItsItemsInIt() {
        // With no items and no exchange rates set, the empty total is already in the invoice's
        // currency.
        Invoice invoice = new Invoice(new Date(), "1", EUR, 30);
        assertEquals(EUR, invoice.getTotal().getCurrency());
        invoice.addItem(new Item("Item", null, "", new BigDecimal("5"), QuantityType.UNIT, "unit", eur("20")));
        assertEquals(0, invoice.getTotal().getAmount().compareTo(new BigDecimal("100")));
    }
}
