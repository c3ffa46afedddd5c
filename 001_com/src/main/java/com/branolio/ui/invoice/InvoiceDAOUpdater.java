/*
 * Keeps an invoice table model in step with repository change events. Item and payment events
 * refresh the row of the invoice they belong to. Invoice events add, remove or refresh a row, and
 * a newly added invoice is also selected in the view. Client additions and removals add or drop
 * that client's invoices in bulk. A business change shows or hides the total columns according to
 * whether taxes are enabled. Attach, detach and client-change events are ignored.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.InvoiceDAOEvent;
import com.branolio.repository.dao.event.InvoiceDAOListener;
import com.branolio.repository.dao.event.ItemDAOEvent;
import com.branolio.repository.dao.event.ItemDAOListener;
import com.branolio.repository.dao.event.PaymentDAOEvent;
import com.branolio.repository.dao.event.PaymentDAOListener;

public class InvoiceDAOUpdater implements ItemDAOListener, PaymentDAOListener,
	InvoiceDAOListener, ClientDAOListener, BusinessDAOListener {

	private StripedTable view;
	private InvoiceTableModel model;
	/**
	 * Controls column visibility; used only to toggle the total columns.
	 */
	private ColumnVisibilityManager summaryUpdater;

	public InvoiceDAOUpdater(StripedTable view, InvoiceTableModel model,
		ColumnVisibilityManager summaryUpdater) {
		this.view = view;
		this.model = model;
		this.summaryUpdater = summaryUpdater;
	}

	@Override
	public void itemAdded(ItemDAOEvent e) {
		// An item change affects its invoice's row, so the parent invoice is the one refreshed.
		Invoice invoice = e.getItem().getInvoice();
		model.update(invoice);
	}

	@Override
	public void itemChanged(ItemDAOEvent e) {
		Invoice invoice = e.getItem().getInvoice();
		model.update(invoice);
	}

	@Override
	public void itemRemoved(ItemDAOEvent e) {
		Invoice invoice = e.getItem().getInvoice();
		model.update(invoice);
	}

	@Override
	public void itemAttached(ItemDAOEvent e) {}

	@Override
	public void itemDetached(ItemDAOEvent e) {}

	@Override
	public void paymentChanged(PaymentDAOEvent e) {
		Invoice invoice = e.getPayment().getInvoice();
		model.update(invoice);
	}

	@Override
	public void paymentRemoved(PaymentDAOEvent e) {
		Invoice invoice = e.getPayment().getInvoice();
		model.update(invoice);
	}

	@Override
	public void paymentAdded(PaymentDAOEvent e) {
		Invoice invoice = e.getPayment().getInvoice();
		model.update(invoice);
	}

	@Override
	public void invoiceAdded(InvoiceDAOEvent e) {
		Invoice invoice = e.getInvoice();
		model.add(invoice);
		// The newly added invoice becomes the selected row.
		view.setSelectedValue(invoice);
	}

	@Override
	public void invoiceRemoved(InvoiceDAOEvent e) {
		Invoice invoice = e.getInvoice();
		model.remove(invoice);
	}

	@Override
	public void invoiceChanged(InvoiceDAOEvent e) {
		Invoice invoice = e.getInvoice();
		model.update(invoice);
	}

	@Override
	public void invoiceAttached(InvoiceDAOEvent e) {}

	@Override
	public void invoiceDetached(InvoiceDAOEvent e) {}

	@Override
	public void clientChanged(ClientDAOEvent e) {}

	@Override
	public void clientAdded(ClientDAOEvent e) {
		Client client = e.getClient();
		model.addClientInvoices(client);
	}

	@Override
	public void clientRemoved(ClientDAOEvent e) {
		Client client = e.getClient();
		model.removeClientInvoices(client);
	}

	@Override
	public void businessChanged(BusinessDAOEvent e) {
		Business business = e.getBusiness();
		// Total columns are visible exactly when the business has taxes enabled.
		summaryUpdater.setColumnsShown(model.getTotalColumnIds(), business.isTaxesEnabled());
	}
}
