/*
 * Menu that lists the most recently used tasks and starts timing one when it is chosen. refresh
 * removes all items and rebuilds them from the repository, limited to the count in the
 * timerRecentItemsCount setting, and disables the menu when the list is empty.
 */
package com.branolio.util.dialogs;

import com.branolio.common.system.menu.RefreshableMenu;
import com.branolio.config.AppSettings;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.timing.TimingContext;
import com.branolio.ui.MainWindow;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

public class RecentTasksMenu extends RefreshableMenu {
    public RecentTasksMenu(String label) {
        super(label);
    }

    @Override
    public void refresh() {
        removeAll();
        // On Windows at a UI scale of 3.0 or more, a separator goes before the first item and
        // after each item, spacing the entries out.
        boolean addSeparator = SystemUtils.IS_OS_WINDOWS && MainWindow.getUiScale() >= 3.0f;
        List<Task> latestTasks = Repository.getInstance().getDAOAccess().getTaskDAO().getLatestTasks(Repository.getInstance().getData(),
                com.branolio.common.settings.AppSettings.getInstance().getInt(AppSettings.timerRecentItemsCount), Repository.getInstance().getPerson());
        if (!latestTasks.isEmpty()) {
            if (addSeparator)
                addSeparator();
            for (Task task : latestTasks) {
                add(createTaskMenuItem(task));
                if (addSeparator)
                    addSeparator();
            }
        }
        setEnabled(!latestTasks.isEmpty());
    }

    private static MenuItem createTaskMenuItem(final Task task) {
        Project project = task.getProject();
        Client client = project.getClient();
        // The label reads client > project > task; the task needs a project and the project a
        // client, or this throws NullPointerException.
        MenuItem miSession = new MenuItem(client.getName() + " > " + project.getName() + " > " + task.getName());
        miSession.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Starting the session runs on a new thread rather than on the thread delivering
                // the menu event.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TimingContext.getInstance().getStopWatch().startNewSession(
                                new Date(), Integer.valueOf(0), task, "");
                    }
                }).start();
            }
        });
        return miSession;
    }
}
