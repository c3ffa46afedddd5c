/*
 * Shows the chosen project as "client > project" in a link label, or a "none" text when no project
 * is set. Clicking the label opens a ProjectSelectionDialog around a ProjectLabel preset with the
 * current project and the billableOnly flag. Afterwards the label adopts whatever project that
 * ProjectLabel holds. setProject fires a "project" property change, so other components can follow
 * the selection.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.util.widgets.UiFactory;

import java.awt.Dialog;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class ProjectLinkLabel extends JXLinkLabel {

    private Project project;

    private boolean billableOnly;

    public ProjectLinkLabel(Project project) {
    	setProject(project);
    	billableOnly = false;
        // Resizing the label re-renders its text from the current project.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                updateLabel(ProjectLinkLabel.this, ProjectLinkLabel.this.project);
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
            	Dialog parentDialog = UiFactory.findDialog(ProjectLinkLabel.this);
            	// billableOnly is passed on as the ProjectLabel's expanded flag. After setVisible
            	// returns, the label takes the project left in that ProjectLabel, which may be
            	// null.
            	ProjectLabel selection = new ProjectLabel(project);
            	selection.setExpanded(billableOnly);
            	ProjectSelectionDialog dialog = new ProjectSelectionDialog(parentDialog, selection);
            	dialog.pack();
            	dialog.setLocationRelativeTo(parentDialog);
            	dialog.setVisible(true);
            	setProject(selection.getProject());
            }
        });
    }

    public ProjectLinkLabel() {
        this(null);
    }

    public void setBillableOnly(boolean billableOnly) {
    	this.billableOnly = billableOnly;
    }

    public boolean getBillableOnly() {
    	return billableOnly;
    }
    
    public Project getProject() {
        return project;
    }

    public void setProject(Project proj) {
        Project oldProject = project;
        project = proj;
        updateLabel(this, project);
        // The event is skipped when both the old and the new project are null. Swing's
        // firePropertyChange also drops the event when the old and new values are equal.
        if (oldProject != null || proj != null) {
            firePropertyChange("project", oldProject, proj);
        }
    }

    /**
     * This method is static so any JLabel can be rendered the same way. A null project shows the
     * "none" text and clears the tooltip. Otherwise the project's client must be non-null; for
     * example, client "North" with project "Site" gives "North > Site".
     */
    public static void updateLabel(JLabel label, Project project) {
        if (project == null) {
            label.setText(I18nSupport.getString("project.selection.none"));
            label.setToolTipText(null);
        }
        else {
	        Client client = project.getClient();
	        String projText = project.getName();
	        String clientText = client.getName();
	        label.setText(clientText + " > " + projText);
        }
    }

}
