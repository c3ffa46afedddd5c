/*
 * Table model for the trips of a single project, without the client and project columns of the
 * business-wide model. getAllObjects copies the project's trips into a new list, and the totals
 * sum over the inherited objects list. The column id, name, type and value arrays run in parallel.
 * ProjectTripListener reads getProject to decide which DAO events apply.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java.time.Duration;

@SuppressWarnings("serial")
class ProjectTripsModel extends FilteredTableModel
{
  /**
   * May be null; getAllObjects then returns an empty list, which gives a table with no rows and
   * zero totals.
   */
  private Project project;
  
  public ProjectTripsModel(Project project) {
    this.project = project;
    
    rebuild();
    refresh();
  }
  
  public Project getProject() {
    return project;
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  protected List getAllObjects() {
    if (project == null) {
      return new ArrayList<Trip>();
    }
    
    // Rows are held in a new list, separate from the project's own trip collection.
    List tripList = new ArrayList<Trip>();
    for (Trip trip : project.getTrips()) {
      tripList.add(trip);
    }
    return tripList;
  }
  
  /**
   * Adds up the distance of each row; with no rows the result is an untouched DistanceTotal.
   */
  public DistanceTotal getTotalDistance() {
    DistanceTotal total = new DistanceTotal();
    for (Trip trip : (List<Trip>) objects) {
      total.addDistance(trip.getDistance());
    }
    return total;
  }
  
  public Duration getTotalDuration() {
    // Duration is immutable, so plus() returns a new value that must be assigned back. With
    // no rows, the total stays zero.
    Duration total = Duration.ZERO;
    for (Trip trip : (List<Trip>) objects) {
      total = total.plus(trip.getDuration());
    }
    return total;
  }
  
  /**
   * Collects each row's total into one MoneyBag; no rows gives an empty bag.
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
   * Same billing column ids as the business-wide model, used to toggle those columns as a group.
   */
  public String[] getSummaryColumnIds() {
    return new String[] { "trip.billing.billable", "trip.rate", "trip.invoicedstatus.invoiced", "invoice", "trip.total" };
  }
  
  @Override
  protected String[] createColumnIds() {
    // Defines the 14 column positions; names, types and getColumnValue must follow this same
    // order.
    return new String[] { "trip.date", "trip.description", "trip.distance", "trip.tags", "trip.start.location", "trip.end.location", "trip.start.time",
        "trip.end.time", "trip.duration", "trip.billing.billable", "trip.rate", "trip.invoicedstatus.invoiced", "invoice", "trip.total" };
  }
  
  @Override
  protected String[] createHiddenByDefaultColumnIds() {
    // These columns start hidden, leaving date, description, distance, billable, rate and total
    // visible.
    return new String[] { "trip.tags", "trip.start.location", "trip.end.location", "trip.start.time", "trip.end.time", "trip.duration",
                          "trip.invoicedstatus.invoiced", "invoice" };
  }
  
  @Override
  protected String[] createColumnNames() {
    // Header texts are looked up using the column ids as resource keys.
    return new String[] {
        I18nSupport.getString("trip.date"), I18nSupport.getString("trip.description"), I18nSupport.getString("trip.distance"), I18nSupport.getString("trip.tags"),
        I18nSupport.getString("trip.start.location"), I18nSupport.getString("trip.end.location"), I18nSupport.getString("trip.start.time"),
        I18nSupport.getString("trip.end.time"), I18nSupport.getString("trip.duration"), I18nSupport.getString("trip.billing.billable"),
        I18nSupport.getString("trip.rate"), I18nSupport.getString("trip.invoicedstatus.invoiced"), I18nSupport.getString("invoice"), I18nSupport.getString("trip.total") };
  }
  
  @SuppressWarnings("rawtypes")
  @Override
  protected Class[] createColumnTypes() {
    return new Class[] { Date.class, String.class, Distance.class, Tags.class, String.class, String.class, DateCopy.class, DateCopy.class, Duration.class,
                         Boolean.class, TripRate.class, Boolean.class, String.class, Money.class };
  }
  
  @Override
  protected Object[] getColumnValue(Object object) {
    Trip trip = (Trip) object;
    // Start time fills both the Date column and the DateCopy start-time column; the invoice number
    // is read only when the trip is invoiced, otherwise the cell is null.
    return new Object[] { trip.getStartTime(), trip.getDescription(), trip.getDistance(), trip.getTags(), trip.getStartLocation(), trip.getEndLocation(),
        DateCopy.copyOf(trip.getStartTime()), DateCopy.copyOf(trip.getEndTime()), trip.getDuration(), trip.isBillable(), trip.getRate(), trip.isInvoiced(),
        trip.isInvoiced() ? trip.getItem().getInvoice().getNumber() : null, trip.getTotal() };
  }
}
