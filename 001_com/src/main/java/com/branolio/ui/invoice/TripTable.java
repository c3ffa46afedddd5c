/*
 * Table of trips whose model is replaced on every setTrips call. A new list starts with every trip
 * selected, the columns are sized, the fourth column is stretched to the viewport and rows are
 * sorted by the third column ascending. selectAll and reload select or deselect trips in the model
 * rather than table rows, and getTrips returns the selected trips. setTrips must run first because
 * it creates the model the other methods use.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Project;
import com.branolio.data.Trip;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <code>TripTable</code> is an object table used to list trips.
 * 
 * @see TripTableModel
 */
class TripTable extends StripedTable {
	
	private TripTableModel model;
	
	public TripTable() {
		setPreferredScrollableViewportSize(new Dimension(850, 100));
		initRenderers();
	}
	
	private void initRenderers() {
		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Project) value).getName());
			}
		});
	}
	
	public void setTrips(List<Trip> trips) {
		model = new TripTableModel(trips);
		model.selectAllTrips();
		// The model is filled with its selection before it is installed. Autosizing and sorting
		// come after setModel because the columns and the row sorter exist only once a model is
		// set. Sort key 2 is a model column index.
		setModel(model);
		ColumnVisibilityManager.autosizeAllColumns(this);
		ColumnVisibilityManager.stretchColumnToViewport(this, 3);
		getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(2, SortOrder.ASCENDING)));
	}
	
	@Override
	public void selectAll() {
		model.selectAllTrips();
	}
	
	public void reload() {
		model.deselectAllTrips();
	}
	
	public List<Trip> getTrips() {
		return model.getSelectedTrips();
	}
	
}
