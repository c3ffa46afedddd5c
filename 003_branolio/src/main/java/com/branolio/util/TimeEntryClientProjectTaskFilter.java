/*
 * Matches a time entry when its client, project and task names each contain, ignoring case, the
 * matching part of a semicolon-separated filter argument. The argument is split into client,
 * project and task parts, and the three name checks run in that order; the first check that fails
 * returns false. Objects of any other type never match.
 */
package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

class TimeEntryClientProjectTaskFilter extends StringFilter {

    public TimeEntryClientProjectTaskFilter(Integer code) {
        super(code);
    }


    /**
     * Returns information about whether the specified object
     * passes this filter.
     * @param o Object which condition should be tested to determine
     *          inclusion in the result set.
     * @return {@code true} if specified object satisfies filters condition;
     *         {@code false} otherwise.
     */
    @Override
    public boolean matches(Object o) {
        if (o instanceof TimeEntry) {
            TimeEntry timeEntry = (TimeEntry) o;
            Task task = timeEntry.getTask();
            Project project = task.getProject();
            Client client = project.getClient();

            String clientProjectTask = getStringArg();
            // The parser always returns exactly three trimmed parts, so the indexes below cannot
            // go out of range.
            String[] clientProjectTaskArray = parseClientProjectTask(clientProjectTask);
            String clientArg = clientProjectTaskArray[0];
            String projectArg = clientProjectTaskArray[1];
            String taskArg = clientProjectTaskArray[2];

            // An empty part is contained in every name, so a part left out of the argument places
            // no limit on that level.
            if (!client.getName().toLowerCase().contains(clientArg.toLowerCase())) {
                return false;
            }

            if (!project.getName().toLowerCase().contains(projectArg.toLowerCase())) {
                return false;
            }

            if (!task.getName().toLowerCase().contains(taskArg.toLowerCase())) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * For "north ; site" the parts are {"north", "site", ""}. An empty argument gives three empty
     * parts. Anything after the third separator is ignored.
     */
    static String[] parseClientProjectTask(String clientProjectProduct) {
        String clientArg  = "";
        String projectArg = "";
        String taskArg    = "";

        // String.split drops trailing empty strings, so "north;;" yields only one element, and the
        // project and task parts stay empty.
        String[] clientProjectTaskArray = clientProjectProduct.split(";");

        // Each length check stands alone, so a shorter array fills only the leading parts and the
        // rest keep their empty defaults.
        if (clientProjectTaskArray.length >= 3) {
            taskArg = clientProjectTaskArray[2];
        }
        if (clientProjectTaskArray.length >= 2) {
            projectArg = clientProjectTaskArray[1];
        }
        if (clientProjectTaskArray.length >= 1) {
            clientArg = clientProjectTaskArray[0];
        }

        clientArg  = clientArg.trim();
        projectArg = projectArg.trim();
        taskArg    = taskArg.trim();

        return new String[] {clientArg, projectArg, taskArg};
    }

}
