package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Trip;

/**
 * A filter that includes only trips for active projects.
 */
class TripActiveProjectFilter extends Filter2 {

  /**
   * Creates a new instance of this class.
   */
  public TripActiveProjectFilter(Integer validatorId) {
    super(validatorId, "project.status.active");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Trip) {
      // Only the project's active flag is tested; the client's status is not considered.
      return ((Trip) obj).getProject().isActive();
    }
    return false;
  }
}
