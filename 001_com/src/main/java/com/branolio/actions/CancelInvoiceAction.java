/*
 * Marks an invoice as cancelled after the user confirms, taking the invoice from the first action
 * argument and saving it through the invoice DAO.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Cancels an invoice.
 */
public class CancelInvoiceAction extends BaseAction {

    /**
     * Public constructor.
     */
    public CancelInvoiceAction() {
        super(I18nSupport.getString("invoice.action.cancel"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Invoice invoice = null;
        // Does nothing when no arguments were supplied. The first argument must be an Invoice, and
        // the arguments are cleared so a later trigger without new arguments is a no-op.
        if (arguments != null && arguments.length > 0) {
            invoice = (Invoice) arguments[0];
            arguments = null;

            // get the active frame
            JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

            // ask confirmation to cancel
            boolean isConfirmed = JOptionPane.showConfirmDialog(
                activeFrame,
                I18nSupport.getStringWithFormat("invoice.message.cancelwarning",
                    new Object[] { invoice.getNumber() }),
                I18nSupport.getString("invoice.action.cancel"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            // Only an explicit Yes counts; No or closing the prompt leaves the invoice untouched.
            if (isConfirmed) {
                // access the dao interface
                DAOAccess dao = Repository.getInstance().getDAOAccess();
                // set invoice cancelled property to true
                invoice.setCancelled(true);
                // The update time is set before persist, so the saved record carries both the
                // cancelled flag and the change time.
                invoice.setUpdated(new Date());
                dao.getInvoiceDAO().persist(invoice);
            }
        }
    }
}
