/*
 * Shows the start-session dialog for the shared stopwatch, preselecting a task from the dashboard
 * view or from the action arguments. The current frame is brought to the front first and, once the
 * dialog returns, hidden again if it had been hidden before. The dialog is owned by the current
 * frame but centred on it only when the secondary window is current and visible.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.data.Task;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.StartSessionDialog;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Starts a session
 */
public class StartSessionAction extends BaseAction
{

	public StartSessionAction()
	{
		super(I18nSupport.getStringWithEllipsis("timer.action.start"));
		
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.SHIFT_DOWN_MASK));
	}

	@Override
	public void perform()
	{
		
		JFrame parentFrame = WindowManager.getInstance().getCurrentFrame();
		// Visibility is recorded before bringToFront can change it, so it can be restored
		// afterwards.
		boolean parentFrameIsVisible = parentFrame.isVisible();
		DesktopUtils.bringToFront(parentFrame);
		
		JFrame frame = null;
		// The frame is chosen only as the positioning reference; if it stays null,
		// setLocationRelativeTo centres the dialog on the screen.
		if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
				&& parentFrame.isVisible()) {
			frame = parentFrame;
		}
		
		JDialog dialog;
		MainWindow window = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
		Task task = null;
		// The dashboard task is used only when the secondary window is current and showing its
		// dashboard section.
		if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
				&& window.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
			task = window.getCurrentView().getTask();
		}
		
		for (int i = 0; arguments != null && i < arguments.length; i++) {
			Object argument = arguments[i];
			// If several Task arguments are given, the last one wins, and any Task argument
			// overrides the dashboard task.
			if (argument instanceof Task) {
				task = (Task) argument;
			}
		}
		
		// do not provide the task as argument outside this action
		arguments = null;
		
		// The owner is always the current frame, whichever frame was chosen for positioning.
		dialog = new StartSessionDialog(WindowManager.getInstance().getCurrentFrame(), TimingRegistry.getInstance().getStopWatch(), task);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		
		// This runs once setVisible returns and re-hides a frame that bringToFront revealed.
		if (!parentFrameIsVisible) {
			parentFrame.setVisible(false);
		}
	}	
}
