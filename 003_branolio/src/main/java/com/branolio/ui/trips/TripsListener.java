/*
 * Keeps the business-wide trip model in step with trip, project, client and business DAO events.
 * Trip events add, remove or refresh single rows, and an added trip is also selected. Project and
 * client events add or remove all of their trips at once. A business change shows or hides the
 * billing columns through the column manager.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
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

public class TripsListener implements TripDAOListener, ProjectDAOListener, ClientDAOListener, BusinessDAOListener {
  private StripedTable selection;
  private BusinessTripsModel model;
  private TableColumnManager billingView;
  
  public TripsListener(StripedTable selection, BusinessTripsModel model, TableColumnManager billingView) {
    this.selection = selection;
    this.model = model;
    this.billingView = billingView;
  }
  
  @Override
  public void tripChanged(TripDAOEvent event) {
    Trip trip = event.getTrip();
    model.update(trip);
  }
  
  @Override
  public void tripAdded(TripDAOEvent event) {
    Trip trip = event.getTrip();
    model.add(trip);
    selection.setSelectedValue(trip);
  }
  
  @Override
  public void tripRemoved(TripDAOEvent event) {
    Trip trip = event.getTrip();
    model.remove(trip);
  }
  
  @Override
  public void tripMoved(TripDAOEvent event) {
    Trip trip = event.getTrip();
    // A moved trip stays within the business, so its row is only refreshed, for example to show
    // its new project and client.
    model.update(trip);
  }
  
  @Override
  public void tripAttached(TripDAOEvent event) {
    Trip trip = event.getTrip();
    model.update(trip);
  }
  
  @Override
  public void tripDetached(TripDAOEvent event) {
    Trip trip = event.getTrip();
    model.update(trip);
  }
  
  @Override
  public void projectChanged(ProjectDAOEvent event) {
    // do nothing
  }
  
  @Override
  public void projectMoved(ProjectDAOEvent event) {
    // do nothing
  }
  
  @Override
  public void projectAdded(ProjectDAOEvent event) {
    Project project = event.getProject();
    // Adds each trip the new project already holds; trips added to it later arrive through
    // tripAdded.
    model.addProject(project);
  }
  
  @Override
  public void projectRemoved(ProjectDAOEvent event) {
    Project project = event.getProject();
    model.removeProject(project);
  }
  
  @Override
  public void clientChanged(ClientDAOEvent event) {
    // do nothing
  }
  
  @Override
  public void clientAdded(ClientDAOEvent event) {
    Client client = event.getClient();
    model.addClient(client);
  }
  
  @Override
  public void clientRemoved(ClientDAOEvent event) {
    Client client = event.getClient();
    model.removeClient(client);
  }
  
  @Override
  public void businessChanged(BusinessDAOEvent event) {
    // Shows the summary columns when billing is enabled and hides them when it is disabled.
    billingView.setColumnsVisible(model.getSummaryColumnIds(), event.getBusiness().isBillingEnabled());
  }
}
