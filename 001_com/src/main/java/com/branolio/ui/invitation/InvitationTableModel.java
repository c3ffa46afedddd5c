package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.PersonInvitation;
import com.branolio.data.PersonInvitationStatus;
import com.branolio.data.PersonRole;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Table model that handles the information to display in the Invitations table.
 */
class InvitationTableModel extends FilteredTableModel {

	private List<PersonInvitation> invitations;

	public InvitationTableModel(List<PersonInvitation> invitations) {
		super();
		// Keeps the caller's list itself, not a copy, so add and remove also change the caller's
		// list.
		this.invitations = invitations;
		// Loads the rows through getAllObjects.
		refresh();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#add(java.lang.Object)
	 */
	public void add(Object value) {
		// Adds to both the superclass rows and the backing list, so a later refresh shows the same
		// rows.
		super.add(value);
		invitations.add((PersonInvitation) value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.branolio.common.swing.columns.FilteredTableModel#remove(java.lang.Object)
	 */
	public void remove(Object value) {
		super.remove(value);
		invitations.remove((PersonInvitation) value);
	}

	/**
	 * Returns the list of data to store in the model.
	 * 
	 * @return the list of data to store in the model.
	 */
	protected List getAllObjects() {
		// Returns a copy, so the superclass rows never share the backing list.
		return new ArrayList<PersonInvitation>(invitations);
	}

	@Override
	public String getMaximumWidthColumnId() {
		return "person.invitation.name";
	}

	/**
	 * Creates an array of all the column IDs that will be shown to the user.
	 * 
	 * @return an array of all the column IDs
	 */
	protected String[] createColumnIds() {
		// The order must match createColumnNames, createColumnTypes and the getValueAt cases, and
		// InvitationTable sorts by index 0 and stretches index 1.
		return new String[] { "person.invitation.date", "person.invitation.name", "person.invitation.email",
				"person.invitation.creator", "person.invitation.role", "person.invitation.status" };
	}

	/**
	 * Creates an array of all the column I18n names that will be shown to the user.
	 * 
	 * @return an array of all the column I18n names
	 */
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("person.invitation.date"), I18nSupport.getString("person.invitation.name"),
				I18nSupport.getString("person.invitation.email"), I18nSupport.getString("person.invitation.creator"),
				I18nSupport.getString("person.invitation.role"), I18nSupport.getString("person.invitation.status") };
	}

	/**
	 * Creates an array of all the the columns classes of the displayed data.
	 * 
	 * @return an array of all the the columns classes
	 */
	protected Class<?>[] createColumnTypes() {
		// The PersonRole and PersonInvitationStatus types select the renderers that
		// InvitationTable installs.
		return new Class[] { Date.class, String.class, String.class, String.class, PersonRole.class, PersonInvitationStatus.class };
	}

	/**
	 * Returns the value of the cell in the specific row <code>rowIndex</code> and column <code>columnIndex</code>.
	 * 
	 * @param rowIndex
	 *            row index in the table model
	 * @param columnIndex
	 *            column index in the table model
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		PersonInvitation invitation = (PersonInvitation) getRowValue(rowIndex);
		switch (columnIndex) {
		case 0:
			return invitation.getCreated();
		case 1:
			return invitation.getName();
		case 2:
			return invitation.getEmail();
		case 3:
			// The creator column shows only the creator's name.
			return invitation.getCreator().getName();
		case 4:
			return invitation.getRole();
		case 5:
			return invitation.getStatus();
		default:
			return null;
		}
	}

}
