/*
 * Builds the right-click menu for one client. Shared actions come from ActionManager, each bound
 * to the client through an argument array, and invoice and deposit entries appear only for
 * billable clients. On macOS, extra entries link the client to its Apple Contacts record.
 * updateFromAddressBook copies contact fields from the linked contact, or from a chooser, into the
 * client and persists it; editContact and showContact run the system "open" command on a contact
 * URL built from the client's external id.
 */
package com.branolio.ui.client;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.addressbook.ABPerson;
import com.branolio.common.system.addressbook.AddressBookUtils;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.addressbook.ContactChooserUtils;
import com.branolio.ui.thirdparty.addressbook.JContactChooser;
import com.branolio.util.widgets.UiFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup menu for clients
 */
public class ClientPopupMenu extends JPopupMenu
{
	private static Logger logger = LoggerFactory.getLogger(ClientPopupMenu.class.getName());
	
	public ClientPopupMenu(final Client client)
	{
		// Builds the popup
		ActionManager am = ActionManager.getInstance();
		JMenuItem mi;
		
		mi = UiFactory.createMenuItem(am.getAction(ActionKeys.CLIENT_NEW));
		add(mi);
		mi = UiFactory.createMenuItem(am.getAction(ActionKeys.PROJECT_NEW, new Object[]{client}));
		add(mi);
		// Invoice and deposit actions are offered only for a billable client.
		if (client.isBillable())
		{
			mi = UiFactory.createMenuItem(am.getAction(ActionKeys.INVOICE_NEW, new Object[]{client}));
			add(mi);
			mi = UiFactory.createMenuItem(am.getAction(ActionKeys.DEPOSIT_NEW, new Object[]{client}));
			add(mi);
		}
		
		addSeparator();
		
		mi = UiFactory.createMenuItem(am.getAction(ActionKeys.CLIENT_EDIT, new Object[]{client}));
		add(mi);
		mi = UiFactory.createMenuItem(am.getAction(ActionKeys.CLIENT_DELETE, new Object[]{client}));
		add(mi);
		
		// AddressBook integration
		if (SystemUtils.IS_OS_MAC_OSX)
		{
			addSeparator();
			
			mi = UiFactory.createMenuItem(new AbstractAction(I18nSupport.getString("addressbook.action.update"))
			{
				public void actionPerformed(ActionEvent evt)
				{
					updateFromAddressBook(client);
				}
			});
			add(mi);
			
			// Editing and showing need an existing link, so they appear only when the external id
			// is an address book id.
			if (ExternalIdUtils.isAddressBookExternalId(client.getExternalId()))
			{	
				mi = UiFactory.createMenuItem(new AbstractAction(I18nSupport.getString("addressbook.action.editcontact"))
				{
					public void actionPerformed(ActionEvent evt)
					{
						editContact(client);
					}
				});
				add(mi);
				mi = UiFactory.createMenuItem(new AbstractAction(I18nSupport.getString("addressbook.action.showcontact"))
				{
					public void actionPerformed(ActionEvent evt)
					{
						showContact(client);
					}
				});
				add(mi);
			}
		}
		
		addSeparator();
				
		// The checkbox starts in the client's current active state; the cast relies on UiFactory
		// returning a JCheckBoxMenuItem.
		final JCheckBoxMenuItem miActive = (JCheckBoxMenuItem) UiFactory.createCheckBoxMenuItem(am.getAction(ActionKeys.CLIENT_TOGGLE_ACTIVE, new Object[]{client}),
				client.isActive());
		add(miActive);
	}
	
	/**
	 * First tries the contact linked by UID. A lookup failure or a missing contact falls back to
	 * the contact chooser over the current frame, and if that also gives null the client is left
	 * unchanged and nothing is saved.
	 */
	private void updateFromAddressBook(Client client)
	{
		Client newClientData = null;
		if (ExternalIdUtils.isAddressBookExternalId(client.getExternalId()))
		{
			String uid = ExternalIdUtils.getAddressBookUID(client.getExternalId());
			try
			{
				ABPerson person = AddressBookUtils.getContact(uid);
				if (person != null)
				{
					newClientData = ContactChooserUtils.create(Repository.getInstance().getData(), person);
				}
			}
			catch (Exception e)
			{
				// The failure is only logged, so control goes on to the chooser.
				logger.warn("Failed to find contact in Apple Contacts uid = " + uid, e);
			}
		}
		
		if (newClientData == null)
		{
			newClientData = JContactChooser.getClient(WindowManager.getInstance().getCurrentFrame());	
		}
		
		if (newClientData != null)
		{		
			// Update only some of the fields
			client.setExternalId(newClientData.getExternalId());
			client.setName(newClientData.getName());
			client.setAttention(newClientData.getAttention());
			client.setAddress(newClientData.getAddress());
			client.setCity(newClientData.getCity());
			client.setState(newClientData.getState());
			client.setZip(newClientData.getZip());
			client.setCountry(newClientData.getCountry());
			client.setPhone(newClientData.getPhone());
			client.setMobile(newClientData.getMobile());
			client.setFax(newClientData.getFax());
			client.setOther(newClientData.getOther());
			client.setEmail(newClientData.getEmail());
			client.setWebsite(newClientData.getWebsite());
			
			// Saved at once, with no form for the user to confirm.
			Repository.getInstance().getDAOAccess().getClientDAO().persist(client);
			}
	}
	
	private void editContact(Client client)
	{
		try
    	{
	    	String url = ExternalIdUtils.convertExternalIdToAddressBookURL(client.getExternalId());
	    	// The edit entry uses the same URL as showContact with "?edit" appended.
	    	url += "?edit";
	    	String exec = "open " + url;
	    	// Any failure, whether building the URL or starting the command, is only logged and
	    	// the user sees nothing.
	    	Runtime.getRuntime().exec(exec);
	    }
	    catch (Exception e)
	    {
	    	logger.warn("Unable to open contact in Apple Contacts." + client.getName(), e);
	    }
	}
	
	private void showContact(Client client)
	{
		try
    	{
	    	String url = ExternalIdUtils.convertExternalIdToAddressBookURL(client.getExternalId());
	    	String exec = "open " + url;
	    	Runtime.getRuntime().exec(exec);
	    }
	    catch (Exception e)
	    {
	    	logger.warn("Unable to open contact in Apple Contacts." + client.getName(), e);
	    }
	}
}
