/*
 * Backs the table where the user ticks which clients to import. setClients takes the parsed
 * clients and marks every one selected, edits to the checkbox column pass through setSelected, and
 * getSelectedClients hands out the list that setSelected keeps in step with the selectionMap
 * flags. That list stays the same object until setClients is called again, so whoever holds it
 * sees later ticks and unticks.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.I18nSupport;
import com.branolio.data.Client;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Column 0 is the editable import checkbox, column 1 the name, and column 2 whether the client is
 * hidden (inactive).
 */
public class CustomerTableModel extends AbstractTableModel {

    /**
     * The first header is a single space so the checkbox column has no visible title; the other
     * two are localized.
     */
    private static String[] columnNames = new String[] {
        " ",
        I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.customer.name"),
        I18nSupport.getString("thirdparty.quickbooks.wizard.action.import.customer.hidden")
    };
    private List<Client> clients;
    /**
     * Clients ticked for import, in the order they became ticked.
     */
    private List<Client> selectedClients;
    /**
     * Checkbox state per client, read by column 0.
     */
    private Map<Client, Boolean> selectionMap;

    public CustomerTableModel(List<Client> list) {
        super();
        setClients(list);
    }

    /**
     * Builds fresh selection state, so a list returned earlier by getSelectedClients stops
     * tracking the table.
     */
    public void setClients(List<Client> list) {
        clients = list;
        selectedClients = new ArrayList<>();
        selectionMap = new Hashtable<>();

        // select all initially
        for (Client e : list) {
            selectedClients.add(e);
            selectionMap.put(e, true);
        }

        fireTableDataChanged();
    }

    public List<Client> getSelectedClients() {
        return selectedClients;
    }

    public void selectAll() {
        for (Client client : clients) {
            setSelected(client, true);
        }

        fireTableDataChanged();
    }

    public void selectNone() {
        for (Client client : clients) {
            setSelected(client, false);
        }

        fireTableDataChanged();
    }

    /**
     * The list changes only when the flag really flips, so repeated selectAll calls add no
     * duplicates. Example: with A and B selected, unticking A and ticking it again leaves the list
     * as B, A.
     */
    private void setSelected(Client client, Boolean select) {
        Boolean oldSelect = selectionMap.get(client);

        if (select) {
            if (!oldSelect) {
                selectedClients.add(client);
            }
        } else {
            if (oldSelect) {
                selectedClients.remove(client);
            }
        }

        selectionMap.put(client, select);
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Columns 0 and 2 report Boolean so the table draws them as checkboxes; only column 0 can
        // be edited.
        return (column == 0 || column == 2) ? Boolean.class : String.class;
    }

    @Override
    public int getRowCount() {
        return clients.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return col == 0;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Client client = clients.get(row);

        if (col == 0) {
            return selectionMap.get(client);
        } else if (col == 1) {
            return client.getName();
        } else if (col == 2) {
            // Shows the inverse of active, so a client read as hidden is ticked here.
            return !client.isActive();
        }

        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Client client = clients.get(row);

        if (col == 0) {
            setSelected(client, (Boolean) value);
            // Repaints just the edited row.
            fireTableRowsUpdated(row, row);
        }
    }
}
