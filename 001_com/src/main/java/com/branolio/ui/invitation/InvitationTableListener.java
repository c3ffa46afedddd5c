package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.PersonInvitation;
import com.branolio.repository.dao.event.PersonInvitationDAOEvent;
import com.branolio.repository.dao.event.PersonInvitationDAOListener;

/**
 * This class keeps the person invitation included in the table up to date when changes on the invitations occur.
 */
public class InvitationTableListener implements PersonInvitationDAOListener {

	/**
	 * Table that is listening for changes in the invitations.
	 */
	private StripedTable table;

	/**
	 * Table model to update with changes in the invitations.
	 */
	private InvitationTableModel model;

	/**
	 * Creates a new listener for a specific table.
	 * 
	 * @param table
	 *            the table for which this listener is interested on invitation changes
	 * @param model
	 *            the table model to update when changes occur
	 */
	public InvitationTableListener(StripedTable table, InvitationTableModel model) {
		// Holds the table so that added invitations can be selected.
		this.table = table;
		this.model = model;
	}

	/**
	 * {@inheritDoc}
	 */
	public void personInvitationChanged(PersonInvitationDAOEvent evt) {
		// The model locates and updates the row for this invitation.
		PersonInvitation person = evt.getPersonInvitation();
		// Delegate to the model to update the entity
		model.update(person);
	}

	/**
	 * {@inheritDoc}
	 */
	public void personInvitationAdded(PersonInvitationDAOEvent evt) {
		// The invitation is added to the model before it is selected, so the table can find it.
		PersonInvitation person = evt.getPersonInvitation();
		// Delegate to the model to add the entity
		model.add(person);
		// Select the added invitation
		this.table.setSelectedValue(person);
	}

	/**
	 * {@inheritDoc}
	 */
	public void personInvitationRemoved(PersonInvitationDAOEvent evt) {
		// Removed from both the model rows and the backing list.
		PersonInvitation person = evt.getPersonInvitation();
		// Delegate to the model to remove the entity
		model.remove(person);
	}

}
