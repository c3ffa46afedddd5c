package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.ExpenseCategory;

import java.awt.Dialog;
import java.util.Date;

public class NewExpenseCategoryDialog extends ExpenseCategoryDialog2 {

    private ExpenseCategory category;

    public NewExpenseCategoryDialog(Dialog owner) {
        super(owner, I18nSupport.getString("expense.category.action.new"), true);
        // The enabled checkbox is hidden because it does not apply to a category being created.
        enabledCheckBox.setVisible(false);
        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    @Override
    protected void doInputAction() {
        category = new ExpenseCategory();
        applyToCategory(category);
        category.setCreated(new Date());
    }

    public static ExpenseCategory showNewCategoryDialog(Dialog owner) {
        NewExpenseCategoryDialog dlg = new NewExpenseCategoryDialog(owner);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        dlg.setVisible(true);
        // setVisible on this modal dialog blocks until it closes, so category holds the result
        // here.
        return dlg.category;
    }
}
