/*
 * Modal dialog that edits an existing task category in place. It fills the inherited fields from
 * the category when built and writes them back when confirmed.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaskCategory;

import java.awt.Dialog;
import java.util.Date;

public class EditCategoryDialog extends TaskCategoryDialogBase {
    private TaskCategory category;
    private TaskCategoryTable view;

    public EditCategoryDialog(Dialog dialog, TaskCategory category,
        TaskCategoryTable view, boolean showPricing) {
        super(dialog, I18nSupport.getString("task.category.action.edit"), true,
                showPricing);
        this.category = category;
        this.view = view;

        okButton.setText(I18nSupport.getString("common.action.done"));
        setFieldValues(category);
    }

    @Override
    protected void doInputAction() {
        // Changes the shared category object itself, so the table only needs a repaint to show the
        // new values.
        readFieldValues(category);
        category.setUpdated(new Date());
        view.repaint();
    }
}
