/*
 * Table model behind the clients import preview. Column 0 is a tick box and columns 1 to 19 show
 * one client text field each. Ticks are held in selectedClients, which the finisher reads through
 * ClientsImportedTable. The full list is handed to the FilteredTableModel base via getAllObjects,
 * while the tick-all and untick-all actions walk the inherited objects list. The column id, name
 * and type arrays and the getValueAt switch must stay in the same order and length.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientsImportedModel extends FilteredTableModel {

    /**
     * Full list of rows, replaced by setClients and handed to the base class by getAllObjects.
     */
    private List<Client> clients;
    /**
     * Ticked clients in the order they were ticked, without duplicates.
     */
    private List<Client> selectedClients;
    private Map<Client, Boolean> selectionFlags;
    

    public ClientsImportedModel() {
        super();
        setClients(new ArrayList<Client>());
        refresh();
    }

    public ClientsImportedModel(List<Client> clients) {
        super();
        setClients(clients);
        refresh();
    }

    /**
     * Replacing the rows also drops every tick, so a new import starts with nothing selected.
     */
    public void setClients(List<Client> clients) {
        this.clients = clients;
        refresh();
        selectionFlags = new HashMap<Client, Boolean>();
        selectedClients = new ArrayList<Client>();
        for (Client client : clients) {
            selectionFlags.put(client, Boolean.FALSE);
        }
    }

    @Override
    protected List getAllObjects() {
        return clients;
    }

    public List<Client> getSelectedClients() {
        return selectedClients;
    }

    public void selectAll() {
        // Ticks every row in the inherited objects list, then sends one data-changed event instead
        // of one per row.
        for (Client client : (List<Client>) this.objects) {
            setSelected(client, true);
        }
        fireTableDataChanged();
    }

    public void selectNone() {
        for (Client client : (List<Client>) this.objects) {
            setSelected(client, false);
        }
        fireTableDataChanged();
    }

    /**
     * Membership uses Client.equals through List.contains, and the alreadyAdded check keeps each
     * client at most once in the list.
     */
    private void setSelected(Client client, Boolean selected) {
        Boolean alreadyAdded = selectedClients.contains(client);
        if (selected) {
            if (!alreadyAdded) {
                selectedClients.add(client);
            }
        } else {
            if (alreadyAdded) {
                selectedClients.remove(client);
            }
        }
    }

    public String getMaximumWidthColumnId() {
        return "company.name";
    }

    /**
     * Twenty ids; index 0 is the tick column, and the remaining ids double as the I18n keys used
     * in createColumnNames.
     */
    protected String[] createColumnIds() {
        return new String[] {
            "selected",
            "company.name",
            "company.registration.code",
            "company.registration.legalname",
            "company.registration.businessnumber",
            "company.registration.othernumber",
            "company.registration.taxnumber",
            "contact.attention",
            "contact.address",
            "contact.city",
            "contact.zip",
            "contact.state",
            "contact.country",
            "contact.phone",
            "contact.fax",
            "contact.mobile",
            "contact.other",
            "contact.email",
            "contact.website",
            "contact.notes",
        };
    }

    /**
     * The tick column has a blank header; the others are translated with the same keys as the ids.
     */
    protected String[] createColumnNames() {
        return new String[] {
            " ",
            I18nSupport.getString("company.name"),
            I18nSupport.getString("company.registration.code"),
            I18nSupport.getString("company.registration.legalname"),
            I18nSupport.getString("company.registration.businessnumber"),
            I18nSupport.getString("company.registration.othernumber"),
            I18nSupport.getString("company.registration.taxnumber"),
            I18nSupport.getString("contact.attention"),
            I18nSupport.getString("contact.address"),
            I18nSupport.getString("contact.city"),
            I18nSupport.getString("contact.zip"),
            I18nSupport.getString("contact.state"),
            I18nSupport.getString("contact.country"),
            I18nSupport.getString("contact.phone"),
            I18nSupport.getString("contact.fax"),
            I18nSupport.getString("contact.mobile"),
            I18nSupport.getString("contact.other"),
            I18nSupport.getString("contact.email"),
            I18nSupport.getString("contact.website"),
            I18nSupport.getString("contact.notes")
        };
    }

    /**
     * Boolean for column 0 matches the Boolean that getValueAt returns there; every other column
     * holds a string.
     */
    protected Class[] createColumnTypes() {
        return new Class[] {
            Boolean.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
    }

    /**
     * Only the tick column is editable; client data stays read-only in the preview.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * Column 0 reports whether the row's client is in selectedClients; columns 1 to 19 follow the
     * order of createColumnIds, and any other index gives null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Client client = (Client) getRowValue(rowIndex);
        switch (columnIndex) {
            case 0: return selectedClients.contains(client);
            case 1: return client.getName();
            case 2: return client.getCode();
            case 3: return client.getLegalName();
            case 4: return client.getBusinessNumber();
            case 5: return client.getOtherNumber();
            case 6: return client.getTaxNumber();
            case 7: return client.getAttention();
            case 8: return client.getAddress();
            case 9: return client.getCity();
            case 10: return client.getZip();
            case 11: return client.getState();
            case 12: return client.getCountry();
            case 13: return client.getPhone();
            case 14: return client.getFax();
            case 15: return client.getMobile();
            case 16: return client.getOther();
            case 17: return client.getEmail();
            case 18: return client.getWebsite();
            case 19: return client.getNotes();
        }
        return null;
    }

    /**
     * Only tick changes are applied; the value is the Boolean from the tick box, and only this row
     * is repainted.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Client client = (Client) getRowValue(rowIndex);
        if (columnIndex == 0) {
            setSelected(client, (Boolean) value);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }
}
