/*
 * Opens the move dialog for a single task or a list of tasks taken from the action's arguments,
 * unless Task.hasInvoiced reports true, in which case only a warning is shown. The arguments are
 * read the same way as in the delete action and cleared after reading, so a repeat call without
 * new arguments does nothing.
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

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MoveTaskAction
extends BaseAction
{
	
	public MoveTaskAction()
	{
		super(I18nSupport.getString("task.action.move"));
		putValue(SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		List<Task> tasks = new ArrayList<Task>();
		if ((arguments != null) && (arguments.length > 0)) {
			if (arguments[0] instanceof Task) {
				tasks.add((Task)arguments[0]);
			} else if (arguments[0] instanceof List<?>) {
				tasks = (List<Task>)arguments[0];
			}
			arguments = null;
			
			JFrame currentFrame = null;
			currentFrame = WindowManager.getInstance().getCurrentFrame();
			if (!Task.hasInvoiced(tasks)) {
				// The dialog gets the shared DAO access, and it is packed before being placed so
				// its size is known when centred over the current frame.
				MoveTaskDialog editDialog = new MoveTaskDialog(currentFrame, tasks, Repository.getInstance().getDAOAccess());
				editDialog.pack();
				editDialog.setLocationRelativeTo(currentFrame);
				editDialog.setVisible(true);
			} else {
				String title;
				if (tasks.size() == 1) {
					title = I18nSupport.getString("task.message.editwarning");
				} else {
					title = I18nSupport.getString("task.message.editmultiplewarning");
				}
				JOptionPane.showMessageDialog(currentFrame, title, I18nSupport.getString("task.action.move"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

}
