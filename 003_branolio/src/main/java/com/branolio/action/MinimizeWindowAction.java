/*
 * Minimizes the window that WindowManager currently tracks by calling its onIconified hook, bound
 * to menu-shortcut+M (Command on macOS, Control elsewhere).
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Minimizes the current window
 */
public class MinimizeWindowAction extends BaseAction {

	public MinimizeWindowAction() {
		super(I18nSupport.getString("application.action.windowminimize"));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Delegates entirely; which frame gets iconified is decided by WindowManager's current
		// key.
		WindowManager.getInstance().onIconified();
	}

}
