/*
 * Table of trip rates with a yes/no enabled column. setRates wraps the given list in a new
 * TripRateTableModel and sizes the columns. addRate and removeRate go through that model, which
 * also changes the given list, so setRates must be called before either of them.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.TripRate;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TripRateTable extends StripedTable {
	private TripRateTableModel rateModel;
	
	public TripRateTable() {
		super();
		setPreferredScrollableViewportSize(new Dimension(500, 100));
		setupRenderers();
	}
	
	private void setupRenderers() {
		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object theValue) {
				// Null shows as blank, while true and false show the localised yes and no words.
				setText(theValue == null ? "" : toYesNo((Boolean)theValue));
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			private String toYesNo(boolean theBoolean) {
				return theBoolean ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}
		});
		setDefaultRenderer(TripRate.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object theValue) {
				// A missing rate shows N/A instead of an empty cell.
				setText(theValue == null ? "N/A" : theValue.toString());
			}
		});
	}
	
	public void setRates(List<TripRate> theRates) {
		rateModel = new TripRateTableModel(theRates);
		setModel(rateModel);
		new ColumnVisibilityManager(this);
		ColumnVisibilityManager.autosizeAllColumns(this);
		// Column 0, the rate column, is stretched to the viewport width.
		ColumnVisibilityManager.stretchColumnToViewport(this, 0);
	}
	
	public void addRate(TripRate theRate) {
		rateModel.add(theRate);
	}
	
	public void removeRate(TripRate theRate) {
		rateModel.remove(theRate);
	}
	
	/**
	 * Before setRates this is a new empty list; afterwards it is a copy of the model's rates, so
	 * changing it does not change the table.
	 */
	public List getRates() {
		if (rateModel != null) {
			return rateModel.getAllObjects();
		} 
		else
			return new ArrayList<TripRate>();
	}
}
