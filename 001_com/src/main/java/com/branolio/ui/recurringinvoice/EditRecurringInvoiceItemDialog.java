/*
 * Modal dialog that edits an existing recurring invoice item in place. The constructor fills the
 * form from the item, and confirming writes the form back onto that same object.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.RecurringInvoiceItem;

import java.awt.Dialog;
import java.util.Date;

public class EditRecurringInvoiceItemDialog extends RecurringInvoiceItemDialog {
  private RecurringInvoiceItem item;

  private RecurringInvoiceItemTable parentPanel;

  public EditRecurringInvoiceItemDialog(Dialog owner, Client client, RecurringInvoiceItem item,
      RecurringInvoiceItemTable parentPanel) {
    super(owner, I18nSupport.getString("item.action.edit"), true);
    this.item = item;
    this.parentPanel = parentPanel;
    loadItem(item);
    updateTaxVisibility(client);
    okButton.setText(I18nSupport.getString("common.action.done"));
  }

  /**
   * Runs the base action first, then copies the form into the item, stamps its update time and
   * repaints the table so the changed row shows the new values.
   */
  @Override
  protected void doInputAction() {
    super.doInputAction();
    applyFields(item);
    item.setUpdated(new Date());
    parentPanel.repaint();
  }
}
