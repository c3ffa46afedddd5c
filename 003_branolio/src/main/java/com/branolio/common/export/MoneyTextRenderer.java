package com.branolio.common.export;

import com.branolio.common.money.Money;

import java.util.Locale;

/**
 * Shows a Money as its text in the given locale.
 */
class MoneyTextRenderer extends NullableBeanModel {

    public MoneyTextRenderer(Money m, Locale loc, MoneyObjectWrapper ow) {
        super(m, loc, ow);
        if (m != null) {
            nullString = m.toString(loc);
        }
    }

}
