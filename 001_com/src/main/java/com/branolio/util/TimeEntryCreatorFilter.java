/*
 * Matches time entries by creator name. An empty search passes every TimeEntry, even one without a
 * creator. Otherwise the creator must exist and its name must contain the search text in any case,
 * for example the name Field Crew with the search crew.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Person;
import com.branolio.data.TimeEntry;

class TimeEntryCreatorFilter extends AbstractSearchFilter
{
  public TimeEntryCreatorFilter(Integer id)
  {
    super(id);
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof TimeEntry)
    {
      Person creator = ((TimeEntry) object).getCreator();
      String searchString = getSearchString();

      return searchString.length() == 0 || (creator != null && creator.getName().toLowerCase().indexOf(searchString.toLowerCase()) != -1);
    }
    else
    {
      return false;
    }
  }


}
