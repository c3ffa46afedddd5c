/*
 * Edits an existing client in the shared client form. The constructor fills the fields from the
 * client and keeps a saved copy for clientPanel. On confirm, isInputValid may ask before billing
 * is switched off. doInputAction then writes the form into the client, persists it and syncs it
 * against the saved copy, using the time the dialog opened. If the client is no longer billable,
 * it clears the billable flag on its billable projects and on their tasks, expenses and trips.
 */
package com.branolio.ui.client;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Frame;
import java.util.Collection;
import java.util.Date;

import javax.swing.JOptionPane;

public class EditClientDialog extends ClientFormDialog
{
	private Date openedDate;
	private Client client;

	public EditClientDialog(Frame parent, Client client)
	{
		super(parent, I18nSupport.getString("client.action.edit"), true);
		this.client = client;
		// Taken when the dialog opens and passed to SyncUtils as the reference time.
		openedDate = new Date();
	
		okButton.setText(I18nSupport.getString("common.action.done"));
		
		populateFields(client);
		taxesPanel.setVisible(client.getBusiness().isTaxesEnabled());
		
		billingCheckBox.setVisible(client.getBusiness().isBillingEnabled());
		
		// The saved copy is made after populateFields, from the client as loaded.
		savedClient = createSavedCopy(client);
		clientPanel.setClient(savedClient);
		
		finishLayout();
	}

	protected boolean isInputValid()
	{
		// When disabling billing we issue a warning if there are billable
		// projects
		if(!billingCheckBox.isSelected() && client.isBillable())
		{
			if(client.hasBillableProjects())
			{
				int res = JOptionPane.showConfirmDialog(
						this,
						I18nSupport.getString("client.billing.disablewarning"),
						getTitle(),
						JOptionPane.YES_NO_OPTION);
				
				//If they selected No we go back
				if(res == JOptionPane.NO_OPTION)
				{
					// Answering No ticks billing again and keeps the dialog open; closing the
					// prompt is not NO_OPTION, so it counts as going ahead.
					billingCheckBox.setSelected(true);
					return false;
				}
			}
		}
		
		return true;
	}
	
	protected void doInputAction()
	{
		// The client is filled before persisting, so the isBillable check below sees the state
		// chosen in the form.
		fillClient(client);
		client.setUpdated(new Date());
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getClientDAO().persist(client);
		
		SyncUtils.sync(client, savedClient, openedDate, Repository.getInstance()
				.getDAOAccess());
		
		if(!client.isBillable())
		{
			Collection<Project> projects = client.getProjects();
			// The cascade covers billable projects only; items under projects that were already
			// not billable are left as they are.
			for(Project p : projects)
			{
				if(p.isBillable())
				{
					p.setBillable(false);
					daoAccess.getProjectDAO().persist(p);
									
					Collection<Task> tasks = p.getTasks();
					for(Task t : tasks)
					{
						if(t.isBillable())
						{
							t.setBillable(false);
							daoAccess.getTaskDAO().persist(t);
						}
					}
					Collection<Expense> expenses = p.getExpenses();
					for(Expense ex : expenses)
					{
						if(ex.isBillable())
						{
							ex.setBillable(false);
							daoAccess.getExpenseDAO().persist(ex);
						}
					}
					Collection<Trip> trips = p.getTrips();
					for(Trip trp : trips)
					{
						if(trp.isBillable())
						{
							trp.setBillable(false);
							daoAccess.getTripDAO().persist(trp);
						}
					}
				}
			}
		}	
	}
}
