/*
 * Builds the Timer menu once, from fixed actions plus the recent-tasks and sessions submenus. Each
 * time the menu is selected, it enables each submenu only if it would have content.
 */
package com.branolio.ui;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class TimerMenu extends JMenu {
    /**
     * The repository passed here is used only in the listener below, for the recent-task query.
     */
    public TimerMenu(final Repository repository) {
        super(I18nSupport.getMenu("application.menu.timer"));
        setMnemonic(I18nSupport.getMenuMnemonic("application.menu.timer"));

        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_NEW)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_NEW_CUSTOM)));
        // Kept final so the listener can toggle it; its items are built by the submenu when it is
        // opened.
        final RecentTasksMenu recentTasksMenu = new RecentTasksMenu(I18nSupport.getString("timer.action.start"));
        add(recentTasksMenu);
        addSeparator();
        final SessionsMenu sessionsMenu = new SessionsMenu(I18nSupport.getMenu("timers"));
        add(sessionsMenu);
        addSeparator();
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_TOGGLE)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_TOGGLE_CUSTOM)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_STOP)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_EDIT)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_DELETE)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIMER_TRANSFER_TIME)));

        // Runs when the Timer menu opens, before either submenu can be opened. The recent-task
        // query uses the same count setting that RecentTasksMenu uses, so a disabled submenu
        // matches an empty list. For example, with no recent tasks and two sessions, only the
        // sessions submenu is enabled.
        addMenuListener(new MenuListener() {
            public void menuSelected(final MenuEvent e) {
                List tasks = repository.getDAOAccess().getTaskDAO().getLatestTasks(
                        repository.getData(),
                        Settings.getInstance().getInt(PreferenceKeys.timerRecentItemsCount));
                recentTasksMenu.setEnabled(!tasks.isEmpty());

                StopWatch stopWatch  = TimingRegistry.getInstance().getStopWatch();
                sessionsMenu.setEnabled(!stopWatch.getSessions().isEmpty());
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }
}
