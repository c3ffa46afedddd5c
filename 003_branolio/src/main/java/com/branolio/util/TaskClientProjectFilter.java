package com.branolio.util;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;

/**
 * The filter text has the form "client;project". Both parts must appear, ignoring case, in the
 * task's client name and project name.
 */
class TaskClientProjectFilter extends StringFilter {

    public TaskClientProjectFilter(Integer code) {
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
        if (o instanceof Task) {
            Task task = (Task) o;
            Project project = task.getProject();
            Client client = project.getClient();

            String clientProject = getStringArg();
            String[] clientProjectArray = parseClientProject(clientProject);
            String clientArg = clientProjectArray[0];
            String projectArg = clientProjectArray[1];

            // An empty part matches any name, so "Acme" alone filters by client only.
            if (!client.getName().toLowerCase().contains(clientArg.toLowerCase())) {
                return false;
            }

            if (!project.getName().toLowerCase().contains(projectArg.toLowerCase())) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Splits on ";" and trims each part. Missing parts become empty and extra parts are ignored.
     * For example, " Acme ; Web " gives {"Acme", "Web"} and ";Web" gives {"", "Web"}.
     */
    static String[] parseClientProject(String clientProject) {
        String clientArg  = "";
        String projectArg = "";

        String[] clientProjectArray = clientProject.split(";");

        if (clientProjectArray.length >= 2) {
            projectArg = clientProjectArray[1];
        }
        if (clientProjectArray.length >= 1) {
            clientArg = clientProjectArray[0];
        }

        clientArg  = clientArg.trim();
        projectArg = projectArg.trim();

        return new String[] {clientArg, projectArg};
    }

}
