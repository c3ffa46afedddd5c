/*
 * Tray menu listing the stopwatch's timing sessions. It is rebuilt from scratch each time
 * onActivate runs, so it matches the current session list. Each entry shows the elapsed time and
 * the client, project and task path, and the active session is shown in bold. Choosing an entry
 * toggles that session on the registry's StopWatch.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.system.tray.ClickableMenu;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;

import java.awt.Font;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class SessionMenu extends ClickableMenu {
    
    public SessionMenu(String text) {
        super(text);
    }
    
    @Override
    public void onActivate() {
        removeAll();
        
        StopWatch watch = TimingRegistry.getInstance().getStopWatch();
        List<Session> sessions = watch.getSessions();
        for (Session session : sessions) {
            MenuItem item = createSessionItem(session);
            add(item);
            
            if (session.equals(watch.getActiveSession())) {
                Font font = item.getFont();
                // getFont can return null for an AWT menu item when no font is set on it or its
                // parents; in that case no bold is applied.
                if (font != null) item.setFont(font.deriveFont(Font.BOLD));
            }            
        }
        // An empty session list leaves the menu disabled.
        setEnabled(!sessions.isEmpty());
    }

    public static MenuItem createSessionItem(final Session session) {
        String taskString = I18nSupport.getString("task.selection.none");
        String timeString = DurationFormat.formatClock(
                session.getElapsedTime() / 1000, true);
        Task task = session.getTask();
        if (task != null) {
            Project project = task.getProject();
            // A session with a task is expected to have a project and a client. Without a task,
            // the localised none text is shown instead.
            Client client = project.getClient();
            taskString = client.getName() + " > " + 
                    project.getName() + " > " + task.getName();
        }
        MenuItem sessionItem = new MenuItem(timeString + " " + taskString);
        sessionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TimingRegistry.getInstance().getStopWatch().toggle(session);
            }
        });
        return sessionItem;
    }
   
}
