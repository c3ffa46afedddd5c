/*
 * Keeps trips that report themselves as invoiced. It passes a resource key to the Filter base
 * class, and non-trip objects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;
import com.branolio.data.Trip;

/**
 * Shows invoiced trips.
 */
class InvoicedTripFilter extends Filter {

  public InvoicedTripFilter(Integer id) {
    super(id, "trip.invoicedstatus.invoiced");
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Trip) {
      return ((Trip) obj).isInvoiced();
    }
    return false;
  }
}
