/*
 * A toolbar and menu action that pauses or resumes the shared stopwatch. It keeps its label, short
 * label, icons and enabled state in step with the stopwatch state. A listener added in the
 * constructor re-applies updateForState on the Swing event thread after each state change. The
 * toggle itself runs on a new background thread.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.TimingContext;
import com.branolio.timing.StopWatch;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

public class TogglePauseTimerAction extends BaseAction {

	/**
	 * The large and small play and pause icons are loaded once per instance and swapped by
	 * updateForState; the disabled large icon is the pause glyph at 0.4 opacity.
	 */
	private final Icon pauseIcon = IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-timer-pause-32dp.svg", 32, Color.decode("#4f965d"));
	private final Icon playIcon = IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-timer-play-32dp.svg", 32, Color.decode("#4f965d"));
	private final Icon smallPauseIcon = IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-timer-pause-32dp.svg", 16, Color.decode("#4f965d"));
	private final Icon smallPlayIcon = IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-timer-play-32dp.svg", 16, Color.decode("#4f965d"));
	private final Icon disabledPauseIcon = IconFactory.getInstance().loadIconColoredWithOpacity("com/branolio/ui/images/branolio-icons-timer-pause-32dp.svg", 32, Color.decode("#4f965d"), 0.4f);

	/**
	 * Shared stopwatch from TimingContext; this action listens to it and only toggles its pause
	 * state.
	 */
	private StopWatch stopWatch = TimingContext.getInstance().getStopWatch();

	public TogglePauseTimerAction() {
		super(I18nSupport.getString("timer.action.pause"));
		this.stopWatch.addStopWatchListener(new StopWatchAdapter() {

			@Override
			public void stateChanged(StopWatchEvent e) {
				// The state change can be fired from the background toggle thread, so the action
				// properties are updated through invokeLater on the event thread.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						updateForState(TogglePauseTimerAction.this.stopWatch);
					}
				});
			}
		});
		// Applies the current state at once, so the action is correct before any event arrives.
		updateForState(this.stopWatch);

		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		putValue("LargeDisabledIcon", this.disabledPauseIcon);
	}

	private void updateForState(StopWatch stopWatch) {
		// PAUSED shows the resume texts and the play icon; every other state shows the pause texts
		// and icon.
		if(stopWatch.getState().equals(StopWatch.State.PAUSED)) {
			putValue(NAME, I18nSupport.getString("timer.action.resume"));
			putValue("ShortName", I18nSupport.getString("timer.action.resume.confirm"));
			putValue("LargeIcon", this.playIcon);
			// The small menu icon is set only on Windows; on other systems SMALL_ICON is left
			// untouched.
			if(SystemUtils.IS_OS_WINDOWS) {
				putValue(SMALL_ICON, this.smallPlayIcon);
			}
		} else {
			putValue(NAME, I18nSupport.getString("timer.action.pause"));
			putValue("ShortName", I18nSupport.getString("timer.action.pause.confirm"));
			putValue("LargeIcon", this.pauseIcon);
			if(SystemUtils.IS_OS_WINDOWS) {
				putValue(SMALL_ICON, this.smallPauseIcon);
			}
		}
		putValue(SHORT_DESCRIPTION, this.getValue(NAME));
		// Disabled only when STOPPED, so a paused stopwatch still leaves the action enabled and it
		// can resume.
		this.setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// togglePause runs on a fresh thread for each click, so the event thread is not blocked;
		// the display then follows through the listener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				TogglePauseTimerAction.this.stopWatch.togglePause();
			}
		}).start();
	}

}
