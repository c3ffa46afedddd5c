/*
 * Accepts Invoice objects that are not cancelled. Non-Invoice objects also yield false, so this is
 * not the plain complement of a cancelled filter.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Invoice;

class NotCancelledInvoiceFilter extends Filter2
{
  public NotCancelledInvoiceFilter(Integer id)
  {
    super(id, "invoice.status.notcancelled");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Invoice)
    {
      return !((Invoice) object).isCancelled();
    }
    else
    {
      return false;
    }
  }
}
