/*
 * Declares the invoices tab, placed at the given index and backed by InvoiceListPanel.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.ui.ViewType;

public class InvoiceTab extends ViewType {

    public InvoiceTab(int index) {
        super(I18nSupport.getString("invoices"), index, InvoiceListPanel.class);
    }
}
