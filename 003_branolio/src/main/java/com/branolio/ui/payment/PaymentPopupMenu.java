/*
 * Context menu for a payment row with a "new" item, then export, then edit and delete, separated
 * into three groups. The three payment-specific actions receive the payment as their argument;
 * "new" gets none.
 */
package com.branolio.ui.payment;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Payment;
import com.branolio.util.widgets.UiFactory;

import javax.swing.JPopupMenu;

public class PaymentPopupMenu extends JPopupMenu {

	public PaymentPopupMenu(Payment payment) {
		// get the action manager
		ActionManager actionManager = ActionManager.getInstance();

		// new
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PAYMENT_NEW)));

		addSeparator();

		// export
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PAYMENT_EXPORT, new Object[] { payment })));

		addSeparator();

		// edit and delete
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PAYMENT_EDIT, new Object[] { payment })));
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PAYMENT_DELETE, new Object[] { payment })));

	}
}
