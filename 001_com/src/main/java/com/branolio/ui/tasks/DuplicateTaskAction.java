/*
 * Opens the new-task dialog for the project of an existing task, with that task passed in as the
 * source, and titles it with the duplicate label. The task comes from the inherited arguments
 * array, which is cleared before the dialog is shown over the active frame.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Task;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Duplicate task action.
 * 
 * 
 */
@SuppressWarnings("serial")
public class DuplicateTaskAction extends BaseAction
{
	/**
	 * Constructor.
	 */
	public DuplicateTaskAction()
	{
		// The label carries an ellipsis because choosing the action opens a dialog, and the small
		// icon is cleared so that no icon is shown.
		super(I18nSupport.getStringWithEllipsis("task.action.duplicate")); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.action.BaseAction#perform()
	 */
	@Override
	public void perform()
	{
		Task task = null;
		// Without arguments the action does nothing. Because the array is nulled after use, a
		// later call needs the caller to set a fresh task.
		if (arguments != null && arguments.length > 0)
		{
			// The first argument must be a Task; any other type throws ClassCastException here.
			task = (Task) arguments[0];
			arguments = null;

			JFrame frame = WindowManager.getInstance().getActiveFrame();
			JDialog dialog = new NewTaskDialog(frame, task.getProject(), task);
			dialog.setTitle(I18nSupport.getString("task.action.duplicate")); //$NON-NLS-1$
			dialog.pack();
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
		}
	}
}
