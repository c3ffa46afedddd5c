/*
 * Starts a new timing session on the shared stop watch from TimingRegistry. The task comes from
 * the dashboard view or from arguments.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Task;
import com.branolio.timing.TimingRegistry;
import com.branolio.ui.ViewType;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

public class StartTimerAction extends BaseAction {

	private final ImageIcon largeIcon;

	private final ImageIcon smallIcon;

	public StartTimerAction() {
		super(I18nSupport.getString("timer.action.start"));
		largeIcon = IconCache.getInstance().loadIcon(
				ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-new-32.png"));
		smallIcon = IconCache.getInstance().loadIcon(
				ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-new-16.png"));
		putValue("ShortName", I18nSupport.getString("timer.action.start.confirm"));
		putValue("LargeIcon", largeIcon);
		// The small icon is set only on Windows; elsewhere the action has none.
		if (SystemUtils.IS_OS_WINDOWS) {
			putValue(SMALL_ICON, smallIcon);
		}

		// F5 with no modifiers; the tooltip repeats the action name.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		putValue(SHORT_DESCRIPTION, getValue(NAME));
	}

	public void actionPerformed(ActionEvent e) {
		// The session is started on a separate thread, so the caller returns at once; arguments is
		// read and cleared on the calling thread before that thread starts.
		MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
		Task quickStartTask = null;
		// the task selected in the visible report view is the default
		if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
				&& mainWindow.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
			quickStartTask = mainWindow.getCurrentView().getTask();
		}
		// Any Task in arguments overrides the dashboard choice, the last one winning, and other
		// objects are skipped; e.g. {"x", t1, t2} gives t2.
		for (int i = 0; arguments != null && i < arguments.length; i++) {
			Object obj = arguments[i];
			if (obj instanceof Task) {
				quickStartTask = (Task) obj;
			}
		}
		// Cleared here so a later invocation does not reuse these arguments.
		arguments = null;
		// A final copy is needed for capture by the anonymous Runnable. It may be null when no
		// task was found.
		final Task startTask = quickStartTask;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The session starts at the current time, with 0 and an empty string.
				TimingRegistry.getInstance().getStopWatch()
						.startNewSession(new Date(), Integer.valueOf(0), startTask, "");
			}
		}).start();
	}

}
