/*
 * Table model that lists the trips of every project of every client of one business, with client
 * and project columns in front. getAllObjects walks clients, then projects, then trips to build
 * the full row set. The add and remove helpers pass whole clients or projects to the inherited add
 * and remove one trip at a time. The totals sum over the inherited objects list, so they cover the
 * rows the model currently holds. The column id, name, type and value arrays run in parallel and
 * must keep the same order and length.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java.time.Duration;

@SuppressWarnings("serial")
class BusinessTripsModel extends FilteredTableModel {
  /**
   * Root of the walk in getAllObjects; it is set once in the constructor and not reassigned in
   * this class.
   */
  private Business business;
  
  public BusinessTripsModel(Business business, Filter filter) {
    this.business = business;
    // filter is an inherited field, assigned before refresh() so that the first load already has
    // it.
    this.filter = filter;
    
    refresh();
  }
  
  /**
   * Goes through addProject for each project, so each of the client's trips is added on its own; a
   * client with no projects adds nothing.
   */
  public void addClient(Client client) {
    for (Project project : client.getProjects()) {
      addProject(project);
    }
  }
  
  public void removeClient(Client client) {
    for (Project project : client.getProjects()) {
      removeProject(project);
    }
  }
  
  public void addProject(Project project) {
    for (Trip trip : project.getTrips()) {
      add(trip);
    }
  }
  
  /**
   * Mirrors addProject: each trip of the project goes through the inherited remove.
   */
  public void removeProject(Project project) {
    for (Trip trip : project.getTrips()) {
      remove(trip);
    }
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  protected List getAllObjects() {
    // Raw list to match the raw return type; rows come out grouped by client and then project, so
    // client A's two trips come before client B's one.
    List tripList = new ArrayList<Trip>();
    for (Client client : business.getClients()) {
      for (Project project : client.getProjects()) {
        for (Trip trip : project.getTrips()) {
          tripList.add(trip);
        }
      }
    }
    return tripList;
  }
  
  /**
   * Adds up the distance of each row in objects; with no rows the result is a new, untouched
   * DistanceTotal.
   */
  public DistanceTotal getTotalDistance() {
    DistanceTotal total = new DistanceTotal();
    for (Trip trip : (List<Trip>) objects) {
      total.addDistance(trip.getDistance());
    }
    return total;
  }
  
  /**
   * Duration is immutable, so each plus() result is assigned back; an empty model gives
   * Duration.ZERO.
   */
  public Duration getTotalDuration() {
    Duration total = Duration.ZERO;
    for (Trip trip : (List<Trip>) objects) {
      total = total.plus(trip.getDuration());
    }
    return total;
  }
  
  /**
   * Collects each row's total into one MoneyBag; an empty model returns an empty bag.
   */
  public MoneyBag getTotalMoney() {
    MoneyBag total = new MoneyBag();
    for (Trip trip : (List<Trip>) objects) {
      total.add(trip.getTotal());
    }
    return total;
  }
  
  @Override
  public String getMaximumWidthColumnId() {
    return "trip.description";
  }
  
  /**
   * Billing-related column ids that TripsListener shows or hides together when the business's
   * billing setting changes.
   */
  public String[] getSummaryColumnIds() {
    return new String[] { "trip.billing.billable", "trip.rate", "trip.invoicedstatus.invoiced", "invoice", "trip.total" };
  }
  
  @Override
  protected String[] createColumnIds() {
    // Defines the 16 column positions; createColumnNames, createColumnTypes and getColumnValue
    // must list their entries in this same order.
    return new String[] { "client", "project", "trip.date", "trip.description", "trip.distance", "trip.tags", "trip.start.location", "trip.end.location",
        "trip.start.time", "trip.end.time", "trip.duration", "trip.billing.billable", "trip.rate", "trip.invoicedstatus.invoiced", "invoice", "trip.total" };
  }
  
  @Override
  protected String[] createHiddenByDefaultColumnIds() {
    // These columns start hidden, leaving client, project, date, description, distance, billable,
    // rate and total visible.
    return new String[] { "trip.tags", "trip.start.location", "trip.end.location", "trip.start.time", "trip.end.time", "trip.duration", "trip.invoicedstatus.invoiced",
                          "invoice" };
  }
  
  @Override
  protected String[] createColumnNames() {
    // Each header text is looked up using the matching column id as its resource key.
    return new String[] {
        I18nSupport.getString("client"), I18nSupport.getString("project"), I18nSupport.getString("trip.date"), I18nSupport.getString("trip.description"),
        I18nSupport.getString("trip.distance"), I18nSupport.getString("trip.tags"), I18nSupport.getString("trip.start.location"),
        I18nSupport.getString("trip.end.location"), I18nSupport.getString("trip.start.time"), I18nSupport.getString("trip.end.time"),
        I18nSupport.getString("trip.duration"), I18nSupport.getString("trip.billing.billable"), I18nSupport.getString("trip.rate"),
        I18nSupport.getString("trip.invoicedstatus.invoiced"), I18nSupport.getString("invoice"), I18nSupport.getString("trip.total") };
  }
  
  @SuppressWarnings("rawtypes")
  @Override
  protected Class[] createColumnTypes() {
    return new Class[] { Client.class, Project.class, Date.class, String.class, Distance.class, Tags.class, String.class, String.class, DateCopy.class, DateCopy.class,
                         Duration.class, Boolean.class, TripRate.class, Boolean.class, String.class, Money.class };
  }
  
  @Override
  protected Object[] getColumnValue(Object object) {
    Trip trip = (Trip) object;
    // Project and client are reached by following trip to project to client, with a null check at
    // each step.
    Project project = trip != null ? trip.getProject() : null;
    Client client = project != null ? project.getClient() : null;
    
    // The start time appears twice: as a raw Date for the date column and as a DateCopy for the
    // start-time column, which lets the two columns have different types. The invoice number is
    // read only for invoiced trips; otherwise the cell is null.
    return new Object[] { client, project, trip.getStartTime(), trip.getDescription(), trip.getDistance(), trip.getTags(), trip.getStartLocation(), trip.getEndLocation(),
        DateCopy.copyOf(trip.getStartTime()), DateCopy.copyOf(trip.getEndTime()), trip.getDuration(), trip.isBillable(), trip.getRate(), trip.isInvoiced(),
        trip.isInvoiced() ? trip.getItem().getInvoice().getNumber() : null, trip.getTotal() };
  }
}
