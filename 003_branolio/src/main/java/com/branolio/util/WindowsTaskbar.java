package com.branolio.util;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchListener;
import com.strixcode.j7goodies.AppUserModelId;
import com.strixcode.j7goodies.TaskbarButton;
import com.strixcode.j7goodies.TaskbarButtonEvent;
import com.strixcode.j7goodies.TaskbarButtonListener;
import com.strixcode.j7goodies.ThumbnailToolBar;
import com.strixcode.j7goodies.WindowProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.commons.lang.SystemUtils;

/**
 * Helper for modifying the Windows taskbar (Windows 6.x after Vista only)
 *
 */
public class WindowsTaskbar {

    /**
     * Tests whether this is Windows 6.1 or a later 6.x version.
     * @return True if Windows 6.x other than 6.0, false otherwise.
     */
    private static boolean isWindows7OrLater() {
        // Accepts versions like "6.1", "6.2" or "6.3". Rejects "6.0", and also "10.0" because it
        // does not start with "6.".
        String systemName = System.getProperty("os.version");
        return SystemUtils.IS_OS_WINDOWS && !systemName.startsWith("6.0")
                && systemName.startsWith("6.");
    }
    
    /**
     * Sets the ProcessId to display an icon in the windows taskbar.
     */
    public static void initProcessId(){
        if (isWindows7OrLater()) {
            // Uses the same id that configureWindowProperties sets on each frame.
            AppUserModelId.setCurrentProcessId("Branolio");
        }
    }

    /**
     * Configures the native Windows 7 windows properties of this frame.
     * @param frame The frame which is about to be shown.
     */
    public static void configureWindowProperties(JFrame frame) {
        if (isWindows7OrLater()) {
            // locate the launcher
            File launcherFile = new File(System.getProperty("user.dir"), 
                    System.getProperty("app.launcher", ""));

            // configure the relaunch properties
            WindowProperties wp = new WindowProperties(frame);
            wp.setAppUserModelID("Branolio");
            // Relaunch properties are left unset when the resolved path is not an existing regular
            // file.
            if (launcherFile.exists() && launcherFile.isFile()) {
                // add relaunch properties only if the launcher exists
                wp.setRelaunchIcon(launcherFile.getAbsolutePath());
                wp.setRelaunchCommand(launcherFile.getAbsolutePath());
                wp.setRelaunchDisplayName("Branolio");
            }

            // save this information to the frame
            wp.save();
        }
    }

    /**
     * Static and keyed by frame, so entries live until detachTaskbarButton removes them. Pair each
     * attach with a detach.
     */
    private static Map<JFrame, TaskbarButton> taskbarButtons = new HashMap<JFrame, TaskbarButton>();
    private static Map<JFrame, TaskbarButtonListener> taskbarListeners = new HashMap<JFrame, TaskbarButtonListener>();
    private static Map<JFrame, StopWatchListener> stopWatchListeners = new HashMap<JFrame, StopWatchListener>();

