/*
 * Opens the start-timer dialog for the shared stopwatch with an optional task and task name. The
 * task defaults to the dashboard's current task when the main window is active. Action arguments
 * override it: a Task replaces the task, and a String sets the name. The frame is brought forward
 * for the dialog and hidden again afterwards if it was hidden before; Shift+F5 triggers the
 * action.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.system.DesktopHelper;
import com.branolio.data.Task;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.StartTimerDialog;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class StartTimerAction2 extends BaseAction {

	public StartTimerAction2() {
		super(I18nSupport.getStringWithEllipsis("timer.action.start"));

		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.SHIFT_DOWN_MASK));
	}

	@Override
	public void perform() {
		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		boolean mainWindowVisible = activeFrame.isVisible();
		DesktopHelper.bringToFront(activeFrame);

		JFrame parent = null;
		// The parent stays null unless the main window is active and visible, so the dialog
		// centres on that window or else on the screen.
		if(WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) && activeFrame.isVisible()) {
			parent = activeFrame;
		}

		MainWindow mainFrame = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		Task task = null;
		String taskName = "";
		if(WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) && mainFrame.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
			task = mainFrame.getCurrentView().getTask();
		}

		// Later arguments win; for example, arguments {taskA, "Report"} select taskA with the name
		// "Report".
		for(int i = 0; this.arguments != null && i < this.arguments.length; i++) {
			Object argument = this.arguments[i];
			if(argument instanceof Task) {
				task = (Task)argument;
			} else if(argument instanceof String) {
				taskName = (String)argument;
			}
		}

		// Cleared so that the next invocation falls back to the dashboard task and an empty name.
		this.arguments = null;

		StartTimerDialog startTimerDialog = new StartTimerDialog(WindowManager.getInstance().getActiveFrame(), TimingContext.getInstance().getStopWatch(), task, taskName);
		startTimerDialog.pack();
		startTimerDialog.setLocationRelativeTo(parent);
		startTimerDialog.setVisible(true);

		if(!mainWindowVisible) {
			activeFrame.setVisible(false);
		}
	}
}
