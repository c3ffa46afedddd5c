/*
 * Creates a new invoice from the dialog's form for the selected client and fills it from the
 * dialog's working invoice. SyncUtils.sync copies data from the working invoice, and each payment
 * is then copied together with any deposit it carries. A zero balance marks the new invoice as
 * paid. The invoice counter advances on the client or on the business, depending on the numbering
 * settings. Finally the main window switches to the invoice view with the new invoice selected.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;
import com.branolio.util.widgets.WindowBounds;

import java.awt.Frame;
import java.util.Date;

/**
 * Implements a dialog for creating a new invoice.
 */
public class NewInvoiceDialog extends InvoiceDialog {

	/**
	 * Captured when the dialog is created and passed to the sync step as the invoice date.
	 */
	private Date invoiceDate = new Date();

	/**
	 * Creates a new invoice dialog for the given client and, optionally, the
	 * given project.
	 * 
	 * @param owner
	 *            the window that owns this dialog
	 * @param client
	 *            the client who will receive this invoice
	 * @param project
	 *            the project to invoice or null if no project
	 */
	public NewInvoiceDialog(Frame owner, Client client, Project project) {
		super(owner, I18nSupport.getString("invoice.action.new"), true);
		if (project != null) {
			// When a project is given, its uuid becomes the title text; otherwise the title text
			// keeps the value set by the parent dialog.
			this.titleText = project.getUuid();
		}
		this.clientCombo.setSelectedItem(client);
	}

	@Override
	protected void doInputAction() {
		Client client = (Client) this.clientCombo.getSelectedItem();
		Invoice newInvoice = new Invoice();
		writeFormToInvoice(newInvoice);
		DAOAccess dao = Repository.getInstance().getDAOAccess();
		newInvoice.setCreated(new Date());
		// The invoice is attached to the client before it is synced and persisted, and before
		// payments are added to it.
		dao.getInvoiceDAO().addInvoice(client, newInvoice);

		SyncUtils.sync(newInvoice, invoice, invoiceDate, dao);
		dao.getInvoiceDAO().persist(newInvoice);

		// sync payments
		for (Payment payment : invoice.getPayments()) {
			// A new Payment is filled from the original, so the working invoice keeps its own
			// payment objects.
			Payment p = new Payment();
			p.copyFrom(payment);
			dao.getPaymentDAO().addPayment(newInvoice, p);

			// sync deposit
			Deposit deposit = payment.getDeposit();
			if (deposit != null) {
				// The deposit copy is registered under the client and then attached to the copied
				// payment, not to the original one.
				Deposit d = new Deposit();
				d.copyFrom(deposit);
				dao.getDepositDAO().addDeposit(client, d);
				dao.getDepositDAO().attachDeposit(p, d);
			}
		}

		// After the payments are copied, a zero balance means the invoice is fully paid: its
		// payment date is its own date and it is persisted again.
		if (newInvoice.getBalance().isZero()) {
			newInvoice.setPaid(Boolean.TRUE);
			newInvoice.setPaymentDate(newInvoice.getDate());
			newInvoice.setUpdated(new Date());
			dao.getInvoiceDAO().persist(newInvoice);
		}

		Business business = client.getBusiness();
		// With per-client numbering the client's counter advances; otherwise the business-wide
		// counter does, and whichever owner changed is persisted.
		if (business.getInvoiceNumberingEnabled()) {
			if (business.getInvoiceNumberingPerClientEnabled()) {
				client.incrementInvoiceCounter();
				client.setUpdated(new Date());
				dao.getClientDAO().persist(client);
			} else {
				business.incrementInvoiceNumberingCounter();
				business.setUpdated(new Date());
				dao.getBusinessDAO().persist(business);
			}
		}

		// The main window is looked up as the secondary toolbar frame, switched to the invoice
		// view, and told to select the new invoice.
		MainWindow mainWindow = (MainWindow) WindowManager.getInstance()
				.getFrame(ToolbarActions.secondary);
		mainWindow.setCurrentView(ViewType.typeThree);
		mainWindow.getInvoiceView().selectInvoice(newInvoice);
		WindowBounds.saveBounds(this, PreferenceKeys.uiInvoiceBounds);
	}

}
