/*
 * Defines the payments view with a localized title, the given index and PaymentsPanel as its
 * panel.
 */
package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.ui.ViewType;

public class PaymentsView extends ViewType {

    public PaymentsView(int idx) {
        super(I18nSupport.getString("payments"), idx, PaymentsPanel.class);
    }
}
