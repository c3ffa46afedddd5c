/*
 * Table of one client's deposits, backed by a DepositTableModel it owns. showClient switches to
 * another client, and refreshData reloads the current one. Both then autosize every column and
 * stretch column 1, the notes, to fill the viewport.
 */
package com.branolio.ui.deposit;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Client;
import com.branolio.data.Invoice;

import java.awt.Dimension;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DepositTable extends StripedTable {

    private DepositTableModel model;

    public DepositTable() {
        super(false);

        model = new DepositTableModel();
        setModel(model);

        setPreferredScrollableViewportSize(new Dimension(500, 100));

        registerRenderers();
    }

    private void registerRenderers() {
        // Invoice cells show the invoice number, right-aligned. Deposits without an invoice show
        // an empty cell.
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : ((Invoice) value).getNumber());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
    }

    public void showClient(Client client) {
        model.setClient(client);
        new ColumnVisibilityManager(this);
        ColumnVisibilityManager.autosizeAllColumns(this);
        ColumnVisibilityManager.stretchColumnToViewport(this, 1);
    }

    public void refreshData() {
        model.refresh();
        ColumnVisibilityManager.autosizeAllColumns(this);
        ColumnVisibilityManager.stretchColumnToViewport(this, 1);
    }
}
