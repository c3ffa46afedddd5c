/*
 * Minimizes the current window through the window manager. The action is bound to menu-shortcut+M.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Minimize window action.
 * 
 */
public class MinimizeWindowAction extends BaseAction {

	/**
	 * Constructor.
	 */
	public MinimizeWindowAction() {
		super(I18nSupport.getString("application.action.windowminimize"));
		// getMenuShortcutKeyMask gives the platform's menu modifier, so the same code yields Cmd+M
		// on macOS and Ctrl+M elsewhere.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The window manager decides which window is minimized.
		WindowManager.getInstance().minimize();
	}
}
