/*
 * Edits an item tied to a product: it loads the item into the inherited form and selects its
 * project, and on confirmation saves and persists first the item and then its product.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dialog;
import java.util.Date;

public class ItemProductEditDialog extends ItemFormDialog {

	private DAOAccess	daoAccess;
	private Item		item;

	public ItemProductEditDialog(Dialog parent, Item item, DAOAccess daoAccess) {
		super(parent, I18nSupport.getString("item.action.edit"), true);
		this.daoAccess = daoAccess;
		this.item = item;
		loadItem(item);
		projectSelector.setProject(item.getProject());
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		super.doInputAction();

		saveToItem(item);
		item.setUpdated(new Date());
		daoAccess.getItemDAO().persist(item);

		// The item must have a product here; each entity gets its own timestamp and is persisted
		// through its own DAO.
		Product product = item.getProduct();
		saveToProduct(product);
		product.setUpdated(new Date());
		daoAccess.getProductDAO().persist(product);
	}

}
