/*
 * Checks how time-rounding rules treat two entries of 20 and 25 minutes, and how a task's
 * uninvoiced and invoiced totals come from its time entries, its rounding rule, its price and the
 * items attached to it. The rounding cases use 15-minute steps, so each expected value can be
 * traced by hand.
 */
package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Time rounding and a task's billable (uninvoiced) total. */
class TaskTest {

    static TimeEntry billable(int seconds) {
        // A billable entry of the given seconds, dated now.
        return new TimeEntry(new Date(), seconds, 0, "", Tags.valueOf(""), true, 0);
    }

    @Test
    void roundingRulesRoundTheSumOrEachEntry() {
        // Two entries of 20 and 25 minutes, 45 in all.
        List<TimeEntry> entries = Arrays.asList(billable(20 * 60), billable(25 * 60));
        TimeRoundingRule upAll = TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
                TimeRoundingRule.RoundingCalculation.ALL, 15 * 60, 0, true);
        TimeRoundingRule upEach = TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
                TimeRoundingRule.RoundingCalculation.EACH, 15 * 60, 0, true);
        TimeRoundingRule downAll = TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.DOWN,
                TimeRoundingRule.RoundingCalculation.ALL, 15 * 60, 0, true);
        TimeRoundingRule nearestWithMinimum = TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.NEAREST,
                TimeRoundingRule.RoundingCalculation.EACH, 15 * 60, 30 * 60, true);

        // ALL rounds the sum: 45 minutes is already a 15-minute step, so it stays 45.
        assertEquals(45 * 60, upAll.round(entries));
        // EACH rounds every entry first: 20 and 25 both go up to 30, giving 60.
        assertEquals(60 * 60, upEach.round(entries));
        // Rounding the 45-minute sum down also leaves 45.
        assertEquals(45 * 60, downAll.round(entries));
        // Each entry is first raised to the 30 minute minimum.
        assertEquals(60 * 60, nearestWithMinimum.round(entries));
        // With the default rule the two entries still come to 45 minutes.
        assertEquals(45 * 60, TimeRoundingRule.DEFAULT_TIME_ROUNDING.round(entries));
    }

    @Test
    void theBillableTotalCountsRoundedUninvoicedTimeAtTheTaskPrice() {
        Business business = new Business();
        Client client = new Client("Client");
        business.addClient(client);
        Project project = new Project();
        client.addProject(project);
        Task task = new Task("Design", "");
        project.addTask(task);
        task.setBillable(true);
        task.setQuantityType(QuantityType.HOUR);
        task.setRegularPrice(Money.valueOf(new BigDecimal("100"), Currency.getInstance("EUR")));
        task.setTimeRoundingRule(TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
                TimeRoundingRule.RoundingCalculation.ALL, 15 * 60, 0, true));
        TimeEntry first = billable(20 * 60);
        TimeEntry second = billable(25 * 60);
        task.addTimeEntry(first);
        task.addTimeEntry(second);

        // 45 minutes at 100 an hour.
        assertEquals(0, task.getUninvoicedTotal().getAmount().compareTo(new BigDecimal("75")));

        // Once the first entry is on an invoice item, only the second is left: 25 rounds up to 30.
        Item item = Item.createItem(task);
        // The entry is linked to the item and the item to the task, and the test expects both
        // links before the entry drops out of the uninvoiced total.
        item.attachTimeEntry(first);
        task.attachItem(item);
        assertEquals(0, task.getUninvoicedTotal().getAmount().compareTo(new BigDecimal("50")));

        // Once the task is not billable its uninvoiced total is zero, whatever entries it holds.
        task.setBillable(false);
        assertEquals(0, task.getUninvoicedTotal().getAmount().signum());
    }

    @Test
    void anItemInvoicedInAnotherCurrencyCountsInTheRangeTotal() {
        Currency usd = Currency.getInstance("USD");
        Task task = new Task("Design", "");
        task.setRegularPrice(Money.valueOf(new BigDecimal("100"), Currency.getInstance("EUR")));
        // The item is priced at 80 USD while the task's price is in EUR.
        Item item = new Item("Design", null, "", BigDecimal.ONE, QuantityType.UNIT, "unit", Money.valueOf(new BigDecimal("80"), usd));
        // The invoice is not kept in a variable; it is created only so the item belongs to a USD
        // invoice.
        new Invoice(new Date(), "1", usd, 30).addItem(item);
        task.attachItem(item);
        // The invoiced total is a bag by currency, and the item's 80 is found under USD even
        // though the task is priced in EUR.
        assertEquals(0, task.getInvoicedTotal(DateRange.ALL_DATES).get(usd).getAmount().compareTo(new BigDecimal("80")));
    }
}
