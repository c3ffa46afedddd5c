/*
 * Edits an existing deposit. The constructor loads the deposit's values into the shared form. On
 * confirmation, doInputAction writes the form back into the same object, stamps the update time
 * and persists it through the deposit DAO.
 */
package com.branolio.ui.deposit;

import com.branolio.common.I18nSupport;
import com.branolio.data.Deposit;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Frame;
import java.util.Date;

public class EditDepositDialog extends DepositDialog
{
  private Deposit deposit;
  protected DAOAccess daoAccess;

  public EditDepositDialog(Frame parent, Deposit deposit, DAOAccess daoAccess)
  {
    super(parent, I18nSupport.getString("deposit.action.edit"));

    this.daoAccess = daoAccess;
    this.deposit = deposit;
    // fillFrom must follow the super call because the form fields exist only once DepositDialog's
    // constructor has built them.
    fillFrom(deposit);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doInputAction()
  {
    // Date, amount, reference and notes are copied into the deposit, which keeps its client.
    fillDeposit(deposit);
    deposit.setUpdated(new Date());
    daoAccess.getDepositDAO().persist(deposit);
  }

}
