/*
 * Creates a new client with the shared client form. The constructor presets fields from the
 * business: billing, due days, per-client numbering, taxes and the system default locale. It also
 * builds a scratch savedClient attached to a copy of the business for clientPanel to work on. On
 * confirm, isInputValid rejects a name that findClient already resolves; doInputAction then builds
 * a fresh client, adds it to the real business and syncs it with the scratch client.
 */
package com.branolio.ui.client;

import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.SyncUtils;

import java.awt.Frame;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

public class NewClientDialog extends ClientFormDialog
{
	private Date createdDate;
	protected Business business;
	
	public NewClientDialog(Frame parent, Business business)
	{
		super(parent, I18nSupport.getString("client.action.new"), true);
		this.business = business;
		createdDate = new Date();
		
		okButton.setText(I18nSupport.getString("common.action.create"));
		
		billingCheckBox.setSelected(business.isBillingEnabled());
		billingCheckBox.setVisible(business.isBillingEnabled());
		
		activeCheckBox.setSelected(true);
		defaultCheckBox.setSelected(false);
		
		localeLabel.putClientProperty("app.locale", Locale.getDefault());
		localeLabel.setText(Locale.getDefault().getDisplayName());
		
		dueDaysSpinner.setValue(business.getDueDays());
		
		// Per-client numbering is preset only when both invoice numbering and per-client numbering
		// are enabled.
		setPerClientNumbering(business.getInvoiceNumberingPerClientEnabled() && business.getInvoiceNumberingEnabled());
		taxesPanel.setVisible(business.isTaxesEnabled());
		
		// The scratch client is attached to a copy, not to the real business that doInputAction
		// adds the final client to.
		Business businessCopy = new Business();
		businessCopy.copyFrom(business);
		savedClient = new Client();
		daoAccess.getClientDAO().addClient(businessCopy, savedClient);
		
		clientPanel.setClient(savedClient);
		finishLayout();
	}
	
	protected boolean isInputValid()
	{
		String name = nameField.getText();
		// A null result means no client matches the name, so creation may go ahead; otherwise a
		// warning is shown and the dialog stays open.
		if (Repository.getInstance().getData().findClient(name) == null)
			return true;
		else
		{
			JOptionPane.showMessageDialog(NewClientDialog.this,
					I18nSupport.getString("client.message.duplicateclient"),
					getTitle(),
					JOptionPane.WARNING_MESSAGE);
			
			return false;
		}
	}
	
	protected void doInputAction()
	{
		Client client = new Client();
		fillClient(client);
		client.setCreated(new Date());
		Repository.getInstance().getDAOAccess().getClientDAO().addClient(business, client);
		
		// The sync uses the time the dialog was constructed, not the moment of creation.
		SyncUtils.sync(client, savedClient, createdDate, Repository.getInstance().getDAOAccess());
	}
}
