/*
 * Keeps trips in memory under projects and trip rates under businesses. Trip mutators change
 * project or item links, journal the change through DAOAccess, then fire a listener event. Attach
 * and detach count as UPDATEs because the trip stays under its project. Trip rate methods only
 * link and journal, firing no events.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.dao.AbstractTripDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.List;

public class TripDAOMemory extends AbstractTripDAO {

	public TripDAOMemory(DAOAccess dao) {
		super(dao);
	}
	
	public void persist(Trip trip) {
		dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
		fireTripChanged(trip);
	}

	public void addTrip(Project project, Trip trip) {
		project.addTrip(trip);
		dao.addJournalEntryAndUpdateObject(trip, JournalOperation.CREATE);
		fireTripAdded(project, trip);
	}

	public void removeTrip(Trip trip) {
		Project project = trip.getProject();
		project.removeTrip(trip);
		dao.getJournalEntryDAO().addJournalEntry(trip, JournalOperation.DELETE); 
		fireTripRemoved(project, trip);
	}

	public void moveTrip(Trip trip, Project project) {
		// The old project is captured first so the moved event names the project the trip left.
		Project oldProject = trip.getProject();
		oldProject.removeTrip(trip);
		project.addTrip(trip);
		dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
		fireTripMoved(oldProject, trip);
	}

	public void attachTrip(Item item, Trip trip) {
		// The trip stays in its project; linking it to the item is journaled as an update.
		item.attachTrip(trip);
		dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
		fireTripAttached(item, trip);
	}

	public void detachTrip(Trip trip) {
		// The item is read from the trip before detaching so the detached event receives it.
		Item item = trip.getItem();
		item.detachTrip(trip);
		dao.addJournalEntryAndUpdateObject(trip, JournalOperation.UPDATE);
		fireTripDetached(item, trip);
	}

	@Override
	public List<String> getTags() {
		return new ArrayList<String>();
	}

	public void persist(TripRate tripRate) {
		// Journals the rate's update without firing any listener event, unlike persist(Trip).
		dao.addJournalEntryAndUpdateObject(tripRate, JournalOperation.UPDATE);
	}

	public void addTripRate(Business business, TripRate tripRate) {
		business.addTripRate(tripRate);
		dao.addJournalEntryAndUpdateObject(tripRate, JournalOperation.CREATE);
	}

	public void removeTripRate(TripRate tripRate) {
		// The business is read from the rate before unlinking; the DELETE is only journaled.
		Business business = tripRate.getBusiness();
		business.removeTripRate(tripRate);
		dao.getJournalEntryDAO().addJournalEntry(tripRate, JournalOperation.DELETE);
	}
}
