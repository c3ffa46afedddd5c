/*
 * Edits an existing catalog item in place. The constructor passes the item to fillFields and
 * relabels OK as done. Confirming passes the same object to saveFields, stamps its update time and
 * repaints the catalog table so that the changed values show.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.CatalogItem;

import java.awt.Dialog;
import java.util.Date;

public class CatalogItemEditDialog extends CatalogItemDialog {
  private CatalogItem  catalogItem;
  private CatalogItemsTable catalogPanel;

  public CatalogItemEditDialog(Dialog parent, CatalogItem catalogItem, CatalogItemsTable catalogPanel) {
    super(parent, I18nSupport.getString("item.catalogItem.action.edit"), true);
    this.catalogItem = catalogItem;
    this.catalogPanel = catalogPanel;
    okButton.setText(I18nSupport.getString("common.action.done"));
    fillFields(catalogItem);
  }

  @Override
  protected void doInputAction() {
    saveFields(catalogItem);
    catalogItem.setUpdated(new Date());
    catalogPanel.repaint();
  }

}
