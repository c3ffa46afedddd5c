/*
 * Accepts only TimeEntry objects, following entry to task to project and returning that project's
 * isFinished; anything else, null included, yields false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

class FinishedProjectFilter extends Filter2
{
  public FinishedProjectFilter(Integer id)
  {
    super(id, "project.status.finished");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof TimeEntry)
    {
      return ((TimeEntry) object).getTask().getProject().isFinished();
    }
    else
    {
      return false;
    }
  }
}
