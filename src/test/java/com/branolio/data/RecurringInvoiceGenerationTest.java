/*
 * Runs a monthly recurrence from 15 January 2026 that ends after two invoices and checks the dates
 * it hands out. Each invoice is created and then attached, and attaching is what moves the next
 * date on, until no next date is left and the status is finished. The item of 2 units at 100 USD
 * fixes the total of each invoice at 200.
 */
package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Currency;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.threeten.extra.DayOfMonth;

/** A recurring invoice generates its invoices on the scheduled dates until its count is reached. */
class RecurringInvoiceGenerationTest {

    @BeforeAll
    static void usLocale() {
        // The default locale is set once for the class, before any test runs.
        Locale.setDefault(Locale.US);
    }

    @Test
    void eachGeneratedInvoiceMovesTheNextDateOnUntilTheLastOne() {
        Currency usd = Currency.getInstance("USD");
        RecurringInvoice recurring = new RecurringInvoice();
        recurring.setCurrency(usd);
        recurring.setDueDays(14);
        // The last argument 2 matches the two invoices that are attached before the recurrence
        // finishes.
        recurring.setRecurrence(DateRecurrence.createMonthly(1, DayOfMonth.of(15),
                LocalDate.of(2026, 1, 15), null, 2));
        RecurringInvoiceItem hosting = new RecurringInvoiceItem();
        hosting.setName("Hosting");
        hosting.setUnits(new BigDecimal("2"));
        hosting.setRegularPrice(Money.valueOf(new BigDecimal("100"), usd));
        recurring.addRecurringInvoiceItem(hosting);

        assertEquals(LocalDate.of(2026, 1, 15), recurring.getNextDate());
        Invoice first = recurring.createInvoice();
        // The invoice date is a java.util.Date, so it is turned into a calendar day in the system
        // zone before it is compared.
        assertEquals(LocalDate.of(2026, 1, 15), first.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        assertEquals(1, first.getItems().size());
        // The new-invoice dialog works on a copy that takes over the invoice's exchange rates.
        first.setExchangeRates(first.getExchangeRates());
        // 2 units at 100 USD give 200.
        assertEquals(0, first.getTotal().getAmount().compareTo(new BigDecimal("200")));
        assertEquals(usd, first.getCurrency());
        // Attaching the invoice moves the next date on to 15 February.
        recurring.attachInvoice(first);

        assertEquals(LocalDate.of(2026, 2, 15), recurring.getNextDate());
        recurring.attachInvoice(recurring.createInvoice());

        // After the second invoice the count is used up: there is no next date and the status is
        // FINISHED.
        assertNull(recurring.getNextDate());
        assertEquals(RecurringInvoice.Status.FINISHED, recurring.getStatus());
    }
}
