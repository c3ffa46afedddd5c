package com.branolio.common.export;

import com.branolio.common.money.MoneyBag;

import java.util.Locale;

/**
 * Shows a MoneyBag as its text in the given locale.
 */
class MoneyBagTextRenderer extends NullableBeanModel {

    public MoneyBagTextRenderer(MoneyBag mb, Locale loc, MoneyObjectWrapper ow) {
        super(mb, loc, ow);
        if (mb != null) {
            nullString = mb.toString(loc);
        }
    }

}
