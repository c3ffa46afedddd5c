/*
 * Wizard page that previews address book contacts not yet imported as clients and lets the user
 * check the ones to import. initComponents builds the search field, the checkbox table and the
 * Select All / None buttons once. renderingPage reloads the contacts into the table on each call,
 * stores the table in the wizard data under the key "table", and queues a sort on the widest
 * column. Each table model change updates the buttons and has the wizard run validateContents
 * again, and that check reports a problem while no row is checked.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.SearchField;
import com.branolio.common.system.addressbook.AddressBookService;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;
import com.branolio.repository.Repository;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WizardPageAppleContacts extends WizardPage {

    private static Logger LOGGER = LoggerFactory.getLogger(WizardPageAppleContacts.class);
    /* UI components */
    private ClientsImportedTable table;
    private SearchField searchField;
    /* Table filter */
    private ClientSearchFilter tableFilter;

    /** Creates the panel for this WizardPage with appropriate text and input components */
    public WizardPageAppleContacts() {
        // Created before initComponents, because the search listener added there calls
        // applyFilter, which uses this instance.
        tableFilter = new ClientSearchFilter();
        initComponents();
    }

    public static String getDescription() {
        return I18nSupport.getString("common.action.import.preview");
    }

    /**
     * Works the same way as JContactChooser.loadContacts: it takes every contact ID, removes the
     * one from getMe, and converts only the contacts whose external ID has no client in the
     * current business.
     */
    private List<Client> loadClients() {
        // Get business for check existing clients
        Business business = Repository.getInstance().getData();
        // Load list of system contacts
        List<Client> importedClients = new ArrayList<Client>();
        List<String> contactsIDs = AddressBookService.getInstance().getContacts();
        // Remove ME card
        String meId = AddressBookService.getInstance().getMe();
        if (meId != null) {
            contactsIDs.remove(meId);
        }
        // Construct client if the contact wasn't already imported
        for (String contactId : contactsIDs) {
            // Check if contact is already imported
            Client client = business.getClientByExternalId(ExternalIdUtils.createAddressBookExternalId(contactId));
            if (client == null) {
                importedClients.add(ContactChooserUtils.create(business, contactId));
            }
        }
        return importedClients;
    }

    @Override
    protected void renderingPage() {
        // The list is rebuilt from the address book on each call, so it shows contacts added or
        // imported since the page was last rendered.
        List<Client> myClients = loadClients();
        table.setBusiness(new ArrayList<Client>(myClients));
        // Stores the table itself under the key "table", so code that can reach the wizard data
        // can read which rows are checked.
        putWizardData("table", WizardPageAppleContacts.this.table);
        // Sort table by max width column ID
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Runs through invokeLater, after the events already queued on the event thread.
                // doLayout lays out the columns before the widest column is looked up.
                table.doLayout();
                // The model's widest column ID is found in the view, converted back to a model
                // index, and used as the only ascending sort key.
                int maxWidthViewIndex = table.getColumnModel().getColumnIndex(((FilteredTableModel) table.getModel()).getMaximumWidthColumnId());
                int maxWidthModelIndex = table.convertColumnIndexToModel(maxWidthViewIndex);
                table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(maxWidthModelIndex, SortOrder.ASCENDING)));
            }
        });
    }

    @Override
    protected String validateContents(Component component, Object event) {
        // A non-null result reports a problem to the wizard, so the user cannot go on while
        // nothing is checked. The empty string carries no message text, and null means the page is
        // valid.
        if (table.getSelected().isEmpty()) {
            // We cant import 0 records
            return "";
        }
        return null;
    }

    private void initComponents() {
        // Create components
        // Search edit box
        searchField = new SearchField();
        searchField.addSearchListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                applyFilter();
            }
        });
        // Select All / None Checking
        final JButton selectAll = new JButton(I18nSupport.getString("common.action.select_all"));
        selectAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                table.selectAll();
            }
        });
        // Both buttons start disabled. The model listener below enables them once the table has
        // rows.
        selectAll.setEnabled(false);
        final JButton selectNone = new JButton(I18nSupport.getString("common.action.select_none"));
        selectNone.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                table.selectNone();
            }
        });
        selectNone.setEnabled(false);
        JPanel buttonsPnl = new JPanel(new FormLayout("pref, 4dlu, pref", "center:pref:grow"));
        buttonsPnl.add(selectAll, new CellConstraints(1, 1));
        buttonsPnl.add(selectNone, new CellConstraints(3, 1));
        // Preview table
        table = new ClientsImportedTable();
        // An empty list gives the table a model at once, so the listener and the column hiding
        // below have something to attach to.
        table.setBusiness(new ArrayList<Client>());
        table.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                selectAll.setEnabled(table.getRowCount() > 0);
                selectNone.setEnabled(table.getRowCount() > 0);
                // Tells the wizard about the change so that validateContents runs again, for
                // example after Select None is pressed.
                userInputReceived(table, e);
            }
        });
        // Hide some columns by default
        ColumnVisibilityManager manager = new ColumnVisibilityManager(table);
        // Unlike the chooser dialog, this page keeps the selected checkbox column visible, because
        // that column is how rows are marked for import.
        List<String> columnsToShow = Arrays.asList("selected", "company.name",
                "contact.attention", "contact.address",
                "contact.city", "contact.state",
                "contact.zip", "contact.country",
                "contact.phone", "contact.fax",
                "contact.mobile", "contact.other",
                "contact.email", "contact.website");
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            // Columns are looked up by model index and hidden by ID, so the loop covers every
            // column in the model whatever the view order.
            String viewColumnId = ((FilteredTableModel) table.getModel()).getColumnId(i);
            if (!columnsToShow.contains(viewColumnId)) {
                manager.hideColumn(viewColumnId);
            }
        }
        // Panel
        setLayout(new GridBagLayout());
        add(searchField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0),
                0, 0));
        add(StripedTable.createStripedScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0),
                0, 0));
        // Row 2 holds the buttons. It stretches across but gets no vertical weight, so the table
        // in row 1 takes the extra height.
        add(buttonsPnl, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
                0, 0));
    }

    private void applyFilter() {
        tableFilter.setValues(new Object[]{searchField.getText()});
        table.setTableFilter(tableFilter);
    }
}
