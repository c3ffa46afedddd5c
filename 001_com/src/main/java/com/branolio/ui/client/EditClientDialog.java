package com.branolio.ui.client;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing an existing client.
 *
 */
public class EditClientDialog extends AbstractClientDialog {
	/** The date dialog was opened at. */
	private Date openedAt;
	
	/** The client being edited. */
	private Client editedClient;
	
	/** The client listener */
	private ClientDAOListener clientListener;
	
	/**
	 * Constructor.
	 */
	public EditClientDialog(Frame parent, Client editedClient) {
		super(parent, I18nSupport.getString("client.action.edit"), true);
		
		this.editedClient = editedClient;
		openedAt = new Date();
		
		okButton.setText(I18nSupport.getString("common.action.done"));
		
		// The form starts from the stored client. The edits are written back only in
		// doInputAction.
		populateFields(editedClient);
		
		taxExemptCheckBox.setVisible(editedClient.getBusiness().isTaxesEnabled());
		
		billableCheckBox.setVisible(editedClient.getBusiness().isBillingEnabled());
		
		/* Work on a copy of the client for the deposit table. */
		client = copyClient(editedClient);
		
		/* Pass client to deposit table */
		depositTable.showClient(client);
		updateDepositBalance();

		clientListener = new ClientEventListener();
		// This listener must be removed on every way out, both done and cancel. Otherwise it stays
		// registered on the DAO and keeps a reference to this dialog.
		Repository.getInstance().getDAOAccess().getClientDAO().addClientDAOListener(clientListener);
	}

	@Override
	protected boolean isInputValid() {
		if (!super.isInputValid()) {
			return false;
		} else {
			// The warning appears only when billing is being turned off for a client that is
			// currently billable and has billable projects. Answering no re-checks the box and
			// blocks saving.
			if (!billableCheckBox.isSelected() && editedClient.isBillable() && editedClient.hasBillableProjects()) {
				/* If disabling billing while the client has at least one billable project */
				String message = I18nSupport.getString("client.billing.disablewarning");
				// The dialog is passed as parent so the confirmation stays modal over it.
				if (JOptionPane.showConfirmDialog(EditClientDialog.this, message, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					billableCheckBox.setSelected(true);
					return false;
				}
			}
			return true;
		}
	}
	
	@Override
	protected void doInputAction() {
		/* Stop listening on the DAO otherwise we will receive notification of our own changes. */
		Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(clientListener);
		
		/* Save to actual client (not the copy) */
		updateClient(editedClient);
		
		editedClient.setUpdated(new Date());
		
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getClientDAO().persist(editedClient);
		
		// Runs after the client is persisted, using the time the dialog opened.
		SyncUtils.sync(editedClient, client, openedAt, Repository.getInstance().getDAOAccess());
		
		// If the client is no longer billable, make its billable projects non-billable
		if (!editedClient.isBillable()) {
			// Only billable projects are cascaded. For each, billable tasks, billable expenses and
			// billable trips are switched off, and each changed object is persisted on its own.
			for (Project project : editedClient.getProjects()) {
				if (project.isBillable()) {
					project.setBillable(false);
					daoAccess.getProjectDAO().persist(project);
					
					// Make all billable tasks and their time entries non-billable
					for (Task task: project.getTasks()) {
						if (task.isBillable()) {
							task.setBillable(false);
							daoAccess.getTaskDAO().persist(task);

							// Every time entry of a billable task is marked non-billable and
							// stamped, whether or not it was billable.
							for (TimeEntry te : task.getTimeEntries()) {
								te.setBillable(false);
								te.setUpdated(new Date());
								daoAccess.getTimeEntryDAO().persist(te);
							}
						}
					}
					
					// Make all expense as non-billable
					for (Expense e : project.getExpenses()) {
						if (e.isBillable()) {
							e.setBillable(false);
							daoAccess.getExpenseDAO().persist(e);
						}
					}
					
					// Make all trips as non-billable
					for (Trip t : project.getTrips()) {
						if (t.isBillable()) {
							t.setBillable(false);
							daoAccess.getTripDAO().persist(t);
						}
					}
				}		
			}
		}
	}
	
	@Override
	protected void cancelHandler() {
		Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(clientListener);
		super.cancelHandler();
	}

	class ClientEventListener implements ClientDAOListener {
		public void clientChanged(final ClientDAOEvent event) {
			// Matched by uuid, because the event's client object need not be the same instance as
			// editedClient.
			if (event.getClient().getUuid().equals(editedClient.getUuid())) {
				// The prompt runs on the event dispatch thread, as Swing requires for dialogs,
				// whatever thread fires the event.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						int response = JOptionPane.showConfirmDialog(EditClientDialog.this, I18nSupport.getString("client.message.editupdatedquestion"), getTitle(), JOptionPane.YES_NO_OPTION);
						if (response == JOptionPane.YES_OPTION) {
							// Answering yes reloads the form from the changed client, discarding
							// unsaved edits in the fields.
							populateFields(event.getClient());
						}
					}
				});
			}
		}

		public void clientAdded(ClientDAOEvent event) {
			// Ignore
		}

		public void clientRemoved(ClientDAOEvent event) {
			if (event.getClient().getUuid().equals(editedClient.getUuid())) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(EditClientDialog.this, I18nSupport.getString("client.message.editdeletedwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
						// Closing through cancelHandler also unregisters this listener.
						EditClientDialog.this.cancelHandler();
					}
				});
			}
		}
	}
}
