/*
 * Shows a popup menu of timer choices below the button that fired it. The menu is rebuilt on every
 * click from the task DAO's latest tasks for the repository's current data and person, so it
 * reflects recent work. It starts with the new-timer action and ends with the custom-timer action.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.MainWindow;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class StartRecentTimerAction extends BaseAction {
	
	/*------------------------------------------------------------------------------
	 *  M E M B E R
	 *----------------------------------------------------------------------------*/
	private final ImageIcon timerIcon = IconCache.getInstance().loadIcon(
		ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-play-recent-32.png"));

	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public StartRecentTimerAction()
	{
		super(I18nSupport.getString("timer.action.start"));
		putValue("LargeIcon", timerIcon);
	}
	
	/*------------------------------------------------------------------------------
	 *  A C T I O N
	 *----------------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		// Only a component source gives the popup a position; other sources are ignored.
		if (source instanceof JComponent) {
			final JComponent button = (JComponent) source;
			JPopupMenu menu = createRecentTasksMenu();
			// Offsets 0 and the button height place the menu's top-left corner at the button's
			// bottom-left.
			menu.show(button, 0, button.getHeight());
		}
	}
	
	/*------------------------------------------------------------------------------
	 *  P R I V A T E
	 *----------------------------------------------------------------------------*/
	private JPopupMenu createRecentTasksMenu() {
		JPopupMenu menu = new JPopupMenu();

		menu.add(ActionManager.getInstance().getAction(ActionKeys.TIMER_NEW));

		menu.addSeparator();

		List<Task> tasks = Repository.getInstance().getDAOAccess().getTaskDAO().getLatestTasks(
				Repository.getInstance().getData(), Settings.getInstance().getInt(PreferenceKeys.timerRecentItemsCount), Repository.getInstance().getPerson());

		// The middle separator is added only when tasks exist, so an empty list yields just new
		// timer, one separator and custom timer.
		if (!tasks.isEmpty()) {
			for (Task task : tasks)
				menu.add(MainWindow.createTaskMenuItem(task));
			menu.addSeparator();
		}

		menu.add(ActionManager.getInstance().getAction(ActionKeys.TIMER_NEW_CUSTOM));

		return menu;
	}
}
