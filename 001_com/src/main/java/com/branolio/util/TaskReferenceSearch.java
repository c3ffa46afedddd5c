/*
 * Search filter accepting a task whose reference contains the pattern, compared after lower-casing
 * both; objects that are not tasks never match.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Task;

class TaskReferenceSearch extends AbstractSearchFilter {

  public TaskReferenceSearch(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Task) {
      Task task = (Task) obj;
      String pattern = getPattern();
      return task.getReference().toLowerCase().indexOf(pattern.toLowerCase()) != -1;
    }
    return false;
  }
}
