/*
 * Holds the factor that converts amounts in one currency into another, defaulting to one when no
 * rate is given. The rate can be changed publicly, while the currency pair can be changed only
 * from within the package.
 */
package com.branolio.common.money;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public class ExchangeRate {
    private Currency source;
    private Currency target;
    private BigDecimal rate;

    /**
     * Leaves every field null, so toString fails until the source, target and rate are set.
     */
    ExchangeRate() {
    }

    public ExchangeRate(Currency source, Currency target) {
        this(source, target, BigDecimal.ONE);
    }

    public ExchangeRate(Currency source, Currency target, BigDecimal rate) {
        this.source = source;
        this.target = target;
        this.rate = rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getRate() {
        return rate;
    }

    void setSource(Currency source) {
        this.source = source;
    }

    public Currency getSource() {
        return source;
    }

    void setTarget(Currency target) {
        this.target = target;
    }

    public Currency getTarget() {
        return target;
    }

    @Override
    public String toString() {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // The rate is always printed with exactly ten fraction digits in the default locale, for
        // example "EUR/USD = 1.0850000000" in an English locale.
        numberFormat.setMinimumFractionDigits(10);
        numberFormat.setMaximumFractionDigits(10);
        return source.getCurrencyCode() + "/" + target.getCurrencyCode() + " = " + numberFormat.format(rate);
    }

}
