/*
 * Accepts TimeEntry objects whose isInvoiced is true; every other object, including null, fails
 * the instanceof check and yields false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.TimeEntry;

class InvoicedTimeEntryFilter extends Filter2
{
  public InvoicedTimeEntryFilter(Integer id)
  {
    super(id, "timeentry.invoicedstatus.invoiced");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof TimeEntry)
    {
      return ((TimeEntry) object).isInvoiced();
    }
    else
    {
      return false;
    }
  }
}
