/*
 * Asks an admin user to confirm reactivating an inactive client and, on yes, marks it active,
 * stamps its update time and persists it through the client DAO. Other actions call
 * actionPerformed directly with a null event and then read isActive to learn the outcome.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;

public class ActivateClientAction extends BaseAction {

	private Client client = null;

	public ActivateClientAction(String name, Client client) {
		super(name);
		this.client = client;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Non-admin users get no prompt, and the client stays as it was.
		if(!Repository.getInstance().getPerson().isAdmin()) {
			return;
		}
		// A null or already active client needs no prompt, so nothing happens.
		if(this.client != null && !this.client.isActive()) {
			Object[] options = {I18nSupport.getString("common.action.yes"), I18nSupport.getString("common.action.no")};
			int confirm = JOptionPane.showOptionDialog(WindowManager.getInstance().getActiveFrame(), I18nSupport.getStringWithFormat("client.message.inactiveclientwarning", new String[]{this.client.getName()}), this.getValue("Name").toString(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(confirm == JOptionPane.YES_OPTION) {
				this.client.setActive(true);
				this.client.setUpdated(new Date());
				Repository.getInstance().getDAOAccess().getClientDAO().persist(this.client);
			}
		}
	}
}
