/*
 * Builds the right-click menu for one client. Registry actions are looked up by id, and the client
 * is passed as their argument where the action targets it, then wrapped as menu items. Invoice and
 * deposit entries appear only for billable clients. Address-book entries appear only on Mac OS X,
 * and the edit and show pair only when the client's external id is an address-book id. The sync
 * entry copies contact fields onto the client and persists it. Edit and show pass the stored UID
 * to the address book service and log any failure rather than letting it propagate.
 */
package com.branolio.ui.client;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.system.addressbook.AddressBookService;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.clients.ContactChooserUtils;
import com.branolio.ui.thirdparty.clients.JContactChooser;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context menu for a client.
 *
 */
public class ClientContextMenu extends JPopupMenu {
	private static Logger log =  LoggerFactory.getLogger(ClientContextMenu.class.getName());
	
	/**
	 * Constructor.
	 */
	public ClientContextMenu(final Client client) {
		ActionManager registry = ActionManager.getInstance();
		
		add(SwingUtils.createMenuItem(registry.get(ActionIds.CLIENT_NEW)));
		// The client is the single element of the argument array, so the new-project action knows
		// which client to attach to; the same pattern is used for every client-specific entry
		// below.
		add(SwingUtils.createMenuItem(registry.get(ActionIds.PROJECT_NEW, new Object[] { client} )));
		// Invoices and deposits only make sense for billable clients, so these two entries are
		// left out entirely rather than disabled.
		if (client.isBillable()) {
			add(SwingUtils.createMenuItem(registry.get(ActionIds.INVOICE_NEW, new Object[] { client} )));
			add(SwingUtils.createMenuItem(registry.get(ActionIds.DEPOSIT_NEW, new Object[] { client} )));
		}
		addSeparator();
		add(SwingUtils.createMenuItem(registry.get(ActionIds.CLIENT_EDIT, new Object[] { client} )));
		add(SwingUtils.createMenuItem(registry.get(ActionIds.CLIENT_DELETE, new Object[] { client} )));
		
		// The address book service is only offered on Mac OS X, so this whole section is skipped
		// on other systems.
		if (SystemUtils.IS_OS_MAC_OSX) {
			addSeparator();
			add(SwingUtils.createMenuItem(new AbstractAction(I18nSupport.getString("addressbook.action.update")) {
				public void actionPerformed(ActionEvent e) {
					syncFromAddressBook(client);
				}
			}));
			
			// Edit and show derive the contact UID from the external id, so they are offered only
			// when that id is an address-book id.
			if (ExternalIdUtils.isAddressBookExternalId(client.getExternalId())) {
				add(SwingUtils.createMenuItem(new AbstractAction(I18nSupport.getString("addressbook.action.editcontact")) {
					public void actionPerformed(ActionEvent e) {
						editAddressBookContact(client);
					}
				}));
				add(SwingUtils.createMenuItem(new AbstractAction(I18nSupport.getString("addressbook.action.showcontact")) {
					public void actionPerformed(ActionEvent e) {
						showAddressBookContact(client);
					}
				}));
			}
		}

		addSeparator();
		// The check box starts checked exactly when client.isActive() is true at the moment the
		// menu is built.
		add(SwingUtils.createCheckBoxMenuItem(registry.get(ActionIds.CLIENT_TOGGLE_ACTIVE, new Object[] { client} ), client.isActive()));
	}
	
	/**
	 * Prefers the contact the client is already linked to, if the address book still has that
	 * record; otherwise the user picks one in the chooser. If the chooser returns null, the client
	 * is neither changed nor persisted.
	 */
	private void syncFromAddressBook(Client client) {
		Client choosenClient = null;
		
		if (ExternalIdUtils.isAddressBookExternalId(client.getExternalId())) {
			// We have an externalId
			// Check if the contact we had still exists, if so, use it directly
			String uid = ExternalIdUtils.getAddressBookUID(client.getExternalId());
			if (AddressBookService.getInstance().hasRecord(uid)) {
				// The returned Client only serves as a source of field values; its data is copied
				// onto the existing client below.
				choosenClient = ContactChooserUtils.create(Repository.getInstance().getData(), uid);
			}
		}
		
		// If not, then allow the user to choose from her address book
		if (choosenClient == null) {
			choosenClient = JContactChooser.getClient(WindowManager.getInstance().getActiveFrame());
		}
		
		if (choosenClient != null) {
			// Copying the external id links the client to the chosen contact, so the next menu
			// built for it shows the edit and show entries.
			client.setExternalId(choosenClient.getExternalId());
			client.setName(choosenClient.getName());
			client.setAttention(choosenClient.getAttention());
			client.setAddress(choosenClient.getAddress());
			client.setCity(choosenClient.getCity());
			client.setState(choosenClient.getState());
			client.setZip(choosenClient.getZip());
			client.setCountry(choosenClient.getCountry());
			client.setPhone(choosenClient.getPhone());
			client.setMobile(choosenClient.getMobile());
			client.setFax(choosenClient.getFax());
			client.setOther(choosenClient.getOther());
			client.setEmail(choosenClient.getEmail());
			client.setWebsite(choosenClient.getWebsite());
			
			// Persisted once, after every field has been copied.
			Repository.getInstance().getDAOAccess().getClientDAO().persist(client);
		}
	}
	
	private void editAddressBookContact(Client client) {
		try {
			AddressBookService.getInstance()
				.editRecord(ExternalIdUtils.getAddressBookUID(client.getExternalId()));
		} catch (Exception e1) {
			// Any exception is caught and logged so a failing address book call does not escape
			// the menu action.
			log.warn("Unable to open contact in Apple Contacts." + client.getName(), e1);
		}
	}
	
	private void showAddressBookContact(Client client) {
		try {
			AddressBookService.getInstance().showRecord(ExternalIdUtils.getAddressBookUID(client.getExternalId()));
		} catch (Exception e1) {
			log.warn("Unable to open contact in Apple Contacts." + client.getName(), e1);
		}
	}
}
