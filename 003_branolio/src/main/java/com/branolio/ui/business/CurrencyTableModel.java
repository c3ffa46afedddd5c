/*
 * Serves a list of currencies to a read-only table, with the Currency itself in column 0 and its
 * CurrencyList description in column 1. The list passed in is kept by reference, so addCurrency
 * and removeCurrencyAt change the caller's list and fire the matching row events to the table.
 */
package com.branolio.ui.business;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.CurrencyList;

import java.util.Currency;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CurrencyTableModel extends AbstractTableModel
{
	/**
	 * Labels are looked up once, when the class is loaded.
	 */
	private static String[] columnNames = {
			I18nSupport.getString("currency.code"),
			I18nSupport.getString("currency.name")
	};

	/**
	 * Index for index, this parallels columnNames.
	 */
	private static Class[] columnClasses = {
		Currency.class,
		String.class
	};

	private List<Currency> currencies;

	public CurrencyTableModel(List<Currency> currencies)
	{
		this.currencies = currencies;
	}

	public void addCurrency(Currency currency)
	{
		currencies.add(currency);
		// The new element is last, so with three currencies after the add the event covers row 2.
		int row = currencies.size();
		fireTableRowsInserted(row - 1, row - 1);
	}

	public void removeCurrencyAt(int rowIndex)
	{
		Currency currency = getCurrencyAt(rowIndex);
		// Removal is by value: the first element equal to the currency at that row is removed.
		currencies.remove(currency);
		fireTableRowsDeleted(rowIndex, rowIndex);
	}

	public Currency getCurrencyAt(int rowIndex)
	{
		return currencies.get(rowIndex);
	}

	public List<Currency> getCurrencies()
	{
		return currencies;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		return columnClasses[column];
	}

	public int getRowCount()
	{
		// A null list shows as an empty table rather than failing.
		if (currencies == null)
			return 0;
		return currencies.size();
	}

	public Object getValueAt(int row, int column)
	{
		Currency currency = getCurrencyAt(row);
		if (column == 0)
			return currency;
		if (column == 1)
			return CurrencyList.getInstance().getDescription(currency);
		// Columns other than 0 and 1 show "-".
		return "-";
	}

	public void setValueAt(Object value, int row, int column)
	{
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
