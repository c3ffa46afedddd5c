/*
 * Judges lateness in two branches. A paid invoice is late when its payment date is after its due
 * date. An unpaid one is late when the invoice reports itself overdue.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Invoice;

/**
 * Keeps invoices paid after their due date, and unpaid invoices that are overdue.
 */
class InvoiceLatePaymentFilter extends Filter2 {

    public InvoiceLatePaymentFilter(Integer id) {
        super(id, "invoice.payment.late");
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Invoice) {
            Invoice invoice = (Invoice) object;
            if (invoice.isPaid()) {
                // A paid invoice that lacks either date never counts as late. Because after() is
                // strict, a payment at the same instant as the due date is also not late.
                return invoice.getDueDate() != null && invoice.getPaymentDate() != null
                        && invoice.getPaymentDate().after(invoice.getDueDate());
            }
            return invoice.isOverdue();
        }
        return false;
    }

}
