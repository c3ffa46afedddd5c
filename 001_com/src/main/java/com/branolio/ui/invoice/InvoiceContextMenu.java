package com.branolio.ui.invoice;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.mail.Mailer;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Invoice;
import com.branolio.util.dialogs.SwingUtils;

import java.util.List;

import javax.swing.JPopupMenu;

/**
 * <code>InvoiceContextMenu</code> is the contextual menu of one or more
 * invoices. It offers actions to create, view, email, export, edit, cancel or
 * delete invoices, to create a payment and to export the invoices table.
 * 
 * <p>
 * The email action is shown only when mail is available and the
 * {@link com.branolio.config.AppSettings#emailEnabled} setting is on.
 */
public class InvoiceContextMenu extends JPopupMenu {
	
	/**
	 * This is the menu for a single invoice, and it shows more actions than the list menu.
	 */
	public InvoiceContextMenu(Invoice invoice, StripedTable table) {
		ActionManager registry = ActionManager.getInstance();
		
		add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_NEW, invoice.getClient())));
		// A payment can be added only to an unpaid invoice.
		if (!invoice.isPaid()) {
			add(SwingUtils.createMenuItem(registry.getAction(ActionIds.PAYMENT_NEW, invoice)));
		}
		addSeparator();
		
		add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_VIEW, invoice)));
		// Email appears only when a mailer is present and the user has enabled email.
		if (Mailer.isAvailable() && AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.emailEnabled)) {
			add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_EMAIL, invoice)));
		}
		add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_EXPORT, invoice)));
		addSeparator();
		
		add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_EDIT, invoice)));
		// An invoice that is paid or already cancelled cannot be cancelled.
		if (!invoice.isPaid() && !invoice.isCancelled()) {
			add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_CANCEL, invoice)));
		}
		add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_DELETE, invoice)));
		addSeparator();
		
		add(SwingUtils.createMenuItem(new ExportTableAction(table, I18nSupport.getString("invoices"))));
	}
	
	/**
	 * The list must not be empty. Only actions that work on many invoices are offered.
	 */
	public InvoiceContextMenu(List<Invoice> invoices, StripedTable table) {
		ActionManager registry = ActionManager.getInstance();
		
		// A new invoice takes the client of the first invoice in the list.
		add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_NEW, invoices.get(0).getClient())));
		addSeparator();
		
		if (Mailer.isAvailable() && AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.emailEnabled)) {
			add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_EMAIL, invoices)));
		}
		add(SwingUtils.createMenuItem(registry.getAction(ActionIds.INVOICE_EXPORT, invoices)));
		addSeparator();
		
		add(SwingUtils.createMenuItem(new ExportTableAction(table, I18nSupport.getString("invoices"))));
	}
}
