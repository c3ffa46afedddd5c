/*
 * Represents one journey under a project, holding times, locations, distance, an optional rate and
 * billing flags, and derives its duration, decimal hours and price from them. makeCopy gives a
 * fresh, uninvoiced record with a new identity. makeCopyFor and the DAO-aware copyFrom keep or
 * strip billing details depending on whether the user is an admin. Static helpers total distance,
 * duration and money over a list of trips.
 */
package com.branolio.data;

import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Trip extends BaseObject {

  private Project project;
  private Date startTime;
  private Date endTime;
  public final static int STARTLOCATION_SIZE_MAX = 255;
  @Size(max = STARTLOCATION_SIZE_MAX)
  protected String startLocation;
  public final static int ENDLOCATION_SIZE_MAX = 255;
  @Size(max = ENDLOCATION_SIZE_MAX)
  protected String endLocation;
  private Distance distance;
  public final static int DESCRIPTION_SIZE_MAX = 4000;
  @Size(max = DESCRIPTION_SIZE_MAX)
  protected String description;
  public final static int TAGS_SIZE_MAX = 255;
  @Size(max = TAGS_SIZE_MAX)
  protected Tags tags;
  private boolean billable;
  private TripRate rate;
  private Item item;
  private boolean invoiced;

  public Trip() {

  }

  public Trip(Date startTime, String startLocation, Date endTime, String endLocation, Distance distance,
      String description, boolean billable, TripRate rate) {
    this.startTime = startTime;
    this.startLocation = startLocation;
    this.endTime = endTime;
    this.endLocation = endLocation;
    this.distance = distance;
    this.description = description;
    this.billable = billable;
    this.rate = rate;
  }

  /**
   * copyFrom does not carry the project or item, so the copy has neither until a caller sets them.
   * Identity, creation time and invoiced state are reset so it counts as a new, uninvoiced trip.
   */
  public Trip makeCopy() {
    Trip trip = new Trip();
    trip.copyFrom(this);
    trip.setUuid(UUID.randomUUID());
    trip.setCreated(new Date());
    trip.setUpdated(null);
    trip.setInvoiced(false);
    return trip;
  }

  @Override
  public Trip makeCopyFor(Person user) {
    Trip trip = new Trip();
    trip.copyFrom(this);
    trip.setProject(getProject());
    trip.setItem(getItem());
    if (!user.isAdmin()) {
      trip.setBillable(false);
      trip.setRate(null);
      trip.setItem(null);
    }
    return trip;
  }

  public void copyFrom(Trip source) {
    super.copyFrom(source);
    this.setStartTime(source.getStartTime());
    this.setEndTime(source.getEndTime());
    this.setDistance(source.getDistance());
    this.setStartLocation(source.getStartLocation());
    this.setEndLocation(source.getEndLocation());
    this.setDescription(source.getDescription());
    this.setTags(source.getTags());
    this.setBillable(source.isBillable());
    this.setRate(source.getRate());
    this.setInvoiced(source.isInvoiced());
  }

  @Override
  public void copyFrom(BaseObject baseSource, Person user, DAOAccess daoAccess) {
    Trip source = (Trip) baseSource;
    super.copyFrom(source);
    Person creator = source.getCreator();
    this.setCreator(EntityCache.resolve(creator, daoAccess));
    this.setStartTime(source.getStartTime());
    this.setEndTime(source.getEndTime());
    this.setDistance(source.getDistance());
    this.setStartLocation(source.getStartLocation());
    this.setEndLocation(source.getEndLocation());
    this.setDescription(source.getDescription());
    this.setTags(source.getTags());
    this.setInvoiced(source.isInvoiced());
    if (user.isAdmin()) {
      this.setBillable(source.isBillable());
      TripRate rate = source.getRate();
      this.setRate(EntityCache.resolve(rate, daoAccess));
    }
  }

  @Override
  public BaseObject getParent() {
    return project;
  }

  public static Trip createDefaultTrip(Project project) {
    // Start and end both default to midnight of the current day in the system zone, giving a zero
    // duration.
    Date startTime = Date.from(ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).toInstant());
    Date endTime = startTime;
    String startLocation = "";
    String endLocation = "";
    Distance distance = new Distance(0L, DistanceUnit.getInstance(Locale.getDefault()));
    String description = "";
    boolean billable = false;
    TripRate rate = null;
    // With a project, the business's distance unit replaces the locale one. The trip is billable
    // only if both the project and its trip-billable flag allow it, and the rate stays null either
    // way.
    if (project != null) {
      Business business = project.getClient().getBusiness();
      distance = new Distance(0L, business.getDefaultDistanceUnit());
      billable = project.isBillable() && project.getTripBillable();
    }
    return new Trip(startTime, startLocation, endTime, endLocation, distance, description, billable, rate);
  }

  public void setProject(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = ObjectUtil.getPureUtilDate(startTime);
  }

  public Date getEndTime() {
    // A missing end time is reported as the start time, so the duration comes out as zero.
    if (endTime == null) {
      return startTime;
    }
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = ObjectUtil.getPureUtilDate(endTime);
  }

  /**
   * Negative if the end precedes the start.
   */
  public Duration getDuration() {
    return Duration.between(getStartTime().toInstant(), getEndTime().toInstant());
  }

  public String getDurationAsHour() {
    return TimeFormats.formatClockDefault(getDuration().getSeconds());
  }

  /**
   * Converts the duration's seconds to decimal hours, with the precision chosen by
   * getBillableTimeExactPrecisionEnabled.
   */
  public BigDecimal getDurationAsDecimal() {
    return TimeEntry.getTimeAsDecimal(getDuration().getSeconds(), getBillableTimeExactPrecisionEnabled());
  }

  /**
   * Looks up the setting in order: the linked item, then the project's client's business, then the
   * repository-wide data. A missing client or business anywhere in that chain falls through to the
   * repository value.
   */
  public boolean getBillableTimeExactPrecisionEnabled() {
    if (item != null) {
      return item.getBillableTimeExactPrecisionEnabled();
    } else if (project != null) {
      Client client = project.getClient();
      if (client != null) {
        Business business = client.getBusiness();
        if (business != null) {
          return business.getBillableTimeExactPrecisionEnabled();
        }
      }
    }
    return Repository.getInstance().getData().getBillableTimeExactPrecisionEnabled();
  }

  public String getStartLocation() {
    return startLocation;
  }

  public void setStartLocation(String startLocation) {
    this.startLocation = startLocation;
  }

  public String getEndLocation() {
    return endLocation;
  }

  public void setEndLocation(String endLocation) {
    this.endLocation = endLocation;
  }

  public Distance getDistance() {
    return distance;
  }

  public void setDistance(Distance distance) {
    this.distance = distance;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setTags(Tags tags) {
    this.tags = tags;
  }

  public Tags getTags() {
    // A null value is replaced once by Tags.valueOf("") and stored, so this getter never returns
    // null.
    if (tags == null) {
      tags = Tags.valueOf("");
    }
    return tags;
  }

  public void setBillable(boolean billable) {
    this.billable = billable;
  }

  public boolean isBillable() {
    return billable;
  }

  public void setRate(TripRate rate) {
    this.rate = rate;
  }

  public TripRate getRate() {
    return rate;
  }

  /**
   * A billable trip costs the rate's price multiplied by the numeric distance value, so a billable
   * trip without a rate throws here. A non-billable trip yields Money.valueOf().
   */
  public Money getTotal() {
    if (isBillable()) {
      return getRate().getPrice().multiply(getDistance().getValue());
    }
    return Money.valueOf();
  }

  public void setItem(Item item) {
    this.item = item;
  }

  public Item getItem() {
    return item;
  }

  public void setInvoiced(boolean invoiced) {
    this.invoiced = invoiced;
  }

  public boolean isInvoiced() {
    return invoiced;
  }

  /**
   * Null elements are skipped, and the method returns true at the first invoiced trip.
   */
  public static boolean hasInvoiced(List<Trip> tripList) {
    for (Trip trip : tripList) {
      if (trip != null && trip.isInvoiced()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Unlike hasInvoiced, this does not skip null elements.
   */
  public static CompositeDistance getDistance(List<Trip> tripList) {
    CompositeDistance compositeDistance = new CompositeDistance();
    for (Trip trip : tripList) {
      compositeDistance.add(trip.getDistance());
    }
    return compositeDistance;
  }

  public static Duration getDuration(List<Trip> tripList) {
    Duration duration = Duration.ZERO;
    for (Trip trip : tripList) {
      duration = duration.plus(trip.getDuration());
    }
    return duration;
  }

  /**
   * Adds each trip's total to a MoneyBag, so non-billable trips contribute Money.valueOf().
   */
  public static MoneyBag getTotal(List<Trip> tripList) {
    MoneyBag moneyBag = new MoneyBag();
    for (Trip trip : tripList) {
      moneyBag.add(trip.getTotal());
    }
    return moneyBag;
  }

}
