package com.branolio.ui.clientprojects;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;

/**
 * Bound to Delete in ClientList. It returns silently when the source is not a JList, when nothing
 * or a non-Client is selected, or when the current person may not delete that client.
 */
class DeleteClientAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent event) {
		// Ensure it is a JList that we are using
		Object listObject = event.getSource();
		if (!(listObject instanceof JList)) return;
		JList list = (JList) listObject;
		
		// Ensure there is something selected and it is a client
		Object object = list.getSelectedValue();
		if (object == null) return;
		if (!(object instanceof Client)) return;
		
		// Check permissions
		Person p = Repository.getInstance().getPerson();
		if (!Permissions.isAllowedToDelete(p, (Client)object).isValid()) return;
		
		// Delete selection
		ActionManager ar = ActionManager.getInstance();
		// The deletion itself is done by the registered CLIENT_DELETE action, which receives the
		// client as its argument.
		ar.create(ActionIds.CLIENT_DELETE, new Object[] { object }).actionPerformed(null);
	}
}
