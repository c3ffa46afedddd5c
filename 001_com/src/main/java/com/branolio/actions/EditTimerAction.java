/*
 * Opens an editor for the current tracking session, bound to F4. The action is enabled whenever
 * the shared stopwatch is running or paused. The editor reuses saved window bounds rather than
 * being packed.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;
import com.branolio.config.AppSettings;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.EditSessionDialog;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

/**
 * Displays the current tracking session edit window.
 */
public class EditTimerAction extends BaseAction {

    /**
     * One 16 px icon instance per action, attached only on Windows.
     */
    private final Icon editIcon = IconFactory.getInstance().loadIcon(
        "com/branolio/ui/images/branolio-icons-edit-16dp.svg", 16);

    /**
     * Public constructor.
     */
    public EditTimerAction() {
        super(I18nSupport.getString("timer.action.edit"));
        final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter() {

            @Override
            public void stateChanged(
                    final StopWatchEvent eventIncoming) {
                // The enable change is posted to the Swing event thread with invokeLater rather
                // than applied directly in the callback.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Running or paused enables the action; only STOPPED disables it.
                        setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
                    }
                });
            }
        });

        // Disabled until the first state change is delivered, whatever the stopwatch's current
        // state.
        setEnabled(false);
        if (SystemUtils.IS_OS_WINDOWS) {
            putValue(SMALL_ICON, editIcon);
        }
        // Plain F4 with no modifier keys.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        // The tooltip mirrors the action name.
        putValue(SHORT_DESCRIPTION, this.getValue(NAME));
    }

    @Override
    public void actionPerformed(
                final ActionEvent event) {
        JFrame activeWindow = WindowManager.getActiveWindow().getActiveFrame();
        JDialog dialog = new EditSessionDialog(activeWindow);
        // Size and position come from the stored timer info bounds, so the dialog is not packed or
        // centered.
        WindowBounds.restoreBounds(dialog, AppSettings.timerInfoBounds);
        // The main frame's task label is refreshed after setVisible returns. The cast assumes the
        // frame under dialogKey is a MainWindow.
        dialog.setVisible(true);

        // re-render task label of main window
        ((MainWindow) WindowManager.getActiveWindow().findFrame(DialogKeys.dialogKey)).updateTaskLabel();
    }
}
