/*
 * Shows the trips of one item, rebuilt whenever setItem changes it and empty while no item is set.
 * Its column ids, names and types are parallel arrays ordered like the switch in getValueAt, and
 * the creator column is reported as hidden.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.Item;
import com.branolio.data.Person;
import com.branolio.data.Trip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TripTableModel extends FilteredTableModel {
	private Item	item;

	public TripTableModel() {
		refresh();
	}

	public void setItem(Item item) {
		this.item = item;
		refresh();
	}

	@Override
	protected List getAllObjects() {
		// A null item gives a fresh empty list; otherwise a copy of the item's trips, so changes
		// to the returned list leave the item's trips untouched.
		if (item == null) {
			return new ArrayList();
		}
		return new ArrayList(item.getTrips());
	}

	@Override
	protected String[] createColumnIds() {
		return new String[] { "trip.date", "trip.description", "trip.distance", "trip.creator" };
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("trip.date"), I18nSupport.getString("trip.description"), I18nSupport.getString("trip.distance"), I18nSupport.getString("trip.creator") };
	}

	public String[] getHiddenColumnIds() {
		return new String[] { "trip.creator" };
	}

	@Override
	protected Class[] createColumnTypes() {
		return new Class[] { Date.class, String.class, Long.class, Person.class };
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Trip trip = (Trip) getRowValue(rowIndex);

		switch (columnIndex) {
			case 0:
				// The date column shows the trip's start time, typed as Date.
				return trip.getStartTime();
			case 1:
				return trip.getDescription();
			case 2:
				return trip.getDistance();
			case 3:
				return trip.getCreator();
			default:
				return null;
		}
	}
}
