package com.branolio.ui.client;

import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Window;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Dialog for creating a new client.
 *
 */
public class NewClientDialog extends AbstractClientDialog {
	/** The date dialog was opened at. */
	private Date openedAt;
	
	/** The business the new client belongs to. */
	protected Business business;
	
	/**
	 * Constructor.
	 */
	public NewClientDialog(Window parent, Business business) {
		super(parent, I18nSupport.getString("client.action.new"), true);
		
		this.business = business;
		
		// Captured when the dialog opens and handed to SyncUtils.sync when the client is created.
		openedAt = new Date();
		
		okButton.setText(I18nSupport.getString("common.action.create"));
		
		// The billable flag defaults to, and is only offered when, billing is enabled for the
		// business.
		billableCheckBox.setSelected(business.isBillingEnabled());
		billableCheckBox.setVisible(business.isBillingEnabled());
		
		taskBillableCheckBox.setSelected(true);
		foreignLocaleCheckBox.setSelected(false);
		localeLinkLabel.putClientProperty("app.locale", Locale.getDefault());
		localeLinkLabel.setText(Locale.getDefault().getDisplayName());
		
		dueDaysSpinner.setValue(business.getDueDays());
		
		// The per-client invoice counter shows only when invoice numbering and per-client
		// numbering are both on.
		setInvoiceCounterVisible(business.getInvoiceNumberingPerClientEnabled() && business.getInvoiceNumberingEnabled());
		
		taxExemptCheckBox.setVisible(business.isTaxesEnabled());

		/* Copy of the current business that the temporary client is added to. */
		Business businessCopy = new Business();
		businessCopy.copyFrom(business);
		
		/* Create a temporary client and add it to the business copy, not to the real business. */
		client = new Client();
		daoAccess.getClientDAO().addClient(businessCopy, client);
		
		/* Pass client to deposit table */
		depositTable.showClient(client);
		updateDepositBalance();
	}
	
	@Override
	protected boolean isInputValid() {
		if (!super.isInputValid()) {
			return false;
		} else {
			String name = companyNameField.getText();
			// Any existing client in the repository data with the same name rejects the input. The
			// lookup does not use the business field.
			Client client = Repository.getInstance().getData().findClient(name);
			boolean valid = client == null;
			if (!valid) {
				JOptionPane.showMessageDialog(this, I18nSupport.getString("client.message.duplicateclient"), getTitle(), JOptionPane.WARNING_MESSAGE);
			}
			return valid;
		}
	}

	@Override
	protected void doInputAction() {
		// The real client is built from the fields, not from the temporary one. The temporary
		// client is used only as a sync argument.
		Client newClient = new Client();
		updateClient(newClient);
		
		newClient.setCreated(new Date());
		newClient.setCreator(Repository.getInstance().getPerson());
		
		// Added to the real business before syncing, so sync runs against the stored client.
		Repository.getInstance().getDAOAccess().getClientDAO().addClient(business, newClient);
		
		SyncUtils.sync(newClient, client, openedAt, Repository.getInstance().getDAOAccess());
	}
}
