/*
 * Keeps clients whose name contains the filter's string argument, ignoring case. Any object that
 * is not a Client never matches.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Client;

/**
 * Filter on client name.
 */
class ClientNameFilter extends StringFilter {

  public ClientNameFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filter on client name. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Client) {
      Client o = (Client) obj;
      String arg = getStringArg();
      // Both sides are lowercased before the substring search, so client "ACME Corp" matches the
      // argument "me c".
      return o.getName().toLowerCase().indexOf(arg.toLowerCase()) != -1;
    }
    return false;
  }
}
