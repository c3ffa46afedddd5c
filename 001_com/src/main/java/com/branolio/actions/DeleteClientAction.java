/*
 * Deletes the client passed as the first action argument, but only after the user confirms in a
 * yes/no dialog. It first deletes each of the client's invoices through SyncUtils, then removes
 * the client record itself.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DeleteClientAction extends BaseAction {

    public DeleteClientAction() {
        super(I18nSupport.getString("client.action.delete"));
        // Removes any icon from the action, so it shows as text only.
        putValue(SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        Client client;
        DAOAccess daos;

        if (arguments == null || arguments.length <= 0)
            return;

        client = (Client) arguments[0];
        // Arguments are cleared once read, so a later trigger without fresh arguments stops at the
        // guard above.
        arguments = null;

        if (JOptionPane.showConfirmDialog(WindowManager.getInstance().getActiveFrame(),
                I18nSupport.getStringWithFormat("client.message.deletewarning", client.getName()),
                I18nSupport.getString("client.action.delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        daos = Repository.getInstance().getDAOAccess();

        // The loop runs over an array snapshot rather than the live collection, so it is not
        // affected if deleting an invoice changes that collection.
        for (Invoice inv : client.getInvoices().toArray(new Invoice[0])) {
            SyncUtils.delete(inv, daos);
        }

        // Runs only after every invoice in the snapshot has been deleted.
        daos.getClientDAO().removeClient(client);
    }
}
