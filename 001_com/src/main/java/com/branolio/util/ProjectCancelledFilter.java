/*
 * Filter with a fixed status key that accepts only projects reporting themselves cancelled; any
 * other object is rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Project;

class ProjectCancelledFilter extends Filter2 {

  public ProjectCancelledFilter(Integer validatorId) {
    super(validatorId, "project.status.cancelled");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Project) {
      return ((Project) obj).isCancelled();
    }
    return false;
  }
}
