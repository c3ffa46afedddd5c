/*
 * Keeps the business-wide trips table in step with repository events. An added trip is inserted
 * and then selected, and a removed trip is dropped. A changed, moved, attached or detached trip
 * has its row refreshed through update. Adding or removing a project or client brings in or takes
 * out all of its trips, while project changed, project moved and client changed events do nothing.
 * A business change shows or hides the billing columns depending on whether billing is enabled.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;
import com.branolio.repository.dao.event.TripDAOEvent;
import com.branolio.repository.dao.event.TripDAOListener;

public class TripsDaoListener implements TripDAOListener, ProjectDAOListener, ClientDAOListener, BusinessDAOListener {
    private StripedTable table;
    private BusinessTripsTableModel tableModel;
    private ColumnVisibilityManager billingUpdater;

    public TripsDaoListener(StripedTable table, BusinessTripsTableModel tableModel, ColumnVisibilityManager billingUpdater) {
        this.table = table;
        this.tableModel = tableModel;
        this.billingUpdater = billingUpdater;
    }

    @Override
    public void tripChanged(TripDAOEvent event) {
        Trip trip = event.getTrip();
        tableModel.update(trip);
    }

    @Override
    public void tripAdded(TripDAOEvent event) {
        Trip trip = event.getTrip();
        tableModel.add(trip);
        // Selection comes after add, so the trip is already a row of the model when it is
        // selected.
        table.setSelectedValue(trip);
    }

    @Override
    public void tripRemoved(TripDAOEvent event) {
        Trip trip = event.getTrip();
        tableModel.remove(trip);
    }

    @Override
    public void tripMoved(TripDAOEvent event) {
        Trip trip = event.getTrip();
        // A move only refreshes the row; getValueAt reads the client and project from the trip
        // again.
        tableModel.update(trip);
    }

    @Override
    public void tripAttached(TripDAOEvent event) {
        Trip trip = event.getTrip();
        tableModel.update(trip);
    }

    @Override
    public void tripDetached(TripDAOEvent event) {
        Trip trip = event.getTrip();
        tableModel.update(trip);
    }

    @Override
    public void projectChanged(ProjectDAOEvent event) {

    }

    @Override
    public void projectMoved(ProjectDAOEvent event) {

    }

    @Override
    public void projectAdded(ProjectDAOEvent event) {
        Project project = event.getProject();
        tableModel.addProjectTrips(project);
    }

    @Override
    public void projectRemoved(ProjectDAOEvent event) {
        Project project = event.getProject();
        tableModel.removeProjectTrips(project);
    }

    @Override
    public void clientChanged(ClientDAOEvent event) {
    }

    @Override
    public void clientAdded(ClientDAOEvent event) {
        Client client = event.getClient();
        tableModel.addClientTrips(client);
    }

    @Override
    public void clientRemoved(ClientDAOEvent event) {
        Client client = event.getClient();
        // Removes the trips of every project the client has at the moment the event arrives.
        tableModel.removeClientTrips(client);
    }

    @Override
    public void businessChanged(BusinessDAOEvent event) {
        // All five billing columns are toggled together, using the ids the table model supplies.
        billingUpdater.setColumnsShown(
                    tableModel.getBillingColumnIds(), event.getBusiness().isBillingEnabled());
    }

}
