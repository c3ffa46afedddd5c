/*
 * Creates a task category through a dialog. promptNewCategory shows it and returns the category
 * that doInputAction builds from the fields.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaskCategory;

import java.awt.Dialog;
import java.util.Date;

public class NewCategoryDialog extends TaskCategoryDialogBase {
    private TaskCategory category;

    public NewCategoryDialog(Dialog dialog, boolean showPricing) {
        super(dialog, I18nSupport.getString("task.category.action.new"), true,
                showPricing);
        enabledCheckBox.setVisible(false);
        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    @Override
    protected void doInputAction() {
        category = new TaskCategory();
        readFieldValues(category);
        category.setCreated(new Date());
    }

    public static TaskCategory promptNewCategory(Dialog dialog, boolean showPricing) {
        NewCategoryDialog dlg = new NewCategoryDialog(dialog, showPricing);
        dlg.pack();
        dlg.setLocationRelativeTo(dialog);
        dlg.setVisible(true);
        // category is assigned only in doInputAction, so this stays null unless that action ran
        // before the dialog was hidden.
        return dlg.category;
    }
}
