/*
 * Shows a recurring invoice, passed as the first action argument, by switching the main window to
 * its invoices section and selecting the invoice there.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.RecurringInvoice;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.event.ActionEvent;

public class ShowRecurringInvoiceAction extends BaseAction {

	public ShowRecurringInvoiceAction() {
		super(I18nSupport.getString("recurringinvoice.action.show"));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		RecurringInvoice recurringInvoice = null;

		// Without arguments nothing happens. They are cleared after reading, so a later run needs
		// new ones, and a non-RecurringInvoice first argument fails the cast.
		if (arguments != null && arguments.length > 0) {
			recurringInvoice = (RecurringInvoice) arguments[0];
			arguments = null;
		} else {
			return;
		}

		MainWindow frame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		frame.setSection(ViewType.INVOICES_TYPE);
		frame.getInvoiceView().selectRecurringInvoice(recurringInvoice);
	}

}
