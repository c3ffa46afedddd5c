/*
 * Defines a named price per distance unit, owned by a business, which trips use as their rate.
 * Copying follows the same pattern as Trip, except that makeCopyFor returns null for non-admin
 * users. Rates sort by name and print as a label of name, price and unit code.
 */
package com.branolio.data;

import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

public class TripRate extends BaseObject implements Comparable<TripRate> {

  private Business business;
  public final static int NAME_SIZE_MAX = 255;
  @Size(max = NAME_SIZE_MAX)
  protected String name;
  private DistanceUnit distanceUnit;
  private Money price;
  private boolean enabled;

  public TripRate makeCopy() {
    TripRate trip = new TripRate();
    trip.copyFrom(this);
    trip.setUuid(UUID.randomUUID());
    trip.setCreated(new Date());
    trip.setUpdated(null);
    return trip;
  }

  @Override
  public TripRate makeCopyFor(Person user) {
    // Non-admin users get no copy at all, so callers must handle null.
    if (!user.isAdmin()) {
      return null;
    }
    TripRate rate = new TripRate();
    rate.copyFrom(this);
    rate.setBusiness(getBusiness());
    return rate;
  }

  public void copyFrom(TripRate source) {
    super.copyFrom(source);
    this.setName(source.getName());
    this.setDistanceUnit(source.getDistanceUnit());
    this.setPrice(source.getPrice());
    this.setEnabled(source.getEnabled());
  }

  @Override
  public void copyFrom(BaseObject baseSource, Person user, DAOAccess daoAccess) {
    TripRate source = (TripRate) baseSource;
    super.copyFrom(source);
    Person creator = source.getCreator();
    this.setCreator(EntityCache.resolve(creator, daoAccess));
    this.setName(source.getName());
    this.setDistanceUnit(source.getDistanceUnit());
    this.setPrice(source.getPrice());
    this.setEnabled(source.getEnabled());
  }

  @Override
  public BaseObject getParent() {
    return business;
  }

  public Business getBusiness() {
    return business;
  }

  public void setBusiness(Business business) {
    this.business = business;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDistanceUnit(DistanceUnit distanceUnit) {
    this.distanceUnit = distanceUnit;
  }

  public DistanceUnit getDistanceUnit() {
    return distanceUnit;
  }

  public Money getPrice() {
    return price;
  }

  public void setPrice(Money price) {
    this.price = price;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public int compareTo(TripRate other) {
    if (other == null) {
      return -1;
    }
    return getName().compareTo(other.getName());
  }

  @Override
  public String toString() {
    // Returns an empty string unless name, price and unit are all set. Otherwise the stored price
    // object is set to exactly three fraction digits before being printed in the form name (price
    // / code).
    if (name == null || price == null || distanceUnit == null) {
      return "";
    }
    price.setMinimumFractionDigits((byte) 3);
    price.setMaximumFractionDigits((byte) 3);
    return name + " (" + price + " / " + distanceUnit.getCode() + ")";
  }

}
