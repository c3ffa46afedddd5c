/*
 * Opens the new-client dialog over the active frame and hands it the repository's data; the dialog
 * is sized to its contents and centred on that frame. The action has mnemonic C and the platform
 * menu shortcut key plus C.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.repository.Repository;
import com.branolio.ui.client.NewClientDialog;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewClientAction extends BaseAction {

	public NewClientAction() {
		super(I18nSupport.getString("client.action.new"));

		putValue(MNEMONIC_KEY, KeyEvent.VK_C);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	@Override
	public void perform() {
		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		JDialog newClientDialog = new NewClientDialog(activeFrame, Repository.getInstance().getData());
		// pack runs before setLocationRelativeTo so the centring uses the dialog's real size.
		newClientDialog.pack();
		newClientDialog.setLocationRelativeTo(activeFrame);
		newClientDialog.setVisible(true);
	}

}
