/*
 * Shows a list of trips in a striped Swing table backed by a TripTableModel created in the
 * constructor, whose first column is a checkbox for each row. Callers load data with setBusiness
 * and then read the ticked rows with getSelected. selectAll and selectNone change the checkbox
 * state in the model, not the table's row selection.
 */
package com.branolio.ui.thirdparty.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.lang.Distance;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;

import java.awt.Dimension;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table to display trips.
 */
public class TripTable extends StripedTable
{
    private TripTableModel tripModel;

    public TripTable()
    {
        super();

        setPreferredScrollableViewportSize( new Dimension( 700, 300 ) );
        setCellSelectionEnabled( false );

        // Renderers are keyed by the column classes the model reports, so each one applies to
        // every column declared with that type. A null value in any of these columns shows as
        // "N/A".
        initRenderers();

        tripModel = new com.branolio.ui.thirdparty.trips.TripTableModel();
        setModel( tripModel );
    }

    private void initRenderers()
    {
        setDefaultRenderer( Client.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue( Object value )
            {
                setText( value == null ? "N/A" : ((Client) value).getName() );
            };
        } );

        setDefaultRenderer( Project.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue( Object value )
            {
                setText( value == null ? "N/A" : ((Project) value).getName() );
            };
        } );

        setDefaultRenderer( Tags.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue( Object value )
            {
                setText( value == null ? "N/A" : ((Tags) value).toString() );
            };
        } );

        setDefaultRenderer( Distance.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue( Object value )
            {
                setText( value == null ? "N/A" : value.toString() );
                setHorizontalAlignment( RIGHT );
            }
        } );
    }

    public void setBusiness( List<Trip> trips )
    {
        // Replacing the trips also resets every checkbox to unticked, so any earlier selection is
        // lost. The columns are then resized to fit the new content.
        tripModel.setTrips( trips );

        ColumnVisibilityManager.autosizeAllColumns( this );
    }

    @Override
    public void selectAll()
    {
        // Overrides JTable's selectAll so that the select-all action ticks every trip's checkbox
        // in the model instead of selecting rows.
        tripModel.selectAll();
    }

    public void selectNone()
    {
        tripModel.selectNone();
    }

    public List<Trip> getSelected()
    {
        return tripModel.getSelected();
    }
}
