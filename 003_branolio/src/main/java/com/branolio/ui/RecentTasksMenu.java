/*
 * Lists recently used tasks as menu items, querying the repository afresh whenever the menu is
 * selected. How many are asked for comes from the timerRecentItemsCount setting, and each item
 * comes from MainWindow.createTaskMenuItem.
 */
package com.branolio.ui;

import com.branolio.common.settings.Settings;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class RecentTasksMenu extends JMenu {
    public RecentTasksMenu(String text) {
        // No items are built here, so the menu stays empty until it is first selected; TimerMenu
        // enables it only when recent tasks exist.
        super(text);
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                rebuildItems();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    private void rebuildItems() {
        removeAll();
        List tasks = Repository.getInstance().getDAOAccess().getTaskDAO().getLatestTasks(
                Repository.getInstance().getData(), Settings.getInstance().getInt(PreferenceKeys.timerRecentItemsCount));
        // An empty result leaves the menu with no items, since removeAll has already run.
        if (!tasks.isEmpty()) {
            for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
                    Task task = (Task) iterator.next();
                add(MainWindow.createTaskMenuItem(task));
            }
        }
    }
}
