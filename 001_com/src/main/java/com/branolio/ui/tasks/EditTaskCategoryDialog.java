/*
 * Edits an existing task category in place. The form is filled from the given category when the
 * dialog is built, and on confirm the form values are written back into that same object, its
 * updated time is set and the owning table is repainted.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaskCategory;

import java.awt.Dialog;
import java.util.Date;
import java.util.List;

public class EditTaskCategoryDialog extends TaskCategoryDialog {

    private TaskCategory category;

    private TaskCategoryTable ownerView;

    public EditTaskCategoryDialog(Dialog owner, TaskCategory category, TaskCategoryTable ownerView,
                                  boolean hasApprovePermissions, List<String> tags) {
        super(owner, I18nSupport.getString("task.category.action.edit"), true, hasApprovePermissions, tags);

        this.category = category;
        this.ownerView = ownerView;

        okButton.setText(I18nSupport.getString("common.action.done"));
        loadCategory(category);
    }

    protected void doInputAction() {
        saveCategory(category);
        category.setUpdated(new Date());
        // Only a repaint is requested here; no table model event is fired by this code.
        ownerView.repaint();
    }
}
