/*
 * Shows a dialog listing address book contacts that have no matching client yet, each turned into
 * an unsaved Client by ContactChooserUtils.create, and hands back the row the user picked.
 * getClient builds and shows the dialog, and createContentPanel creates the table and then fills
 * it through loadContacts, so the table has to exist before loading starts. Each search reapplies
 * one shared ClientSearchFilter with the current text. doInputAction copies the selected row into
 * selectedClient, which getClient reads after setVisible returns.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.SearchField;
import com.branolio.common.system.addressbook.AddressBookService;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;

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

public class JContactChooser extends OkCancelDialog {
    
    private static Logger LOGGER = LoggerFactory.getLogger(JContactChooser.class);
    
    /* State */
    private Client selectedClient;
    /* UI components */
    private StripedTable clientTable;
    private SearchField searchField;
    /* Table filter */
    private ClientSearchFilter tableFilter;
    
    /**
     * Package-private, so code outside the package goes through getClient. The filter is created
     * once here so that applyFilter reuses the same instance for every search.
     */
    JContactChooser(JFrame ownerFrame) {
        super(ownerFrame, I18nSupport.getString("addressbook.action.selectcontact"), true);
        tableFilter = new ClientSearchFilter();
        okButton.setText(I18nSupport.getString("common.action.done"));
    }
    
    @Override
    protected void doInputAction() {
        // The cast expects the rows to be Client objects, as they are in the ClientsImportedModel
        // that loadContacts builds.
        selectedClient = (Client) clientTable.getSelectedRowValue();
    }
    
    private void loadContacts() {
        Business business = Repository.getInstance().getData();
        // Clients built from contacts not yet imported
        List<Client> myClients = new ArrayList<Client>();
        // Load list of system contacts
        List<String> contactsIDs = AddressBookService.getInstance().getContacts();
        // Remove ME card
        String meId = AddressBookService.getInstance().getMe();
        if (meId != null) {
            // Drops the card that getMe returns. List.remove drops only the first equal entry, and
            // it needs the list from getContacts to allow removal.
            contactsIDs.remove(meId);
        }
        // Construct client if the contact wasn't already imported
        for (String contactId : contactsIDs) {
            // Check if contact is already imported
            Client client = business.getClientByExternalId(ExternalIdUtils.createAddressBookExternalId(contactId));
            // A contact whose address book external ID already belongs to a client is skipped, so
            // the table offers only contacts that have not been imported.
            if (client == null) {
                myClients.add(ContactChooserUtils.create(business, contactId));
            }
        }
        // Set clients in the table
        ClientsImportedModel tableModel = new ClientsImportedModel(myClients);
        clientTable.setModel(tableModel);
        // Hide some columns by default
        ColumnVisibilityManager manager = new ColumnVisibilityManager(clientTable);
        List<String> columnsToShow = Arrays.asList("company.name",
                "contact.attention", "contact.address",
                "contact.city", "contact.state",
                "contact.zip", "contact.country",
                "contact.phone", "contact.fax",
                "contact.mobile", "contact.other",
                "contact.email", "contact.website");
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            String columnName = tableModel.getColumnId(i);
            // Columns are matched by ID, not by position, so a change in the model's column order
            // does not change which columns are hidden.
            if (!columnsToShow.contains(columnName)) {
                manager.hideColumn(columnName);
            }
        }
        // Autosize all columns
        ColumnVisibilityManager.autosizeAllColumns(clientTable);
        // Sort table by max width column ID
        int maxWidthViewIndex = clientTable.getColumnModel().getColumnIndex(tableModel.getMaximumWidthColumnId());
        // getColumnIndex finds the column by its identifier in the view, but the sort key needs a
        // model index, so the view index is converted here.
        int maxWidthModelIndex = clientTable.convertColumnIndexToModel(maxWidthViewIndex);
        // The table starts with one ascending sort key, on the widest column.
        clientTable.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(maxWidthModelIndex, SortOrder.ASCENDING)));
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentsPnl = new JPanel();
        contentsPnl.setLayout(new GridBagLayout());
        // Create components
        // Table
        clientTable = new StripedTable();
        clientTable.setPreferredScrollableViewportSize(new Dimension(800, 400));
        // Search edit box
        searchField = new SearchField();
        searchField.addSearchListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                applyFilter();
            }
        });
        JScrollPane scrollPane = StripedTable.createStripedScrollPane(clientTable);
        // Has to come after the table is created above, because loadContacts sets the table's
        // model and its sort keys.
        loadContacts();
        // Add components to contents panel
        contentsPnl.add(searchField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),
                0, 0));
        // Weights of 1.0 and BOTH fill give all the extra space to the table, while the search
        // field keeps its preferred size at the top right.
        contentsPnl.add(scrollPane, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0),
                0, 0));
        return contentsPnl;
    }

    private void applyFilter() {
        // Puts the current search text into the shared filter and then sets the filter on the
        // table again so that the new text takes effect.
        tableFilter.setValues(new Object[]{searchField.getText()});
        clientTable.setTableFilter(tableFilter);
    }

    public static Client getClient(JFrame parent) {
        JContactChooser dlg = new JContactChooser(parent);
        dlg.pack();
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        // Stays null unless doInputAction has stored a row.
        return dlg.selectedClient;
    }
}
