package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

/**
 * Filter that allows to show non billable trips.
 */
class NonBillableTripFilter extends Filter {

  public NonBillableTripFilter(Integer id) {
    super(id, "trip.billing.nonbillable");
  }

  /** {@inheritDoc} Non billable trips. */
  @Override
  public boolean matches(Object obj) {
    // Matches trips whose billable flag is off. Non-trip objects and null never match.
    if (obj instanceof Trip) {
      return !((Trip) obj).isBillable();
    }
    return false;
  }
}
