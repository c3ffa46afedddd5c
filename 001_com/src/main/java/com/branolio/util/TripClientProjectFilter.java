/*
 * Matches trips by client and project name taken from one "client;project" search text.
 * splitClientAndProject trims the two halves, then matches requires the trip's client name and
 * project name to contain their halves, ignoring case. Either empty half limits nothing, since
 * every string contains the empty string.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;

class TripClientProjectFilter extends AbstractSearchFilter {

    public TripClientProjectFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Trip) {
            Trip trip = (Trip) object;
            Project project = trip.getProject();
            Client client = project.getClient();
            String txt = getText();
            String[] clientProjectNames = splitClientAndProject(txt);
            String clientNameFilter = clientProjectNames[0];
            String projectNameFilter = clientProjectNames[1];

            if (!client.getName().toLowerCase().contains(clientNameFilter.toLowerCase())) {
                return false;
            }
            if (!project.getName().toLowerCase().contains(projectNameFilter.toLowerCase())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Example: "north" gives {"north", ""}, so any project passes, and ";Web" gives {"", "Web"}.
     * Parts after a second semicolon are dropped.
     */
    static String[] splitClientAndProject(String clientAndProjectTxt) {
        String clientTxt = "";
        String projectTxt = "";
        String[] parts = clientAndProjectTxt.split(";");
        if (parts.length >= 2) {
            projectTxt = parts[1];
        }
        if (parts.length >= 1) {
            clientTxt = parts[0];
        }
        return new String[]{clientTxt.trim(), projectTxt.trim()};
    }

}
