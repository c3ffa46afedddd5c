/*
 * Matches TimeEntry objects whose getTags() contains the search string exactly as given, without
 * lowercasing; every other object, null included, yields false.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.TimeEntry;

class TimeEntryTagFilter extends AbstractSearchFilter
{
  public TimeEntryTagFilter(Integer id)
  {
    super(id);
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof TimeEntry)
    {
      TimeEntry timeEntry = (TimeEntry) object;
      String tag = getSearchString();
      return timeEntry.getTags().contains(tag);
    }
    else
    {
      return false;
    }
  }


}
