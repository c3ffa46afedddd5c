/*
 * Builds the context menu for one project, fetching each entry's action from the shared
 * ActionManager by an ActionKeys constant and passing the project as the action argument.
 * Separators group the entries into creation, project maintenance, calendar import and export, and
 * a finished toggle. Some entries appear only when the project is billable or its client's
 * business enables a feature.
 */
package com.branolio.ui.project;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Project;
import com.branolio.util.widgets.UiFactory;

import javax.swing.JPopupMenu;

/**
 * Project popup menu
 */
@SuppressWarnings("serial")
public class ProjectPopupMenu extends JPopupMenu {

	public ProjectPopupMenu(Project project) {
		ActionManager actionManager = ActionManager.getInstance();
		
		// Unlike the other entries, the new-project action is given the project's client rather
		// than the project itself.
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PROJECT_NEW, new Object[]{project.getClient()})));
	    
		// Invoicing is offered only for billable projects.
		if (project.isBillable()) {
			add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.INVOICE_NEW, new Object[]{project})));
		}
		
		addSeparator();
		
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TASK_NEW, new Object[]{project})));
		
		if (project.getClient().getBusiness().isExpensesEnabled()) {
			add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.EXPENSE_NEW, new Object[]{project})));
	    }
		
		if (project.getClient().getBusiness().isTripsEnabled()) {
	    	add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.TRIP_NEW, new Object[]{project})));
	    }
		
		// Products need both a billable project and the business setting, so a non-billable
		// project never shows this item.
		if (project.isBillable() && project.getClient().getBusiness().isProductsEnabled()) {
			add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PRODUCT_NEW, new Object[]{project})));
		}

		addSeparator();

		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PROJECT_COPY, new Object[]{project})));
		
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PROJECT_EDIT, new Object[]{project})));
		
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PROJECT_DELETE, new Object[]{project})));

		addSeparator();

		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PROJECT_IMPORT_ICALENDAR, new Object[]{project})));
		add(UiFactory.createMenuItem(actionManager.getAction(ActionKeys.PROJECT_EXPORT_ICALENDAR, new Object[]{project})));
		
		addSeparator();

		// The check box starts in the project's current finished state; isFinished returns a
		// Boolean, so a null value would throw when unboxed here.
		add(UiFactory.createCheckBoxMenuItem(actionManager.getAction(ActionKeys.PROJECT_TOGGLE_FINISHED, new Object[]{project}), project.isFinished().booleanValue()));
	}
}
