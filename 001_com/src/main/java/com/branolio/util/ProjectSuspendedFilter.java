package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

/**
 * Filter with a fixed status key that accepts only projects reporting themselves suspended; any
 * other object is rejected.
 */
class ProjectSuspendedFilter extends Filter2 {

  public ProjectSuspendedFilter(Integer validatorId) {
    super(validatorId, "project.status.suspended");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Project) {
      return ((Project) obj).isSuspended();
    }
    return false;
  }
}
