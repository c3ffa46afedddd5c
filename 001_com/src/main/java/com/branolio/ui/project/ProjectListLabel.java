package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Project;
import com.branolio.util.sort.ProjectClientComparator;

import java.util.Collections;
import java.util.List;

/**
 * Label used to show a list of projects.
 * 
 */
public class ProjectListLabel extends JXLinkLabel {

    private List<Project> projects;

    /**
     * Creates a new empty instance.
     */
    public ProjectListLabel() {
        // null means no restriction and shows the all-projects text.
        setProjects(null);
    }

    /**
     * Sets the projects list.
     * 
     * @param projects Projects list to show.
     */
    public void setProjects(List<Project> projects) {
        // The caller's list is kept and sorted in place, so it must be modifiable and callers see
        // the new order. A non-null list must not be empty.
        this.projects = projects;
        if (projects != null) {
            Collections.sort(projects, new ProjectClientComparator());

            StringBuffer text = new StringBuffer();
            text.append("<html><body>");
            for (Project project : projects) {
                text.append("<p>" + project.getClient().getName() + " &gt; " +
                        project.getName() + "</p>");
            }
            text.append("</body></html>");

            // Only the first project after sorting is shown, with "..." when there are more. Three
            // projects give "ClientA > Site...", while the tooltip lists all three.
            StringBuffer buf = new StringBuffer();
            Project project = projects.get(0);
            buf.append(project.getClient().getName() + " > " +
                    project.getName());
            if (projects.size() > 1) {
                buf.append("...");
            }
            setText(buf.toString());
            setToolTipText(text.toString());
        }
        else {
            setText(I18nSupport.getString("timereport.projects.all"));
            setToolTipText(null);
        }
    }

    /**
     * Gets the projects list shown by the label.
     * 
     * @return Projects list shown by the label.
     */
    public List<Project> getProjects() {
        return projects;
    }
}
