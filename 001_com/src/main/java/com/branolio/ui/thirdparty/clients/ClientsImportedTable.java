/*
 * Striped table that shows the clients read for import through a ClientsImportedModel and hands
 * the ticked ones to the finisher via getSelected.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Client;

import java.awt.Dimension;
import java.util.List;

public class ClientsImportedTable extends StripedTable {

    private ClientsImportedModel model;

    public ClientsImportedTable() {
        super();
        setPreferredScrollableViewportSize(new Dimension(700, 300));
        setCellSelectionEnabled(false);
        model = new ClientsImportedModel();
        setModel(model);
    }

    /**
     * Takes a client list despite its name; it replaces all rows, clears every tick and resizes
     * the columns to fit the new content.
     */
    public void setBusiness(List<Client> clients) {
        model.setClients(clients);
        ColumnVisibilityManager.autosizeAllColumns(this);
    }

    /**
     * Overrides JTable's cell selection so that select-all ticks every row in the model instead.
     */
    @Override
    public void selectAll() {
        model.selectAll();
    }

    public void selectNone() {
        model.selectNone();
    }

    public List<Client> getSelected() {
        return model.getSelectedClients();
    }

}
