/*
 * Creates a new task category from a form. The enabled checkbox is hidden. On confirm a fresh
 * category is filled from the form and stamped with its creation time and the repository's current
 * person. The static showDialog builds and shows the dialog and then returns the result.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;

import java.awt.Dialog;
import java.util.Date;
import java.util.List;

public class NewTaskCategoryDialog extends TaskCategoryDialog {

    private TaskCategory createdCategory;

    public NewTaskCategoryDialog(Dialog owner, boolean hasApprovePermissions, List<String> tags) {
        super(owner, I18nSupport.getString("task.category.action.new"), true, hasApprovePermissions, tags);

        enabledCheckBox.setVisible(false);
        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    protected void doInputAction() {
        // The category exists only once the input is confirmed; until then createdCategory stays
        // null.
        createdCategory = new TaskCategory();
        saveCategory(createdCategory);
        createdCategory.setCreated(new Date());
        createdCategory.setCreator(Repository.getInstance().getPerson());
    }

    /**
     * Convenience method.
     *
     * @param owner               the owner
     * @return the created category or null
     */
    public static TaskCategory showDialog(Dialog owner, boolean hasApprovePermission, List<String> tagCloud) {
        NewTaskCategoryDialog dialog = new NewTaskCategoryDialog(owner, hasApprovePermission, tagCloud);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        // Read after setVisible returns. It is null if doInputAction never ran.
        return dialog.createdCategory;
    }
}
