/*
 * Keeps a payment table model in step with repository changes: as a payment, invoice and client
 * DAO listener it adds, updates or removes rows in PaymentTableModel for each event. Invoice and
 * client add and remove events add or remove every payment of that invoice or client, while
 * change, attach and detach events for invoices and clients are ignored. A newly added payment
 * also becomes the table's selection.
 */
package com.branolio.ui.payment;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.InvoiceDAOEvent;
import com.branolio.repository.dao.event.InvoiceDAOListener;
import com.branolio.repository.dao.event.PaymentDAOEvent;
import com.branolio.repository.dao.event.PaymentDAOListener;

public class PaymentTableSync implements PaymentDAOListener, InvoiceDAOListener, ClientDAOListener {

    /**
     * The table is used only for selecting a newly added payment; all row changes go through the
     * model.
     */
    private StripedTable table;
    private PaymentTableModel model;

    public PaymentTableSync(StripedTable table, PaymentTableModel model) {
        this.table = table;
        this.model = model;
    }

    @Override
    public void paymentChanged(PaymentDAOEvent event) {
        Payment payment = event.getPayment();
        model.update(payment);
    }

    @Override
    public void paymentAdded(PaymentDAOEvent event) {
        Payment payment = event.getPayment();
        model.addPayment(payment);
        // Selection comes after the model add, so the payment's row exists when it is selected.
        table.setSelectedValue(payment);
    }

    @Override
    public void paymentRemoved(PaymentDAOEvent event) {
        Payment payment = event.getPayment();
        model.removePayment(payment);
    }

    /**
     * Invoice changes refresh nothing here; only payment events update existing rows.
     */
    @Override
    public void invoiceChanged(InvoiceDAOEvent event) {
        // Ignored
    }

    @Override
    public void invoiceAdded(InvoiceDAOEvent event) {
        Invoice invoice = event.getInvoice();
        // An added invoice may already carry payments, so all of them are added at once.
        model.addInvoicePayments(invoice);
    }

    @Override
    public void invoiceRemoved(InvoiceDAOEvent event) {
        Invoice invoice = event.getInvoice();
        model.removeInvoicePayments(invoice);
    }

    @Override
    public void invoiceAttached(InvoiceDAOEvent event) {
        // Ignored
    }

    @Override
    public void invoiceDetached(InvoiceDAOEvent event) {
        // Ignored
    }

    @Override
    public void clientChanged(ClientDAOEvent event) {
        // Ignored
    }

    @Override
    public void clientAdded(ClientDAOEvent event) {
        Client client = event.getClient();
        // Client events work at client level, adding or removing every payment the model finds for
        // that client.
        model.addClientPayments(client);
    }

    @Override
    public void clientRemoved(ClientDAOEvent event) {
        Client client = event.getClient();
        model.removeClientPayments(client);
    }
}
