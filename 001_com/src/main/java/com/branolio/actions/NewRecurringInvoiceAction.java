/*
 * Opens the recurring-invoice dialog and preselects a client when one can be found. The
 * dashboard's current client is used if the main window is active, and a Client passed as an
 * action argument overrides it. An inactive client is dropped, so the dialog opens with no
 * preselection. The dialog's size and position are restored from the saved recurringInvoiceBounds
 * setting rather than packed.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;
import com.branolio.ui.recurringinvoice.NewRecurringInvoiceDialog;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewRecurringInvoiceAction extends BaseAction {

	public NewRecurringInvoiceAction() {
		super(I18nSupport.getString("recurringinvoice.action.new"));

		putValue(MNEMONIC_KEY, KeyEvent.VK_G);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	@Override
	public void perform() {
		MainWindow mainFrame = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		Client selectedClient = null;
		if(WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) && mainFrame.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
			selectedClient = mainFrame.getCurrentView().getClient();
		}

		// If several Client arguments are passed, the last one wins; arguments of other types are
		// ignored.
		for(int i = 0; this.arguments != null && i < this.arguments.length; i++) {
			Object argument = this.arguments[i];
			if(argument instanceof Client) {
				selectedClient = (Client)argument;
			}
		}

		// Cleared so that later invocations do not pick up this client.
		this.arguments = null;

		// An inactive client from either source is discarded, and null is passed to the dialog
		// instead.
		if(selectedClient != null && !selectedClient.isActive()) {
			selectedClient = null;
		}

		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		NewRecurringInvoiceDialog newRecurringInvoiceDialog = new NewRecurringInvoiceDialog(activeFrame, selectedClient);
		WindowBounds.restoreBounds(newRecurringInvoiceDialog, AppSettings.recurringInvoiceBounds);
		newRecurringInvoiceDialog.setVisible(true);
	}
}
