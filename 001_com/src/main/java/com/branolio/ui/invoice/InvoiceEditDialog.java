/*
 * Edits an existing invoice in the shared invoice editor dialog and saves it back through the
 * repository's invoice DAO. The constructor loads the invoice and registers a DAO listener. When
 * the same invoice changes elsewhere, the listener offers on the Swing event thread to reload the
 * form, and when it is removed it warns and closes the dialog. isInputValid may work out a new
 * recurrence date, which doInputAction applies after persisting. The listener has to be removed on
 * both the save path and the cancel path.
 */
package com.branolio.ui.invoice;

import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;
import com.branolio.repository.dao.event.InvoiceDAOEvent;
import com.branolio.repository.dao.event.InvoiceDAOListener;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.Frame;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InvoiceEditDialog extends InvoiceEditorDialog
{
	/**
	 * The invoice being edited; doInputAction saves changes into it, and the listener matches DAO
	 * events against its UUID.
	 */
	private Invoice invoice2;
	/**
	 * The moment the dialog opened, passed to SyncUtils.sync when saving.
	 */
	private Date lastSyncTime;
	/**
	 * Stays null unless isInputValid sets it for the last invoice of a recurring invoice; while it
	 * is null, doInputAction skips the recurrence update.
	 */
	private LocalDate nextRecurrenceDate;
	private InvoiceDAOListener invoiceListener;

	public InvoiceEditDialog(Frame frame, Invoice editInvoice)
	{
		super(frame, I18nSupport.getString("invoice.action.edit"), true);

		this.invoice2 = editInvoice;
		this.lastSyncTime = new Date();

		// The client cannot be changed here, so the client choice is disabled and the link for
		// creating a client is hidden.
		this.clientCombo.setEnabled(false);
		this.newClientLink.setVisible(false);

		loadInvoice(editInvoice);

		this.applyDepositLink.setVisible(false);
		this.okButton.setText(I18nSupport.getString("common.action.done"));

		// Registered last; doInputAction and cancelHandler both remove it, so every way out of the
		// dialog has to go through one of them.
		this.invoiceListener = new InvoiceChangeListener();
		Repository.getInstance().getDAOAccess().getInvoiceDAO().addInvoiceDAOListener(this.invoiceListener);
	}

	@Override
	protected boolean isInputValid()
	{
		if(!super.isInputValid())
			return false;

		RecurringInvoice invoicesGenerator = this.invoice2.getRecurringInvoice();
		// Only the most recent invoice of a recurring invoice can shift the recurrence; for older
		// invoices this block is skipped and nextRecurrenceDate is left as it was.
		if(invoicesGenerator != null && invoicesGenerator.getLastInvoice().equals(this.invoice2))
		{
			// Check if start date for the recurrence needs to be adjusted
			LocalDate invoiceDate = ZonedDateTime.ofInstant(this.invoice2.getDate().toInstant(), ZoneId.systemDefault()).toLocalDate();
			LocalDate currentDate = this.dateField.getLocalDate();
			LocalDate nextRecurringDate = invoicesGenerator.getNextDate();
			// The occurrence is computed from the date now in the form, with the number of
			// invoices already generated as the second argument.
			LocalDate recurrenceAfterNextDate = invoicesGenerator.getRecurrence().getNextOccurrenceDate(currentDate, invoicesGenerator.getInvoices().size());

			try
			{
				// Any exception from the inherited chooser makes the input invalid, so the dialog
				// stays open.
				this.nextRecurrenceDate = chooseNextInvoiceDate(invoicesGenerator, invoiceDate, currentDate, nextRecurringDate, recurrenceAfterNextDate);
			}
			catch(Exception ex)
			{
				return false;
			}
		}

		return true;
	}

	@Override
	protected void doInputAction()
	{
		// Removed before saving, so this dialog's own persist cannot set off the reload prompt for
		// this invoice.
		Repository.getInstance().getDAOAccess().getInvoiceDAO().removeInvoiceDAOListener(this.invoiceListener);
		SyncUtils.sync(this.invoice2, this.invoice, this.lastSyncTime, Repository.getInstance().getDAOAccess());
		writeFieldsToInvoice(this.invoice2);

		// A zero balance marks the invoice paid as of its latest payment date, or as of the
		// invoice date when there are no payments; for example, payments on day 3 and day 10 give
		// day 10.
		if(this.invoice2.getBalance().isZero())
		{
			this.invoice2.setPaid(true);
			Date paymentDate = this.invoice2.getDate();
			if(this.invoice2.getPayments().size() > 0)
			{
				List<Date> dates = new ArrayList<Date>();
				for(Payment payment : this.invoice2.getPayments())
				{ dates.add(payment.getDate()); }

				paymentDate = Collections.max(dates);
			}
			this.invoice2.setPaymentDate(paymentDate);
		}
		else
		{
			// Any non-zero balance clears both the paid flag and the payment date.
			this.invoice2.setPaid(false);
			this.invoice2.setPaymentDate(null);
		}
		this.invoice2.setUpdated(new Date());

		Repository.getInstance().getDAOAccess().getInvoiceDAO().persist(this.invoice2);
		RecurringInvoice invoicesGenerator = this.invoice2.getRecurringInvoice();
		// The recurrence start is moved only after the invoice itself has been persisted.
		if(invoicesGenerator != null && this.nextRecurrenceDate != null)
			updateRecurrenceStartDate(invoicesGenerator, this.nextRecurrenceDate);
		WindowBounds.saveBounds(this, AppSettings.invoiceWindowBounds);
	}

	@Override
	protected void cancelHandler()
	{
		Repository.getInstance().getDAOAccess().getInvoiceDAO().removeInvoiceDAOListener(this.invoiceListener);
		super.cancelHandler();
	}

	/**
	 * Reacts only to events whose invoice UUID matches the edited one; added, attached and
	 * detached events are ignored.
	 */
	class InvoiceChangeListener implements InvoiceDAOListener
	{
		@Override
		public void invoiceChanged(final InvoiceDAOEvent event)
		{
			if(event.getInvoice().getUuid().equals(InvoiceEditDialog.this.invoice2.getUuid()))
			{
				// The prompt is queued with invokeLater, so it is shown on the Swing event thread
				// whatever thread delivered the event.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						if(JOptionPane.showConfirmDialog(InvoiceEditDialog.this, I18nSupport.getString("invoice.message.editupdatedquestion"), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
							loadInvoice(event.getInvoice());
					}
				});
			}
		}

		@Override
		public void invoiceAdded(InvoiceDAOEvent event)
		{
		}

		@Override
		public void invoiceAttached(InvoiceDAOEvent event)
		{
		}

		@Override
		public void invoiceDetached(InvoiceDAOEvent event)
		{
		}

		@Override
		public void invoiceRemoved(final InvoiceDAOEvent event)
		{
			if(event.getInvoice().getUuid().equals(InvoiceEditDialog.this.invoice2.getUuid()))
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						JOptionPane.showMessageDialog(InvoiceEditDialog.this, I18nSupport.getString("invoice.message.editdeletedwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
						// Closes through cancelHandler, which also removes this listener.
						cancelHandler();
					}
				});
			}
		}
	}
}
