/*
 * Edits an existing invoice in the shared invoice dialog, with the client locked and the confirm
 * button relabelled. The constructor keeps the stored invoice, notes when the dialog opened and
 * loads the stored invoice into the form. On confirm, doInputAction passes both invoice objects
 * and that time to SyncUtils.sync, writes the form onto the stored invoice, derives its paid flag
 * and payment date from the balance, stamps the update time and persists it.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.WindowBounds;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A dialog for editing an invoice.
 */
public class EditInvoiceDialog extends InvoiceDialog {

  /**
   * The stored invoice being edited and the object finally persisted, kept apart from the
   * inherited invoice field that the dialog works with.
   */
  private Invoice invoice2;
  
  /**
   * Moment the dialog was opened, handed to SyncUtils.sync together with both invoices when the
   * edit is confirmed.
   */
  private Date openedDate;


  /**
   * Creates a new invoice dialog.
   * 
   * @param parent  parent frame
   * @param invoice2  the invoice to edit
   */
  public EditInvoiceDialog(Frame parent, Invoice invoice2) {
    super(parent, I18nSupport.getString("invoice.action.edit"), true);
    this.invoice2 = invoice2;
    
    this.openedDate = new Date();
    
    // An existing invoice keeps its client, so client selection is disabled and the link for
    // creating a client is hidden.
    clientCombo.setEnabled(false);
    newClientLink.setVisible(false);
    loadInvoice(invoice2);
    applyDepositLink.setVisible(false);
    okButton.setText(I18nSupport.getString("common.action.done"));
  }
  
    
  /**
   * @see com.branolio.ui.invoice.InvoiceDialog#doInputAction()
   */
  protected void doInputAction() {
    SyncUtils.sync(invoice2, invoice, openedDate, Repository.getInstance().getDAOAccess());
    writeFormToInvoice(invoice2);

    if (invoice2.getBalance().isZero()) {
      invoice2.setPaid(Boolean.TRUE);
      
      Date date = invoice2.getDate();
      // The size check is needed because Collections.max throws on an empty list; with no payments
      // the invoice's own date stays the paid date.
      if (invoice2.getPayments().size() > 0) {
        // when there are payments, the paid date is the latest payment date
        List list = new ArrayList();
        for(Payment payment : invoice2.getPayments()) {
          list.add(payment.getDate());
        }
        // For example, with two payments the later of their two dates becomes the paid date.
        date = (Date) Collections.max(list);
      }
      invoice2.setPaymentDate(date);
      
    } else {
      // A non-zero balance always clears both the paid flag and any earlier payment date.
      invoice2.setPaid(Boolean.FALSE);
      invoice2.setPaymentDate(null);
    }

    // The update stamp is set before persist so the stored record carries it.
    invoice2.setUpdated(new Date());
    Repository.getInstance().getDAOAccess().getInvoiceDAO().persist(invoice2);

    WindowBounds.saveBounds(this, PreferenceKeys.uiInvoiceBounds);
  }
}
