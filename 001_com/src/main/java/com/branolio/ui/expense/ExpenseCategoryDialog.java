/*
 * Edits an existing expense category in place: the constructor fills the dialog's inputs from the
 * category, and the input action copies them back, stamps the update time and repaints the table
 * that shows the category.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.ExpenseCategory;

import java.awt.Dialog;
import java.util.Date;

@SuppressWarnings("serial")
public class ExpenseCategoryDialog extends ExpenseCategoryDialog2 {

	private ExpenseCategory category;
	private ExpenseCategoryTable view;


	public ExpenseCategoryDialog(Dialog owner, ExpenseCategory category, ExpenseCategoryTable view) {
		super(owner, I18nSupport.getString("expense.category.action.edit"), true);
		this.category = category;
		this.view = view;
		okButton.setText(I18nSupport.getString("common.action.done"));

		fillFromCategory(category);
	}


	@Override
	protected void doInputAction() {
		applyToCategory(category);
		category.setUpdated(new Date());
		view.repaint();
	}

}
