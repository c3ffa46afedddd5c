package com.branolio.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ActionFactories.BaseAction2;
import com.branolio.data.Client;
import com.branolio.repository.Repository;

import java.util.Date;

/**
 * Toggle client active/inactive action.
 * 
 * 
 */
public class ToggleClientActiveAction extends BaseAction2 {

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
    public void execute() {
        Client client = null;

        // Requires the client as the first parameter; otherwise the action does nothing.
        if ((parameters != null) && (parameters.length > 0)) {
            client = (Client) parameters [0];
            parameters = null;
        } else {
            return;
        }

        client.toggleActive();
        // Timestamped before persisting so the stored record carries the time of the toggle.
        client.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getClientDAO().persist(client);
    }
}
