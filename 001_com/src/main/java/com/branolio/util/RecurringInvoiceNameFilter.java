/*
 * Case-insensitive substring search on a recurring invoice's name. With the name Monthly Retainer
 * and the search RETAIN, both are lowercased and indexOf finds a match. An empty search matches
 * every name.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.RecurringInvoice;

class RecurringInvoiceNameFilter extends AbstractSearchFilter
{
  public RecurringInvoiceNameFilter(Integer integer)
  {
    super(integer);
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof RecurringInvoice)
    {
      String name = ((RecurringInvoice) object).getName();
      String search = getSearchString();

      return name.toLowerCase().indexOf(search.toLowerCase()) != -1;
    }
    else
    {
      return false;
    }
  }
}
