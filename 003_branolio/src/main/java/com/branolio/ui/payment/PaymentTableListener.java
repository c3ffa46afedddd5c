/*
 * Keeps a payment table in step with repository events by forwarding them to the table model.
 * Payment events add, update or remove single rows, and a newly added payment is also selected.
 * Added or removed invoices and clients add or remove all of their payments in one call. Invoice
 * changes, attaches and detaches and client changes leave the table untouched.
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

public class PaymentTableListener implements PaymentDAOListener, InvoiceDAOListener, ClientDAOListener {
	
	private StripedTable table;
	private PaymentTableModel model;
	
	public PaymentTableListener(StripedTable table, PaymentTableModel model) {
		this.table = table;
		this.model = model;
	}

	public void paymentChanged(PaymentDAOEvent event) {
		Payment payment = event.getPayment();
		model.update(payment);
	}

	/**
	 * The model must contain the payment before setSelectedValue can find its row, hence this
	 * order.
	 */
	public void paymentAdded(PaymentDAOEvent event) {
		Payment payment = event.getPayment();
		// add payment to the table model
		model.addPayment(payment);
		// select the new payment
		table.setSelectedValue(payment);
	}

	public void paymentRemoved(PaymentDAOEvent event) {
		Payment payment = event.getPayment();
		// remove payment from the table model
		model.removePayment(payment);
	}
	
	public void invoiceAdded(InvoiceDAOEvent event) {
		Invoice invoice = event.getInvoice();
		model.addInvoicePayments(invoice);
	}

	/**
	 * Only paymentChanged refreshes rows; invoice-level changes don't reach the table.
	 */
	public void invoiceChanged(InvoiceDAOEvent event) {
	}

	public void invoiceAttached(InvoiceDAOEvent event) {
	}

	public void invoiceDetached(InvoiceDAOEvent event) {
	}

	public void invoiceRemoved(InvoiceDAOEvent event) {
		Invoice invoice = event.getInvoice();
		model.removeInvoicePayments(invoice);
	}

	public void clientChanged(ClientDAOEvent event) {
	}

	public void clientAdded(ClientDAOEvent event) {
		Client client = event.getClient();
		model.addClientPayments(client);
	}

	public void clientRemoved(ClientDAOEvent event) {
		Client client = event.getClient();
		model.removeClientPayments(client);
	}
}
