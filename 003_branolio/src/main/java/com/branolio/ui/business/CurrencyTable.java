/*
 * Shows a list of currencies in a striped table, with one of them marked in bold as the default.
 * Each change to the list or to the default is pushed into Money's static currency list and
 * default currency, and column 0 is resized to fit. setCurrencies must be called before any other
 * method that reads the model, because it is the only place the model is created. Row numbers
 * given by callers are view rows and are turned into model rows with convertRowIndexToModel.
 */
package com.branolio.ui.business;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Currency;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class CurrencyTable extends StripedTable
{
	private CurrencyTableModel model;
	private Currency defaultCurrency;

	public CurrencyTable()
	{
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		setPreferredScrollableViewportSize(new Dimension(400, 100));
		
		// Sets the renderers
		DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer()
		{
			// The renderer component is reused for every cell, so alignment and plain font are
			// reset on each call before the default row gets bold. For example, the default shows
			// as "EUR (Default)", any other currency as its bare code, and null as "-".
			protected void setValue(Object value)
			{
				setHorizontalAlignment(JLabel.LEFT);
				Font f = getFont().deriveFont(Font.PLAIN);
				setFont(f);
				
				if (value != null)
				{
					if (value.equals(defaultCurrency))
					{
						f = getFont().deriveFont(Font.BOLD);
						setFont(f);
						setText(
							((Currency)value).getCurrencyCode() +
							" (" + I18nSupport.getString("common.text.default") + ")");
					}
					else
					{
						setText(((Currency)value).getCurrencyCode());
					}
				}
				else
				{
					setText("-");
				}
			}
		};

		// Bound to Currency.class, which matches the class CurrencyTableModel reports for column
		// 0.
		setDefaultRenderer(Currency.class, defaultRenderer);
	}

	public void addCurrency(Currency currency)
	{
		model.addCurrency(currency);
		Money.setCurrencyList(getCurrencies());
		TableColumnManager.autoSizeColumn(this, 0);
	}

	public void remove(int rowIndex)
	{
		// A row number of -1 is taken as no row and ignored.
		if (rowIndex == -1)
			return;

		// The currency is read before removal, because afterwards this row number points at a
		// different currency.
		Currency currency = getCurrencyAt(rowIndex);
		model.removeCurrencyAt(convertRowIndexToModel(rowIndex));
		Money.setCurrencyList(getCurrencies());
		
		// When the default is removed, whatever is now the first view row becomes the default; if
		// the table is empty, defaultCurrency still holds the removed currency.
		if (currency.equals(defaultCurrency))
		{
			// Replace the default with the first currency that it is not deleted
			if (getRowCount() > 0)
				setDefaultCurrency(getCurrencyAt(0));
		}

		TableColumnManager.autoSizeColumn(this, 0);
	}

	public void setDefaultCurrencyAt(int rowIndex) 
	{
		if (rowIndex == -1)
			return;

		setDefaultCurrency(getCurrencyAt(rowIndex));
	}
	
	public void setDefaultCurrency(Currency currency)
	{
		defaultCurrency = currency;
		Money.setDefaultCurrency(currency);
		// Repainting moves the bold marker to the new default row.
		repaint();
	}
	
	public Currency getDefaultCurrency()
	{
		return defaultCurrency;
	}

	public void setCurrencies(List<Currency> currencies)
	{
		// The model keeps the caller's list itself, so later adds and removals change that same
		// list.
		model = new CurrencyTableModel(currencies);
		setModel(model);
		Money.setCurrencyList(getCurrencies());
		TableColumnManager.autoSizeColumn(this, 0);
	}

	public List<Currency> getCurrencies()
	{
		return model.getCurrencies();
	}

	private Currency getCurrencyAt(int rowIndex)
	{
		int modelIndex = convertRowIndexToModel(rowIndex);
		return model.getCurrencyAt(modelIndex);
	}
	
	/**
	 * Makes every column of the default row bold, including the name column that this table's
	 * Currency renderer does not draw; row is a view row and is converted inside getCurrencyAt.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
	{
		Component c = super.prepareRenderer(renderer, row, col);
		Currency currency = getCurrencyAt(row);
		if (currency != null && currency.equals(defaultCurrency))
		{
			Font font = c.getFont();
			font = font.deriveFont(Font.BOLD);
			c.setFont(font);
		}
		
		return c;
	}
}
