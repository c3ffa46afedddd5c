/*
 * Table model over a caller-owned list of TripRate objects, with one column for the rate and one
 * for its enabled flag. add and remove update both the superclass's rows and that same list, while
 * getAllObjects returns a copy.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.TripRate;

import java.util.ArrayList;
import java.util.List;

class TripRateTableModel extends FilteredTableModel {
	private List<TripRate> rates;

	public TripRateTableModel(List<TripRate> theRates) {
		// The list is kept rather than copied, so add and remove also change the caller's list.
		rates = theRates;
		refresh();
	}
	
	@Override
	public void add(Object theObject) {
		super.add(theObject);
		rates.add((TripRate)theObject);
	}
	
	@Override
	public void remove(Object theObject) {
		super.remove(theObject);
		rates.remove((TripRate)theObject);
	}

	@Override
	protected List getAllObjects() {
		return new ArrayList<TripRate>(rates);
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] {
				I18nSupport.getString("trip.rate"),
				I18nSupport.getString("trip.rate.enabled")
		};
	}

	@Override
	protected Class<?>[] createColumnTypes() {
		return new Class[] {
			TripRate.class,
			Boolean.class
		};
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		TripRate trt = (TripRate)getRowValue(rowIndex);
		switch (columnIndex) {
		case 0: return trt;
		// Column 1 reads the rate's enabled flag; any column index past 1 yields null.
		case 1: return trt.getEnabled();
		default: return null;
		}
	}

}
