/*
 * Creates a new invoice either for a chosen client and project or from a recurring invoice, in
 * which case the template invoice is copied and the client is fixed. For recurring invoices,
 * isInputValid works out a new next date from the edited invoice date and stores it in
 * newNextDate, which doInputAction later applies. doInputAction stores a fresh invoice built from
 * the form and syncs it with the working copy. It then copies payments and deposits, marks the
 * invoice paid when nothing is owed, links it to the recurring invoice, advances the numbering
 * counter and shows it in the main window.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.data.Project;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.Frame;
import java.time.LocalDate;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;

public class NewInvoiceDialog extends InvoiceEditorDialog {

    /**
     * Taken when the dialog is built and passed to SyncUtils.sync when the invoice is saved.
     */
    private Date creationDate = new Date();
    private RecurringInvoice recurringInvoice;
    private LocalDate newNextDate;

    public NewInvoiceDialog(Frame owner, Client forClient, Project forProject) {
        super(owner, I18nSupport.getString("invoice.action.new"), true);

        if (forProject != null) {
            this.uuid = forProject.getUuid();
        }

        clientCombo.setSelectedItem(forClient);
    }

    public NewInvoiceDialog(Frame owner, RecurringInvoice recurringInvoice) {
        super(owner, I18nSupport.getString("invoice.action.new"), true);
        this.recurringInvoice = recurringInvoice;
        loadRecurringInvoice(recurringInvoice);
    }

    private void loadRecurringInvoice(RecurringInvoice recurringInvoice) {
        this.autoAddItems = recurringInvoice.isProjectBillingEnabled();

        // JComboBox only selects an item that is in its model, so the recurring invoice's client
        // is added first when the list lacks it.
        if (clientCombo.getModel() instanceof DefaultComboBoxModel) {
            DefaultComboBoxModel model = (DefaultComboBoxModel) clientCombo.getModel();
            if (model.getIndexOf(recurringInvoice.getClient()) == -1) {
                model.addElement(recurringInvoice.getClient());
            }
        }

        clientCombo.setSelectedItem(recurringInvoice.getClient());

        // The client comes from the recurring invoice and cannot be changed or replaced by a newly
        // created one.
        clientCombo.setEnabled(false);
        newClientLink.setVisible(false);

        // The working invoice is the SyncUtils copy of what recurringInvoice.createInvoice()
        // returns, and it takes the tax group currently chosen in the combo.
        invoice = SyncUtils.copyInvoice(recurringInvoice.getClient(), recurringInvoice.createInvoice(), daoAccess);
        invoice.setTaxGroup((TaxGroup) taxGroupCombo.getSelectedItem());

        dateField.setLocalDate(recurringInvoice.getNextDate());

        currencyCombo.setSelectedItem(recurringInvoice.getCurrency());
        dueDaysSpinner.setValue(recurringInvoice.getDueDays());

        itemsTable.setInvoice(invoice);
    }

    @Override
    protected boolean isInputValid() {
        if (!super.isInputValid()) {
            return false;
        }

        // Only recurring invoices need a next date. Both the original and the edited date go to
        // getNextOccurrenceDate with the count of existing invoices plus one (4 when three are
        // attached) before chooseNextInvoiceDate picks the value.
        if (recurringInvoice != null) {
            LocalDate oldNextDate = recurringInvoice.getNextDate();
            LocalDate newNextDate = dateField.getLocalDate();

            LocalDate oldAdvancedNextDate = recurringInvoice.getRecurrence().getNextOccurrenceDate(oldNextDate, recurringInvoice.getInvoices().size() + 1);
            LocalDate newAdvancedNextDate = recurringInvoice.getRecurrence().getNextOccurrenceDate(newNextDate, recurringInvoice.getInvoices().size() + 1);

            try {
                this.newNextDate = chooseNextInvoiceDate(recurringInvoice, oldNextDate, newNextDate, oldAdvancedNextDate, newAdvancedNextDate);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void doInputAction() {
        Client client = (Client) clientCombo.getSelectedItem();
        // A fresh Invoice is filled from the form and stored; the dialog's working invoice
        // supplies only what sync and the payment loop copy from it.
        Invoice invoice = new Invoice();
        writeFieldsToInvoice(invoice);

        DAOAccess dao = Repository.getInstance().getDAOAccess();

        invoice.setCreated(new Date());
        invoice.setCreator(Repository.getInstance().getPerson());
        invoice.setTaxesTotalRoundingMode(Repository.getInstance().getData().getTaxesTotalRoundingMode());

        // store invoice
        dao.getInvoiceDAO().addInvoice(client, invoice);
        SyncUtils.sync(invoice, this.invoice, creationDate, dao);

        //store payments
        for (Payment payment : this.invoice.getPayments()) {
            Payment p = new Payment();
            p.copyFrom(payment);
            dao.getPaymentDAO().addPayment(invoice, p);

            Deposit deposit = payment.getDeposit();
            if (deposit != null) {
                Deposit d = new Deposit();
                d.copyFrom(deposit);
                dao.getDepositDAO().addDeposit(client, d);
                dao.getDepositDAO().attachDeposit(p, d);
            }
        }

        // A zero balance after payments marks the invoice paid on its own invoice date and
        // persists the change.
        if (invoice.getBalance().isZero()) {
            invoice.setPaid(true);
            invoice.setPaymentDate(invoice.getDate());
            invoice.setUpdated(new Date());
            dao.getInvoiceDAO().persist(invoice);
        }

        // if we are creating an invoice from a recurring invoice we have to:
        // 1. attach it to the recurring invoice
        // 2. update the start date of the next occurrence if a new one was chosen
        if (recurringInvoice != null) {
            dao.getInvoiceDAO().attachInvoice(recurringInvoice, invoice);

            if (newNextDate != null) {
                updateRecurrenceStartDate(recurringInvoice, newNextDate);
            }
        }

        // increment invoice numbering counter
        Business business = client.getBusiness();
        // With numbering on, the counter advances on the client when numbering is per client and
        // on the business otherwise, and the owner is persisted.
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

        // show tab
        MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        mainFrame.setSection(ViewType.INVOICES_TYPE);
        mainFrame.getInvoiceView().selectInvoice(invoice);

        WindowBounds.saveBounds(this, AppSettings.invoiceWindowBounds);
    }
}
