/*
 * Opens the new-invoice dialog with a client and project picked in three steps. First they come
 * from the main window's current view, when that window is active on the projects section. Next,
 * action arguments override them. Finally they are filtered: a project brings its own client, a
 * project not open for billing is dropped, and an inactive client clears both. The dialog's size
 * and place come from saved bounds rather than pack().
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;
import com.branolio.ui.invoice.NewInvoiceDialog;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewInvoiceAction extends BaseAction {

	public NewInvoiceAction() {
		super(I18nSupport.getString("invoice.action.new"));
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_V);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));	
	}

	@Override
	public void perform() {
		MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		Client defaultClient = null;
		Project defaultProject = null;

		if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey)
				&& mainFrame.getCurrentSection().equals(ViewType.PROJECTS_TYPE)) {
			defaultClient = mainFrame.getCurrentView().getClient();
			defaultProject = mainFrame.getCurrentView().getProject();
		}

		// Later arguments win. For example, arguments [project P, client C] leave client C and
		// project P here, but the check below resets the client to P's client.
		for (int i = 0; arguments != null && i < arguments.length; i++) {
			Object argument = arguments[i];
			if (argument instanceof Project) {
				defaultProject = (Project) argument;
				defaultClient = defaultProject.getClient();
			} else if (argument instanceof Client) {
				defaultClient = (Client) argument;
			}
		}

		arguments = null;
		
		if (defaultProject != null) {
			defaultClient = defaultProject.getClient();
			if (!defaultProject.getStatus().isBillingAllowed()) {
				defaultProject = null;
			}
		}
		
		// This runs after the project check, so the client of a project closed to billing is still
		// tested and kept when active.
		if (defaultClient != null && !defaultClient.isActive()) {
			defaultClient = null;
			defaultProject = null;
		}

		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		NewInvoiceDialog dlg = new NewInvoiceDialog(activeFrame, defaultClient, defaultProject);
		WindowBounds.restoreBounds(dlg, AppSettings.invoiceWindowBounds);
		dlg.setVisible(true);
	}

}
