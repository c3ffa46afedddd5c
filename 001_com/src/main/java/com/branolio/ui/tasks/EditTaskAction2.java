/*
 * Edits the tags of one task or of a list of tasks. actionPerformed accepts either a single Task
 * or a List as the first argument, clears the arguments, and returns if no tasks result. It then
 * checks update permission for the whole set. If permission is denied it shows a warning and
 * stops; otherwise it opens the tags dialog with every tag known to the task DAO, the chosen tasks
 * and the DAO access object.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Permissions;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Edit task action.
 * 
 * 
 */
@SuppressWarnings("serial")
public class EditTaskAction2 extends BaseAction
{
	/**
	 * Constructor.
	 */
	public EditTaskAction2()
	{
		super(I18nSupport.getString("tags.action.edit")); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, null);
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e)
	{
		List<Task> tasks = new ArrayList<Task>();
		if (arguments != null && arguments.length > 0)
		{
			// A first argument that is neither a Task nor a List leaves the list empty, so the
			// method returns after clearing the arguments. The List cast is unchecked, so its
			// elements are not verified.
			if (arguments[0] instanceof Task)
				tasks.add( (Task) arguments[0] );
			else if (arguments[0] instanceof List)
				tasks = (List<Task>) arguments[0];
				
			arguments = null;
			if ( tasks.isEmpty() )
				return;

			JFrame frame = WindowManager.getInstance().getActiveFrame();

			// Permission is checked once for the whole list, and a denial blocks the edit of every
			// selected task.
			if ( !Permissions.isAllowedToUpdate(tasks) )
			{
				JOptionPane.showMessageDialog(
					frame,
					I18nSupport.getString("task.message.editnotallowedwarning"),  //$NON-NLS-1$
					I18nSupport.getString("tags.action.edit"),  //$NON-NLS-1$
					JOptionPane.WARNING_MESSAGE
				);
				
				return;
			}
			
			// The dialog receives all task tags from the DAO, not only the tags of the chosen
			// tasks.
			TagsEditDialog dialog = new TagsEditDialog(frame, Repository.getInstance().getDAOAccess().getTaskDAO().getTags(),tasks, Repository.getInstance().getDAOAccess() );
			dialog.pack();
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
		}
	}
}
