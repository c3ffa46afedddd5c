/*
 * Deletes a client once the user confirms a yes/no dialog that names it. Each of the client's
 * invoices is removed through SyncUtils first, and then the client is removed through the client
 * DAO. The client comes from the first element of the inherited arguments array, which is cleared
 * before the dialog opens.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeleteClientAction extends BaseAction
{
    public DeleteClientAction()
    {
        super(I18nSupport.getString("client.action.delete"));
        putValue(Action.SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (arguments != null && arguments.length > 0)
        {
            Client client = (Client) (arguments[0]);
            arguments = null;

            WindowManager manager = WindowManager.getInstance();
            JFrame parent = manager.getCurrentFrame();

            // Any answer other than Yes, including closing the dialog, leaves the client and its
            // invoices untouched.
            if (JOptionPane.showConfirmDialog(parent, I18nSupport.getStringWithFormat("client.message.deletewarning", new Object[]{client.getName()}), I18nSupport.getString("client.action.delete"), JOptionPane.YES_NO_OPTION)
                    == JOptionPane.YES_OPTION)
            {
                DAOAccess daoAccess = Repository.getInstance().getDAOAccess();

                // Copies the invoices into an array, so the loop runs over that array rather than
                // over the collection returned by getInvoices.
                Invoice[] invoices = client.getInvoices().toArray(new Invoice[0]);
                for (Invoice invoice : invoices)
                {
                    SyncUtils.delete(invoice, daoAccess);
                }

                // Runs only after every invoice of the client has been passed to SyncUtils.delete.
                daoAccess.getClientDAO().removeClient(client);
            }
        }
    }
}
