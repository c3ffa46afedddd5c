/*
 * Covers storage of trips, which are added under a project, and of trip rates, which are added
 * under a business. attachTrip and detachTrip link a trip to a mileage invoice item, as SyncUtils
 * does for each of an item's trips.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.dao.event.TripDAOListener;

import java.util.List;

public interface TripDAO {
	
	void persist(Trip trip);
	void addTrip(Project proj, Trip trip);
	void removeTrip(Trip trip);
	void moveTrip(Trip trip, Project dest);
	void attachTrip(Item item, Trip trip);
	void detachTrip(Trip trip);
	
	void addTripDAOListener(TripDAOListener listener);
	void removeTripDAOListener(TripDAOListener listener);
	List<String> getTags();
	
	void persist(TripRate tripRate);
	void addTripRate(Business business, TripRate tripRate);
	void removeTripRate(TripRate tripRate);

}
