/*
 * Matches expenses by client and project name taken from one search text of the form
 * "client;project". splitClientAndProject cuts the text at the semicolon and trims both halves.
 * matches then requires the expense's client name and project name to contain their halves,
 * ignoring case. An empty half puts no limit on its side, because every string contains the empty
 * string.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Project;

class ExpenseClientProjectFilter extends AbstractSearchFilter {

    public ExpenseClientProjectFilter(Integer id) {
        super(id);
    }

    @Override
    public boolean matches(Object object) {
        if (object instanceof Expense) {
            Expense expense = (Expense) object;
            Project project = expense.getProject();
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
     * Example: "north ; Web" gives {"north", "Web"}, "north" alone gives {"north", ""}, and ";Web"
     * gives {"", "Web"}. Anything after a second semicolon is dropped.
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
