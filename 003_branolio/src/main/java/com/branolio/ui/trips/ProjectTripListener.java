/*
 * Keeps a ProjectTripsModel in step with trip DAO events, acting only on events that concern the
 * model's project. Changes, attaches and detaches refresh the row. Additions and moves into the
 * project add the row and select it, and removals and moves out of the project drop it.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.dao.event.TripDAOEvent;
import com.branolio.repository.dao.event.TripDAOListener;

public class ProjectTripListener implements TripDAOListener {
  private StripedTable selection;
  private ProjectTripsModel model;
  
  public ProjectTripListener(StripedTable selection, ProjectTripsModel model) {
    this.selection = selection;
    this.model = model;
  }
  
  @Override
  public void tripChanged(TripDAOEvent event) {
    Trip trip = event.getTrip();
    // Matched on the trip's own project, because change events are checked through the trip and
    // not through the event's project.
    if (model.getProject().equals(trip.getProject())) {
      model.update(trip);
    }
  }
  
  @Override
  public void tripAdded(TripDAOEvent event) {
    Project project = event.getProject();
    Trip trip = event.getTrip();
    if (model.getProject().equals(project)) {
      model.add(trip);
      selection.setSelectedValue(trip);
    }
  }
  
  @Override
  public void tripRemoved(TripDAOEvent event) {
    Project project = event.getProject();
    Trip trip = event.getTrip();
    if (model.getProject().equals(project)) {
      model.remove(trip);
    }
  }
  
  @Override
  public void tripMoved(TripDAOEvent event) {
    Project project = event.getProject();
    Trip trip = event.getTrip();
    // The code treats the event's project as the one the trip left, removing the row there, and
    // the trip's current project as the one it joined, adding and selecting the row.
    if (model.getProject().equals(project)) {
      model.remove(trip);
    } else if (model.getProject().equals(trip.getProject())) {
      model.add(trip);
      selection.setSelectedValue(trip);
    }
  }
  
  @Override
  public void tripAttached(TripDAOEvent event) {
    Trip trip = event.getTrip();
    if (model.getProject().equals(trip.getProject())) {
      model.update(trip);
    }
  }
  
  @Override
  public void tripDetached(TripDAOEvent event) {
    Trip trip = event.getTrip();
    if (model.getProject().equals(trip.getProject())) {
      model.update(trip);
    }
  }
}
