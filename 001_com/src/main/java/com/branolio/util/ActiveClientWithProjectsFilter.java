/*
 * Accepts Client objects that are active and have a non-empty getWorkingProjects list; because of
 * &&, inactive clients never reach the project lookup, and non-Client objects yield false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Client;

class ActiveClientWithProjectsFilter extends Filter2
{
  public ActiveClientWithProjectsFilter(Integer id)
  {
    super(id, "client.status.activewithactiveprojects");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Client)
    {
      Client client = (Client) object;
      return client.isActive() && !client.getWorkingProjects().isEmpty();
    }
    else
    {
      return false;
    }
  }
}
