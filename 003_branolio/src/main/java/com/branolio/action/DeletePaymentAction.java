/*
 * Removes the payment passed as the first action argument and keeps its invoice's cancelled and
 * paid flags consistent. A payment on a cancelled invoice can be deleted only after the user
 * agrees to un-cancel that invoice. If the user then confirms the deletion, any linked deposit is
 * detached and removed, then the payment itself, and the invoice's paid flag is rechecked against
 * its balance.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Deposit;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Deletes a payment.
 */
public class DeletePaymentAction extends BaseAction {

	public DeletePaymentAction() {
		super(I18nSupport.getString("payment.action.delete"));
		putValue(Action.SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Payment payment = null;
		if (arguments != null && arguments.length > 0) {
			payment = (Payment) arguments[0];
			// do not provide the payment as argument outside this action
			arguments = null;
		} else {
			return;
		}
		
		// A null first argument also ends the action quietly.
		if (payment == null) {
			return;
		}

		JFrame mainWindow = WindowManager.getInstance().getCurrentFrame();
		DAOAccess access = Repository.getInstance().getDAOAccess();
		Invoice invoice = payment.getInvoice();
		
		if (invoice.isCancelled()) {
			int response = JOptionPane.showConfirmDialog(mainWindow, I18nSupport.getStringWithFormat("payment.message.cancelledinvoicewarning", new Object[] { invoice.getNumber() }),
					I18nSupport.getString("payment.action.delete"), JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION) {
				return;
			}
			// The un-cancel is persisted at once, before the second confirmation. If the user
			// declines the deletion afterwards, the invoice stays reactivated.
			invoice.setCancelled(false);
			invoice.setUpdated(new Date());
			access.getInvoiceDAO().persist(invoice);
		}

		int response = JOptionPane.showConfirmDialog(mainWindow, I18nSupport.getString("payment.message.deletewarning"), I18nSupport.getString("payment.action.delete"), JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) {
			
			// The deposit is detached and removed before the payment, so the payment is the last
			// record to go.
			if (payment.getDeposit() != null) {
				Deposit deposit = payment.getDeposit();
				access.getDepositDAO().detachDeposit(deposit);
				access.getDepositDAO().removeDeposit(deposit);
			}

			access.getPaymentDAO().removePayment(payment);
			
			// The balance is read only after the payment is gone. An invoice still marked paid
			// with a nonzero balance is reopened as unpaid; one with a zero balance keeps its paid
			// flag.
			Money balance = invoice.getBalance();
			if (invoice.isPaid() && !balance.isZero()) {
				invoice.setPaid(Boolean.FALSE);
				invoice.setUpdated(new Date());
				access.getInvoiceDAO().persist(invoice);
			}
		}
	}
}