    /**
     * Attaches a taskbar button to a frame.
     * @param frame The frame to attach a taskbar button to.
     */
    public static void attachTaskbarButton(JFrame frame) {
        if (isWindows7OrLater()) {
            // Does nothing outside the accepted Windows versions, so the maps stay empty there.
            final TaskbarButton taskbarButton = new TaskbarButton(frame);
            taskbarButtons.put(frame, taskbarButton); // register taskbar button

            StopWatchListener stopWatchListener;
            // handle main timer state
            stopWatchListener = new StopWatchAdapter() {
                @Override
                public void stateChanged(StopWatchEvent e) {
                    // update the overlay in the taskbar
                    updateOverlayIcon(taskbarButton);
                }
            };
            TimingContext.getInstance().getStopWatch().addStopWatchListener(stopWatchListener);
            // Kept so detach can unregister it. Otherwise the shared stopwatch keeps referencing
            // this taskbar button.
            stopWatchListeners.put(frame, stopWatchListener); // register listener

            // update overlay icon in the taskbar
            updateOverlayIcon(taskbarButton);

            // add thumbnail toolbar to taskbar button
            final ThumbnailToolBar toolBar = taskbarButton.getThumbnailToolBar();
            // Buttons are identified by their actions; setThumbnailButtonsVisible uses the same
            // four actions to toggle them.
            toolBar.addAction(ActionManager.getInstance().getAction(ActionKeys.TIMER_NEW));
            toolBar.addSeparator();
            toolBar.addAction(ActionManager.getInstance().getAction(ActionKeys.TIMER_TOGGLE));
            toolBar.addAction(ActionManager.getInstance().getAction(ActionKeys.TIMER_STOP));
            toolBar.addSeparator();
            toolBar.addAction(ActionManager.getInstance().getAction(ActionKeys.TIMER_EDIT));
            toolBar.show();

            // refresh overlay and toolbar when the taskbar button is created
            TaskbarButtonListener taskbarListener;
            taskbarListener = new TaskbarButtonListener() {
                public void taskbarButtonCreated(TaskbarButtonEvent e) {
                    // update the overlay in the taskbar
                    updateOverlayIcon(taskbarButton);
                    // update thumbnail toolbar
                    toolBar.show();
                }
            };
            taskbarButton.addTaskbarButtonListener(taskbarListener);
            taskbarListeners.put(frame, taskbarListener); // register listener
        }
    }

    /**
     * Does nothing for frames without an attached button, including every frame where attach was
     * skipped.
     */
    public static void setThumbnailButtonsVisible(JFrame frame, boolean visible) {
        final TaskbarButton taskbarButton = taskbarButtons.get(frame);
        if (taskbarButton != null) {
            final ThumbnailToolBar toolBar = taskbarButton.getThumbnailToolBar();
            toolBar.setButtonVisible(ActionManager.getInstance().getAction(ActionKeys.TIMER_NEW), visible);
            toolBar.setButtonVisible(ActionManager.getInstance().getAction(ActionKeys.TIMER_TOGGLE), visible);
            toolBar.setButtonVisible(ActionManager.getInstance().getAction(ActionKeys.TIMER_STOP), visible);
            toolBar.setButtonVisible(ActionManager.getInstance().getAction(ActionKeys.TIMER_EDIT), visible);
        }
    }

    /**
     * Detaches a taskbar button from a frame.
     * @param frame The frame to detach the taskbar button from.
     */
    public static void detachTaskbarButton(JFrame frame) {
        // Each step is guarded by a null check, so detaching a frame that was never attached does
        // nothing.
        StopWatchListener stopWatchListener = stopWatchListeners.remove(frame);
        if (stopWatchListener != null) {
            TimingContext.getInstance().getStopWatch().removeStopWatchListener(stopWatchListener);
        }

        TaskbarButton taskbarButton = taskbarButtons.remove(frame);
        if (taskbarButton != null) {
            // remove taskbar listener & dispose
            taskbarButton.removeTaskbarButtonListener(taskbarListeners.remove(frame));
            taskbarButton.dispose();
        }
    }

    /**
     * A state other than RUNNING, PAUSED or STOPPED leaves the current overlay unchanged.
     */
    private static void updateOverlayIcon(TaskbarButton taskbarButton) {
        // update the overlay icon
        StopWatch.State state = TimingContext.getInstance().getStopWatch().getState();
        if (state.equals(StopWatch.State.RUNNING)) {
            taskbarButton.setOverlayIcon(runningOverlayIcon);
        } else if (state.equals(StopWatch.State.PAUSED)) {
            taskbarButton.setOverlayIcon(pausedOverlayIcon);
        } else if (state.equals(StopWatch.State.STOPPED)) {
            taskbarButton.clearOverlayIcon();
        }
    }

    /**
     * Loaded when the class initialises, which completes before any static method can use these
     * icons.
     */
    private static final ImageIcon runningOverlayIcon = IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource(
                    "com/branolio/ui/images/timer-win7-running.png"));
    private static final ImageIcon pausedOverlayIcon = IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource(
                    "com/branolio/ui/images/timer-win7-pause.png"));

}
