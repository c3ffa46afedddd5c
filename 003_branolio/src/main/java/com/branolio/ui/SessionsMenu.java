/*
 * Lists the stopwatch's sessions as menu items, rebuilt on every selection, with the active
 * session in bold.
 */
package com.branolio.ui;

import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;

import java.awt.Font;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class SessionsMenu extends JMenu {
    public SessionsMenu(String text) {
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
        // Starts disabled; TimerMenu enables it each time it opens if the stopwatch has any
        // sessions.
        setEnabled(false);
    }

    private void rebuildItems() {
        removeAll();
        StopWatch stopWatch = TimingRegistry.getInstance().getStopWatch();
        for (Iterator iterator = stopWatch.getSessions().iterator(); iterator.hasNext();) {
                Session session = (Session) iterator.next();
            JMenuItem item = MainWindow.createSessionMenuItem(session);
            add(item);
            // The active session is found with equals, and only the matching item gets a bold
            // font.
            if (session.equals(stopWatch.getActiveSession())) {
                item.setFont(item.getFont().deriveFont(Font.BOLD));
            }
        }
    }
}
