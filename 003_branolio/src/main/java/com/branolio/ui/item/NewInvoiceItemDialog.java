/*
 * Creates a new item on an invoice. The constructor passes a blank Item, with quantity type UNIT
 * and the UNIT text as its unit, to populateFields, and passes the invoice's client to
 * updateTaxVisibility. doInputAction fills a fresh Item through saveFields, stamps its creation
 * time and adds it to the invoice through the item DAO.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dialog;
import java.util.Date;

public class NewInvoiceItemDialog extends CatalogLinkedItemDialog {

  private DAOAccess dao;
  private Invoice   invoice;

  public NewInvoiceItemDialog(Dialog owner, Invoice invoice, DAOAccess dao) {
    super(owner, I18nSupport.getString("item.action.new"), true);

    this.dao = dao;
    this.invoice = invoice;
    Item item = new Item();
    item.setQuantityType(QuantityType.UNIT);
    item.setUnitOfMeasure(QuantityType.UNIT.toString());
    populateFields(item);
    updateTaxVisibility(invoice.getClient());

    okButton.setText(I18nSupport.getString("common.action.create"));
  }

  @Override
  protected void doInputAction() {
    // Runs first, so any catalog entry it creates is already the combo's selection before
    // saveFields runs.
    super.doInputAction();
    
    Item item = new Item();
    saveFields(item);
    
    item.setCreated(new Date());
    dao.getItemDAO().addItem(invoice, item);
  }

}
