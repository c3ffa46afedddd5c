/*
 * Keeps trips and trip rates in memory. A trip belongs to a project, can move between projects,
 * and can be attached to an item, with each change followed by its fire call. Trip rates are held
 * only in the business's list, their persist does nothing, and getTags returns a new empty list.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.dao.AbstractTripDAO;

import java.util.ArrayList;
import java.util.List;

public class TripDAOMemory extends AbstractTripDAO {

    public void persist(Trip trip) {
        fireTripChanged(trip);
    }

    public void addTrip(Project project, Trip trip) {
        project.addTrip(trip);
        fireTripAdded(project, trip);
    }

    public void removeTrip(Trip trip) {
        Project project = trip.getProject();
        project.removeTrip(trip);
        fireTripRemoved(project, trip);
    }

    /**
     * The source project is captured before the move and passed to fireTripMoved.
     */
    public void moveTrip(Trip trip, Project to) {
        Project from = trip.getProject();
        from.removeTrip(trip);
        to.addTrip(trip);
        fireTripMoved(from, trip);
    }

    public void attachTrip(Item item, Trip trip) {
        item.attachTrip(trip);
        fireTripAttached(item, trip);
    }

    /**
     * Detaching needs an attached trip; a null item throws NullPointerException before the event.
     */
    public void detachTrip(Trip trip) {
        Item item = trip.getItem();
        item.detachTrip(trip);
        fireTripDetached(item, trip);
    }

    public List<String> getTags() {
        return new ArrayList<String>();
    }

    public void persist(TripRate tripRate) {
    }

    public void addTripRate(Business business, TripRate tripRate) {
        business.addTripRate(tripRate);
    }

    public void removeTripRate(TripRate tripRate) {
        tripRate.getBusiness().removeTripRate(tripRate);
    }
}
