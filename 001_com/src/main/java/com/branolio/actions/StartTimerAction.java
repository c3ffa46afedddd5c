/*
 * Starts a new tracking session on the shared stopwatch. The task comes from the dashboard view
 * when the main window is active and showing the dashboard. Task and String action arguments
 * override that choice, and the String supplies the description. The session start runs on a new
 * thread.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;
import com.branolio.data.Task;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

/**
 * Starts the timer tracking session for the currently selected task.
 */
public class StartTimerAction extends BaseAction {

    /**
     * The same SVG is rendered at 32 px for the large icon slot and at 16 px for the small one.
     */
    private final Icon largeIcon = IconFactory.getInstance().loadIcon(
        "com/branolio/ui/images/branolio-icons-timer-16dp.svg", 32);

    private final Icon smallIcon = IconFactory.getInstance().loadIcon(
        "com/branolio/ui/images/branolio-icons-timer-16dp.svg", 16);

    /**
     * Public constructor.
     */
    public StartTimerAction() {
        super(I18nSupport.getString("timer.action.start"));
        // SHORT_NAME holds a separate confirm label next to the normal name.
        putValue(SHORT_NAME, I18nSupport.getString("timer.action.start.confirm"));
        putValue(LARGE_ICON_KEY, largeIcon);
        // The small icon is attached only on Windows.
        if (SystemUtils.IS_OS_WINDOWS) {
            putValue(SMALL_ICON, smallIcon);
        }
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        putValue(SHORT_DESCRIPTION, this.getValue(NAME));
    }

    @Override
    public void actionPerformed(
            final ActionEvent event) {

        MainWindow frame = (MainWindow) WindowManager.getActiveWindow().findFrame(DialogKeys.dialogKey);
        Task task = null;
        String description = "";
        // The active key check short-circuits, so the dashboard section is read only when the main
        // window is the active one. In any other case the task stays null unless an argument
        // supplies one.
        if (WindowManager.getActiveWindow().getActiveKey().equals(DialogKeys.dialogKey)
                && frame.getCurrentSection().equals(
                    ViewType.DASHBOARD_TYPE)) {
            task = frame.getCurrentView().getTask();
        }

        // Null arguments skip the loop. Otherwise the last Task and the last String win, and other
        // types are ignored. For example, [taskA, "fix", taskB] gives taskB with description
        // "fix".
        for (int i = 0; arguments != null && i < arguments.length; i++) {
            Object argument = arguments[i];
            if (argument instanceof Task) {
                task = (Task) argument;
            } else if (argument instanceof String) {
                description = (String) argument;
            }
        }
        // Cleared so a later trigger without arguments falls back to the dashboard selection only.
        arguments = null;

        // task and description are reassigned above, so final copies are needed for the anonymous
        // Runnable to capture them.
        final Task sessionTask = task;
        final String sessionDescription = description;

        // A new thread is started per trigger, so the action returns before the session has
        // started.
        new Thread(new Runnable() {

            @Override
            public void run() {
                StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
                // Starts at the current time, with an Integer 0 as second argument, the chosen
                // task (possibly null) and the description ("" when none was given).
                stopWatch.startNewSession(new Date(), Integer.valueOf(0),
                    sessionTask, sessionDescription);
            }
        }).start();
    }
}
