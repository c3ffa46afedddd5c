/*
 * Edits an existing expense item in a modal dialog: the constructor fills the form from the item
 * and its expense's project, and confirming writes the form back, stamps the update time and
 * persists the item.
 */
package com.branolio.ui.item;

import static com.branolio.common.I18nSupport.getString;

import com.branolio.data.Item;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

/**
 * Edit expense dialog.
 */
public class EditExpenseDialog extends BaseItemDialog {

	private DAOAccess daoAccess;
	private Item item;

	public EditExpenseDialog(Frame parent, Item item, DAOAccess daoAccess) {
		super(parent, getString("item.action.edit"), true);
		this.daoAccess = daoAccess;
		this.item = item;

		loadItem(item);
		projectField.setProject(item.getExpense().getProject());
		okButton.setText(getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		saveItem(item);
		item.setUpdated(new Date());

		daoAccess.getItemDAO().persist(item);
	}
}
