/*
 * Quits the application, with a label and keys chosen per platform. On macOS and Linux it is named
 * quit and bound to menu-shortcut+Q with mnemonic Q; on Windows its mnemonic is X. The JVM exits
 * only if SessionMonitor.stop returns true; otherwise the application keeps running.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.system.session.SessionMonitor;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

public class ExitAction extends BaseAction {

	public ExitAction() {
		super(I18nSupport.getString("application.action.exit"));
		// The 32-pixel quit image is loaded through the shared icon cache from the system class
		// loader and stored under the "LargeIcon" key.
		putValue("LargeIcon", IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/quit-32.png")));
		if (SystemUtils.IS_OS_MAC_OSX || SystemUtils.IS_OS_LINUX) {
			putValue(Action.NAME, I18nSupport.getString("application.action.quit"));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_Q));
		}
		if (SystemUtils.IS_OS_WINDOWS) {
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean stopped = SessionMonitor.getInstance().stop();
		// A false result from stop cancels the exit, leaving everything open.
		if (!stopped) {
			return;
		}
		System.exit(0);
	}

}
