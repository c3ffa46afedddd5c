package com.branolio.util;

import com.branolio.common.filter.AbstractLabeledFilter;
import com.branolio.data.Task;

class TaskUninvoicedFilter extends AbstractLabeledFilter {

  public TaskUninvoicedFilter(Integer validatorId) {
    super(validatorId, "task.invoicedstatus.uninvoiced");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Task) {
      // Passes true to Task.isUninvoiced. Objects other than a Task never match.
      return ((Task) obj).isUninvoiced(true);
    }
    return false;
  }
}
