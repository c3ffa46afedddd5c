/*
 * Flips the active flag of the client passed as the first action argument, stamps the update time,
 * and persists the client.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.repository.Repository;

import java.util.Date;

/**
 * Toggle client active/inactive action.
 * 
 * 
 */
public class ToggleClientActiveAction extends BaseAction {

    /**
	 * Constructor.
     */
    public ToggleClientActiveAction() {
        super(I18nSupport.getString("client.status.active"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform() {
        Client client = null;

        // The argument is consumed, and the action does nothing when none is supplied.
        if ((arguments != null) && (arguments.length > 0)) {
            client = (Client) arguments [0];
            arguments = null;
        } else {
            return;
        }

        client.toggleActive();
        // The update time is set to the moment of the toggle, just before the client is persisted.
        client.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getClientDAO().persist(client);
    }
}
