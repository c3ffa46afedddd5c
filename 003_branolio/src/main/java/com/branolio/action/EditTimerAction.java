/*
 * Opens EditEntryDialog for the timer, and stays enabled only while the shared stopwatch is not
 * stopped. A listener on the TimingRegistry stopwatch recomputes the enabled flag on the Swing
 * event thread after each state change. The action starts disabled until the first such change.
 * After setVisible returns, the main window's task label is refreshed.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.EditEntryDialog;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.widgets.WindowBounds;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

public class EditTimerAction extends BaseAction
{
    /**
     * Loaded per action instance through the system class loader; the 32-pixel file goes under the
     * "LargeIcon" key and the 16-pixel one is used as the small icon.
     */
    private final ImageIcon largeEditIcon =
            IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-edit-32.png"));
    private final ImageIcon smallEditIcon =
            IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-edit-16.png"));

    public EditTimerAction()
    {
        super(I18nSupport.getString("timer.action.edit"));

        final StopWatch stopWatch = TimingRegistry.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter()
        {
            @Override
            public void stateChanged(StopWatchEvent event)
            {
                // Defers the update to the Swing event dispatch thread, where changes to the
                // action's state repaint the buttons bound to it.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Enabled for every state except STOPPED, so a running or a paused timer
                        // can be edited.
                        setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
                    }
                });
            }
        });
        // Starts disabled; it becomes enabled only when the stopwatch reports a state change.
        setEnabled(false);

        putValue("LargeIcon", largeEditIcon);
        // The small icon is set only on Windows; on other systems this action supplies no small
        // icon.
        if (SystemUtils.IS_OS_WINDOWS)
        {
            putValue(Action.SMALL_ICON, smallEditIcon);
        }
        // F4 with no modifier keys triggers the action.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JFrame parent = WindowManager.getInstance().getCurrentFrame();
        JDialog editDialog = new EditEntryDialog(parent);
        // Restores the size and position saved under timerInfoBounds instead of packing and
        // centring the dialog.
        WindowBounds.restoreBounds(editDialog, PreferenceKeys.timerInfoBounds);
        editDialog.setVisible(true);

        // display updated timer label
        ((MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary)).updateTaskLabel();
    }
}
