package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** A time entry's billable time under its task's rounding rule, as the time entry dialog shows it. */
class TimeEntryTest {

    static TimeEntry entry(Task task, int minutes, boolean billable) {
        TimeEntry entry = new TimeEntry(new Date(), minutes * 60, 0, "", Tags.valueOf(""), billable, 0);
        task.addTimeEntry(entry);
        return entry;
    }

    @Test
    void theTaskRoundingRuleGivesEachEntryItsBillableTime() {
        Task task = new Task("Design", "");
        task.setBillable(true);
        task.setQuantityType(QuantityType.HOUR);
        task.setTimeRoundingRule(TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
                TimeRoundingRule.RoundingCalculation.EACH, 15 * 60, 0, true));
        TimeEntry first = entry(task, 20, true);
        TimeEntry second = entry(task, 25, true);
        TimeEntry unbilled = entry(task, 40, false);

        assertEquals(30 * 60, first.getBillableTime());
        assertEquals(0, unbilled.getBillableTime());
        // A billable time typed in the dialog beats rounding each entry.
        second.setExplicitBillableTime(10 * 60);
        assertEquals(10 * 60, second.getBillableTime());

        // Rounding the sum shares the rounded 60 minutes out by each entry's part of the 45.
        task.setTimeRoundingRule(TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
                TimeRoundingRule.RoundingCalculation.ALL, 30 * 60, 0, true));
        assertEquals(1600, first.getBillableTime());
        assertEquals(2000, second.getBillableTime());
    }
}
