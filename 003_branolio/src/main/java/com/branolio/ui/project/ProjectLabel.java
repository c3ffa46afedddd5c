package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Project;
import com.branolio.util.sort.ProjectClientNameComparator;

import java.util.Collections;
import java.util.List;

/**
 * Label that displays the project, or a list of projects if used to display a filter.
 *
 */

public class ProjectLabel extends JXLinkLabel {
    private List<Project> projects;


    /**
     * Constructor.
     */
    public ProjectLabel() {

        // Null stands for "all projects" and shows the matching text with no tooltip.
        setProjects(null);

    }


    /**
     * Set the projects to be displayed.
     * @param projects projects to be displayed
     */
    public void setProjects(List<Project> projects) {
        this.projects = projects;
        if (projects != null) {
            // The caller's list is sorted in place, so the caller and getProjects() see the new
            // order. The list must therefore be modifiable.
            Collections.sort(projects, new ProjectClientNameComparator());

            StringBuffer toolTipText = new StringBuffer();

                // The tooltip is HTML, with one paragraph per project in the form "Client >
                // Project".
                toolTipText.append("<html><body>");
                for (Project project : projects) {
                    toolTipText.append("<p>");
                    toolTipText.append(project.getClient().getName());
                    toolTipText.append(" &gt; ");
                    toolTipText.append(project.getName());
                    toolTipText.append("</p>");
                }

                toolTipText.append("</body></html>");

            StringBuffer labelText = new StringBuffer();
            // A non-null list must not be empty, or get(0) throws IndexOutOfBoundsException.
            Project firstProject = projects.get(0);
            labelText.append(firstProject.getClient().getName());
            labelText.append(" > ");
            labelText.append(firstProject.getName());
            // The trailing "..." marks further projects, which are listed only in the tooltip.
            if (projects.size() > 1) labelText.append("...");

            setText(labelText.toString());
            setToolTipText(toolTipText.toString());
        } else {
            setText(I18nSupport.getString("timereport.projects.all"));
            setToolTipText(null);
        }

    }


    /**
     * Get the projects displayed by this label.
     * @return projects displayed by this label
     */
    public List<Project> getProjects() {
        return projects;
    }
}
