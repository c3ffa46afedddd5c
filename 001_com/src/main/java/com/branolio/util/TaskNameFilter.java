/*
 * Matches Task objects whose name contains the search string regardless of case, for example the
 * name Design Review with the search review; non-Task objects yield false.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Task;

class TaskNameFilter extends AbstractSearchFilter
{
  public TaskNameFilter(Integer id)
  {
    super(id);
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Task)
    {
      Task task = (Task) object;
      final String name = task.getName();
      String search = getSearchString();

      return name.toLowerCase().indexOf(search.toLowerCase()) != -1;

    }
    else
    {
      return false;
    }
  }

}
