/*
 * Adds Windows 7 or later taskbar extras to application frames: an overlay badge on the frame's
 * taskbar entry that follows the shared stopwatch state, and on Java versions before 9 a thumbnail
 * toolbar with the timer actions. attachToFrame registers a stopwatch listener per frame and,
 * before Java 9, a taskbar button with its own listener, all kept in static maps keyed by frame so
 * detachFromFrame can undo them. updateOverlayIcon is the single place the badge is set, through
 * java.awt.Taskbar by reflection on Java 9 and later or through the button otherwise.
 */
package com.branolio.util;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.swing.IconFactory;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchListener;
import com.strixcode.j7goodies.TaskbarButton;
import com.strixcode.j7goodies.TaskbarButtonEvent;
import com.strixcode.j7goodies.TaskbarButtonListener;
import com.strixcode.j7goodies.ThumbnailToolBar;
import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinNT.HRESULT;

import java.awt.Image;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.commons.lang.SystemUtils;

/**
 * Helper class that provides Taskbar button functionality under Windows 7 and later.
 */
public class TaskbarIntegration {

  /**
   * Treats os.version as a number above 6: 6.1 and 10.0 pass, 6.0 does not, and a missing value or
   * one that fails to parse, such as 6.1.7601, leaves 1 and returns false.
   */
  private static boolean isWindows7OrLater() {
    if (!SystemUtils.IS_OS_WINDOWS) return false;
    float version = 1;
    try {
      version = Float.parseFloat(System.getProperty("os.version"));
    } catch (Exception ex) {}
    return version > 6;
  }
  
  /**
   * Sets the explicit AppUserModelID of the current process to Branolio through shell32, on
   * Windows 7 or later only; the returned HRESULT is read but neither checked nor reported.
   */
  public static void setAppUserModelId() {
    if (!isWindows7OrLater()) return;
    Shell32 shell32 = Native.load("shell32", Shell32.class);
    HRESULT r = shell32.SetCurrentProcessExplicitAppUserModelID(new WString("Branolio"));
    r.longValue();
  }

  // Keep track of all buttons and listeners per frame
  private static Map<JFrame, TaskbarButton> taskbarButtons = new HashMap<JFrame, TaskbarButton>();
  /**
   * Entries are added by attachToFrame and removed by detachFromFrame; attaching a frame twice
   * without a detach overwrites its entries, so only the latest listener and button are removed
   * later.
   */
  private static Map<JFrame, TaskbarButtonListener> taskbarButtonListeners = new HashMap<JFrame, TaskbarButtonListener>();
  private static Map<JFrame, StopWatchListener> stopWatchListeners = new HashMap<JFrame, StopWatchListener>();
  
