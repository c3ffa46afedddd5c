/*
 * Pauses or resumes the shared stopwatch from TimingRegistry and keeps this action's label, short
 * name, icons and tooltip in step with the stopwatch's state. A listener registered in the
 * constructor reacts to state changes by moving the work onto the Swing event thread. A paused
 * state shows the Resume texts and icons, a running state shows Pause, and the action is disabled
 * only while the stopwatch is stopped. It starts disabled with the Pause texts until the first
 * state event arrives.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

/**
 * Pauses or resumes the timer.
 */
public class PauseTimerAction extends BaseAction {

	/**
	 * Both icon pairs are loaded once per instance, so a state change only swaps references:
	 * 32-pixel icons go under "LargeIcon" and 16-pixel icons go in SMALL_ICON.
	 */
	private final ImageIcon pauseLargeIcon;
	private final ImageIcon resumeLargeIcon;
	private final ImageIcon pauseSmallIcon;
	private final ImageIcon resumeSmallIcon;
	private StopWatch stopWatch;

	public PauseTimerAction() {
		super(I18nSupport.getString("timer.action.pause"));

		URL pauseLargeIconURL = ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-pause-32.png");
		pauseLargeIcon = IconCache.getInstance().loadIcon(pauseLargeIconURL);

		URL resumeLargeIconURL = ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-resume-32.png");
		resumeLargeIcon = IconCache.getInstance().loadIcon(resumeLargeIconURL);

		URL pauseSmallIconURL = ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-pause-16.png");
		pauseSmallIcon = IconCache.getInstance().loadIcon(pauseSmallIconURL);

		URL resumeSmallIconURL = ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-resume-16.png");
		resumeSmallIcon = IconCache.getInstance().loadIcon(resumeSmallIconURL);

		stopWatch = TimingRegistry.getInstance().getStopWatch();
		// One listener is added per instance and is not removed here, so each PauseTimerAction
		// stays registered with the stopwatch.
		stopWatch.addStopWatchListener(new StopWatchAdapter() {
			/**
			 * @see com.branolio.timing.event.StopWatchAdapter#stateChanged(com.branolio.timing.event.StopWatchEvent)
			 */
			@Override
			public void stateChanged(final StopWatchEvent aEvent) {
				// Stopwatch events can arrive on any thread; invokeLater applies the Action
				// property changes on the event thread, where Swing expects them.
				SwingUtilities.invokeLater(new Runnable() {
					/**
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						if (stopWatch.getState().equals(StopWatch.State.PAUSED)) {
							putValue(Action.NAME, I18nSupport.getString("timer.action.resume"));
							putValue("ShortName", I18nSupport.getString("timer.action.resume.confirm"));
							putValue("LargeIcon", resumeLargeIcon);
							// The small icon is only set on Windows; on other systems this action
							// leaves SMALL_ICON unset.
							if (SystemUtils.IS_OS_WINDOWS) {
								putValue(Action.SMALL_ICON, resumeSmallIcon);
							}
							// The tooltip always mirrors the name just set, so it reads Resume
							// while paused.
							putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
						} else if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
							putValue(Action.NAME, I18nSupport.getString("timer.action.pause"));
							putValue("ShortName", I18nSupport.getString("timer.action.pause.confirm"));
							putValue("LargeIcon", pauseLargeIcon);
							if (SystemUtils.IS_OS_WINDOWS) {
								putValue(Action.SMALL_ICON, pauseSmallIcon);
							}
							putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
						}
						// PAUSED and RUNNING enable the action and STOPPED disables it; any other
						// state changes no labels but still enables it.
						setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
					}
				});
			}
		});

		// Starts disabled until the stopwatch reports a state, since there is nothing to pause
		// yet.
		setEnabled(false);

		putValue(Action.NAME, I18nSupport.getString("timer.action.pause"));
		putValue("ShortName", I18nSupport.getString("timer.action.pause.confirm"));
		putValue("LargeIcon", pauseLargeIcon);
		if (SystemUtils.IS_OS_WINDOWS) {
			putValue(Action.SMALL_ICON, pauseSmallIcon);
		}
		// F6 with no modifier keys.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent aEvent) {
		// togglePause runs on a fresh thread so the event thread is not blocked; the label change
		// comes back through the listener above.
		new Thread(new Runnable() {
			/**
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				stopWatch.togglePause();
			}
		}).start();
	}

}
