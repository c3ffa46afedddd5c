/*
 * Keeps payments in memory as children of an invoice, changing the invoice's payment list and then
 * calling the matching fire method.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractPaymentDAO;

public class PaymentDAOMemory extends AbstractPaymentDAO {

    public void persist(Payment payment) {
        firePaymentChanged(payment);
    }

    public void addPayment(Invoice invoice, Payment payment) {
        invoice.addPayment(payment);
        firePaymentAdded(invoice, payment);
    }

    /**
     * The payment must know its invoice; a null invoice throws NullPointerException before the
     * event.
     */
    public void removePayment(Payment payment) {
        Invoice invoice = payment.getInvoice();
        invoice.removePayment(payment);
        firePaymentRemoved(invoice, payment);
    }
}
