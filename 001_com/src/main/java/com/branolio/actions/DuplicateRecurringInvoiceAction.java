package com.branolio.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ActionFactories.BaseAction2;
import com.branolio.common.swing.services.WindowManager;
import com.branolio.config.SettingKeys;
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
public class DuplicateRecurringInvoiceAction extends BaseAction2 {

    /**
	 * Constructor.
     */
    public DuplicateRecurringInvoiceAction() {
        super(I18nSupport.getStringWithEllipsis("recurringinvoice.action.duplicate"));
        // No small icon, so menus show this action as text only.
        putValue(SMALL_ICON, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        RecurringInvoice recurring = null;

        // The invoice to duplicate must come as the first parameter; without it nothing happens.
        // Parameters are cleared so the next run cannot reuse them.
        if ((parameters != null) && (parameters.length > 0)) {
            recurring = (RecurringInvoice) parameters [0];
            parameters = null;
        } else {
            return;
        }

        JFrame frame = WindowManager.getInstance().getActiveFrame();

        JDialog dialog = new NewRecurringInvoiceDialog(frame, recurring);
        // Size and position come from the recurringInvoiceBounds setting instead of pack().
        WindowBounds.restoreBounds(dialog,
                SettingKeys.recurringInvoiceBounds);

        dialog.setVisible(true);
    }
}
