/*
 * Deletes one or several tasks taken from the action's arguments after a yes/no confirmation, but
 * shows a warning instead when Task.hasInvoiced reports true for the selection. Before each task
 * is removed through the task DAO, every attached time entry of that task is detached through the
 * time entry DAO, one task at a time in list order.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeleteTaskAction
extends BaseAction
{
	
	public DeleteTaskAction()
	{
		super(I18nSupport.getString("task.action.delete"));
		putValue(SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		List<Task> tasks = new ArrayList<Task>();
		// With no arguments nothing happens; an argument that is neither a Task nor a List leaves
		// the list empty.
		if ((arguments != null) && (arguments.length > 0)) {
			if (arguments[0] instanceof Task) {
				tasks.add((Task)arguments[0]);
			} else if (arguments[0] instanceof List<?>) {
				tasks = (List<Task>)arguments[0];
			}
			// Clearing the arguments means a later invocation without fresh arguments fails the
			// check above and does nothing.
			arguments = null;
			
			JFrame currentFrame = null;
			currentFrame = WindowManager.getInstance().getCurrentFrame();
			if (!Task.hasInvoiced(tasks)) {
				String title;
				// Any size other than one, including zero, gets the formatted message that carries
				// the count.
				if (tasks.size() == 1) {
					title = I18nSupport.getString("task.message.deletequestion");
				} else {
					title = I18nSupport.getStringWithFormat("task.message.deletemultiplequestion", new Object[]{tasks.size()});
				}
				if (JOptionPane.showConfirmDialog(currentFrame, title, getValue(NAME).toString(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					for (Task task : tasks) {
						for (TimeEntry timeEntry : task.getTimeEntries()) {
							if (timeEntry.isAttached()) {
								Repository.getInstance().getDAOAccess().getTimeEntryDAO().detachTimeEntry(timeEntry);
							}
						}
						Repository.getInstance().getDAOAccess().getTaskDAO().removeTask(task);
					}
				}
			} else {
				String title;
				if (tasks.size() == 1) {
					title = I18nSupport.getString("task.message.deletewarning");
				} else {
					title = I18nSupport.getString("task.message.deletemultiplewarning");
				}
				JOptionPane.showMessageDialog(currentFrame, title, getValue(NAME).toString(), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

}
