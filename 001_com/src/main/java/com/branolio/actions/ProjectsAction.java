/*
 * Switches the main window, found by its dialog key, to the dashboard section; the action's label
 * comes from the "projects" string.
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

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ProjectsAction extends BaseAction {
	
	public ProjectsAction() {
		super(I18nSupport.getString("projects"));
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
		// The accelerator is Shift plus the platform's menu shortcut modifier plus P.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	/**
	 * Overrides actionPerformed itself and ignores both the event and any arguments.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		((MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).setSection(ViewType.DASHBOARD_TYPE);
	}
	
}
