/*
 * Swaps between an empty placeholder and a tab view for one project at a time. It also filters the
 * tab view's selected task for time entry. showProject replaces any current view, and clearProject
 * puts the placeholder back.
 */
package com.branolio.ui.project;

import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.ui.timeentry.NewTimeEntryAction;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

 public class ProjectContainerPanel extends JPanel {

    private Project currentProject;
    private ProjectTabsPanel taskView;
    private JPanel placeholderPanel;

    public ProjectContainerPanel() {
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());
        setOpaque(false);
        placeholderPanel = new JPanel();
        placeholderPanel.setOpaque(false);
        placeholderPanel.setLayout(new BorderLayout());
        add(placeholderPanel, BorderLayout.CENTER);
    }

    /**
     * Does nothing when no project is shown, since hideProjectView ignores null.
     */
    public void clearProject() {
    	hideProject(currentProject);
    }

    private void hideProject(Project project) {
    	hideProjectView(project);
    }

    public void showProject(Project project) {
        // The project must not be null, because isCurrentProject calls equals on it. Showing the
        // current project again keeps its existing view.
        if (!isCurrentProject(project)) {
            hideProjectView(currentProject);
            currentProject = project;
            taskView = new ProjectTabsPanel(project);
            remove(placeholderPanel);
            add(taskView, BorderLayout.CENTER);
            validate();
            repaint();
        }
    }

    private void hideProjectView(Project project) {
        if (project != null && isCurrentProject(project)) {
            remove(taskView);
           	add(placeholderPanel, BorderLayout.CENTER);
            // refresh runs on the view after it has been removed and before the reference is
            // dropped.
            taskView.refresh();
            taskView = null;
            currentProject = null;
            validate();
            repaint();
        }
    }

    public boolean isCurrentProject(Project project) {
        return project.equals(currentProject);
    }
    
    private Task findTask() {
        if (taskView != null)
            return taskView.getSelectedTask();
        return null;
    }

    public Task getSelectedTask() {
    	Task task = findTask();
        if (task != null) {
            Project project = task.getProject();
            // A task is returned only if a time entry can be created for it and its project's
            // status allows work. Otherwise the result is null, just as when no view is shown.
            if (!NewTimeEntryAction.canCreateEntry(task) || !project.getStatus().isWorkAllowed())
                task = null;
        }
        return task;
    }

}
