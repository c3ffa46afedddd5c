/*
 * Keeps one project's trip table model in step with trip repository events. Each callback compares
 * the model's project with the project the event concerns and ignores events for other projects.
 * Adds, and moves into the shown project, also select the trip in the table. Changes, attachments
 * and detachments only refresh the row in place.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.dao.event.TripDAOEvent;
import com.branolio.repository.dao.event.TripDAOListener;

public class TripListAdapter implements TripDAOListener {
   private StripedTable table;
   private ProjectTripsTableModel tripList;

   public TripListAdapter(StripedTable table, ProjectTripsTableModel tripList) {
      this.table = table;
      this.tripList = tripList;
   }

   public void tripChanged(TripDAOEvent event) {
      // Matches on the trip's own project, while add, remove and move match on the project carried
      // by the event.
      Trip trip = event.getTrip();
      if (this.tripList.getProject().equals(trip.getProject())) {
         this.tripList.update(trip);
      }

   }

   public void tripAdded(TripDAOEvent event) {
      Project sourceProject = event.getProject();
      Trip trip = event.getTrip();
      if (this.tripList.getProject().equals(sourceProject)) {
         this.tripList.add(trip);
         this.table.setSelectedValue(trip);
      }

   }

   public void tripRemoved(TripDAOEvent event) {
      Project sourceProject = event.getProject();
      Trip trip = event.getTrip();
      if (this.tripList.getProject().equals(sourceProject)) {
         this.tripList.remove(trip);
      }

   }

   public void tripMoved(TripDAOEvent event) {
      // The list drops the trip when it shows the event's project, and otherwise adds and selects
      // it when it shows the trip's current project. Only one branch can run for a given list.
      Project sourceProject = event.getProject();
      Trip trip = event.getTrip();
      if (this.tripList.getProject().equals(sourceProject)) {
         this.tripList.remove(trip);
      } else if (this.tripList.getProject().equals(trip.getProject())) {
         this.tripList.add(trip);
         this.table.setSelectedValue(trip);
      }

   }

   public void tripAttached(TripDAOEvent event) {
      Trip trip = event.getTrip();
      if (this.tripList.getProject().equals(trip.getProject())) {
         this.tripList.update(trip);
      }

   }

   public void tripDetached(TripDAOEvent event) {
      Trip trip = event.getTrip();
      if (this.tripList.getProject().equals(trip.getProject())) {
         this.tripList.update(trip);
      }

   }
}
