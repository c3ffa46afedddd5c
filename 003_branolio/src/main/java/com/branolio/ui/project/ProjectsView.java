/*
 * Defines the projects view and picks its panel class from a setting: a projectViewId of 0 gives
 * ProjectTreePanel, and any other value gives ProjectBrowserPanel. activate restores the project
 * that was last selected, matching it by the id stored in settings. deactivate stores the id of
 * the current project, or -1 when none is selected. Both methods cast the view to ProjectContext,
 * so whichever panel class is used must implement it.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.settings.Settings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ViewType;
import com.branolio.ui.clients.ProjectBrowserPanel;
import com.branolio.ui.projecttree.ProjectTreePanel;

import javax.swing.Icon;

public class ProjectsView extends ViewType {

    /**
     * The two icons are loaded once per class through the system class loader.
     */
    private static final Icon icon16 = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-projects-16.png"));
    private static final Icon icon24 = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-projects-24.png"));

    @SuppressWarnings("unchecked")
    public ProjectsView(int index) {
        // The panel class is chosen once, in the constructor. Changing projectViewId later does
        // not affect an existing instance.
        super(
                I18nSupport.getString("projects"),
                index,
                Settings.getInstance().getInt(PreferenceKeys.projectViewId) == 0 ? ProjectTreePanel.class : ProjectBrowserPanel.class
        );
    }
    @Override
    @SuppressWarnings("unchecked")
    public void activate(final Business business) {
        super.activate(business);
        Project selected = null;
        // Every project of every client is scanned, finished ones included. A stored -1, or an id
        // that no longer exists, matches nothing.
        long prevSelectedProject = Settings.getInstance().getLong(PreferenceKeys.uiSelectedProject);
        for (Client client : business.getClients()) {
            for (Project proj : client.getProjects()) {
                if (prevSelectedProject == proj.getId().longValue()) {
                    selected = proj;
                }
            }
        }
        // When nothing matched, setProject is not called and the view keeps its own selection.
        if (selected != null) {
            ((ProjectContext) view).setProject(selected);
        }
    }

    @Override
    public void deactivate() {
        // With no view, nothing is stored and the previously saved id stays in place.
        if (view != null) {
            Project proj = ((ProjectContext) view).getProject();
            // -1 marks "no project". No project id equals it, so the next activate selects
            // nothing.
            Settings.getInstance().setValue(PreferenceKeys.uiSelectedProject, Long.valueOf(proj != null ? proj.getId().longValue() : -1L));
        }
        super.deactivate();
    }

}
