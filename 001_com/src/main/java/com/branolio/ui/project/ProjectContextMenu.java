/*
 * Builds the right-click menu for one project from shared actions looked up in ActionManager by
 * id, plus a few actions created directly. Items fall into sections divided by separators, and
 * each section depends on the person's admin or manager role, the task creation permission, the
 * business's expense, trip and product switches, and whether the project is billable. For example,
 * a user who is neither admin nor manager, may create tasks and works in a business with only
 * expenses enabled sees new task and new expense, a separator, then the INVOICE_EDIT item and the
 * two calendar items.
 */
package com.branolio.ui.project;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.actions.ChangeProjectStatusAction;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.util.dialogs.SwingUtils;

import javax.swing.JPopupMenu;

/**
 * Context menu used in project tables.
 * 
 */
public class ProjectContextMenu extends JPopupMenu {
    
    /**
     * Creates a new menu.
     * 
     * @param project Context project.
     * @param table Related table.
     */
    public ProjectContextMenu(Project project, StripedTable table) {
        Person person = Repository.getInstance().getPerson();
        ActionManager actionReg = ActionManager.getInstance();

        if (person.isAdmin()) {
            // New project receives the project's client rather than the project, so it targets
            // that client; a new invoice is only offered for billable projects.
            add(SwingUtils.createMenuItem(actionReg.getAction(
                    ActionIds.PROJECT_NEW, project.getClient())));
            if (project.isBillable()) {
                add(SwingUtils.createMenuItem(actionReg.getAction(
                        ActionIds.INVOICE_NEW, project)));
            }
            addSeparator();
        }

        // hasPendingActions records whether this creation group added anything, so the separator
        // after it appears only when the group is non-empty and never directly after the admin
        // section's separator.
        boolean hasPendingActions = false;
        if (Permissions.isAllowedToCreate(Task.class)) {
            add(SwingUtils.createMenuItem(actionReg.getAction(ActionIds.TASK_NEW,
                    project)));
            hasPendingActions = true;
        }

        if (project.getClient().getBusiness().isExpensesEnabled()) {
            add(SwingUtils.createMenuItem(actionReg.getAction(
                    ActionIds.EXPENSE_NEW, project)));
            hasPendingActions = true;
        }

        if (project.getClient().getBusiness().isTripsEnabled()) {
            add(SwingUtils.createMenuItem(actionReg.getAction(
                    ActionIds.TRIP_NEW, project)));
            hasPendingActions = true;
        }

        if (project.isBillable() && project.getClient().getBusiness().isProductsEnabled()) {
            add(SwingUtils.createMenuItem(actionReg.getAction(
                    ActionIds.PRODUCT_NEW, project)));
            hasPendingActions = true;
        }

        if (hasPendingActions) {
            addSeparator();
        }

        // The outer check lets a manager reach only the edit item here, while duplicate and delete
        // stay admin-only; the closing separator is added for either role.
        if (person.isAdmin() || person.isManager()) {
            if (person.isAdmin()) {
                add(SwingUtils.createMenuItem(actionReg.getAction(
                        ActionIds.PROJECT_DUPLICATE, project)));
            }
            
            if (person.isAdmin() || person.isManager()) {
                add(SwingUtils.createMenuItem(actionReg.getAction(
                        ActionIds.PROJECT_EDIT, project)));
            }

            if (person.isAdmin()) {
                add(SwingUtils.createMenuItem(actionReg.getAction(
                        ActionIds.PROJECT_DELETE, project)));
            }
            addSeparator();
        }

        if (Permissions.isAllowedToCreate(Task.class)) {
            add(SwingUtils.createMenuItem(actionReg.getAction(
                    ActionIds.INVOICE_EDIT, project)));
        }
        // These items are offered to every user.
        add(SwingUtils.createMenuItem(actionReg.getAction(
                ActionIds.PROJECT_IMPORT_ICALENDAR, project)));
        add(SwingUtils.createMenuItem(actionReg.getAction(
                ActionIds.PROJECT_EXPORT_ICALENDAR, project)));

        if (person.isAdmin()) {
            addSeparator();
            // One checkbox item per ProjectStatus value, ticked when it equals the project's
            // current status; equals is called on getStatus, so that must not be null.
            for (ProjectStatus status : ProjectStatus.values()) {
                add(SwingUtils.createCheckBoxMenuItem(new ChangeProjectStatusAction(
                        project, status), project.getStatus().equals(status)));
            }
            
            // Callers without a table pass null, and the export item is then left out.
            if (table != null) {
                addSeparator();
                add(SwingUtils.createMenuItem(new ExportTableAction(table,
                        I18nSupport.getString("projects"))));
            }
        }
    }
}
