package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Dialog;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;

/**
 * Label used to show and edit a project.
 * 
 * 
 */
public class ProjectLabel extends JXLinkLabel {

    private Project project;
    private Collection<Person> persons = new ArrayList<Person>();
    private boolean expanded;

    /**
     * Creates a new instance.
     * 
     * @param project Initial project to show.
     */
    public ProjectLabel(Project project) {
        setProject(project);
        expanded = false;

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLabel(ProjectLabel.this, ProjectLabel.this.project);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Dialog parent = SwingUtils.findDialog(ProjectLabel.this);
                ProjectSelectionDialog dlg = new ProjectSelectionDialog(
                        parent, ProjectLabel.this);
                dlg.pack();
                dlg.setLocationRelativeTo(parent);
                dlg.setVisible(true);
            }
        });
    }

    /**
     * Creates a new instance.
     */
    public ProjectLabel() {
        this(null);
    }

    /**
     * Sets the persons.
     * 
     * @param persons Persons.
     */
    public void setPersons(Collection<Person> persons) {
        // This stores the given collection itself, which may replace the initial empty list with
        // null.
        this.persons = persons;
    }

    /**
     * Gets the persons.
     * 
     * @return Persons.
     */
    public Collection<Person> getPersons() {
        return persons;
    }

    /**
     * Sets whether the label is expanded.
     * 
     * @param expanded <code>true</code> if the label is expanded,
     * <code>false</code> otherwise.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Indicates whether the label is expanded.
     * 
     * @return <code>true</code> if the label is expanded,
     * <code>false</code> otherwise.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Gets the project shown by the label.
     * 
     * @return Project shown by the label.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Sets the project shown by the label.
     * 
     * @param project Project to show.
     */
    public void setProject(Project project) {
        Project oldProject = this.project;

        this.project = project;
        updateLabel(this, project);

        // The null-to-null case is skipped here. firePropertyChange already drops events whose old
        // and new values are equal and non-null, so listeners hear only real changes.
        if (oldProject != null || project != null) {
            firePropertyChange("project", oldProject,
                    project);
        }
    }

    /**
     * Updates the label to show the passed project.
     */
    public static void updateLabel(JLabel label, Project project) {
        // This method is static so other components can format a project the same way. A non-null
        // project needs a non-null client, and the text reads "ClientA > Site". Only the null
        // branch touches the tooltip.
        if (project == null) {
            label.setText(I18nSupport.getString("project.selection.none"));
            label.setToolTipText(null);
        }
        else {
            Client client = project.getClient();
            String projectName = project.getName();
            String clientName = client.getName();
            label.setText(clientName + " > " + projectName);
        }
    }
}
