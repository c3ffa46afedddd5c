package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Dialog;
import java.util.Date;

public class EditTaskItemDialog extends ItemDialog {
	
	private DAOAccess daoAccess2;
	private Item item;
	
	private Date openedAt;

	/**
	 * Creates a new instance of EditTaskItemDialog
	 * @param owner dialog that will own this dialog.
	 * @param item item to edit in this dialog.
	 */
	public EditTaskItemDialog(Dialog owner, Item item, DAOAccess daoAccess) {
		super(owner, I18nSupport.getString("item.action.edit"), true);
		daoAccess2 = daoAccess;		
		this.item = item;                
		// Marks when editing began. The sync step below uses it together with the item as it was
		// loaded.
		openedAt = new Date();	
		
		loadItem(item);
        projectSelector.setProject(item.getTask().getProject());
        editItem(copyItemToTask(item.getTask(), item));
		
		okButton.setText(I18nSupport.getString("common.action.done"));
	}
	
	@Override
	protected void doInputAction() {
		// Transfer controls to the item.
		saveItem(item);
		
		// The timestamp is set before persisting so the stored copy carries it.
		item.setUpdated(new Date());
		
		// Persist Item object.
		daoAccess2.getItemDAO().persist(item);
		// Runs only after the item is persisted.
		SyncUtils.sync(item, currentItem, openedAt, daoAccess2);
	}
}
