/*
 * Backs a trip-picking table with a checkbox column. selectionMap holds each trip's flag and
 * selectedTrips keeps the chosen trips in the order they were ticked; both change only through
 * setSelected. Row edits, selectAllTrips and deselectAllTrips all go through that method, and
 * getTotal sums the trips in the base class's current row list.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TripTableModel extends FilteredTableModel {

    private List<Trip> trips;
    private List<Trip> selectedTrips;
    private Map<Trip,Boolean> selectionMap;


    public TripTableModel(List<Trip> trips) {
        this.trips = trips;
        refresh();

        // The map starts with every trip unticked and the selected list empty.
        this.selectionMap = new HashMap<Trip, Boolean>();
        this.selectedTrips = new ArrayList<Trip>();
        for (Trip trip : trips) {
            selectionMap.put(trip, Boolean.FALSE);
        }
    }

    @Override
    protected List getAllObjects() {
        return trips;
    }

    /**
     * Returns the live list, not a copy, so later ticks show up in it.
     */
    public List<Trip> getSelectedTrips() {
        return selectedTrips;
    }

    public void selectAllTrips() {
        for (Trip t: trips) {
            setSelected(t, true);
        }
        fireTableDataChanged();
    }

    public void deselectAllTrips() {
        for (Trip t: trips) {
            setSelected(t, false);
        }
        fireTableDataChanged();
    }

    /**
     * The list changes only when the flag actually flips, so ticking a trip twice adds it once.
     * Tick A, tick B, untick A leaves [B].
     */
    private void setSelected(Trip trip, Boolean selected) {
        Boolean oldSelected = selectionMap.get(trip);

        if (selected) {
            if (!oldSelected) {
                selectedTrips.add(trip);
            }
        } else if (oldSelected) {
            selectedTrips.remove(trip);
        }

        selectionMap.put(trip, selected);
    }

    public MoneyBag getTotal() {
        MoneyBag total = new MoneyBag();
        // Sums over objects from the base class, the rows it currently holds, rather than over the
        // trips field.
        for (Trip trip : (List<Trip>) objects) {
            total.add(trip.getTotal());
        }

        return total;
    }

    @Override
    protected String[] createColumnNames() {
        return new String[]{"",
                I18nSupport.getString("project"),
                I18nSupport.getString("trip.date"),
                I18nSupport.getString("trip.description"),
                I18nSupport.getString("trip.rate"),
                I18nSupport.getString("trip.distance"),
                I18nSupport.getString("trip.total"),
        };
    }

    @Override
    protected Class[] createColumnTypes() {
        // Column 0 is Boolean so JTable renders it as a checkbox; it is the only editable column.
        return new Class[]{Boolean.class,
                Project.class,
                Date.class,
                String.class,
                TripRate.class,
                Long.class,
                Money.class,
        };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Trip object = (Trip) getRowValue(rowIndex);

        switch (columnIndex) {
            case 0:
                return selectionMap.get(object);
            case 1:
                return object.getProject();
            case 2:
                return object.getStartTime();
            case 3:
                return object.getDescription();
            case 4:
                return object.getRate();
            case 5:
                return object.getDistance();
            case 6:
                return object.getTotal();
        }

        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 0;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A checkbox edit updates the selection and repaints just that row.
        Trip trip = (Trip) getRowValue(rowIndex);

        if (columnIndex == 0) {
            setSelected(trip, (Boolean) aValue);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

}
