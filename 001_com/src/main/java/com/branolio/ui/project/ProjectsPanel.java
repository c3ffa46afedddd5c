/*
 * A projects view whose content class depends on a setting. It restores the last selected project
 * on activate and saves it on deactivate.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.ui.ViewType;
import com.branolio.ui.clientprojects.ClientProjectPanel;
import com.branolio.ui.projecttree.ProjectTreeView;

 public class ProjectsPanel extends ViewType {

    public ProjectsPanel(int id) {
        // A projectsViewId of 0 selects the tree view, and any other value selects the
        // client-project panel.
        super(I18nSupport.getString("projects"), 
        		id,
				(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.projectsViewId) == 0) ?
    					ProjectTreeView.class :
						ClientProjectPanel.class
				);
    }

    @Override
	public void activate(Business business) {
        super.activate(business);
        Project project = null;
        long projectid = AppSettings.getInstance().getLong(com.branolio.config.AppSettings.selectedProject);
		// Scans every project of every client without stopping, so when several share the id the
		// last one wins. No match leaves the view's selection as it is.
		for (Client c : business.getClients())
			for (Project p : c.getProjects())
				if (projectid == p.getId())
					project = p;
        if (project != null)
            ((ProjectSelectionHost)view).setProject(project);
    }
    
    @Override
	public void deactivate() {
        if (view != null) {
            // Saved as -1 when no project is selected.
            Project project = ((ProjectSelectionHost)view).getProject();
            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.selectedProject, 
            		Long.valueOf(project != null ? project.getId() : -1));
        }
        super.deactivate();
    }
}
