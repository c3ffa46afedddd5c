/*
 * Keeps a project table model up to date from data change events on clients, projects, tasks, time
 * entries, expenses, trips, products and businesses. Almost every handler finds the project
 * concerned and adds or refreshes it only when it matches the current status filter. Removals of a
 * project or a client's projects are done without that check. Move events refresh both the
 * destination project and the project the moved item still points to. Business changes do not
 * touch rows; they show or hide the distance, expense, billing and profit columns through the
 * column manager.
 */
package com.branolio.ui.clients;

import com.branolio.common.filter.Filter;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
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
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.repository.dao.event.TripDAOEvent;
import com.branolio.repository.dao.event.TripDAOListener;

public class ProjectRefreshListener implements ClientDAOListener, ProjectDAOListener, TaskDAOListener, TimeEntryDAOListener,
    ExpenseDAOListener, TripDAOListener, ProductDAOListener, BusinessDAOListener {

  /**
   * The table whose selection moves to a newly added matching project.
   */
  private StripedTable projectList;
  private ProjectTableModel projectView;
  /**
   * Shows and hides column groups when the business's trip, expense or billing settings change.
   */
  private TableColumnManager businessToggles;
  /**
   * Starts as Filter.ANY, so every project passes until setStatusFilter is called.
   */
  private Filter statusFilter;

  public ProjectRefreshListener(final StripedTable projectList, final ProjectTableModel projectView,
      final TableColumnManager businessToggles) {
    this.projectList = projectList;
    this.projectView = projectView;
    this.businessToggles = businessToggles;
    statusFilter = Filter.ANY;
  }

  public void setStatusFilter(final Filter statusFilter) {
    // Only later events are checked against the new filter. Rows already in the model are not
    // filtered again here.
    this.statusFilter = statusFilter;
  }

  @Override
  public void clientAdded(final ClientDAOEvent e) {
    // Only the new client's projects that pass the status filter are added.
    for (final Project project : e.getClient().getProjects()) {
      if (statusFilter.matches(project)) {
        projectView.addProject(project);
      }
    }
  }

  @Override
  public void clientRemoved(final ClientDAOEvent e) {
    // All of the client's projects are removed, whether or not they pass the filter.
    for (final Project project : e.getClient().getProjects()) {
      projectView.removeProject(project);
    }
  }

  @Override
  public void clientChanged(final ClientDAOEvent e) {
    // Do nothing
  }

  @Override
  public void projectAdded(final ProjectDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.addProject(p);
      // The selection moves to the new project only when it was added, so a project hidden by the
      // filter never becomes selected.
      projectList.setSelectedValue(p);
    }
  }

  @Override
  public void projectRemoved(final ProjectDAOEvent e) {
    final Project p = e.getProject();
    // Removal does not check the filter, so a project that stopped matching after it was added can
    // still be removed.
    projectView.removeProject(p);
  }

  @Override
  public void projectChanged(final ProjectDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void projectMoved(final ProjectDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void taskAdded(final TaskDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void taskRemoved(final TaskDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void taskMoved(final TaskDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
    // The task still points to a project of its own. That project is refreshed too, so both
    // projects show current totals even when the two are the same.
    final Project oldProject = e.getTask().getProject();
    if (statusFilter.matches(oldProject)) {
      projectView.updateProject(oldProject);
    }
  }

  @Override
  public void taskChanged(final TaskDAOEvent e) {
    final Project p = e.getTask().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void timeEntryMoved(final TimeEntryDAOEvent e) {
    final Project newProject = e.getTask().getProject();
    final Project oldProject = e.getTimeEntry().getTask().getProject();
    // The event's task gives the destination project, and the time entry's own task gives the
    // other one. Refreshes happen only when they differ, so a move inside one project does
    // nothing.
    if (!newProject.equals(oldProject)) {
      if (statusFilter.matches(newProject)) {
        projectView.updateProject(newProject);
      }
      if (statusFilter.matches(oldProject)) {
        projectView.updateProject(oldProject);
      }
    }
  }

  @Override
  public void timeEntryChanged(final TimeEntryDAOEvent e) {
    final Project p = e.getTimeEntry().getTask().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void timeEntryAdded(final TimeEntryDAOEvent e) {
    final Project p = e.getTask().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void timeEntryRemoved(final TimeEntryDAOEvent e) {
    final Project p = e.getTask().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void timeEntryAttached(final TimeEntryDAOEvent e) {
    final Project p = e.getTimeEntry().getTask().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void timeEntryDetached(final TimeEntryDAOEvent e) {
    final Project p = e.getTimeEntry().getTask().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void expenseChanged(final ExpenseDAOEvent e) {
    final Project p = e.getExpense().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void expenseAdded(final ExpenseDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void expenseRemoved(final ExpenseDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void expenseMoved(final ExpenseDAOEvent e) {
    final Project newProject = e.getProject();
    if (statusFilter.matches(newProject)) {
      projectView.updateProject(newProject);
    }
    // The expense's own project is refreshed along with the event's project, using the same
    // pattern as taskMoved, tripMoved and productMoved.
    final Project oldProject = e.getExpense().getProject();
    if (statusFilter.matches(oldProject)) {
      projectView.updateProject(oldProject);
    }
  }

  @Override
  public void expenseAttached(final ExpenseDAOEvent e) {
    final Project p = e.getExpense().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void expenseDetached(final ExpenseDAOEvent e) {
    final Project p = e.getExpense().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void tripAdded(final TripDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void tripRemoved(final TripDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void tripMoved(final TripDAOEvent e) {
    final Project newProject = e.getProject();
    if (statusFilter.matches(newProject)) {
      projectView.updateProject(newProject);
    }
    final Project oldProject = e.getTrip().getProject();
    if (statusFilter.matches(oldProject)) {
      projectView.updateProject(oldProject);
    }
  }

  @Override
  public void tripChanged(final TripDAOEvent e) {
    final Project p = e.getTrip().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void tripAttached(final TripDAOEvent e) {
    final Project p = e.getTrip().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void tripDetached(final TripDAOEvent e) {
    final Project p = e.getTrip().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void productMoved(final ProductDAOEvent e) {
    final Project newProject = e.getProject();
    if (statusFilter.matches(newProject)) {
      projectView.updateProject(newProject);
    }
    final Project oldProject = e.getProduct().getProject();
    if (statusFilter.matches(oldProject)) {
      projectView.updateProject(oldProject);
    }
  }

  @Override
  public void productAdded(final ProductDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void productRemoved(final ProductDAOEvent e) {
    final Project p = e.getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void productChanged(final ProductDAOEvent e) {
    final Project p = e.getProduct().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void productAttached(final ProductDAOEvent e) {
    final Project p = e.getProduct().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void productDetached(final ProductDAOEvent e) {
    final Project p = e.getProduct().getProject();
    if (statusFilter.matches(p)) {
      projectView.updateProject(p);
    }
  }

  @Override
  public void businessChanged(final BusinessDAOEvent e) {
    final Business business = e.getBusiness();
    businessToggles.setColumnsVisible(projectView.getDistanceColumnId(), business.isTripsEnabled());
    businessToggles.setColumnsVisible(projectView.getExpensesColumnId(), business.isExpensesEnabled());
    // Billing adds several columns at once, so an array of ids is passed.
    businessToggles.setColumnsVisible(projectView.getBillingColumnIds(), business.isBillingEnabled());
    // Profit needs both billing and expenses. For example, with billing on and expenses off, the
    // billing columns show while the expenses and profit columns are hidden.
    businessToggles.setColumnsVisible(projectView.getProfitColumnId(), business.isBillingEnabled() && business.isExpensesEnabled());
  }
}
