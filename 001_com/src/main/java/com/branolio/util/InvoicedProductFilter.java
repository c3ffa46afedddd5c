/*
 * Accepts Product objects whose isInvoiced is true; any other object, including null, fails the
 * instanceof check and yields false.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;
import com.branolio.data.Product;

class InvoicedProductFilter extends Filter2
{
  public InvoicedProductFilter(Integer id)
  {
    super(id, "product.status.invoiced");
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof Product)
    {
      return ((Product) object).isInvoiced();
    }
    else
    {
      return false;
    }
  }
}
