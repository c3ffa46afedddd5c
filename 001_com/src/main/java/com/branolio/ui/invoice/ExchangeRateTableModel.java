/*
 * Table model for a list of exchange rates that shows each one as a source/target pair with its
 * rate. Only the rate column can be edited, and an edit changes the ExchangeRate object in place.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.ExchangeRate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ExchangeRateTableModel extends AbstractTableModel
{
	/**
	 * Resolved once, when the class loads, in the locale active at that time.
	 */
	private static String[] COLUMN_NAMES = { I18nSupport.getString("currency.exchange.pair"),
		I18nSupport.getString("currency.exchange.rate") };

	private static Class<?>[] COLUMN_CLASSES = { String.class, BigDecimal.class };

	private List<ExchangeRate> rates;

	public ExchangeRateTableModel()
	{
		rates = new ArrayList<ExchangeRate>();
	}

	public void setRates(List<ExchangeRate> rates)
	{
		// Keeps the given list itself rather than a copy, so callers and the model share the same
		// ExchangeRate objects.
		this.rates = rates;
		fireTableDataChanged();
	}

	public List<ExchangeRate> getRates()
	{
		return rates;
	}

	@Override
	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return COLUMN_NAMES[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return COLUMN_CLASSES[columnIndex];
	}

	@Override
	public int getRowCount()
	{
		return rates.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return columnIndex == 1;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		if (columnIndex == 1)
		{
			ExchangeRate exchangeRate = rates.get(rowIndex);
			// The new value is parsed through its string form, so input such as "1.25" becomes
			// BigDecimal 1.25, and non-numeric text throws NumberFormatException.
			exchangeRate.setRate(new BigDecimal(aValue.toString()));
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column 0 joins source and target with a slash, such as "USD/EUR"; any column index other
		// than 0 or 1 returns "-".
		ExchangeRate from = rates.get(rowIndex);
		if (columnIndex == 0)
			return from.getSource() + "/" + from.getTarget();
		else if (columnIndex == 1)
		{
			return from.getRate();
		}
		return "-";
	}

}
