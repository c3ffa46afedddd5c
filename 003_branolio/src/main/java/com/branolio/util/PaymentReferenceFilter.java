/*
 * Keeps payments whose reference contains the string argument, ignoring case. Any other object
 * never matches.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Payment;

/**
 * Filters on payment reference.
 */
class PaymentReferenceFilter extends StringFilter {

  public PaymentReferenceFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filters on payment reference. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Payment) {
      String reference = ((Payment) obj).getReference();
      String filterArg = getStringArg();
      // Both sides are lowercased, so reference "INV-42" matches the argument "inv-4". The match
      // can fall at any position, not just the start.
      return reference.toLowerCase().indexOf(filterArg.toLowerCase()) != -1;
    }
    return false;
  }
}
