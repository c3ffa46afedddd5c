package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This table model represents a list of trips that can be billed. It provides
 * methods to indicate which of the trips must be used to create the invoice.
 */
class TripSelectionTableModel extends FilteredTableModel {

	private List<Trip> trips;
	private List<Trip> selectedTrips;
	/**
	 * Every trip has an entry here. setSelected unboxes it, so only trips passed to the
	 * constructor can be toggled.
	 */
	private Map<Trip, Boolean> selection;

	/**
	 * Creates a new trip selection table model.
	 * 
	 * @param trips
	 *            a list of trips
	 */
	public TripSelectionTableModel(List<Trip> trips) {
		this.trips = trips;
		refresh();
		// All trips start unselected.
		selection = new HashMap<Trip, Boolean>();
		selectedTrips = new ArrayList<Trip>();
		for (Trip trip : trips) {
			selection.put(trip, Boolean.FALSE);
		}
	}

	/**
	 * @see com.branolio.common.swing.columns.FilteredTableModel#getAllObjects()
	 */
	@Override
	protected List getAllObjects() {
		return trips;
	}

	/**
	 * Returns the selected trips.
	 * 
	 * @return a list of trips
	 */
	public List<Trip> getSelectedTrips() {
		// Trips are kept in the order they were selected, without duplicates.
		return selectedTrips;
	}

	/**
	 * Selects all the trips in this model.
	 */
	public void selectAll() {
		for (Trip trip : trips) {
			setSelected(trip, Boolean.TRUE);
		}
		fireTableDataChanged();
	}

	/**
	 * Unselects all the trips in this model.
	 */
	public void deselectAll() {
		for (Trip trip : trips) {
			setSelected(trip, Boolean.FALSE);
		}
		fireTableDataChanged();
	}

	/**
	 * Sets the given trip as selected or not.
	 * 
	 * @param trip
	 *            the trip
	 * @param selected
	 *            if true, the trip is marked as selected
	 */
	private void setSelected(Trip trip, Boolean selected) {
		Boolean sel = selection.get(trip);
		if (selected) {
			if (!sel) {
				selectedTrips.add(trip);
			}
		} else {
			if (sel) {
				selectedTrips.remove(trip);
			}
		}
		selection.put(trip, selected);
	}

	/**
	 * Computes the total sum in this model.
	 * 
	 * @return a money bag with all the currencies and amounts of all trips
	 */
	public MoneyBag getTotal() {
		MoneyBag totals = new MoneyBag();
		// Sums the filtered rows, selected or not.
		for (Trip trip : (List<Trip>) this.objects) {
			totals.add(trip.getTotal());
		}
		return totals;
	}

	/**
	 * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnNames()
	 */
	@Override
	protected String[] createColumnNames() {
		// Names, types and values are parallel arrays of 7. Index 0 is the editable selection
		// flag.
		String[] names = new String[7];
		names[0] = "";
		names[1] = I18nSupport.getString("project");
		names[2] = I18nSupport.getString("trip.date");
		names[3] = I18nSupport.getString("trip.description");
		names[4] = I18nSupport.getString("trip.rate");
		names[5] = I18nSupport.getString("trip.distance");
		names[6] = I18nSupport.getString("trip.total");
		return names;
	}

	@Override
	protected Class[] createColumnTypes() {
		Class[] classes = new Class[7];
		classes[0] = Boolean.class;
		classes[1] = Project.class;
		classes[2] = Date.class;
		classes[3] = String.class;
		classes[4] = TripRate.class;
		classes[5] = Long.class;
		classes[6] = Money.class;
		return classes;
	}

	@Override
	protected Object[] getColumnValue(Object object) {
		Trip trip = (Trip) object;
		Object[] values = new Object[7];
		values[0] = selection.get(trip); // selected status
		values[1] = trip.getProject(); // project column
		values[2] = trip.getStartTime(); // date
		values[3] = trip.getDescription(); // description column
		values[4] = trip.getRate(); // rate column
		values[5] = trip.getDistance(); // distance column
		values[6] = trip.getTotal(); // total column
		return values;
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0); // only selected column is editable
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object,
	 *      int, int)
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The row index is looked up in the filtered list.
		Trip trip = ((List<Trip>) this.objects).get(rowIndex);
		if (columnIndex == 0) {
			setSelected(trip, (Boolean) value);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

}
