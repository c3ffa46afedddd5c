/*
 * Lists the trips of one item in a filtered table with the columns date, description and distance.
 * setItem swaps the item and refreshes. getAllObjects returns a copy of the item's trips, or an
 * empty list while no item is set, which is the state during the constructor's refresh.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Item;
import com.branolio.data.Trip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TripTableModel extends FilteredTableModel {

    private Item item;

    public TripTableModel() {
        refresh();
    }

    public void setItem(Item item) {
        this.item = item;
        refresh();
    }

    @Override
    protected List getAllObjects() {
        if (item == null) {
            return new ArrayList();
        }

        // Copies the trips so that filtering cannot change the item's collection.
        return new ArrayList(item.getTrips());
    }

    @Override
    protected String[] createColumnNames() {
        String[] columnNames = new String[] {
                I18nSupport.getString("trip.date"),
                I18nSupport.getString("trip.description"),
                I18nSupport.getString("trip.distance")
        };

        return columnNames;
    }

    @Override
    protected Class[] createColumnTypes() {
        Class[] classes = new Class[] {
                Date.class,
                String.class,
                Long.class,
        };

        return classes;
    }

    @Override
    protected Object[] getColumnValue(Object object) {
        Trip trip = (Trip) object;

        Object[] value = new Object[] {
                trip.getStartTime(),
                trip.getDescription(),
                trip.getDistance()
        };

        return value;
    }
}
