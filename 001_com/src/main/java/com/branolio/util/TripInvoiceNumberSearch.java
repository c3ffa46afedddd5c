/*
 * Search filter that accepts a trip only when it is linked to an item whose invoice number equals
 * the pattern exactly, case included; other objects never match.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Item;
import com.branolio.data.Trip;

class TripInvoiceNumberSearch extends AbstractSearchFilter {

  public TripInvoiceNumberSearch(Integer validatorId) {
    super(validatorId);
  }

  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Trip) {
      Item item = ((Trip) obj).getItem();
      String pattern = getPattern();
      return item != null && item.getInvoice().getNumber().equals(pattern);
    }
    return false;
  }
}
