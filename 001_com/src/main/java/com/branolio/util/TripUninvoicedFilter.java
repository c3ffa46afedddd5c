package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

/**
 * A filter that includes only billable and uninvoiced trips.
 */
class TripUninvoicedFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public TripUninvoicedFilter(Integer validatorId) {
    super(validatorId, "trip.invoicedstatus.uninvoiced");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Trip) {
      Trip trip = (Trip) obj;
      // Non-billable trips never match, even when they are not invoiced. Objects other than a Trip
      // never match.
      return trip.isBillable() && !trip.isInvoiced();
    }
    return false;
  }
}
