/*
 * A modal picker that lists address-book contacts not yet stored as clients and lets the user pick
 * one. getClient creates the dialog, shows it and returns the Client built for the chosen row.
 * createContentPanel builds the table and the search field and then calls loadContacts, which
 * fills and sorts the table. Each search event copies the field text into the shared
 * ClientTextFilter and applies it to the table.
 */
package com.branolio.ui.thirdparty.addressbook;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.system.addressbook.ABPerson;
import com.branolio.common.system.addressbook.AddressBookUtils;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.thirdparty.clients.ClientsImportedModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JContactChooser extends BaseDialog {

    private static Logger logger = LoggerFactory.getLogger(JContactChooser.class);
    /**
     * This holds a value only after the OK action runs. Otherwise it stays null, and getClient
     * returns that null.
     */
    private Client selectedClient;
    // Components
    private StripedTable table;
    private SearchField searchField;
    // Table filtering
    private ClientTextFilter tableFilter = new ClientTextFilter();

    JContactChooser(JFrame parent) {
        super(parent, I18nSupport.getString("addressbook.action.selectcontact"), true);
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        // This stores the row value at the current selection. It is a Client built by
        // ContactChooserUtils and not yet added to the repository.
        selectedClient = (Client) table.getSelectedRowValue();
    }

    private void loadContacts() {
        Business business = Repository.getInstance().getData();
        List<Client> clients = new ArrayList<Client>();
        List<ABPerson> contacts = new ArrayList<ABPerson>();

        try {
            contacts = AddressBookUtils.getContacts();

            ABPerson me = AddressBookUtils.getMe();

            if (me != null) {
                contacts.remove(me);
            }
        } catch (Exception e) {
            logger.warn("Failed to retrieve contacts from AddressBook.", e);
        }

        // As in the import dialog, contacts whose UID already matches a stored client's external
        // id are left out.
        for (ABPerson contact : contacts) {
            Client client = business.getClientByExternalId(ExternalIdUtils.createAddressBookExternalId(AddressBookUtils.getString(contact, "kABUIDProperty")));

            if (client == null) {
                clients.add(ContactChooserUtils.create(business, contact));
            }
        }
        ClientsImportedModel model = new ClientsImportedModel(clients);

        table.setModel(model);

        // The checkbox column and the less useful contact columns are hidden, leaving name,
        // address and phone details for picking a contact.
        TableColumnManager manager = new TableColumnManager(table);
        manager.hideColumn("selected");
        manager.hideColumn("contact.fax");
        manager.hideColumn("contact.mobile");
        manager.hideColumn("contact.other");
        manager.hideColumn("contact.website");
        manager.hideColumn("contact.notes");

        TableColumnManager.packColumns(table);

        // Rows are sorted ascending on the "company.name" column. Its view position is converted
        // to a model index because sort keys refer to model columns.
        int viewIndex = table.getColumnModel().getColumnIndex("company.name");
        int modelIndex = table.convertColumnIndexToModel(viewIndex);

        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(modelIndex, SortOrder.ASCENDING)));
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        table = new StripedTable();
        table.setPreferredScrollableViewportSize(new Dimension(800, 400));

        searchField = new SearchField();
        searchField.addSearchListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                applyFilter();
            }
        });

        JScrollPane scroll = StripedTable.createStripedScrollPane(table);

        // This call must come after the table is created above, because loadContacts sets its
        // model and sort keys.
        loadContacts();

        panel.add(searchField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

        panel.add(scroll, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));

        return panel;
    }

    private void applyFilter() {
        // The filter is one shared instance. Each search replaces its argument with the current
        // field text and applies it again, so clearing the field gives an empty argument, which
        // matches every row.
        tableFilter.setArgs(new Object[]{searchField.getText()});
        table.setTableFilter(tableFilter);
    }

    public static Client getClient(JFrame parent) {
        JContactChooser chooser = new JContactChooser(parent);
        chooser.pack();
        chooser.setLocationRelativeTo(parent);
        // The selected client is read once setVisible returns. It is null unless the OK action ran
        // doInputAction.
        chooser.setVisible(true);

        return chooser.selectedClient;
    }
}
