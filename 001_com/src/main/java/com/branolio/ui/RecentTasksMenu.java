/*
 * Fills a submenu with recently used tasks each time it opens. On selection it clears its items,
 * asks the task DAO for the current person's latest tasks, limited by the recent-items count
 * setting, and adds one item per task built by MainWindow.createTaskMenuItem.
 */
package com.branolio.ui;

import com.branolio.common.settings.AppSettings;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class RecentTasksMenu extends JMenu {

	public RecentTasksMenu(String text) {
		super(text);
		this.addMenuListener(new MenuListener() {
			
			@Override
			public void menuSelected(MenuEvent e) {
				loadRecentTasks();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
	}
	
	private void loadRecentTasks() {
		// Clearing first keeps repeated openings from piling up duplicate entries.
		this.removeAll();
		List<Task> recentTasks = Repository.getInstance().getDAOAccess().getTaskDAO().getLatestTasks(
				Repository.getInstance().getData(), 
				AppSettings.getInstance().getInt(com.branolio.config.AppSettings.timerRecentItemsCount), 
				Repository.getInstance().getPerson());
		if (!recentTasks.isEmpty()) {
			for (Task task : recentTasks) {
				this.add(MainWindow.createTaskMenuItem(task));
			}
		}
	}
}
