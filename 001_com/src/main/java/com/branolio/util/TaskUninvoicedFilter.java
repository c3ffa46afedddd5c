/*
 * Filter with a fixed status key that accepts a task when isUninvoiced, called with true, reports
 * it; other objects are rejected.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Task;

class TaskUninvoicedFilter extends Filter2 {

  public TaskUninvoicedFilter(Integer validatorId) {
    super(validatorId, "task.invoicedstatus.uninvoiced");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Task) {
      return ((Task) obj).isUninvoiced(true);
    }
    return false;
  }
}
