package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.PersonInvitation;
import com.branolio.data.PersonInvitationStatus;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table that displays all the invitations sent by the server.
 */
public class InvitationTable extends StripedTable {

	/**
	 * Accepted invitations are drawn in gray.
	 */
	private static final Color acceptedColor = Color.GRAY;

	/**
	 * Revoked invitations are drawn in a reddish brown.
	 */
	private static final Color revokedColor = new Color(180, 90, 60);

	private InvitationTableModel model;
	private InvitationTableListener daoListener;

	public InvitationTable() {
		setPreferredScrollableViewportSize(new Dimension(700, 480));
		installRenderers();
	}

	private void installRenderers() {
		// Set the renderer to display the localized name of the role and left-align the text
		setDefaultRenderer(PersonRole.class, new DefaultTableCellRenderer() {
			// Used for the column the model types as PersonRole. It sets the text on every call
			// because one renderer instance is shared by all cells.
			protected void setValue(Object value) {
				if (value == null) {
					setText("");
				} else {
					PersonRole r = (PersonRole) value;
					if (r.equals(PersonRole.ADMIN))
						setText(I18nSupport.getString("person.role.admin"));
					else if (r.equals(PersonRole.MANAGER))
						setText(I18nSupport.getString("person.role.manager"));
					else if (r.equals(PersonRole.COWORKER))
						setText(I18nSupport.getString("person.role.coworker"));
					else if (r.equals(PersonRole.INDIVIDUAL))
						setText(I18nSupport.getString("person.role.individual"));
				}
				// Alignment is set on every call, including for null values.
				setHorizontalAlignment(DefaultTableCellRenderer.LEADING);
			};
		});
		// Set the renderer to display the localized name of the status and left-align the text
		setDefaultRenderer(PersonInvitationStatus.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				if (value == null) {
					setText("");
				} else {
					PersonInvitationStatus r = (PersonInvitationStatus) value;
					if (r.equals(PersonInvitationStatus.PENDING))
						setText(I18nSupport.getString("person.invitation.status.pending"));
					else if (r.equals(PersonInvitationStatus.ACCEPTED))
						setText(I18nSupport.getString("person.invitation.status.accepted"));
					else if (r.equals(PersonInvitationStatus.REVOKED))
						setText(I18nSupport.getString("person.invitation.status.revoked"));
				}
				setHorizontalAlignment(DefaultTableCellRenderer.LEADING);
			};
		});
	}

	/**
	 * Sets the list of invitations of the table. The table is automatically refreshed when invitations change.
	 */
	public void setInvitations(List<PersonInvitation> invitations) {
		// Update the model with the new invitations
		model = new InvitationTableModel(invitations);
		// The listener registered below must be removed with unregisterListener once the table is
		// discarded.
		setModel(model);

		// Update the listener that refreshes the model with the changes in the invitations
		unregisterListener();
		daoListener = new InvitationTableListener(this, model);

		// Register the listener that refreshes the model with the changes in the invitations
		Repository.getInstance().getDAOAccess().getPersonInvitationDAO().addPersonInvitationDAOListener(daoListener);

		// Show or hide some specific columns
		new ColumnVisibilityManager(this);
		ColumnVisibilityManager.autosizeAllColumns(this);
		// Column 1 is the name, matching the model's maximum-width column. The sort key below uses
		// column 0, the created date.
		ColumnVisibilityManager.stretchColumnToViewport(this, 1);
		// Sort the table by date
		getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
	}

	/**
	 * Unregister the DAO listener installed on this table. This method must be called when this table is no longer going to
	 * be used (i.e. the window that owns the table has been closed).
	 */
	public void unregisterListener() {
		// Unregister the listener that refreshes the model with the changes in the person invitations
		if (daoListener != null) {
			Repository.getInstance().getDAOAccess().getPersonInvitationDAO().removePersonInvitationDAOListener(daoListener);
			// Cleared so that a second call does nothing.
			daoListener = null;
		}
	}

	/**
	 * Returns the color that the row should have. This implementation may return a specific foreground color that rows should
	 * have.
	 * 
	 * @param rowNum
	 *            the row whose value is to be rendered.
	 * @param defaultFG
	 *            the default row foreground color
	 * @return the color to use to render the row.
	 */
	protected Color getRowColor(int rowNum, Color defaultFG) {
		// A row index of -1 keeps the default colour. If an invitation is both accepted and
		// revoked, the accepted colour wins.
		if (rowNum != -1) {
			// Change the color of the invitations depending on their status
			PersonInvitation invitation = (PersonInvitation) getRowValue(rowNum);
			if (invitation.isAccepted()) {
				return acceptedColor;
			}
			if (invitation.isRevoked()) {
				return revokedColor;
			}
		}
		return defaultFG;
	}

}