  /**
   * Attaches any required taskbar functionality to the given frame.
   */
  public static void attachToFrame(final JFrame frame) {

    // On other systems nothing is stored, so later detach and visibility calls find no entry and
    // do nothing.
    if (!isWindows7OrLater()) return;

    // listen to running timer state changes to update the overlay icon
    StopWatchListener stopWatchListener = new StopWatchAdapter() {
      @Override
      public void stateChanged(StopWatchEvent ev) {
        // Each stopwatch state change redraws the badge for this frame.
        updateOverlayIcon(frame);
      }
    };
    // The listener captures the frame, so it stays registered on the shared stopwatch until
    // detachFromFrame removes it.
    TimingContext.getInstance().getStopWatch().addStopWatchListener(stopWatchListener);
    stopWatchListeners.put(frame, stopWatchListener);

    // update overlay
    updateOverlayIcon(frame);
    
    // On Java 9 and later no taskbar button is created; the badge then goes through
    // java.awt.Taskbar and setThumbnailButtonsVisible has no button to act on.
    if (!SystemUtils.isJavaVersionAtLeast(9.0f)) {
      // Create a button
      final TaskbarButton button = new TaskbarButton(frame);
      taskbarButtons.put(frame, button);

      final ThumbnailToolBar toolBar = button.getThumbnailToolBar();
      // Toolbar order is new, then toggle and stop, then edit, with separators between the groups;
      // setThumbnailButtonsVisible looks up the same four actions.
      toolBar.addAction(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW));
      toolBar.addSeparator();
      toolBar.addAction(ActionManager.getInstance().getAction(ActionIds.TIMER_TOGGLE));
      toolBar.addAction(ActionManager.getInstance().getAction(ActionIds.TIMER_STOP));
      toolBar.addSeparator();
      toolBar.addAction(ActionManager.getInstance().getAction(ActionIds.TIMER_EDIT));
      toolBar.show();

      TaskbarButtonListener buttonListener = new TaskbarButtonListener() {

        // Reapplies the badge and shows the toolbar again each time the library reports the
        // taskbar button created.
        public void taskbarButtonCreated(TaskbarButtonEvent ev) {
          updateOverlayIcon(frame);
          toolBar.show();
        }
      };
      button.addTaskbarButtonListener(buttonListener);
      // Stored so detachFromFrame can remove this exact listener from the button.
      taskbarButtonListeners.put(frame, buttonListener);
    }
  }
  
  public static void setThumbnailButtonsVisible(JFrame frame, boolean visible) {
    // Frames without a stored button, including all frames on Java 9 and later, are ignored.
    TaskbarButton button = taskbarButtons.get(frame);
    if (button != null) {
      ThumbnailToolBar toolbar = button.getThumbnailToolBar();
      toolbar.setButtonVisible(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW), visible);
      toolbar.setButtonVisible(ActionManager.getInstance().getAction(ActionIds.TIMER_TOGGLE), visible);
      toolbar.setButtonVisible(ActionManager.getInstance().getAction(ActionIds.TIMER_STOP), visible);
      toolbar.setButtonVisible(ActionManager.getInstance().getAction(ActionIds.TIMER_EDIT), visible);
    }
  }
  
  public static void detachFromFrame(JFrame frame) {
    // Frames never attached, or already detached, find no entries, so repeated calls do nothing.
    StopWatchListener stopWatchListener = stopWatchListeners.remove(frame);
    if (stopWatchListener != null) {
      TimingContext.getInstance().getStopWatch().removeStopWatchListener(stopWatchListener);
    }
    TaskbarButton button = taskbarButtons.remove(frame);
    if (button != null) {
      button.removeTaskbarButtonListener(taskbarButtonListeners.remove(frame));
      button.dispose();
    }
  }

  /**
   * Updates the running timer's overlay icon in the taskbar.
   */
  private static void updateOverlayIcon(JFrame frame) {
    // Running and paused states map to their badge images; stopped leaves the icon null, which
    // clears the button overlay on older Java and is handed as null to setWindowIconBadge on Java
    // 9 and later.
    StopWatch.State stopWatchState = TimingContext.getInstance().getStopWatch().getState();
    Image icon = null;
    if (stopWatchState.equals(StopWatch.State.RUNNING)) {
      icon = IconFactory.getInstance().loadCachedIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-win7-running.png")).getImage();
    } else if (stopWatchState.equals(StopWatch.State.PAUSED)) {
      icon = IconFactory.getInstance().loadCachedIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-win7-pause.png")).getImage();
    } else if (stopWatchState.equals(StopWatch.State.STOPPED)) {
      icon = null;
    }
    
    // Taskbar is reached by reflection so this class builds and runs on Java versions without
    // java.awt.Taskbar; any failure is swallowed and the badge is simply not shown.
    if (SystemUtils.isJavaVersionAtLeast(9.0f)) {
      try {
        Class windowClass = Class.forName("java.awt.Window");
        Class imageClass = Class.forName("java.awt.Image");
        Class taskbarClass = Class.forName("java.awt.Taskbar");
        Method getTaskbarMethod = taskbarClass.getDeclaredMethod("getTaskbar", (Class[])null);
        Object taskbar = getTaskbarMethod.invoke(null, (Object[])null);
        Method setWindowIconBadgeMethod = taskbarClass.getDeclaredMethod("setWindowIconBadge", windowClass, imageClass);
        setWindowIconBadgeMethod.invoke(taskbar, frame, icon);
      } catch (Exception ex) {
        // ignore
      }
    } else {
      // Before Java 9 the badge is set on the frame's button, or cleared when the icon is null;
      // frames without a button are skipped.
      TaskbarButton button = taskbarButtons.get(frame);
      if (button != null) {
        if (icon != null) {
          button.setOverlayIcon(icon);
        } else {
          button.clearOverlayIcon();
        }
      }
    }
  }
}
