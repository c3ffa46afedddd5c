/*
 * Switches the main window to the section ViewType.SETTINGS_TYPE, with mnemonic A and the
 * accelerator Shift plus the platform menu shortcut key plus A (Command on macOS, Control
 * elsewhere).
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class PaymentsAction extends BaseAction {

	public PaymentsAction() {
		super(I18nSupport.getString("payments"));

		putValue(MNEMONIC_KEY, KeyEvent.VK_A);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK|Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	/**
	 * Assumes the frame registered under DialogKeys.dialogKey is a MainWindow; any other frame
	 * type makes the cast throw.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		((MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).setSection(ViewType.SETTINGS_TYPE);
	}
}
