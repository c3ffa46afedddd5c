package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dialog;
import java.util.Date;

/**
 * Dialog for editing an expense Item.  Create this dialog passing in
 * the item object to edit.  If the user clicks OK, the item will be saved.
 */
public class EditExpenseItemDialog extends ItemDialogBase {
	
	private DAOAccess daoAccess;
	private Item item;		
	/**
	 * Creates a new instance of EditExpenseItemDialog
	 * @param owner dialog that will own this dialog.
	 * @param item item to edit in this dialog.
	 */
	public EditExpenseItemDialog(Dialog owner, Item item, DAOAccess daoAccess) {
		// Modal, so the caller's setVisible blocks until the user closes it.
		super(owner, I18nSupport.getString("item.action.edit"), true);	
		this.daoAccess = daoAccess;		
		this.item = item;		
		fillForm(item);
        projectField.setProject(item.getExpense().getProject());
		okButton.setText(I18nSupport.getString("common.action.done"));		
	}

	@Override
	protected void doInputAction() {
		// Transfer controls to the item and persist it.
		updateItemFromForm(item);				
		// The timestamp is set before persisting so the stored copy carries it.
		item.setUpdated(new Date());		
		daoAccess.getItemDAO().persist(item);

	}
}
