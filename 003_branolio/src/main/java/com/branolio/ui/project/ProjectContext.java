package com.branolio.ui.project;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.ui.BusinessView;

/**
 * Context of the project view, so subpanels can access the selection
 *
 */
public interface ProjectContext extends BusinessView {

    /**
     * Select the given project.
     * @param project project to select
     */
    public void setProject(Project project);

    /**
     * Reload data and update UI.
     */
    public void refresh();

    /**
     * Get the selected client.
     * @return The selected client
     */
    public Client getClient();

    /**
     * Get the selected project
     * @return The selected project
     */
    public Project getProject();

    /**
     * Get the selected task
     * @return The selected task
     */
    public Task getTask();

    /**
     * Get the index of the selected tab
     * @return The index of the selected tab
     */
    public int getTabIndex();

    /**
     * Interface fields are implicitly public static final. Tasks is 0 and expenses is 1.
     */
    int MODE_TASKS = 0;
    int MODE_EXPENSES = 1;
}
