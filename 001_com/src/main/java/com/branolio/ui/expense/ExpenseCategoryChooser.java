/*
 * Creates a new expense category through a dialog and hands it back to the caller. choose() reads
 * the category field right after setVisible(true) returns, so it relies on that call blocking
 * until the dialog closes. The field stays null, and choose returns null, unless doInputAction
 * ran.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.ExpenseCategory;
import com.branolio.repository.Repository;

import java.awt.Dialog;
import java.util.Date;

/**
 * Dialog for creating a category.
 */
@SuppressWarnings("serial")
public class ExpenseCategoryChooser extends ExpenseCategoryDialog2 {
    
    /**
     * Null until doInputAction builds the category; choose() returns whatever is here when the
     * dialog closes.
     */
    private ExpenseCategory category;
    
    /**
     * Creates a dialog.
     * @param parent the parent window
     */    
    public ExpenseCategoryChooser(Dialog parent) {
        super(parent, I18nSupport.getString("expense.category.action.new"), true);
        enabledCheckBox.setVisible(false);
        okButton.setText(I18nSupport.getString("common.action.create"));
    }
      
    /**
     * Called when the ok button is pressed.  Creates the new category.
     */
    @Override
	protected void doInputAction() {   
        category = new ExpenseCategory();
        // The dialog's inputs are copied into the fresh category first; only then are the creation
        // time and the current person stamped on it.
        applyToCategory(category);
        category.setCreated(new Date());
        category.setCreator(Repository.getInstance().getPerson());
    }
    
    public static ExpenseCategory choose(Dialog parent) {
        ExpenseCategoryChooser dialog = new ExpenseCategoryChooser(parent);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        return dialog.category;
    }
}
