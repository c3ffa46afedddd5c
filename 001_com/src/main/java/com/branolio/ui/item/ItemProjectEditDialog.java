/*
 * Edits a project item: it fills the form and project field from the item, and on confirmation
 * copies the form back, stamps the update time and persists it.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dialog;
import java.util.Date;

public class ItemProjectEditDialog extends ItemDialogBase {

	private Item		item;
	private DAOAccess	daoAccess;

	public ItemProjectEditDialog(Dialog parent, Item item, DAOAccess daoAccess) {
		super(parent, I18nSupport.getString("item.action.edit"), true);
		this.item = item;
		this.daoAccess = daoAccess;
		fillForm(item);
		projectField.setProject(item.getProject());
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		// Unlike the other edit dialogs here, this does not call super.doInputAction first.
		updateItemFromForm(item);
		item.setUpdated(new Date());
		daoAccess.getItemDAO().persist(item);
	}
}
