/*
 * Shows a modal list of the currencies from the shared CurrencyList that the given CurrencyTable
 * does not hold yet, and adds the one the user picks to that table. The constructor relies on
 * createContentPanel having already run inside the base dialog constructor, because currencyList
 * is only assigned there and is used right after super. The base dialog then uses isInputValid to
 * keep the dialog open while nothing is selected, and doInputAction to hand the choice to the
 * table.
 */
package com.branolio.ui.business;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.CurrencyList;
import com.branolio.common.swing.AutoWidthList;
import com.branolio.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddCurrencyDialog extends BaseDialog
{
	private CurrencyTable currencyTable;
	private AutoWidthList currencyList;
	
	public AddCurrencyDialog(Dialog parent, CurrencyTable currencyTable)
	{
		super(parent, I18nSupport.getString("currency.action.add"), true);
		this.currencyTable = currencyTable;
		
		// Works on a copy so that removeAll below does not shrink the shared currency list; for
		// example, if the table holds USD and EUR, only those two are dropped from this copy.
		List<Currency> availableCurrencies = new ArrayList(CurrencyList.getInstance().getCurrencyList()); 
		availableCurrencies.removeAll(currencyTable.getCurrencies());
		
		// Adds the available currencies to the list
		currencyList.setModel(new AbstractListModel()
		{
			public int getSize()
			{
				return availableCurrencies.size();
			}
			
			public Object getElementAt(int index)
			{
				return availableCurrencies.get(index);
			}
		});
		
		currencyList.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(
				JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel l = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Each row reads as the ISO code, a dash and the description from CurrencyList;
				// values that are not currencies keep the default text.
				if (value != null && value instanceof Currency)
				{
					Currency currency = (Currency)value;
					l.setText(currency.getCurrencyCode() + " - " + CurrencyList.getInstance().getDescription(currency));
				}
				return l;
			}
		});
		
		currencyList.fitWidthToContent();
		
		okButton.setText(I18nSupport.getString("common.action.add"));
	}
	
	protected boolean isInputValid()
	{
		// With nothing selected the dialog stays open and nothing is added.
		return currencyList.getSelectedValue() != null;
	}
	
	/**
	 * CurrencyTable.addCurrency also republishes the table's full list to Money, so the new
	 * currency is usable elsewhere at once.
	 */
	protected void doInputAction()
	{
		currencyTable.addCurrency((Currency)currencyList.getSelectedValue());
	}
	
	protected JPanel createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		currencyList = new AutoWidthList();
		currencyList.setVisibleRowCount(10);
		// Single selection means getSelectedValue stands for exactly one currency to add.
		currencyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		currencyList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Scrolls the list so that the selected item is visible.
				currencyList.ensureIndexIsVisible(currencyList.getSelectedIndex());
			}
		});
		
		panel.add(new JScrollPane(currencyList), BorderLayout.CENTER);
		return panel;
	}
}
