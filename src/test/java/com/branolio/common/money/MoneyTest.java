/*
 * Checks Money's arithmetic, rounding, parsing, equality, ordering and locale formatting with EUR
 * and USD. Arithmetic across different currencies, or with null, is refused with
 * MismatchedCurrenciesException. Amounts are compared with compareTo where scale could differ. The
 * set test shows that 12.5 and 12.50 are one value.
 */
package com.branolio.common.money;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MoneyTest {

    private static final Currency EUR = Currency.getInstance("EUR");
    private static final Currency USD = Currency.getInstance("USD");

    @Test
    void addsAndSubtractsInOneCurrencyAndRefusesMixedCurrencies() throws Exception {
        Money a = Money.valueOf(new BigDecimal("10.25"), EUR);
        Money b = Money.valueOf(new BigDecimal("2.50"), EUR);
        // compareTo is used because the returned scale is not pinned down here; 10.25 + 2.50 =
        // 12.75 and 10.25 − 2.50 = 7.75.
        assertEquals(0, new BigDecimal("12.75").compareTo(a.add(b).getAmount()));
        assertEquals(0, new BigDecimal("7.75").compareTo(a.subtract(b).getAmount()));
        assertThrows(MismatchedCurrenciesException.class, () -> a.add(Money.valueOf(BigDecimal.ONE, USD)));
        // A null operand is refused with the same exception as a foreign currency.
        assertThrows(MismatchedCurrenciesException.class, () -> a.subtract(null));
    }

    @Test
    void multiplyRoundsHalfUpAndParseReadsIsoForm() {
        Money m = Money.valueOf(new BigDecimal("2.675"), EUR);
        // Multiplying 2.675 by one still rounds: the 5 in the third decimal rounds half up to
        // 2.68.
        assertEquals(new BigDecimal("2.68"), m.multiply(BigDecimal.ONE).getAmount());
        Money parsed = Money.parseMoney("12.50 EUR");
        assertEquals(EUR, parsed.getCurrency());
        assertEquals(0, new BigDecimal("12.5").compareTo(parsed.getAmount()));
        // Round trip: the ISO string of a parsed value parses back to an equal Money.
        assertEquals(parsed, Money.parseMoney(parsed.toISOString()));
    }

    @Test
    void amountsOfAnotherScaleAreOneValueAndOrderByCurrencyThenAmount() {
        Money a = Money.valueOf(new BigDecimal("12.5"), EUR);
        Money b = Money.valueOf(new BigDecimal("12.50"), EUR);
        Set<Money> set = new HashSet<Money>();
        set.add(a);
        set.add(b);
        assertEquals(1, set.size());
        assertTrue(a.compareTo(Money.valueOf(new BigDecimal("13"), EUR)) < 0);
        // Currency is compared first, so 99 EUR sorts before 1 USD whatever the amounts.
        assertTrue(Money.valueOf(new BigDecimal("99"), EUR).compareTo(Money.valueOf(BigDecimal.ONE, USD)) < 0);
        // A zero amount that has a scale of two still counts as zero.
        assertTrue(Money.valueOf(new BigDecimal("0.00"), EUR).isZero());
    }

    @Test
    void swissFormatKeepsWhatFollowsTheWholeAmount() {
        // With the fr-CH locale, a whole amount shows as "12.--" and ends with the euro sign; the
        // string itself is the failure message.
        String s = Money.valueOf(new BigDecimal("12"), EUR).toString(Locale.forLanguageTag("fr-CH"));
        assertTrue(s.startsWith("12.--") && s.endsWith("\u20ac"), s);
    }
}
