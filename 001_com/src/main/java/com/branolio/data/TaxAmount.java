package com.branolio.data;

import com.branolio.common.money.Money;

/**
 * An amount of one tax, as entered for an expense.
 */
public class TaxAmount {

    private Tax tax;

    private Money amount;

    public TaxAmount() {
    }

    public TaxAmount(Tax tax, Money amount) {
        this.tax = tax;
        this.amount = amount;
    }

    public Tax getTax() {
        return tax;
    }

    public Money getAmount() {
        return amount;
    }
}
