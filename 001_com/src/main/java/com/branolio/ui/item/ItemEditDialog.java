/*
 * Edits an existing invoice item: it fills the inherited form from the item, sets tax visibility
 * from the invoice's client, and on confirmation writes the form back, stamps the update time and
 * persists the item.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dialog;
import java.util.Date;

public class ItemEditDialog extends CatalogLinkedItemDialog {

	private Item		item;
	private DAOAccess	daoAccess;

	public ItemEditDialog(Dialog parent, Item item, DAOAccess daoAccess) {
		super(parent, I18nSupport.getString("item.action.edit"), true);
		this.item = item;
		this.daoAccess = daoAccess;
		populateFields(item);
		updateTaxVisibility(item.getInvoice().getClient());
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		super.doInputAction();

		saveFields(item);
		item.setUpdated(new Date());
		daoAccess.getItemDAO().persist(item);
	}

}
