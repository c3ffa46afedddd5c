package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

/**
 * A filter that includes only trips for active clients.
 */
class TripActiveClientFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public TripActiveClientFilter(Integer validatorId) {
    super(validatorId, "client.status.active");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Trip) {
      // The client is reached through the trip's project. Only the client's active flag decides,
      // not the project's.
      return ((Trip) obj).getProject().getClient().isActive();
    }
    return false;
  }
}
