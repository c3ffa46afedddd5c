package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.common.settings.Settings;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ToolbarActions;

import java.awt.Toolkit;

import javax.swing.JFrame;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for actions that bring the current frame to front and then run
 * with that frame as an optional parent.
 */
abstract class FrameAwareAction extends BaseAction {

	public FrameAwareAction() {
		super(StringUtils.EMPTY);
	}

	@Override
	public void perform() {
		// A current frame must exist. It is shown now and re-hidden afterwards if it was hidden
		// before.
		JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
		// remember the visibility
		boolean wasVisible = currentFrame.isVisible();
		// bring the current frame to front
		DesktopUtils.bringToFront(currentFrame);

		// The dialog gets a parent only when the current frame is the secondary frame and is
		// visible after being brought to front. Otherwise the parent is null.
		boolean dialogShown = (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary) && currentFrame.isVisible());
		JFrame parentFrame = (dialogShown ? currentFrame : null);

		if (Settings.getInstance().getBoolean(PreferenceKeys.timerReminderSoundNotificationEnabled)) {
			Toolkit.getDefaultToolkit().beep();
		}

		performWithFrame(parentFrame);

		// possibly reset the visibility
		if (!wasVisible) {
			// Restores the hidden state once performWithFrame has returned.
			currentFrame.setVisible(false);
		}
	}

	protected abstract void performWithFrame(JFrame frame);

}
