/*
 * Accepts TimeEntry objects that are not billable. Non-TimeEntry objects also yield false, so this
 * is not simply the complement of a billable filter.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

class NonBillableTimeEntryFilter extends Filter2
{
  public NonBillableTimeEntryFilter(Integer id)
  {
    super(id, "timeentry.billing.nonbillable");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof TimeEntry)
    {
      return !((TimeEntry) object).isBillable();
    }
    else
    {
      return false;
    }
  }
}
