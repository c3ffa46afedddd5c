/*
 * A modal dialog that lists address-book contacts not yet stored as clients and adds the rows the
 * user ticks. At construction, loadContacts reads the address book, turns each new contact into an
 * unsaved Client through ContactChooserUtils and shows them in a checkbox table. The select
 * buttons and the OK action all work on the same model field. loadContacts needs the table field
 * that createContentPanel creates.
 */
package com.branolio.ui.thirdparty.addressbook;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.system.addressbook.ABPerson;
import com.branolio.common.system.addressbook.AddressBookUtils;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.thirdparty.csv.ClientsImportedModel;
import com.branolio.ui.thirdparty.csv.ClientsImportedTable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientsImportAddressBookDialog extends BaseDialog {

    private static Logger logger = LoggerFactory.getLogger(ClientsImportAddressBookDialog.class);
    private ClientsImportedTable table;
    private ClientsImportedModel model;

    public ClientsImportAddressBookDialog(Frame parent) {
        super(parent, I18nSupport.getString("addressbook.action.import"), true);
        okButton.setText(I18nSupport.getString("common.action.import"));
        loadContacts();
    }

    private void loadContacts() {
        Business business = Repository.getInstance().getData();
        List<Client> clients = new ArrayList<Client>();

        List<ABPerson> contacts = new ArrayList<ABPerson>();

        // If getContacts throws, the list stays empty and the dialog simply shows no rows. If only
        // getMe throws, every fetched contact is listed, including the one getMe would have
        // returned.
        try {
            contacts = AddressBookUtils.getContacts();

            ABPerson me = AddressBookUtils.getMe();

            if (me != null) {
                contacts.remove(me);
            }
        } catch (Exception e) {
            logger.warn("Failed to retrieve contacts from AddressBook.", e);
        }

        // A contact is skipped when a client already carries the external id built from its
        // address-book UID. Because of this, importing again lists only contacts that have not
        // been imported yet.
        for (ABPerson contact : contacts) {
            Client client = business.getClientByExternalId(ExternalIdUtils.createAddressBookExternalId(AddressBookUtils.getString(contact, "kABUIDProperty")));

            if (client == null) {
                clients.add(ContactChooserUtils.create(business, contact));
            }
        }
        model = new ClientsImportedModel(clients);

        table.setModel(model);

        TableColumnManager.packColumns(table);
        
        // The sort key must use a model index, so the view position of the "contact.name" column
        // is converted first. For example, if that column is shown third but is model column 1,
        // the table is sorted on model column 1, in ascending order.
        int viewIndex = table.getColumnModel().getColumnIndex("contact.name");
        int modelIndex = table.convertColumnIndexToModel(viewIndex);
        
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(modelIndex, SortOrder.ASCENDING)));

        // Every row starts unticked, so the user opts in to each contact that will be imported.
        model.selectNone();
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel jp = new JPanel();

        table = new ClientsImportedTable();
        table.setPreferredScrollableViewportSize(new Dimension(800, 400));
        JScrollPane scroll = StripedTable.createStripedScrollPane(table);
        
        JButton selectAllBtn = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAllBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                model.selectAll();
            }
        });

        JButton selectNoneBtn = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNoneBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                model.selectNone();
            }
        });

        JPanel selectButtonsPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        selectButtonsPanel.add(selectAllBtn);
        selectButtonsPanel.add(selectNoneBtn);

        jp.setLayout(new GridBagLayout());

        // The table spans both grid columns and takes all the extra space. Below it, the button
        // pair stays at the left while the glue in column 1 absorbs the spare width.
        jp.add(scroll, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));

        jp.add(selectButtonsPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        jp.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        return jp;
    }

    @Override
    protected void doInputAction() {
        // Add the clients
        List<Client> selectedClients = model.getSelectedClients();
        Business business = Repository.getInstance().getData();

        for (Client client : selectedClients) {
            // The creation date copied from the address book is replaced with the time of import
            // before each client is added through the client DAO.
            client.setCreated(new Date());
            Repository.getInstance().getDAOAccess().getClientDAO().addClient(business, client);
        }
    }
}
