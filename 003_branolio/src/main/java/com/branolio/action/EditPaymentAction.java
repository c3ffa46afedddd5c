/*
 * Opens the payment edit dialog for a payment passed as the first inherited argument. If the
 * payment's invoice is cancelled, the user must first agree to reopen it. The invoice is then
 * uncancelled, stamped and persisted before the dialog appears.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.payment.PaymentEditDialog;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EditPaymentAction extends BaseAction {

	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public EditPaymentAction()
	{
		super(I18nSupport.getString("payment.action.edit"));
		putValue(SMALL_ICON, null);
	}

	/*------------------------------------------------------------------------------
	 *  P U B L I C 
	 *----------------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		Payment payment=null;
		if (arguments!=null&&arguments.length>0)
		{
			payment=(Payment)arguments[0];
		}
		else return;
		arguments=null;

		// A null first argument is consumed like any other but opens nothing.
		if(payment==null)
		{
			return;
		}
		
		JFrame parent = WindowManager.getInstance().getCurrentFrame();
		DAOAccess access = Repository.getInstance().getDAOAccess();
		
		Invoice invoice=payment.getInvoice();
		
		if(invoice.isCancelled())
		{
			int result=JOptionPane.showConfirmDialog(parent,
					I18nSupport.getStringWithFormat("payment.message.cancelledinvoicewarning",new Object[]{invoice.getNumber()}),
					I18nSupport.getString("payment.action.edit"),
					JOptionPane.YES_NO_OPTION);

			// Declining aborts the whole edit, so this path never edits a payment of a
			// still-cancelled invoice.
			if(result!=JOptionPane.YES_OPTION)
				return;

			invoice.setCancelled(false);
			invoice.setUpdated(new Date());
			// The reopened invoice is saved at once, so it stays uncancelled even if the user then
			// closes the payment dialog without saving.
			access.getInvoiceDAO().persist(invoice);
		}

		JDialog dialog = new PaymentEditDialog(parent, payment);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
