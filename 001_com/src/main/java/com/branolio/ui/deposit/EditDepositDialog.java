/*
 * Edits an existing deposit in place. The constructor copies the deposit into the form after the
 * superclass has built the form. Confirmation writes the fields back into the same object, stamps
 * the update time and persists it through the deposit DAO.
 */
package com.branolio.ui.deposit;

import com.branolio.common.I18nSupport;
import com.branolio.data.Deposit;
import com.branolio.repository.dao.DAOAccess;

import java.awt.Dialog;
import java.util.Date;

public class EditDepositDialog extends DepositDialog {

    private Deposit deposit;
    protected DAOAccess daoAccess;

    public EditDepositDialog(Dialog dialog, Deposit deposit, DAOAccess daoAccess) {
        super(dialog, I18nSupport.getString("deposit.action.edit"));
        this.daoAccess = daoAccess;
        this.deposit = deposit;
        loadDeposit(deposit);
    }

    @Override
    protected void doInputAction() {
        fillDeposit(deposit);
        deposit.setUpdated(new Date());
        daoAccess.getDepositDAO().persist(deposit);
    }
}
