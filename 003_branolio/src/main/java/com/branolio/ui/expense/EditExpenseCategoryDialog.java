package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.ExpenseCategory;

import java.awt.Dialog;
import java.util.Date;

/**
 * Edits an existing category in place; nothing is persisted here.
 */
public class EditExpenseCategoryDialog extends ExpenseCategoryDialog2 {

	/** The entry to edit. */
	private ExpenseCategory category;
	
	/** The parent view. */
	private ExpenseCategoryPanel parentView;
	

	/**
	 * Create a new dialog for editing an existing expense category.
	 *
	 * @param parent the parent dialog
	 * @param category the entry to edit
	 * @param parentView the view repainted after editing
	 */
	public EditExpenseCategoryDialog(Dialog parent, ExpenseCategory category, ExpenseCategoryPanel parentView) {
		super(parent, I18nSupport.getString("expense.category.action.edit"), true);
		this.category = category;
		this.parentView = parentView;
		okButton.setText(I18nSupport.getString("common.action.done"));
		fillFromCategory(category);
	}


	@Override
    protected void doInputAction(){
	    // The dialog's fields are written into the same category instance, its update time is
	    // stamped, and the parent is repainted to show the new values.
	    applyToCategory(category);
		category.setUpdated(new Date());
		parentView.repaint();
	}
}
