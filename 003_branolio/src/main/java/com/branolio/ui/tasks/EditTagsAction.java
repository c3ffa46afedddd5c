/*
 * Opens the tag editing dialog for one task or a list of tasks passed through the inherited
 * arguments array. The dialog is owned by the active frame and is given every tag from the task
 * DAO, the chosen tasks and the DAO access object. It is then packed, centred on that frame and
 * shown.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * Action to open the tag editing dialog
 */
public class EditTagsAction extends BaseAction {

    public EditTagsAction() {
        super(I18nSupport.getString("tags.action.edit"));
        putValue(Action.SMALL_ICON, null);
    }

    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent ev) {

        List<Task> tasks = new ArrayList<Task>();
        if ((arguments != null) && (arguments.length > 0)) {
            // If the first argument is neither a Task nor a List, tasks stays empty but the dialog
            // still opens.
            if (arguments[0] instanceof Task) {
                tasks.add((Task) arguments[0]);
            }
            else if (arguments[0] instanceof List) {
                // The list is used as is, and its elements are not checked to be tasks.
                tasks = (List<Task>) arguments[0];
            }
            
            // Arguments are cleared so that the next firing needs new ones; with no arguments the
            // action does nothing.
            arguments = null;
        } else {
            return;
        }

        JFrame f = WindowManager.getInstance().getActiveFrame();
        TagsEditDialog dlg = new TagsEditDialog(f, Repository.getInstance().getDAOAccess().getTaskDAO().getTags(), tasks, Repository.getInstance().getDAOAccess());
        // pack comes before setLocationRelativeTo so the dialog's size is known when it is
        // centred.
        dlg.pack();
        dlg.setLocationRelativeTo(f);
        dlg.setVisible(true);

    }
}
