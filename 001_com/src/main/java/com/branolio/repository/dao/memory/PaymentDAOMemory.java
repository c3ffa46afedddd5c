/*
 * Manages payments owned by an Invoice. Add and remove edit the invoice's payments, journal the
 * payment and then fire the matching event, while persist journals an UPDATE and fires a change
 * event.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Invoice;
import com.branolio.data.JournalOperation;
import com.branolio.data.Payment;
import com.branolio.repository.dao.AbstractPaymentDAO;
import com.branolio.repository.dao.DAOAccess;

public class PaymentDAOMemory extends AbstractPaymentDAO {

    public PaymentDAOMemory(DAOAccess dao) {
        super(dao);
    }

    @Override
    public void persist(Payment payment) {
        this.dao.addJournalEntryAndUpdateObject(payment, JournalOperation.UPDATE);
        firePaymentChanged(payment);
    }

    @Override
    public void addPayment(Invoice invoice, Payment payment) {
        invoice.addPayment(payment);
        this.dao.addJournalEntryAndUpdateObject(payment, JournalOperation.CREATE);
        firePaymentAdded(invoice, payment);
    }

    @Override
    public void removePayment(Payment payment) {
        // The invoice is taken before removal so firePaymentRemoved can still receive it.
        Invoice invoice = payment.getInvoice();
        invoice.removePayment(payment);
        this.dao.getJournalEntryDAO().addJournalEntry(payment, JournalOperation.DELETE);
        firePaymentRemoved(invoice, payment);
    }
}
