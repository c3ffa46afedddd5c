/*
 * Builds report figures for a set of projects, limited to one date range and two item filters: one
 * for billing state and one for invoiced state. The constructor fixes the project list, and every
 * later query reads the same range and filters. Per-type selectors return a project's tasks, time
 * entries, expenses, trips and products that fall in the range and pass both filters. The
 * calculate methods sum those selections per task, per project or per list of projects. Time
 * entries are reached only through selected tasks, so they follow the task selection.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.money.MoneyBag;
import com.branolio.util.FilterRegistry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProjectsReport {
  /**
   * getProjects returns this list itself, so any change a caller makes to it shows in later reads.
   */
  private List<Project> projects;
  private DateRange dateRange;
  private Filter2 billingFilter;
  private Filter2 invoicedFilter;

  public ProjectsReport(Business business, List<Project> projectList, DateRange dateRange, Filter2 billingFilter,
      Filter2 invoicedFilter) {
    this.dateRange = dateRange;
    this.billingFilter = billingFilter;
    this.invoicedFilter = invoicedFilter;
    projects = new ArrayList<Project>();

    // A null list means the whole business: projects are gathered client by client. The business
    // is read only here, so it may be null when a list is given.
    if (projectList == null) {
      for (Client client : business.getClients()) {
        for (Project project : client.getProjects()) {
          projects.add(project);
        }
      }
    } else {
      // The given list is copied, so later changes to it do not alter the report.
      projects.addAll(projectList);
    }
  }

  public Date getDateIntervalStart() {
    return dateRange.getStartDate();
  }

  public Date getDateIntervalEnd() {
    return dateRange.getStopDate();
  }

  public List<Project> getProjects() {
    return projects;
  }

  /**
   * Keeps a project when it has at least one selected task, expense, trip or product. Each test
   * builds the full filtered list, and the checks stop at the first non-empty one.
   */
  public List<Project> filterWithActivity(List<Project> existingProjects) {
    List<Project> projects = new ArrayList<Project>();
    for (Project project : existingProjects) {
      if (!getTasks(project).isEmpty() || !getExpenses(project).isEmpty() || !getTrips(project).isEmpty()
          || !getProducts(project).isEmpty()) {
        projects.add(project);
      }
    }
    return projects;
  }

  public List<Project> filterByClient(List<Project> existingProjects, Client client) {
    List<Project> projects = new ArrayList<Project>();
    for (Project project : existingProjects) {
      if (project.getClient().equals(client)) {
        projects.add(project);
      }
    }
    return projects;
  }

  /**
   * Clients are deduplicated by Client equality in a HashSet, so the order of the returned list is
   * not defined.
   */
  public List<Client> groupClients(List<Project> projects) {
    Set<Client> clients = new HashSet<Client>();
    for (Project project : projects) {
      clients.add(project.getClient());
    }
    return new ArrayList<Client>(clients);
  }

  public List<Task> getTasks(Project project) {
    List<Task> tasks = new ArrayList<Task>();
    for (Task task : project.getTasks()) {
      // A task is kept when the span from its start date to its completed date overlaps the report
      // range, and both filters match; it need not lie wholly inside the range.
      if (dateRange.isOverlapping(DateRange.createDateRange(task.getStartDate(), task.getCompletedDate())) &&
          billingFilter.matches(task) &&
          invoicedFilter.matches(task)) {
        tasks.add(task);
      }
    }
    return tasks;
  }

  public List<TimeEntry> getTimeEntries(List<Project> projects) {
    List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
    for (Project project : projects) {
      timeEntries.addAll(getTimeEntries(project));
    }
    return timeEntries;
  }

  /**
   * Only entries of tasks chosen by getTasks are considered. An in-range entry of a task whose
   * span misses the range, or that fails a filter, is left out.
   */
  public List<TimeEntry> getTimeEntries(Project project) {
    List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
    for (Task task : getTasks(project)) {
      timeEntries.addAll(getTimeEntries(task));
    }
    return timeEntries;
  }

  public List<TimeEntry> getTimeEntries(Task task) {
    List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
    for (TimeEntry timeEntry : task.getTimeEntries()) {
      if (dateRange.contains(timeEntry.getDate()) &&
          billingFilter.matches(timeEntry) &&
          invoicedFilter.matches(timeEntry)) {
        timeEntries.add(timeEntry);
      }
    }
    return timeEntries;
  }

  public List<Expense> getExpenses(Project project) {
    List<Expense> expenses = new ArrayList<Expense>();
    for (Expense expense : project.getExpenses()) {
      // Expenses and products use the two-argument contains with false, while time entries and
      // trips use the one-argument form.
      if (dateRange.contains(expense.getDate(), false) &&
          billingFilter.matches(expense) &&
          invoicedFilter.matches(expense)) {
        expenses.add(expense);
      }
    }
    return expenses;
  }

  public List<Trip> getTrips(Project project) {
    List<Trip> trips = new ArrayList<Trip>();
    for (Trip trip : project.getTrips()) {
      if (dateRange.contains(trip.getStartTime()) &&
          billingFilter.matches(trip) &&
          invoicedFilter.matches(trip)) {
        trips.add(trip);
      }
    }
    return trips;
  }

  public List<Product> getProducts(Project project) {
    List<Product> products = new ArrayList<Product>();
    for (Product product : project.getProducts()) {
      if (dateRange.contains(product.getDate(), false) &&
          billingFilter.matches(product) &&
          invoicedFilter.matches(product)) {
        products.add(product);
      }
    }
    return products;
  }

  public String calculateElapsedTimeAsHour(Project project) {
    return TimeEntry.getElapsedTimeAsHour(getTimeEntries(project));
  }

  public String calculateElapsedTimeAsHour(Task task) {
    return TimeEntry.getElapsedTimeAsHour(getTimeEntries(task));
  }

  public BigDecimal calculateBillableTimeAsDecimal(Project project) {
    return TimeEntry.getBillableTimeAsDecimal(getTimeEntries(project));
  }

  public BigDecimal calculateBillableTimeAsDecimal(Task task) {
    return TimeEntry.getBillableTimeAsDecimal(getTimeEntries(task));
  }

  /**
   * The bag uses the task's price currency. The billing filter is checked again because a task
   * passed in directly has not gone through getTasks. The invoiced filter is not matched against
   * the task. Instead, its id selects which range totals to add: both for ANY, uninvoiced only, or
   * invoiced only. Any other invoiced filter leaves the bag empty.
   */
  public MoneyBag calculateTaskTotal(Task task) {
    MoneyBag total = new MoneyBag(task.getPrice().getCurrency());
    
    if (billingFilter.matches(task)) {
      if (invoicedFilter.getId() == Filter2.ANY.getId()) {
        total.add(task.getUninvoicedTotal(dateRange));
        total.add(task.getInvoicedTotal(dateRange));
      } else if (invoicedFilter.getId() == FilterRegistry.uninvoicedBillableItemFilter.getId()) {
        total.add(task.getUninvoicedTotal(dateRange));
      } else if (invoicedFilter.getId() == FilterRegistry.invoicedItemFilter.getId()) {
        total.add(task.getInvoicedTotal(dateRange));
      }
    }
    
    return total;
  }

  public MoneyBag calculateTasksTotal(Project project) {
    MoneyBag total = new MoneyBag();
    for (Task task : getTasks(project)) {
      total.add(calculateTaskTotal(task));
    }
    return total;
  }

  public MoneyBag calculateExpensesAmount(Project project) {
    return Expense.getAmount(getExpenses(project));
  }

  public MoneyBag calculateExpensesTotal(Project project) {
    return Expense.getTotal(getExpenses(project));
  }

  public CompositeDistance calculateTripsDistance(Project project) {
    return Trip.getDistance(getTrips(project));
  }

  public MoneyBag calculateTripsTotal(Project project) {
    return Trip.getTotal(getTrips(project));
  }

  public MoneyBag calculateProductsTotal(Project project) {
    return Product.getTotal(getProducts(project));
  }

  /**
   * Adds the expense total here, not the figure from calculateExpensesAmount.
   */
  public MoneyBag calculateTotal(Project project) {
    MoneyBag total = new MoneyBag();
    total.add(calculateTasksTotal(project));
    total.add(calculateExpensesTotal(project));
    total.add(calculateTripsTotal(project));
    total.add(calculateProductsTotal(project));
    return total;
  }

  public String calculateElapsedTimeAsHour(List<Project> projects) {
    return TimeEntry.getElapsedTimeAsHour(getTimeEntries(projects));
  }

  public BigDecimal calculateBillableTimeAsDecimal(List<Project> projects) {
    return TimeEntry.getBillableTimeAsDecimal(getTimeEntries(projects));
  }

  public MoneyBag calculateExpensesAmount(List<Project> projects) {
    MoneyBag amount = new MoneyBag();
    for (Project project : projects) {
      amount.add(calculateExpensesAmount(project));
    }
    return amount;
  }

  public CompositeDistance calculateTripsDistance(List<Project> projects) {
    CompositeDistance distance = new CompositeDistance();
    for (Project project : projects) {
      distance.addAll(calculateTripsDistance(project));
    }
    return distance;
  }

  public MoneyBag calculateTotal(List<Project> projects) {
    MoneyBag total = new MoneyBag();
    for (Project project : projects) {
      total.add(calculateTotal(project));
    }
    return total;
  }
  
}
