/*
 * Holds the trips shown by TripTable together with a tick state for each trip, exposed as a
 * 13-column table whose first column is an editable Boolean checkbox. setTrips replaces the list
 * and resets every tick to false. selectAll, selectNone and edits to column 0 all go through
 * updateSelection, which keeps selectionState and the ordered selectedTrips list in step.
 * createColumnNames, createColumnTypes and getValueAt share one index order, so adding or moving a
 * column means changing all three together.
 */
package com.branolio.ui.thirdparty.trips;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DateCopy;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table Model for trips.
 */
public class TripTableModel extends FilteredTableModel
{
    private List<Trip> trips;

    /**
     * Ticked trips in the order they were ticked, kept consistent with selectionState by
     * updateSelection; getSelected hands out this list itself.
     */
    private List<Trip> selectedTrips;

    /**
     * Has an entry for every trip in trips, so a lookup for a listed trip always yields TRUE or
     * FALSE.
     */
    private Map<Trip, Boolean> selectionState;

    public TripTableModel()
    {
        super();
        setTrips( new ArrayList<Trip>() );
    }

    public void setTrips( List<Trip> trips )
    {
        this.trips = trips;

        refresh();

        selectionState = new HashMap<Trip, Boolean>();
        selectedTrips = new ArrayList<Trip>();

        // Every trip starts unticked, so after a reload getSelected is empty until rows are ticked
        // again.
        for ( Trip t : trips )
        {
            selectionState.put( t, Boolean.FALSE );
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.common.swing.columns.FilteredTableModel#getAllObjects()
     */
    @Override
    protected List getAllObjects()
    {
        return trips;
    }

    public List<Trip> getSelected()
    {
        return selectedTrips;
    }

    public void selectAll()
    {
        for ( Trip t : trips )
        {
            updateSelection( t, Boolean.TRUE );
        }

        // A single data-changed event after the loop repaints all the checkboxes at once.
        fireTableDataChanged();
    }

    public void selectNone()
    {
        for ( Trip t : trips )
        {
            updateSelection( t, Boolean.FALSE );
        }

        fireTableDataChanged();
    }

    private void updateSelection( Trip trip, Boolean value )
    {
        // The trip must be a key of selectionState, which setTrips ensures for every listed trip,
        // because this value is unboxed below.
        Boolean currentValue = selectionState.get( trip );

        // The list only changes on a real transition. Ticking an already ticked trip, as a second
        // selectAll call does, adds nothing, so each trip appears in selectedTrips at most once.
        if ( value )
        {
            if ( ! currentValue )
            {
                selectedTrips.add( trip );
            }
        }
        else
        {
            if ( currentValue )
            {
                selectedTrips.remove( trip );
            }
        }

        selectionState.put( trip, value );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnNames()
     */
    @Override
    protected String[] createColumnNames()
    {
        return new String[] { " ", I18nSupport.getString( "client" ), I18nSupport.getString( "project" ),
                I18nSupport.getString( "trip.date" ),
                I18nSupport.getString( "trip.description" ),
                I18nSupport.getString( "trip.start.time" ),
                I18nSupport.getString( "trip.end.time" ),
                I18nSupport.getString( "trip.start.location" ),
                I18nSupport.getString( "trip.end.location" ),
                I18nSupport.getString( "trip.distance" ),
                I18nSupport.getString( "trip.tags" ), I18nSupport.getString( "trip.billing.billable" ),
                I18nSupport.getString( "trip.rate" ) };
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.common.swing.columns.FilteredTableModel#createColumnTypes()
     */
    @Override
    protected Class[] createColumnTypes()
    {
        // Entry i gives the class of column i in createColumnNames and getValueAt, and TripTable
        // picks its renderer by these classes, for example Distance for column 9.
        return new Class[] { Boolean.class, Client.class, Project.class, Date.class, String.class, DateCopy.class,
                DateCopy.class, String.class, String.class, Distance.class, Tags.class, Boolean.class, TripRate.class };
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.common.swing.columns.FilteredTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // Only the checkbox column accepts edits; all trip data is read-only here.
        return columnIndex == 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.common.swing.columns.FilteredTableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt( int row, int column )
    {
        Trip t = (Trip) getRowValue( row );

        switch ( column )
        {
        case 0:
            return selectionState.get( t );
        case 1:
            // Requires the trip's project, and that project's client, to be non-null.
            return t.getProject().getClient();
        case 2:
            return t.getProject();
        case 3:
            return t.getStartTime();
        case 4:
            return t.getDescription();
        case 5:
            // Columns 3 and 5 both come from the start time: column 3 holds the raw Date, while 5
            // and 6 are wrapped by DateCopy.copyOf to match their declared DateCopy type.
            return DateCopy.copyOf( t.getStartTime() );
        case 6:
            return DateCopy.copyOf( t.getEndTime() );
        case 7:
            return t.getStartLocation();
        case 8:
            return t.getEndLocation();
        case 9:
            return t.getDistance();
        case 10:
            return t.getTags();
        case 11:
            return t.isBillable();
        case 12:
            return t.getRate();
        default:
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branolio.common.swing.columns.FilteredTableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt( Object aValue, int rowIndex, int columnIndex )
    {
        Trip t = (Trip) getRowValue( rowIndex );

        switch ( columnIndex )
        {
        case 0:
            // Only column 0 is handled, in line with isCellEditable, and only the edited row is
            // repainted.
            updateSelection( t, (Boolean) aValue );
            fireTableRowsUpdated( rowIndex, rowIndex );
            break;
        }
    }

}
