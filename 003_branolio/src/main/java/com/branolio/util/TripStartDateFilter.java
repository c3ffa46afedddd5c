package com.branolio.util;

import com.branolio.common.filter.DateFilter;
import com.branolio.data.Trip;

import java.util.Date;

/**
 * Filters on trip start date.
 */
class TripStartDateFilter extends DateFilter {

  public TripStartDateFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filters on start date. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Trip) {
      Date startTime = ((Trip) obj).getStartTime();
      // Matches trips whose start time falls within the filter's date range; non-trip objects
      // never match.
      return (getDateRange().contains(startTime));
    }
    return false;
  }
}
