/*
 * Records a new deposit, optionally starting with a given client selected. On confirmation,
 * doInputAction builds a fresh Deposit from the form, stamps its creation time and hands it, with
 * the selected client, to the deposit DAO's addDeposit.
 */
package com.branolio.ui.deposit;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

public class NewDepositDialog extends DepositDialog
{
  protected DAOAccess daoAccess;

  public NewDepositDialog(Frame parent, Client client, DAOAccess daoAccess)
  {
    super(parent, I18nSupport.getString("deposit.action.new"));

    this.daoAccess = daoAccess;

    // client is null when NewDepositAction found no client to preselect.
    setSelectedClient(client);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doInputAction()
  {
    Deposit deposit = new Deposit();
    fillDeposit(deposit);
    // The client is read from the combo box rather than the constructor argument, so the user's
    // final choice is saved; fillDeposit does not set it.
    Client client = (Client) clientComboBox.getSelectedItem();
    deposit.setCreated(new Date());
    daoAccess.getDepositDAO().addDeposit(client, deposit);
  }

}
