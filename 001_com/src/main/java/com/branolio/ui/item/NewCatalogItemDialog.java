/*
 * Modal dialog that builds a new CatalogItem from the form, stamped with the creation time and
 * current person. showNewDialog opens it, blocks until it closes, and returns the item, or null if
 * doInputAction never ran. The item is not persisted here.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.CatalogItem;
import com.branolio.repository.Repository;

import java.awt.Dialog;
import java.util.Date;

public class NewCatalogItemDialog extends CatalogItemFormDialog {
	
	private CatalogItem newCatalogItem;
	
	public NewCatalogItemDialog(Dialog owner) {
		super(owner, I18nSupport.getString("item.catalogItem.action.new"), true);
		okButton.setText(I18nSupport.getString("common.action.create"));
	}
	
	@Override
	protected void doInputAction() {
        newCatalogItem = new CatalogItem();
        saveItem(newCatalogItem);
        newCatalogItem.setCreated(new Date());
        newCatalogItem.setCreator(Repository.getInstance().getPerson());
	}
	
	public static CatalogItem showNewDialog(Dialog owner) {
		NewCatalogItemDialog dlg = new NewCatalogItemDialog(owner);		
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		dlg.setVisible(true);
		return dlg.newCatalogItem;
	}
}
