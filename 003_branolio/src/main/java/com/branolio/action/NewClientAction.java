/*
 * Action that opens the new-client dialog for the repository's data, centred on the current frame.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowManager;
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
		// The large icon is read from the classpath through the system class loader.
		putValue("LargeIcon", IconCache.getInstance().loadIcon(
				ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/client-new-32.png")));
		// The mnemonic is C, and the accelerator is C with the platform menu shortcut modifier,
		// e.g. Ctrl+C on Windows and Command+C on macOS.
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	@Override
	public void perform() {
		JFrame activeFrame = WindowManager.getInstance().getCurrentFrame();
		JDialog dialog = new NewClientDialog(activeFrame, Repository.getInstance().getData());
		dialog.pack();
		dialog.setLocationRelativeTo(activeFrame);
		dialog.setVisible(true);
	}

}
