/*
 * Collects the trips for a report once, in the constructor, and offers helpers that narrow, group
 * and total any list of trips. The constructor takes the given people and projects, or, when
 * either is null, all people of the business and all projects of its clients. It keeps each trip
 * whose creator is among those people, whose start time lies in the date range and that both
 * filters accept. The filter, group and calculate methods never read the stored list, so a caller
 * passes getTrips() or an already narrowed list, and calls can be chained, e.g.
 * filterByProject(filterByPerson(getTrips(), person), project).
 */
package com.branolio.data;

import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.WeekCalendar;
import com.branolio.common.money.MoneyBag;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TripsReport {

    /**
     * Trips that passed every test in the constructor, in project order and then in each project's
     * own trip order. getTrips returns this list itself, so a caller's changes to it show up in
     * the report.
     */
    private List<Trip> trips;
    /**
     * Only the two interval getters read this range after construction; filterByStartTime builds
     * its own range.
     */
    private DateRange dateRange;

    public TripsReport(Business business, List<Person> members, List<Project> projects, DateRange dateRange, Filter2 filter1, Filter2 filter2) {
        this.dateRange = dateRange;
        trips = new ArrayList<Trip>();
        List<Person> people = new ArrayList<>();
        // A null member list means everyone in the business. An empty list keeps no trip at all,
        // because contains never matches.
        if (members == null) {
            people.addAll(business.getPeople());
        } else {
            people.addAll(members);
        }
        List<Project> p = new ArrayList<>();
        // A null project list means every project of every client. A project listed twice
        // contributes its trips twice.
        if (projects == null) {
        	for (Client client: business.getClients()) {
        		p.addAll(client.getProjects());
        	}
        } else {
        	p.addAll(projects);
        }
        for (final Project project : p) {
            for (final Trip trip : project.getTrips()) {
                // The tests stop at the first failure, so the two filters are asked only about
                // trips by a listed person that start inside the range. Both filters must be
                // non-null whenever such a trip exists.
                if (people.contains(trip.getCreator())
                     && this.dateRange.contains(trip.getStartTime())
                     && filter1.matches(trip)
                     && filter2.matches(trip)) {
                    trips.add(trip);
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
        return trips;
 
    }

    /**
     * Matches on creator equality and keeps the input order; the input list is not changed.
     */
    public List<Trip> filterByPerson(List<Trip> trips, Person person) {
        List<Trip> tripsByPerson = new ArrayList<Trip>();
        for (Trip trip : trips) {
            if (trip.getCreator().equals(person)) tripsByPerson.add(trip);
        }
        return tripsByPerson;
    }


    /**
     * The temporal is turned into a range by DateRange.createDateRange, and a trip is kept when
     * that range contains its start time. This local range hides the field, so the report's own
     * interval plays no part here.
     */
    public List<Trip> filterByStartTime(List<Trip> trips, Temporal time) {
        List<Trip> filtered = new ArrayList<Trip>();
        DateRange dateRange = DateRange.createDateRange(time);
        for (Trip trip : trips) {
            if (dateRange.contains(trip.getStartTime())) filtered.add(trip);
        }
        return filtered;
    }


    public List<Trip> filterByClient(List<Trip> trips, Client client) {
        List<Trip> tripsByClient = new ArrayList<Trip>();
        for (Trip trip : trips) {
            // Compares the client of each trip's project, so every trip passed in must have a
            // project that has a client.
            if (trip.getProject().getClient().equals(client)) tripsByClient.add(trip);
        }
        return tripsByClient;
    }


    public List<Trip> filterByProject(List<Trip> trips, Project project) {
        List<Trip> tripsByProject = new ArrayList<Trip>();
        for (Trip trip : trips) {
            if (trip.getProject().equals(project)) tripsByProject.add(trip);
        }
        return tripsByProject;
    }

    /**
     * The HashSet drops duplicates by Person equality, so each creator appears once and the list
     * has no fixed order. groupClients and groupProjects work the same way.
     */
    public List<Person> groupPeople(List<Trip> trips) {
        Set<Person> people = new HashSet<Person>();
        for (Trip trip : trips) {
            people.add(trip.getCreator());
        }
        return new ArrayList<Person>(people);
    }

    public List<Client> groupClients(List<Trip> trips) {
        Set<Client> clients = new HashSet<Client>();
        for (Trip trip : trips) {
            clients.add(trip.getProject().getClient());
        }
        return new ArrayList<Client>(clients);
    }
    
    public List<Project> groupProjects(List<Trip> trips) {
        Set<Project> projects = new HashSet<Project>();
        for (Trip trip : trips) {
            projects.add(trip.getProject());
        }
        return new ArrayList<Project>(projects);
    }

    /**
     * Start times are reduced to calendar dates by DateRanges.toLocalDate, so three trips on the
     * same day give a single entry.
     */
    public Set<LocalDate> groupStartTimesByDate(List<Trip> trips) {
        Set<LocalDate> localDates = new HashSet<LocalDate>();
        for (Trip trip : trips) {
            localDates.add(DateRanges.toLocalDate(trip.getStartTime()));
        }
        return localDates;
    }

    /**
     * Each start date is mapped through WeekCalendar.of, so trips whose dates give equal
     * WeekCalendar values count once.
     */
    public Set<WeekCalendar> groupStartTimesByWeek(List<Trip> trips) {
        Set<WeekCalendar> weeks = new HashSet<>();
        for (Trip trip : trips) {
            LocalDate startTime = DateRanges.toLocalDate(trip.getStartTime());
            weeks.add(WeekCalendar.of(startTime));
        }
        return weeks;
    }

    public Set<YearMonth> groupStartTimesByMonth(List<Trip> trips) {
        Set<YearMonth> months = new HashSet<YearMonth>();
        for (Trip trip : trips) {
        	LocalDate startTime = DateRanges.toLocalDate(trip.getStartTime());
        	// Year and month are kept together, so the same month in two different years gives two
        	// entries.
        	YearMonth yearMonth = YearMonth.of(startTime.getYear(), startTime.getMonthValue());
            months.add(yearMonth);
        }
        return months;
    }

    public Set<Year> groupStartTimesByYear(List<Trip> trips) {
        Set<Year> years = new HashSet<Year>();
        for (Trip trip : trips) {
            LocalDate startTime = DateRanges.toLocalDate(trip.getStartTime());
            Year year = Year.of(startTime.getYear());
            years.add(year);
        }
        return years;
    }

    /**
     * Passes every trip's distance to one CompositeDistance. An empty list returns a new instance
     * with nothing added.
     */
    public CompositeDistance calculateDistance(List<Trip> trips) {
        CompositeDistance total = new CompositeDistance();
        for (Trip trip : trips) {
            total.add(trip.getDistance());
        }
        return total;
    }

    /**
     * Each trip total is passed to MoneyBag.add. An empty list returns a new bag with nothing
     * added.
     */
    public MoneyBag calculateTotal(List<Trip> trips) {
    	MoneyBag total = new MoneyBag();
        for (Trip trip : trips) {
            total.add(trip.getTotal());
        }
        return total;
    }
}
