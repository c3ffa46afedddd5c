/*
 * Flips the active flag of the client taken from the first element of the arguments array, stamps
 * the current date as its update time and persists it through the client DAO. The arguments are
 * cleared, so the next call without arguments does nothing.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;

public class ToggleClientActiveAction extends BaseAction
{
    public ToggleClientActiveAction()
    {
        super(I18nSupport.getString("client.status.active"));
    }

    @Override
    public void perform()
    {
        if (arguments != null && arguments.length > 0)
        {
            Client client = (Client) (arguments[0]);
            arguments = null;

            client.toggleActive();
            // The update stamp is set before persist, so the stored record carries it.
            client.setUpdated(new Date());
            DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
            daoAccess.getClientDAO().persist(client);
        }
    }
}
