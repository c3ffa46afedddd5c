/*
 * Collects the trips of a business whose start time falls in a date range and that pass two
 * filters, then offers helpers to slice, group and total any list of trips. Project selection
 * follows the same rules as the time report: all projects when no list is given, otherwise only
 * the listed ones that belong to the business's clients. Distances and prices are totalled into
 * accumulator objects, not plain numbers.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.money.MoneyBag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TripsReport {

    private List<Trip> trips;
    private DateRange dateRange;
    
    /**
     * Trips are matched by their start time only, so a trip that starts in range is kept even if
     * it ends after the range.
     */
    public TripsReport(Business business, List<Project> projectsList, DateRange dateRange, Filter timeFilter, Filter tagFilter) {
        this.dateRange = dateRange;
        trips = new ArrayList<Trip>();
        List<Project> projects = new ArrayList<Project>();
        
        // A null project list selects every project of every client of the business.
        if (null == projectsList) {
            for (Client client : business.getClients()) {
                for (Project project : client.getProjects()) {
                    projects.add(project);
                }
            }
        } else {
            // Keeps the business's project order; listed projects outside the business are
            // ignored.
            for (Client client : business.getClients()) {
                for (Project project : client.getProjects()) {
                    if (projectsList.contains(project)) {
                        projects.add(project);
                    }
                }
            }
        }
        
        for (Project project : projects) {
            for (Trip trip : project.getTrips()) {
                // Each trip itself is handed to both filters, and all three checks must pass.
                if (this.dateRange.contains(trip.getStartTime())
                        && timeFilter.matches(trip)
                        && tagFilter.matches(trip)) {
                    this.trips.add(trip);
                }
            }
        }
    }
    
    public Date getDateIntervalStart() {
        return dateRange.getStartDate();
    }
    
    public Date getDateIntervalEnd() {
        return dateRange.getStopDate();
    }
    
    public List<Trip> getTrips() {
        return this.trips;
    }

    /**
     * Matches the trip's project's client with equals; filterByProject below compares the project
     * directly.
     */
    public List<Trip> filterByClient(List<Trip> trips, Client client) {
        List<Trip> filteredList = new ArrayList<Trip>();
        for (Trip trip : trips) {
            if (trip.getProject().getClient().equals(client)) {
                filteredList.add(trip);
            }
        }
        
        return filteredList;
    }
    
    public List<Trip> filterByProject(List<Trip> trips, Project project) {
        List<Trip> filteredList = new ArrayList<Trip>();
        for (Trip entry : trips) {
            if (entry.getProject().equals(project)) {
                filteredList.add(entry);
            }
        }
        
        return filteredList;
    }
    
    /**
     * HashSet removes duplicate clients, so the list order is not defined; groupProjects works the
     * same way.
     */
    public List<Client> groupClients(List<Trip> trips) {
        Set<Client> units = new HashSet<Client>();
        for (Trip trip : trips) {
            units.add(trip.getProject().getClient());
        }
        
        return new ArrayList<Client>(units);
    }
    
    public List<Project> groupProjects(List<Trip> trips) {
        Set<Project> units = new HashSet<Project>();
        for (Trip trip : trips) {
            units.add(trip.getProject());
        }
        
        return new ArrayList<Project>(units);
    }

    /**
     * Each trip's distance is handed to a DistanceTotal, which does the summing; an empty list
     * returns a fresh total.
     */
    public DistanceTotal calculateDistance(List<Trip> trips) {
        
        DistanceTotal total = new DistanceTotal();
        for (Trip trip : trips) {
            total.addDistance(trip.getDistance());
        }
        
        return total;
    }
    
    /**
     * Each trip's total is added to a MoneyBag. Non-billable trips contribute the empty Money that
     * getTotal returns for them.
     */
    public MoneyBag calculateTotal(List<Trip> trips) {
        
        MoneyBag total = new MoneyBag();
        for (Trip trip : trips) {
            total.add(trip.getTotal());
        }
        
        return total;
    }
}
