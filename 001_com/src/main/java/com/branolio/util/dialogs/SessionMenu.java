/*
 * Dynamic AWT menu that lists the stopwatch's timing sessions and is rebuilt from scratch on each
 * rebuild call. Each entry shows the elapsed time and the client, project and task path. The
 * active session is drawn in bold, and choosing an entry toggles that session on the shared
 * stopwatch.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.system.menu.DynamicMenu;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.ui.MainWindow;

import java.awt.Font;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

public class SessionMenu extends DynamicMenu {

	public SessionMenu(String label) {
		super(label);

	}

	@Override
	public void rebuild() {
		// Clears the previous items so repeated rebuilds don't pile up entries.
		removeAll();

		// separators between items only on scaled Windows displays
		boolean useSeparator = SystemUtils.IS_OS_WINDOWS && MainWindow.getUiScale() >= 3.0F;

		StopWatch stopWatch = TimingContext.getInstance().getStopWatch();

		List<Session> sessions = stopWatch.getSessions();
		if (!sessions.isEmpty()) {
			if (useSeparator) {
				addSeparator();
			}
		}

		for (Session s : sessions) {

			MenuItem item = createMenuItem(s);
			add(item);

			if (s.equals(stopWatch.getActiveSession())) {
				Font font = item.getFont();
				// An AWT menu item may report no font, in which case bolding is skipped.
				if (font != null) {
					item.setFont(font.deriveFont(Font.BOLD));
				}
			}

			if (useSeparator) {
				addSeparator();
			}
		}

		// With no sessions the menu stays in place but is disabled.
		setEnabled(!sessions.isEmpty());

	}

	public static MenuItem createMenuItem(final Session session) {

		String emptyTakLabel = I18nSupport.getString("task.selection.none");
		String sessionTime = TimeFormats.formatClock(session.getElapsedTime() / 1000, true);
		String taskLabel = emptyTakLabel;
		Task task = session.getTask();
		if (task != null) {
			Project project = task.getProject();
			Client client = project.getClient();
			// A task is expected to have a project with a client. With no task, the localized none
			// label is used instead.
			taskLabel = client.getName() + " > " + project.getName() + " > " + task.getName();
		}

		MenuItem menuItem = new MenuItem(sessionTime + " " + taskLabel);

		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The stopwatch is looked up when the item is clicked, not captured when the menu
				// is built.
				TimingContext.getInstance().getStopWatch().toggle(session);
			}
		});

		return menuItem;
	}

}
