/*
 * Shows a timers toolbar icon with a badge counting the stopwatch sessions, and is enabled only
 * while there are any. A listener on the shared stopwatch refreshes the icon and enabled state
 * when sessions change. Clicking opens a popup listing the sessions with the active one in bold.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BadgedIcon;
import com.branolio.common.swing.IconFactory;
import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.ui.MainWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class TimersAction extends BaseAction {
	
	private final Icon timerIcon;
	private final Icon timerDisabledIcon;

	public TimersAction() {
		super(I18nSupport.getString("timers"));
		
		this.timerIcon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-timers-32dp.svg", 32);
		this.timerDisabledIcon = IconFactory.getInstance().loadIconWithOpacity(
				"com/branolio/ui/images/branolio-icons-timers-32dp.svg", 32, 0.4f);
		
		StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
		stopWatch.addStopWatchListener(new StopWatchAdapter() {
			@Override
			public void sessionsChanged(StopWatchEvent e) {
				// The update is queued with invokeLater so the icon and enabled changes run on the
				// Swing event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						updateIcon();
					}
				});
			}
			
			private void updateIcon() {
				// The amount of active sessions.
				StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
				int size = stopWatch.getSessions().size();
				
				if (size > 0) {
					// The badge shows the session count as text, for example "2" for two sessions,
					// on a green colour decoded from hex.
					BadgedIcon badgedIcon = new BadgedIcon(timerIcon, size + "", Color.decode("#4f965d"));
					putValue("LargeIcon", badgedIcon);
				} else {
					putValue("LargeIcon", timerIcon);
				}
				
				TimersAction.this.setEnabled(size > 0);
			}
		});
		// The action starts disabled with the plain icon, and only a later sessionsChanged event
		// can enable it, even if sessions already exist.
		setEnabled(false);
		
		putValue("LargeIcon", timerIcon);
		// The disabled icon is the same image at 40% opacity.
		putValue("LargeDisabledIcon", timerDisabledIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Only a component source can anchor the popup, which opens at the component's bottom-left
		// corner.
		if (!(source instanceof JComponent)) {
			return;
		}
		
		JComponent comp = (JComponent) source;
		JPopupMenu menu = buildSessionMenu();
		menu.show(comp, 0, comp.getHeight());
	}

	/**
	 * Constructs the popup session chooser menu.
	 */
	private JPopupMenu buildSessionMenu() {
		JPopupMenu menu = new JPopupMenu();
		
		StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
		for (Session session : stopWatch.getSessions()) {
			JMenuItem sessionMenuItem = MainWindow.createSessionMenuItem(session);
			menu.add(sessionMenuItem);
			
			// If this is the active session, show it in bold.
			if (session.equals(stopWatch.getActiveSession())) {
				sessionMenuItem.setFont(sessionMenuItem.getFont().deriveFont(Font.BOLD));
			}
		}
		
		return menu;
	}
	
}
