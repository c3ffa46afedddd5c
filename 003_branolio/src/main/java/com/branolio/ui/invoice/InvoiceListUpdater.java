/*
 * Keeps an invoice table model in step with repository changes by listening for item, payment,
 * invoice, client and business events. Item and payment events are mapped to the invoice they
 * belong to, and that invoice's row is refreshed. Invoice events add, update or remove a row
 * directly. Adding or removing a client adds or removes all of that client's invoices. A business
 * change shows or hides the total columns according to whether taxes are enabled. Attach and
 * detach events and client changes are ignored.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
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

/**
 * A listener used to refresh the invoice list when data changes occur.
 */
public class InvoiceListUpdater implements ItemDAOListener, PaymentDAOListener,
		InvoiceDAOListener, ClientDAOListener, BusinessDAOListener {

	/**
	 * The table is only used to select an invoice right after it is added.
	 */
	private StripedTable table;
	private InvoiceTableModel invoiceModel;
	/**
	 * The column manager is used only to switch the visibility of the total columns.
	 */
	private TableColumnManager totalsUpdater;

	/**
	 * Creates a new invoice list updater
	 * 
	 * @param table
	 *            the table
	 * @param invoiceModel
	 *            the invoice table model
	 * @param totalsUpdater
	 *            the totals column updater
	 */
	public InvoiceListUpdater(StripedTable table,
			InvoiceTableModel invoiceModel,
			TableColumnManager totalsUpdater) {
		super();
		this.table = table;
		this.invoiceModel = invoiceModel;
		this.totalsUpdater = totalsUpdater;
	}

	/**
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemAdded(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	@Override
	public void itemAdded(ItemDAOEvent event) {
		// The table holds invoices, not items, so any item change is turned into a refresh of the
		// item's invoice row.
		Invoice invoice = event.getItem().getInvoice();
		this.invoiceModel.update(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemChanged(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	@Override
	public void itemChanged(ItemDAOEvent event) {
		Invoice invoice = event.getItem().getInvoice();
		// Same mapping as itemAdded: the owning invoice's row is updated.
		this.invoiceModel.update(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemRemoved(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	@Override
	public void itemRemoved(ItemDAOEvent event) {
		Invoice invoice = event.getItem().getInvoice();
		// A removed item still reports its invoice, and that invoice's row is refreshed rather
		// than removed.
		this.invoiceModel.update(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemAttached(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	@Override
	public void itemAttached(ItemDAOEvent event) {
		// do nothing
	}

	/**
	 * @see com.branolio.repository.dao.event.ItemDAOListener#itemDetached(com.branolio.repository.dao.event.ItemDAOEvent)
	 */
	@Override
	public void itemDetached(ItemDAOEvent event) {
		// do nothing
	}

	/**
	 * @see com.branolio.repository.dao.event.PaymentDAOListener#paymentChanged(com.branolio.repository.dao.event.PaymentDAOEvent)
	 */
	@Override
	public void paymentChanged(PaymentDAOEvent event) {
		// Payments are not rows of their own; the change is shown by refreshing the invoice the
		// payment belongs to.
		Invoice invoice = event.getPayment().getInvoice();
		this.invoiceModel.update(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.PaymentDAOListener#paymentRemoved(com.branolio.repository.dao.event.PaymentDAOEvent)
	 */
	@Override
	public void paymentRemoved(PaymentDAOEvent event) {
		// Removing a payment refreshes its invoice's row in the same way as a change.
		Invoice invoice = event.getPayment().getInvoice();
		this.invoiceModel.update(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.PaymentDAOListener#paymentAdded(com.branolio.repository.dao.event.PaymentDAOEvent)
	 */
	@Override
	public void paymentAdded(PaymentDAOEvent event) {
		Invoice invoice = event.getPayment().getInvoice();
		this.invoiceModel.update(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.InvoiceDAOListener#invoiceAdded(com.branolio.repository.dao.event.InvoiceDAOEvent)
	 */
	@Override
	public void invoiceAdded(InvoiceDAOEvent event) {
		// The invoice is added to the model before the table is asked to select it, so the row
		// exists when the selection is made.
		Invoice invoice = event.getInvoice();
		this.invoiceModel.add(invoice);
		table.setSelectedValue(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.InvoiceDAOListener#invoiceRemoved(com.branolio.repository.dao.event.InvoiceDAOEvent)
	 */
	@Override
	public void invoiceRemoved(InvoiceDAOEvent event) {
		Invoice invoice = event.getInvoice();
		// Only the matching row is removed; item and payment rows do not exist, so nothing else
		// needs cleaning up.
		this.invoiceModel.remove(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.InvoiceDAOListener#invoiceChanged(com.branolio.repository.dao.event.InvoiceDAOEvent)
	 */
	@Override
	public void invoiceChanged(InvoiceDAOEvent event) {
		Invoice invoice = event.getInvoice();
		this.invoiceModel.update(invoice);
	}

	/**
	 * @see com.branolio.repository.dao.event.InvoiceDAOListener#invoiceAttached(com.branolio.repository.dao.event.InvoiceDAOEvent)
	 */
	@Override
	public void invoiceAttached(InvoiceDAOEvent event) {
		// do nothing
	}

	/**
	 * @see com.branolio.repository.dao.event.InvoiceDAOListener#invoiceDetached(com.branolio.repository.dao.event.InvoiceDAOEvent)
	 */
	@Override
	public void invoiceDetached(InvoiceDAOEvent event) {
		// do nothing
	}

	/**
	 * @see com.branolio.repository.dao.event.ClientDAOListener#clientChanged(com.branolio.repository.dao.event.ClientDAOEvent)
	 */
	@Override
	public void clientChanged(ClientDAOEvent event) {
		// do nothing
	}

	/**
	 * @see com.branolio.repository.dao.event.ClientDAOListener#clientAdded(com.branolio.repository.dao.event.ClientDAOEvent)
	 */
	@Override
	public void clientAdded(ClientDAOEvent event) {
		Client client = event.getClient();
		// A new client brings all of its invoices into the model in one call.
		this.invoiceModel.addClientInvoices(client);
	}

	/**
	 * @see com.branolio.repository.dao.event.ClientDAOListener#clientRemoved(com.branolio.repository.dao.event.ClientDAOEvent)
	 */
	@Override
	public void clientRemoved(ClientDAOEvent event) {
		Client client = event.getClient();
		// Removing a client drops every invoice of that client from the model.
		this.invoiceModel.removeClientInvoices(client);
	}

	/**
	 * @see com.branolio.repository.dao.event.BusinessDAOListener#businessChanged(com.branolio.repository.dao.event.BusinessDAOEvent)
	 */
	@Override
	public void businessChanged(BusinessDAOEvent event) {
		Business business = event.getBusiness();
		// The total column ids come from the model, and they are shown when the business has taxes
		// enabled and hidden otherwise.
		this.totalsUpdater.setColumnsVisible(invoiceModel.getTotalColumnIds(),
				business.isTaxesEnabled());
	}

}
