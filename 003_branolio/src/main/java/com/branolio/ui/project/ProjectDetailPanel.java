/*
 * Fills its center with either a blank white panel or a ProjectTabs for one project. setProject
 * replaces the blank panel with fresh tabs when a different project arrives. resetView and refresh
 * swap back to the blank panel and forget the project. activeTask reports the task selected in the
 * tabs, but only while that task and its project are still open.
 */
package com.branolio.ui.project;

import com.branolio.data.Project;
import com.branolio.data.Task;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ProjectDetailPanel extends JPanel {

    private Project project;
    private JPanel emptyPanel;
    private ProjectTabs detailPanel;

    public ProjectDetailPanel() {
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());

        emptyPanel = new JPanel();
        emptyPanel.setOpaque(true);
        emptyPanel.setLayout(new BorderLayout());
        emptyPanel.setBackground(Color.WHITE);
        add(emptyPanel, BorderLayout.CENTER);
    }

    /**
     * After a refresh the stored project is null. A following setProject with the same project
     * therefore builds a new ProjectTabs instead of being ignored.
     */
    public void refresh() {
        clearProject(project);
    }

    private void clearProject(Project proj) {
        resetView(proj);
    }

    /**
     * proj must not be null, because isCurrentProject calls equals on it. Passing the project
     * already shown does nothing.
     */
    public void setProject(Project proj) {
        if (!isCurrentProject(proj)) {
            // The old tabs are removed and the project is cleared first. That briefly puts
            // emptyPanel back, and the remove call below takes it out again.
            resetView(this.project);
            this.project = proj;

            detailPanel = new ProjectTabs(project);

            remove(emptyPanel);
            add(detailPanel, BorderLayout.CENTER);

            validate();
            repaint();
        }
    }

    private void resetView(Project proj) {
        // resetView acts only when proj is the project currently shown. A null proj, or any other
        // project, leaves the view unchanged.
        if (proj != null && isCurrentProject(proj)) {
            remove(detailPanel);
            add(emptyPanel, BorderLayout.CENTER);
            detailPanel.refreshPanels();
            detailPanel = null;
            project = null;

            validate();
            repaint();
        }
    }

    public boolean isCurrentProject(Project proj) {
        return proj.equals(this.project);
    }

    private Task currentTask() {
        return (detailPanel != null ? detailPanel.getSelectedTask() : null);
    }

    /**
     * Returns null when no task is selected, when the selected task is completed, or when its
     * project is finished.
     */
    public Task activeTask() {
        Task task = currentTask();
        if (task != null) {
            Project proj = task.getProject();
            if (task.isCompleted() || proj.isFinished()) {
                task = null;
            }
        }
        return task;
    }

}
