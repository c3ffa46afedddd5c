/*
 * Shows exchange rates in a striped table with two columns, currency pair and an editable rate,
 * backed by an ExchangeRateTableModel whose list is shared with callers.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.money.ExchangeRate;
import com.branolio.common.swing.table.ColumnVisibilityManager;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

class ExchangeRateTable extends StripedTable
{
	private ExchangeRateTableModel model;

	public ExchangeRateTable()
	{
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Exchange Rate table model
		model = new ExchangeRateTableModel();
		setModel(model);

		TableColumnModel cm = getColumnModel();
		// Equal minimum and maximum pin the rate column at 100 pixels.
		cm.getColumn(1).setMinWidth(100);
		cm.getColumn(1).setMaxWidth(100);
		setPreferredScrollableViewportSize(new Dimension(400, 60));
	}

	public void setExchangeRates(List<ExchangeRate> rates)
	{
		model.setRates(rates);
		ColumnVisibilityManager.autosizeAllColumns(this);
	}

	/**
	 * Returns the model's own list, so rate edits made in the table show in it.
	 */
	public List<ExchangeRate> getExchangeRates()
	{
		return model.getRates();
	}
}
