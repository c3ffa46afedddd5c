/*
 * Toolbar action that pops up a menu of the stopwatch's sessions under the pressed component, with
 * the active session in bold. A stopwatch listener registered in the constructor keeps the large
 * icon badged with the session count. The same listener enables the action only while sessions
 * exist. Badge updates are posted to the Swing event thread with invokeLater rather than run
 * inside the listener callback.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BadgedIcon;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.ui.MainWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A menu that lists the sessions of the stopwatch
 */
public class TimersMenuAction extends BaseAction {

	private final ImageIcon timersIcon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timers-32.png"));

	public TimersMenuAction() {
		super(I18nSupport.getString("timers"));
		
		TimingRegistry.getInstance().getStopWatch().addStopWatchListener(new StopWatchAdapter() {

			@Override
			public void sessionsChanged(StopWatchEvent e) {
				// The refresh is deferred to the event thread, so putValue and setEnabled run
				// there.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						refreshBadge();
					}
					
				});
			}
			
			private void refreshBadge() {
				int count = TimingRegistry.getInstance().getStopWatch().getSessions().size();
				if (count > 0) {
					// The badge text is the count; for example, 3 sessions shows "3" over the icon
					// in green at alpha 160 of 255.
					putValue("LargeIcon", new BadgedIcon(timersIcon, count + "", new Color(68, 161, 3, 160)));
				} else {
					putValue("LargeIcon", timersIcon);
				}
				// The action is disabled at zero sessions, so an empty popup cannot be opened.
				setEnabled(count > 0);
			}

		});

		// The action starts disabled with the plain icon until the first sessionsChanged event
		// arrives.
		setEnabled(false);
		putValue("LargeIcon", timersIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Only component sources get the popup, placed at the component's left edge just below it;
		// any other source is ignored.
		if (source instanceof JComponent) {
			JComponent component = (JComponent) source;
			JPopupMenu menu = createSessionsMenu();
			menu.show(component, 0, component.getHeight());
		}
	}

	private JPopupMenu createSessionsMenu() {
		// A fresh menu is built on each click, so it always reflects the current session list.
		JPopupMenu menu = new JPopupMenu();
		StopWatch stopwatch = TimingRegistry.getInstance().getStopWatch();
		for (Session session: stopwatch.getSessions()) {
			JMenuItem item = MainWindow.createSessionMenuItem(session);
			menu.add(item);
			if (session.equals(stopwatch.getActiveSession())) {
				item.setFont(item.getFont().deriveFont(Font.BOLD));
			}
		}
		return menu;
	}

}
