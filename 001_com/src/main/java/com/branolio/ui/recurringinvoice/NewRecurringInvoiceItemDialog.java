/*
 * Modal dialog that builds a new recurring invoice item from a blank item whose unit is UNIT.
 * showNewItemDialog opens it, waits for it to close and returns the item built on confirm. If
 * doInputAction never ran, it returns null.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.QuantityType;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.Repository;

import java.awt.Dialog;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

public class NewRecurringInvoiceItemDialog extends RecurringInvoiceItemDialog {
  private RecurringInvoiceItem item;

  public NewRecurringInvoiceItemDialog(Dialog owner, Client client) {
    super(owner, I18nSupport.getString("item.action.new"), true);
    RecurringInvoiceItem item = new RecurringInvoiceItem();
    item.setUnitOfMeasure(QuantityType.UNIT.toString());
    loadItem(item);
    updateTaxVisibility(client);
    okButton.setText(I18nSupport.getString("common.action.create"));
  }

  /**
   * A zero quantity is accepted only if the user answers Yes to the confirmation. Any other answer
   * moves focus back to the quantity field and rejects the input.
   */
  @Override
  protected boolean isInputValid() {
    if (!super.isInputValid()) {
      return false;
    }
    if (quantityField.getAmount().compareTo(BigDecimal.ZERO) == 0) {
      if (JOptionPane.showConfirmDialog(this, I18nSupport.getString("item.message.nounitsquestion"),
          this.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        quantityField.requestFocus();
        return false;
      }
    }
    return super.isInputValid();
  }

  /**
   * The item is created here rather than in the constructor, so the field stays null unless the
   * dialog is confirmed. The creator is the repository's current person.
   */
  @Override
  protected void doInputAction() {
    super.doInputAction();
    item = new RecurringInvoiceItem();
    applyFields(item);
    item.setCreated(new Date());
    item.setCreator(Repository.getInstance().getPerson());
  }

  /**
   * Returns null when the dialog is closed without confirming.
   */
  public static RecurringInvoiceItem showNewItemDialog(Dialog owner, Client client) {
    NewRecurringInvoiceItemDialog dialog = new NewRecurringInvoiceItemDialog(owner, client);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
    return dialog.item;
  }
}
