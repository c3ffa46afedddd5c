/*
 * Lists the stopwatch's timing sessions as menu items and rebuilds them from the shared
 * TimingContext each time the menu opens, showing the active session in bold. The menu starts
 * disabled, and nothing in this class enables it.
 */
package com.branolio.ui;

import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class SessionMenu extends JMenu {

	public SessionMenu(String label) {
		super(label);
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				buildSessionItems();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		setEnabled(false);
	}

	private void buildSessionItems() {
		removeAll();
		StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
		for(Session session : stopWatch.getSessions()) {
			JMenuItem item = MainWindow.createSessionMenuItem(session);
			add(item);		
			if(session.equals(stopWatch.getActiveSession())) {
				// The bold font is derived from the item's own font, so its family and size are
				// kept.
				item.setFont(item.getFont().deriveFont(Font.BOLD));
			}
		}
	}
}
