/*
 * Switches the main window to the invoices section, with mnemonic V and the accelerator Shift plus
 * the platform menu shortcut key plus V (Command on macOS, Control elsewhere).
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

public class InvoicesAction extends BaseAction {

	public InvoicesAction() {
		super(I18nSupport.getString("invoices"));

		putValue(MNEMONIC_KEY, KeyEvent.VK_V);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK|Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	/**
	 * Assumes the frame registered under DialogKeys.dialogKey is a MainWindow; any other frame
	 * type makes the cast throw.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		((MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).setSection(ViewType.INVOICES_TYPE);
	}
}
