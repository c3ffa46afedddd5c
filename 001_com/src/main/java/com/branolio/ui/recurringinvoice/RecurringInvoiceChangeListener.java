/*
 * Keeps a recurring invoice table model in step with data-layer events. Item changes refresh the
 * owning recurring invoice's row, and so does attaching or detaching a generated invoice. Added or
 * removed recurring invoices add or drop rows. Client events add or drop all of that client's
 * recurring invoices. Plain invoice add, remove and change events are ignored, and so are client
 * changes.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Client;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.InvoiceDAOEvent;
import com.branolio.repository.dao.event.InvoiceDAOListener;
import com.branolio.repository.dao.event.RecurringInvoiceDAOEvent;
import com.branolio.repository.dao.event.RecurringInvoiceDAOListener;
import com.branolio.repository.dao.event.RecurringInvoiceItemDAOEvent;
import com.branolio.repository.dao.event.RecurringInvoiceItemDAOListener;

public class RecurringInvoiceChangeListener implements RecurringInvoiceItemDAOListener, RecurringInvoiceDAOListener,
		InvoiceDAOListener, ClientDAOListener {

	/**
	 * Table showing the model. It is used only to select a newly added recurring invoice.
	 */
	private StripedTable view;
	private RecurringInvoiceTableModel panel;

	public RecurringInvoiceChangeListener(StripedTable view, RecurringInvoiceTableModel panel) {
		this.view = view;
		this.panel = panel;
	}

	/**
	 * Item events carry the item, so the row to refresh is found through the item's recurring
	 * invoice.
	 */
	@Override
	public void recurringInvoiceItemAdded(RecurringInvoiceItemDAOEvent e) {
		final RecurringInvoice invoice = e.getRecurringInvoiceItem().getRecurringInvoice();
		panel.update(invoice);
	}

	@Override
	public void recurringInvoiceItemRemoved(RecurringInvoiceItemDAOEvent e) {
		final RecurringInvoice invoice = e.getRecurringInvoiceItem().getRecurringInvoice();
		panel.update(invoice);
	}

	@Override
	public void recurringInvoiceItemChanged(RecurringInvoiceItemDAOEvent e) {
		final RecurringInvoice invoice = e.getRecurringInvoiceItem().getRecurringInvoice();
		panel.update(invoice);
	}

	/**
	 * The row is added before it is selected, so the invoice is already in the table when it is
	 * selected.
	 */
	@Override
	public void recurringInvoiceAdded(RecurringInvoiceDAOEvent e) {
		final RecurringInvoice invoice = e.getRecurringInvoice();
		panel.add(invoice);
		view.setSelectedValue(invoice);
	}

	@Override
	public void recurringInvoiceRemoved(RecurringInvoiceDAOEvent e) {
		final RecurringInvoice invoice = e.getRecurringInvoice();
		panel.remove(invoice);
	}

	@Override
	public void recurringInvoiceChanged(RecurringInvoiceDAOEvent e) {
		final RecurringInvoice invoice = e.getRecurringInvoice();
		panel.update(invoice);
	}

	/**
	 * Ordinary invoice events leave recurring invoice rows as they are. Only attach and detach
	 * refresh a row.
	 */
	@Override
	public void invoiceAdded(InvoiceDAOEvent e) {
	}

	@Override
	public void invoiceRemoved(InvoiceDAOEvent e) {
	}

	@Override
	public void invoiceChanged(InvoiceDAOEvent e) {
	}

	@Override
	public void invoiceAttached(InvoiceDAOEvent e) {
		// The event carries the recurring invoice that the invoice was linked to or unlinked from,
		// and that row is refreshed.
		final RecurringInvoice recurringInvoice = e.getRecurringInvoice();
		panel.update(recurringInvoice);
	}

	@Override
	public void invoiceDetached(InvoiceDAOEvent e) {
		final RecurringInvoice recurringInvoice = e.getRecurringInvoice();
		panel.update(recurringInvoice);
	}

	@Override
	public void clientAdded(ClientDAOEvent e) {
		final Client client = e.getClient();
		panel.addClientInvoices(client);
	}

	@Override
	public void clientChanged(ClientDAOEvent e) {
	}

	@Override
	public void clientRemoved(ClientDAOEvent e) {
		final Client client = e.getClient();
		panel.removeClientInvoices(client);
	}
}
