/*
 * Menu action that switches the secondary main window to the section given by
 * ViewType.SETTINGS_TYPE. It uses mnemonic A and the accelerator Shift plus the platform menu
 * shortcut key plus A.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class PaymentsMenuAction extends BaseAction {

	public PaymentsMenuAction() {
		super(I18nSupport.getString("payments"));
		putValue(Action.MNEMONIC_KEY, new Integer('A'));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent aEvent) {
		// Always uses the frame registered under ToolbarActions.secondary; the cast requires it to
		// be a MainWindow.
		MainWindow mainFrame = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
		mainFrame.setSection(ViewType.SETTINGS_TYPE);
	}

}
