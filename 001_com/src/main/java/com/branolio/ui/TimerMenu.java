/*
 * Builds the Timer menu from fixed action items plus two submenus, one for recent tasks and one
 * for timer sessions. The items are added once in the constructor. Each selection only refreshes
 * whether the two submenus are enabled, while RecentTasksMenu fills its own items when it opens.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The application's timer menu.
 */
@SuppressWarnings("serial")
class TimerMenu extends JMenu {

	/**
	 * The repository argument supplies the DAO and data for the enable check; the current person
	 * still comes from Repository.getInstance().
	 */
	public TimerMenu(final Repository repository) {
		super(I18nSupport.getMenu("application.menu.timer")); 
		setMnemonic(I18nSupport.getMenuMnemonic("application.menu.timer"));
				
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW_CUSTOM)));
		
		final RecentTasksMenu recentTasksMenu = new RecentTasksMenu(I18nSupport.getString("timer.action.start"));
		add(recentTasksMenu);
		
		this.addSeparator();
		
		final SessionMenu sessionMenu = new SessionMenu(I18nSupport.getMenu("timers"));
		add(sessionMenu);
			
		this.addSeparator();
		
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_TOGGLE)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_TOGGLE_CUSTOM)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_STOP)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_EDIT)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_DISCARD_TIME)));
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMER_TRANSFER_TIME)));
		
		addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				// Runs the same kind of query as RecentTasksMenu, with the same count setting and
				// current person, to disable that submenu when there are no recent tasks.
				List<Task> tasks = repository.getDAOAccess().getTaskDAO().getLatestTasks(
						repository.getData(), 
						AppSettings.getInstance().getInt(com.branolio.config.AppSettings.timerRecentItemsCount), 
						Repository.getInstance().getPerson());
				recentTasksMenu.setEnabled(!tasks.isEmpty());
				StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
				// The sessions submenu is disabled while the stop watch from TimingContext holds
				// no sessions.
				sessionMenu.setEnabled(!stopWatch.getSessions().isEmpty());
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {	}
			
		});
	}

}
