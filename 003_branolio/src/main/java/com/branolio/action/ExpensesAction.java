/*
 * Switches the main window to the expenses section, reachable by mnemonic E or a keyboard
 * accelerator.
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
import java.awt.event.InputEvent;

import javax.swing.KeyStroke;

public class ExpensesAction extends BaseAction {
	
	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public ExpensesAction() {
		super(I18nSupport.getString("expenses"));
		putValue(MNEMONIC_KEY,new Integer('E'));
		// The accelerator combines Shift with the platform's menu shortcut modifier, so where that
		// modifier is Control the shortcut is Ctrl+Shift+E.
		putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke('E',InputEvent.SHIFT_MASK|Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	/*------------------------------------------------------------------------------
	 *  A C T I O N
	 *----------------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e) {
		// The frame registered under ToolbarActions.secondary must be a MainWindow, otherwise the
		// cast throws before any section changes.
		MainWindow w=(MainWindow)WindowManager.getInstance().getFrame(ToolbarActions.secondary);
		w.setSection(ViewType.EXPENSES_TYPE);
	}
}
