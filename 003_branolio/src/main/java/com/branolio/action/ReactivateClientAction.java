/*
 * Asks whether an inactive client should be reactivated. On Yes, it marks the client active,
 * updates its timestamp and persists it through the client DAO. EditProjectAction also runs it
 * directly, with a null event, before editing a project.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class ReactivateClientAction extends BaseAction {

	private Client client;

	public ReactivateClientAction(String actionName, Client client) {
		super(actionName);
		this.client = client;
	}

	public void actionPerformed(ActionEvent e) {
		// A null or already active client causes no prompt.
		if (client != null && !client.isActive()) {
			String[] options = new String[] { I18nSupport.getString("common.action.yes"), I18nSupport.getString("common.action.no") };
			// showOptionDialog returns the chosen index. Yes sits at index 0, which equals
			// YES_OPTION, while No or closing the dialog leaves the client unchanged.
			if (JOptionPane.showOptionDialog(WindowManager.getInstance().getCurrentFrame(),
					I18nSupport.getStringWithFormat("client.message.inactiveclientwarning", new Object[] { client.getName() }), getValue(Action.NAME).toString(),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION) {
				client.setActive(true);
				client.setUpdated(new Date());
				Repository.getInstance().getDAOAccess().getClientDAO().persist(client);
			}
		}
	}

}
