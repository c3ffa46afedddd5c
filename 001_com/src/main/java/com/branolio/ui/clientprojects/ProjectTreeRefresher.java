/*
 * Keeps a projects table model in step with data-layer events about clients, projects,
 * memberships, tasks, time entries, expenses, trips, products and businesses. Each callback finds
 * the project or projects affected and adds, removes or refreshes that row. Adds and refreshes are
 * gated on the current status filter, which starts as Filter2.ANY and can be replaced with
 * setStatusFilter. Removals are not gated. Business changes do not touch rows; they show or hide
 * column groups according to the business's enabled features.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Project;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.ExpenseDAOEvent;
import com.branolio.repository.dao.event.ExpenseDAOListener;
import com.branolio.repository.dao.event.ProductDAOEvent;
import com.branolio.repository.dao.event.ProductDAOListener;
import com.branolio.repository.dao.event.ProjectDAOEvent;
import com.branolio.repository.dao.event.ProjectDAOListener;
import com.branolio.repository.dao.event.ProjectMembershipDAOEvent;
import com.branolio.repository.dao.event.ProjectMembershipDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.repository.dao.event.TripDAOEvent;
import com.branolio.repository.dao.event.TripDAOListener;

public class ProjectTreeRefresher implements ClientDAOListener, ProjectDAOListener, ProjectMembershipDAOListener,
        TaskDAOListener, TimeEntryDAOListener, ExpenseDAOListener, TripDAOListener, ProductDAOListener,
        BusinessDAOListener {
    /**
     * Used only to select a newly added project.
     */
    private StripedTable projectList;
    /**
     * The model every callback writes to.
     */
    private ProjectsTableModel projectTree;
    /**
     * Decides which projects may be added or refreshed; removals ignore it.
     */
    private Filter2 statusFilter;
    /**
     * Shows and hides the column groups named by the model's column-id getters.
     */
    private ColumnVisibilityManager featureToggles;

    public ProjectTreeRefresher(StripedTable projectList, ProjectsTableModel projectTree, ColumnVisibilityManager featureToggles) {
        this.projectList = projectList;
        this.projectTree = projectTree;
        this.featureToggles = featureToggles;
        this.statusFilter = Filter2.ANY;
    }

    public void setStatusFilter(Filter2 statusFilter) {
        this.statusFilter = statusFilter;
    }

    @Override
    public void clientAdded(ClientDAOEvent e) {
        // Every project of the new client that matches the filter is added.
        for (Project project : e.getClient().getProjects()) {
            if (statusFilter.matches(project)) {
                projectTree.addProject(project);
            }
        }
    }

    @Override
    public void clientRemoved(ClientDAOEvent e) {
        // Every project of the removed client is removed, without checking the filter.
        for (Project project : e.getClient().getProjects()) {
            projectTree.removeProject(project);
        }
    }

    @Override
    public void clientChanged(ClientDAOEvent e) {
    }

    @Override
    public void projectAdded(ProjectDAOEvent e) {
        Project project = e.getProject();
        // Only a matching project is added, and then selected, so the selection always targets a
        // row that was just added.
        if (statusFilter.matches(project)) {
            projectTree.addProject(project);
            projectList.setSelectedValue(project);
        }
    }

    @Override
    public void projectRemoved(ProjectDAOEvent e) {
        Project project = e.getProject();
        // Removal does not check the filter.
        projectTree.removeProject(project);
    }

    @Override
    public void projectChanged(ProjectDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void projectMembershipAdded(ProjectMembershipDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void projectMembershipRemoved(ProjectMembershipDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void projectMembershipChanged(ProjectMembershipDAOEvent e) {
        // Here the project comes from the membership itself, not from the event.
        Project project = e.getProjectMembership().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void projectMoved(ProjectDAOEvent e) {
        // After a move the filter decides whether the project is added or removed, rather than
        // just refreshed.
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.addProject(project);
        } else {
            projectTree.removeProject(project);
        }
    }

    @Override
    public void taskAdded(TaskDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void taskRemoved(TaskDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void taskMoved(TaskDAOEvent e) {
        // Both the event's project and the task's project are refreshed; when they are the same
        // project it is updated twice.
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
        Project project2 = e.getTask().getProject();
        if (statusFilter.matches(project2)) {
            projectTree.updateProject(project2);
        }
    }

    @Override
    public void taskChanged(TaskDAOEvent e) {
        Project project = e.getTask().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void timeEntryMoved(TimeEntryDAOEvent e) {
        Project project1 = e.getTask().getProject();
        Project project2 = e.getTimeEntry().getTask().getProject();
        // Unlike taskMoved, nothing is refreshed when both sides name the same project, and
        // otherwise each matching side is refreshed once.
        if (!project1.equals(project2)) {
            if (statusFilter.matches(project1)) {
                projectTree.updateProject(project1);
            }
            if (statusFilter.matches(project2)) {
                projectTree.updateProject(project2);
            }
        }
    }

    @Override
    public void timeEntryChanged(TimeEntryDAOEvent e) {
        // The project is reached through the entry's task, not through the event's task as in
        // timeEntryAdded.
        Project project = e.getTimeEntry().getTask().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void timeEntryAdded(TimeEntryDAOEvent e) {
        // Added and removed entries take the project from the event's task.
        Project project = e.getTask().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void timeEntryRemoved(TimeEntryDAOEvent e) {
        Project project = e.getTask().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void timeEntryAttached(TimeEntryDAOEvent e) {
        // Attached and detached entries reach the project through the entry's own task.
        Project project = e.getTimeEntry().getTask().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void timeEntryDetached(TimeEntryDAOEvent e) {
        Project project = e.getTimeEntry().getTask().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void expenseChanged(ExpenseDAOEvent e) {
        // Uses the expense's project, while added and removed use the event's project.
        Project project = e.getExpense().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void expenseAdded(ExpenseDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void expenseRemoved(ExpenseDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void expenseMoved(ExpenseDAOEvent e) {
        // Same pattern as taskMoved: both projects are refreshed, twice if they are equal.
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
        Project project2 = e.getExpense().getProject();
        if (statusFilter.matches(project2)) {
            projectTree.updateProject(project2);
        }
    }

    @Override
    public void expenseAttached(ExpenseDAOEvent e) {
        Project project = e.getExpense().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void expenseDetached(ExpenseDAOEvent e) {
        Project project = e.getExpense().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void tripAdded(TripDAOEvent e) {
        // Trip callbacks follow the expense pattern: the event's project for added, removed and
        // moved, the trip's project for the rest.
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void tripRemoved(TripDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void tripMoved(TripDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
        Project project2 = e.getTrip().getProject();
        if (statusFilter.matches(project2)) {
            projectTree.updateProject(project2);
        }
    }

    @Override
    public void tripChanged(TripDAOEvent e) {
        Project project = e.getTrip().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void tripAttached(TripDAOEvent e) {
        Project project = e.getTrip().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void tripDetached(TripDAOEvent e) {
        Project project = e.getTrip().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void productMoved(ProductDAOEvent e) {
        // Both projects are refreshed, twice if they are equal.
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
        Project project2 = e.getProduct().getProject();
        if (statusFilter.matches(project2)) {
            projectTree.updateProject(project2);
        }
    }

    @Override
    public void productAdded(ProductDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void productRemoved(ProductDAOEvent e) {
        Project project = e.getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void productChanged(ProductDAOEvent e) {
        // Changed, attached and detached products take the project from the product, not from the
        // event.
        Project project = e.getProduct().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void productAttached(ProductDAOEvent e) {
        Project project = e.getProduct().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void productDetached(ProductDAOEvent e) {
        Project project = e.getProduct().getProject();
        if (statusFilter.matches(project)) {
            projectTree.updateProject(project);
        }
    }

    @Override
    public void businessChanged(BusinessDAOEvent businessDAOEvent) {
        Business business = businessDAOEvent.getBusiness();
        // Each business flag maps to a column group. Profit columns need both billing and
        // expenses; e.g. billing on and expenses off shows the billing columns and hides the
        // expense and profit columns.
        featureToggles.setColumnsShown(projectTree.getDistanceColumnIds(), business.isTripsEnabled());
        featureToggles.setColumnsShown(projectTree.getExpensesColumnIds(), business.isExpensesEnabled());
        featureToggles.setColumnsShown(projectTree.getBillingColumnIds(), business.isBillingEnabled());
        featureToggles.setColumnsShown(projectTree.getProfitColumnIds(), business.isBillingEnabled() && business.isExpensesEnabled());
    }
}
