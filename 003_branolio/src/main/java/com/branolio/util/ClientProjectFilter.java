package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;

/**
 * Filter on client name and project name. Parameter is a string
 * in the form ClientName;ProjectName
 */
class ClientProjectFilter extends StringFilter {

  public ClientProjectFilter(Integer id) {
    super(id);
  }

  /** {@inheritDoc} Filter on client name and project name. */
  @Override
  public boolean matches(Object obj) {
    if (obj instanceof Trip) {
      Trip o = (Trip) obj;
      Project project = o.getProject();
      Client client = project.getClient();
      // Both terms must appear, ignoring case, in the client and project names respectively. An
      // empty term matches any name.
      String[] parts = splitFilterTerms(getStringArg());
      String clientNameFilter = parts[0];
      String projectNameFilter = parts[1];
      if (client.getName().toLowerCase().contains(clientNameFilter.toLowerCase())) {
        if (project.getName().toLowerCase().contains(projectNameFilter.toLowerCase())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Splits project and client filter terms in separate strings.
   */
  static String[] splitFilterTerms(String text) {
    String clientNameFilter = "";
    String projectNameFilter = "";
    String[] parts = text.split(";");
    if (parts.length >= 2) {
      projectNameFilter = parts[1];
    }
    if (parts.length >= 1) {
      clientNameFilter = parts[0];
    }
    return new String[] { clientNameFilter.trim(), projectNameFilter.trim() };
  }

}
