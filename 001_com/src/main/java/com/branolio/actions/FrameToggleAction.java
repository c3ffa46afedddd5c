package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.system.DesktopHelper;
import com.branolio.ui.DialogKeys;

import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Common functionality for all frame toggle types of actions.
 */
abstract class FrameToggleAction extends BaseAction {

    /**
     * Public constructor.
     */
    public FrameToggleAction() {
        // Created with an empty name; nothing in this class sets one.
        super("");
    }

    @Override
    public void perform() {
        final JFrame frame = WindowManager.getActiveWindow().getActiveFrame();
        // Visibility is captured before bringToFront, so a frame that started hidden can be hidden
        // again at the end.
        boolean visible = frame.isVisible();
        DesktopHelper.bringToFront(frame);

        // Stays null unless the active key is the main dialog key and the frame is visible after
        // being brought to front. applyToFrame must handle null.
        JFrame toggledFrame = null;
        if (WindowManager.getActiveWindow().getActiveKey().equals(DialogKeys.dialogKey)
                && frame.isVisible()) {
            toggledFrame = frame;
        }

        // play sound if needed
        if (com.branolio.common.settings.AppSettings.getInstance().getBoolean(
                AppSettings.timerReminderSoundNotificationEnabled)) {
            Toolkit.getDefaultToolkit().beep();
        }

        // Runs after the optional beep and before the frame is re-hidden.
        applyToFrame(toggledFrame);

        // A frame that was hidden before the action goes back to hidden once applyToFrame has run.
        if (!visible) {
            frame.setVisible(false);
        }
    }

    /**
     * Applies the action to the given frame.
     *
     * @param frame
     *            frame to apply to, or null
     */
    protected abstract void applyToFrame(JFrame frame);
}
