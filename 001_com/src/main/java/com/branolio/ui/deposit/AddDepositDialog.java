/*
 * Creates a new deposit with the shared deposit form. The given client is preselected when the
 * dialog is built. On confirmation, a fresh Deposit is filled from the fields, stamped with the
 * current time and the repository's person as creator, and passed to the deposit DAO together with
 * the client.
 */
package com.branolio.ui.deposit;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Window;
import java.util.Date;

public class AddDepositDialog extends DepositDialog {

    protected DAOAccess daoAccess;

    public AddDepositDialog(Window parent, Client client, DAOAccess daoAccess) {
        super(parent, I18nSupport.getString("deposit.action.new"));
        this.daoAccess = daoAccess;
        setSelectedClient(client);
    }

    @Override
    protected void doInputAction() {
        Deposit deposit = new Deposit();
        fillDeposit(deposit);
        // The client is read from the combo, not taken from the constructor argument, so the
        // user's final selection is the one stored.
        Client client = (Client) clientComboBox.getSelectedItem();
        deposit.setCreated(new Date());
        deposit.setCreator(Repository.getInstance().getPerson());
        daoAccess.getDepositDAO().addDeposit(client, deposit);
    }
}
