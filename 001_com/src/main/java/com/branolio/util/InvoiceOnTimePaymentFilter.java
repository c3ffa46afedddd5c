/*
 * Takes the exact opposite of the late-payment filter's test in both branches, so each invoice
 * matches exactly one of the two filters.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Invoice;

/**
 * Keeps invoices paid by their due date, and unpaid invoices that are not overdue.
 */
class InvoiceOnTimePaymentFilter extends Filter2 {

    public InvoiceOnTimePaymentFilter(Integer id) {
        super(id, "invoice.payment.ontime");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Invoice) {
            Invoice invoice = (Invoice) object;
            if (invoice.isPaid()) {
                // A paid invoice with a missing due date or payment date counts as on time. A
                // payment at the due instant also counts as on time, because after() is strict.
                return invoice.getDueDate() == null || invoice.getPaymentDate() == null
                        || !invoice.getPaymentDate().after(invoice.getDueDate());
            }
            return !invoice.isOverdue();
        }
        return false;
    }

}
