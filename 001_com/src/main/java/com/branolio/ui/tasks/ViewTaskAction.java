/*
 * Shows a single task in a TaskViewDialog. The task is taken from the inherited arguments array,
 * which is cleared, and the dialog is centred on the active frame.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Task;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * View task action.
 * 
 * 
 */
@SuppressWarnings("serial")
public class ViewTaskAction extends BaseAction
{
	/**
	 * Constructor.
	 */
	public ViewTaskAction()
	{
		super(I18nSupport.getString("task.action.view")); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, null);
	}

	public void actionPerformed(ActionEvent e)
	{
		Task task = null;
		// Without arguments the action does nothing, and clearing them means each invocation needs
		// a fresh task. A first argument that is not a Task throws ClassCastException.
		if (arguments != null && arguments.length > 0)
		{
			task = (Task) arguments[0];
			arguments = null;

			JFrame frame = WindowManager.getInstance().getActiveFrame();
			TaskViewDialog dialog = new TaskViewDialog(frame, task);
			dialog.pack();
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
		}
	}
}
