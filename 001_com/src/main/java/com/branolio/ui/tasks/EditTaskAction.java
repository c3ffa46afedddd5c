/*
 * Handles the edit-task command: it takes the task from the action's first argument and opens an
 * editor or, without update permission, offers a read-only view. The editor and the view open as
 * dialogs centred on the active frame.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Permissions;
import com.branolio.data.Task;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EditTaskAction extends BaseAction {

	public EditTaskAction() {
		super(I18nSupport.getString("task.action.edit")); //$NON-NLS-1$
		putValue(SMALL_ICON, null);
	}

	public void actionPerformed(ActionEvent e) {
		Task task = null;
		// The argument array is read once and then cleared, so a later invocation without fresh
		// arguments returns at once and does nothing.
		if (arguments != null && arguments.length > 0) {
			task = (Task) arguments[0];
		}
		else {
			return;
		}
		arguments = null;

		JFrame frame = WindowManager.getInstance().getActiveFrame();
		// Without update permission the user is asked whether to view the task instead; choosing
		// no closes silently.
		if (Permissions.isAllowedToUpdate(task)) {
			EditTaskDialog dialog = new EditTaskDialog(frame, task);
			dialog.pack();
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
		}
		else {
			int ret = JOptionPane
					.showConfirmDialog(frame,
							I18nSupport.getString("task.message.editnotallowedquestion"), //$NON-NLS-1$
							I18nSupport.getString("task.action.edit"), //$NON-NLS-1$
							JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
				TaskViewDialog dialog = new TaskViewDialog(frame, task);
				dialog.pack();
				dialog.setLocationRelativeTo(frame);
				dialog.setVisible(true);
			}
		}
	}
}
