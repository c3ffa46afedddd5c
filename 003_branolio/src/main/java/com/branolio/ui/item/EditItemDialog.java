/*
 * Edits an item that belongs to a task. On confirm it saves and persists the item, rebalances the
 * task's uninvoiced units when a unit-based quantity changed, and then syncs against the state
 * captured when the dialog opened.
 */
package com.branolio.ui.item;

import static com.branolio.common.I18nSupport.getString;

import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Dialog;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Edit item dialog.
 */
public class EditItemDialog extends ItemDialog {

	private DAOAccess daoAccess;
	private Item item;
	private Date openedAt;

	public EditItemDialog(Dialog parent, Item item, DAOAccess daoAccess) {
		super(parent, getString("item.action.edit"), true);
		this.daoAccess = daoAccess;
		this.item = item;
		// Time the dialog opened, passed to SyncUtils.sync on confirm.
		this.openedAt = new Date();

		loadItem(item);
		projectSelector.setProject(item.getTask().getProject());
		editItem(copyItemToTask(item.getTask(), item));
		okButton.setText(getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {

		// The old units must be read before saveItem overwrites them, because the rebalance below
		// needs both the old and the new value.
		BigDecimal units = item.getUnits();
		BigDecimal newUnits = quantityField.getAmount();

		saveItem(item);
		item.setUpdated(new Date());
		daoAccess.getItemDAO().persist(item);

		if (item.getQuantityType().equals(QuantityType.UNIT)
				&& !units.equals(newUnits)) {

			// update billableUnits on the task
			BigDecimal newBillableUnits = item.getTask().getUninvoicedUnits()
					.add(units);
			// Old units go back to the pool and new units come out of it, floored at zero:
			// uninvoiced 3, old 2 and new 4 gives 3+2-4=1; a new value of 7 exceeds 5, so the
			// balance becomes 0.
			if (newUnits.compareTo(newBillableUnits) > 0) {
				item.getTask().setUninvoicedUnits(new BigDecimal("0.0"));
			} else {
				newBillableUnits = newBillableUnits.subtract(newUnits);
				item.getTask().setUninvoicedUnits(newBillableUnits);
			}
			item.getTask().setUpdated(new Date());
			daoAccess.getTaskDAO().persist(item.getTask());
		}

		// Sync runs last, after both the item and the task have been persisted.
		SyncUtils.sync(item, currentItem, openedAt, daoAccess);
	}
}
