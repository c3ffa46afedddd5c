/*
 * Shows exchange rates in a striped table backed by ExchangeRateTableModel. The rate column is
 * fixed at 100 pixels and the pair column takes the remaining width.
 */
package com.branolio.ui.invoice;

import com.branolio.common.money.ExchangeRate;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;

import java.awt.Dimension;
import java.util.List;

import javax.swing.table.TableColumnModel;

/**
 * Table for editing exchange rates.
 */
class ExchangeRateTable extends StripedTable {

    private ExchangeRateTableModel model;

    public ExchangeRateTable() {
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);

        model = new ExchangeRateTableModel();
        setModel(model);

        TableColumnModel columnModel = getColumnModel();
        // Column 1 is the rate; equal min and max widths pin it at 100 pixels.
        columnModel.getColumn(1).setMinWidth(100);
        columnModel.getColumn(1).setMaxWidth(100);

        setPreferredScrollableViewportSize(new Dimension(400, 60));
    }

    public void setRates(List<ExchangeRate> rates) {
        model.setRates(rates);
        // Column widths are recomputed for each new list so the pair labels fit.
        TableColumnManager.autoSizeAllColumns(this);
    }

    public List<ExchangeRate> getRates() {
        return model.getRates();
    }
}
