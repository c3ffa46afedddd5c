/*
 * Opens the new-invoice dialog with a preselected client and project, restoring the dialog's saved
 * bounds. Defaults come from the dashboard view when the secondary window is current, then from
 * the action arguments, where later arguments override earlier ones. A finished project is dropped
 * but its client is kept, and an inactive client clears both, so the dialog starts only from
 * active entries.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;
import com.branolio.ui.invoice.NewInvoiceDialog;
import com.branolio.util.widgets.WindowBounds;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewInvoiceAction extends BaseAction {

	public NewInvoiceAction() {
		super(I18nSupport.getString("invoice.action.new"));
		putValue("LargeIcon", IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/invoice-new-32.png")));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_V));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	@Override
	public void perform() {
		MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
		Client client = null;
		Project project = null;
		// Only the secondary main window, showing its dashboard section, supplies defaults; any
		// other view leaves both client and project null.
		if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary) && mainWindow.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
			client = mainWindow.getCurrentView().getClient();
			project = mainWindow.getCurrentView().getProject();
		}

		for (int i = 0; arguments != null && i < arguments.length; i++) {
			Object argument = arguments[i];
			if (argument instanceof Project) {
				// A Project argument also replaces the client with the project's own client. For
				// example, [clientA, projectOfB] yields client B.
				project = (Project) argument;
				client = project.getClient();
			} else if (argument instanceof Client) {
				// A Client argument changes only the client and leaves any earlier project in
				// place.
				client = (Client) argument;
			}
		}
		// arguments is used if this method (perform) is called again;
		// make sure arguments are unset before returning this from the method
		arguments = null;
		
		if (project != null) {
			// The client is re-derived from the project so that a Client listed after a Project
			// cannot pair the project with a different client. For example, [projectOfB, clientA]
			// still ends with client B.
			client = project.getClient();
			if (project.isFinished()) {
				project = null;
			}
		}
		if (client != null) {
			// An inactive client also clears the project, even an unfinished one, because the
			// project belongs to that client.
			if (!client.isActive()) {
				client = null;
				project = null;
			}
		}

		JFrame frame = WindowManager.getInstance().getCurrentFrame();
		NewInvoiceDialog dialog = new NewInvoiceDialog(frame, client, project);
		// The dialog's bounds are restored from the uiInvoiceBounds preference before it is shown.
		WindowBounds.restoreBounds(dialog, PreferenceKeys.uiInvoiceBounds);
		dialog.setVisible(true);
	}

}
