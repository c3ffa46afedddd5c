/*
 * Matches Task objects whose getTags() contains the search string exactly as given, with none of
 * the lowercasing the name searches apply; other objects yield false.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Task;

class TaskTagFilter extends AbstractSearchFilter
{
  public TaskTagFilter(Integer id)
  {
    super(id);
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Task)
    {
      Task task = (Task) object;
      String tag = getSearchString();
      return task.getTags().contains(tag);
    }
    else
    {
      return false;
    }
  }


}
