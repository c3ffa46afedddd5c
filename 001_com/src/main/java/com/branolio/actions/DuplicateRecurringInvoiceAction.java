/*
 * Opens the new recurring invoice dialog, seeded with the recurring invoice passed as the first
 * action argument. This lets the user create a copy of it. Nothing happens when no argument is
 * supplied.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.RecurringInvoice;
import com.branolio.ui.recurringinvoice.NewRecurringInvoiceDialog;
import com.branolio.util.dialogs.WindowBounds;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Duplicate recurring invoice action.
 * 
 * 
 */
public class DuplicateRecurringInvoiceAction extends BaseAction {

    /**
	 * Constructor.
     */
    public DuplicateRecurringInvoiceAction() {
        super(I18nSupport.getStringWithEllipsis("recurringinvoice.action.duplicate"));
        // Clears the small icon, so menus show this action as text only.
        putValue(SMALL_ICON, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform() {
        RecurringInvoice recurring = null;

        if ((arguments != null) && (arguments.length > 0)) {
            recurring = (RecurringInvoice) arguments [0];
            // The argument is consumed so a later run without fresh arguments does nothing.
            arguments = null;
        } else {
            return;
        }

        JFrame frame = WindowManager.getInstance().getActiveFrame();

        JDialog dialog = new NewRecurringInvoiceDialog(frame, recurring);
        // The dialog is sized and placed from the saved bounds setting rather than by pack and
        // centring, so it reopens where the user last left it.
        WindowBounds.restoreBounds(dialog,
                AppSettings.recurringInvoiceBounds);

        dialog.setVisible(true);
    }
}
