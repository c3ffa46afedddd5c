/*
 * Collects the time entries from a business's projects that pass person, date and filter checks,
 * then offers helpers that narrow, group and total any list of entries. The constructor walks each
 * project's tasks and stores the matching entries, which getTimeEntries exposes. Each filterBy
 * method returns a new list and leaves its input alone, so calls can be chained, for example
 * filterByPerson on the result of filterByClient. The group methods collect distinct values
 * through hash sets. The calculate methods mostly hand the list to TimeEntry's static totals.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.lang.WeekCalendar;
import com.branolio.common.money.MoneyBag;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeReport {

  /**
   * Entries that passed every constructor check, in project, then task, then entry order.
   * getTimeEntries returns this list itself, so a caller that modifies it changes the report.
   */
  private List<TimeEntry> timeEntries;
  /**
   * Used both to select entries in the constructor and to report the interval start and stop.
   */
  private DateRange dateRange;

  /**
   * A null creators, onBehalfOfUsers or projects argument means no restriction from it: all
   * business people, or the projects of every client, are used instead. dateRange and both filters
   * are called on directly for each entry, so they must not be null, and an entry is kept only if
   * both filters accept it.
   */
  public TimeReport(Business business, List<Person> creators, List<Person> onBehalfOfUsers,
      List<Project> projects, DateRange dateRange, Filter2 timeEntryContainsFilter,
      Filter2 timeEntryOutsideExportColumnsFilter) {

    this.dateRange = dateRange;
    this.timeEntries = new ArrayList<TimeEntry>();

    List<Person> creatorList = new ArrayList<Person>();
    if (creators == null) {
      creatorList.addAll(business.getPeople());
    } else {
      creatorList.addAll(creators);
    }

    List<Person> onBehalfOfUserList = new ArrayList<Person>();
    if (onBehalfOfUsers == null) {
      onBehalfOfUserList.addAll(business.getPeople());
    } else {
      onBehalfOfUserList.addAll(onBehalfOfUsers);
    }

    List<Project> projectList = new ArrayList<Project>();
    if (projects == null) {
      for (Client client : business.getClients()) {
        projectList.addAll(client.getProjects());
      }
    } else {
      projectList.addAll(projects);
    }

    for (Project project : projectList) {
      for (Task task : project.getTasks()) {
        for (TimeEntry timeEntry : task.getTimeEntries()) {
          Person timeEntryCreator = timeEntry.getCreator();
          Person timeEntryOnBehalfOf = timeEntry.getOnBehalfOf();
          // The entry counts for the person it was recorded on behalf of when that is set,
          // otherwise for its creator. onBehalfOfUserList is checked against that person, while
          // creatorList is checked against the creator. For example, an entry created by A on
          // behalf of B passes only if A is in creatorList and B is in onBehalfOfUserList.
          Person user = timeEntryCreator;
          if (timeEntryOnBehalfOf != null) {
            user = timeEntryOnBehalfOf;
          }
          if (creatorList.contains(timeEntry.getCreator()) && onBehalfOfUserList.contains(user)
              && dateRange.contains(timeEntry.getDate()) && timeEntryContainsFilter.matches(timeEntry)
              && timeEntryOutsideExportColumnsFilter.matches(timeEntry)) {
            timeEntries.add(timeEntry);
          }
        }
      }
    }
  }

  public Date getDateIntervalStart() {
    return dateRange.getStartDate();
  }

  public Date getDateIntervalEnd() {
    return dateRange.getStopDate();
  }

  public List<TimeEntry> getTimeEntries() {
    return timeEntries;
  }

  /**
   * Builds a range from the given temporal with DateRange.createDateRange and keeps the entries
   * whose date falls inside it.
   */
  public List<TimeEntry> filterByDate(List<TimeEntry> timeEntriesList, Temporal temporal) {
    List<TimeEntry> list = new ArrayList<TimeEntry>();
    DateRange dateRange = DateRange.createDateRange(temporal);
    for (TimeEntry timeEntry : timeEntriesList) {
      if (dateRange.contains(timeEntry.getDate())) {
        list.add(timeEntry);
      }
    }
    return list;
  }

  /**
   * Compares against the creator only, not the on-behalf-of person that the constructor checks.
   */
  public List<TimeEntry> filterByPerson(List<TimeEntry> timeEntriesList, Person person) {
    List<TimeEntry> list = new ArrayList<TimeEntry>();
    for (TimeEntry timeEntry : timeEntriesList) {
      if (timeEntry.getCreator().equals(person)) {
        list.add(timeEntry);
      }
    }
    return list;
  }

  public List<TimeEntry> filterByClient(List<TimeEntry> timeEntriesList, Client client) {
    List<TimeEntry> list = new ArrayList<TimeEntry>();
    for (TimeEntry timeEntry : timeEntriesList) {
      if (timeEntry.getTask().getProject().getClient().equals(client)) {
        list.add(timeEntry);
      }
    }
    return list;
  }

  public List<TimeEntry> filterByProject(List<TimeEntry> timeEntriesList, Project project) {
    List<TimeEntry> list = new ArrayList<TimeEntry>();
    for (TimeEntry timeEntry : timeEntriesList) {
      if (timeEntry.getTask().getProject().equals(project)) {
        list.add(timeEntry);
      }
    }
    return list;
  }

  public List<TimeEntry> filterByTask(List<TimeEntry> timeEntriesList, Task task) {
    List<TimeEntry> list = new ArrayList<TimeEntry>();
    for (TimeEntry timeEntry : timeEntriesList) {
      if (timeEntry.getTask().equals(task)) {
        list.add(timeEntry);
      }
    }
    return list;
  }

  /**
   * Two categories match when both are non-null and equal, or when both are null. Passing null
   * therefore selects uncategorised entries, the same set that filterByTaskCategoryNone returns.
   */
  public List<TimeEntry> filterByTaskCategory(List<TimeEntry> timeEntriesList, TaskCategory taskCategory) {
    List<TimeEntry> list = new ArrayList<TimeEntry>();
    for (TimeEntry timeEntry : timeEntriesList) {
      TaskCategory timeEntryCategory = timeEntry.getTask().getCategory();
      if ((timeEntryCategory != null && taskCategory != null && timeEntryCategory.equals(taskCategory))
          || (timeEntryCategory == null && taskCategory == null)) {
        list.add(timeEntry);
      }
    }
    return list;
  }

  public List<TimeEntry> filterByTaskCategoryNone(List<TimeEntry> timeEntriesList) {
    List<TimeEntry> list = new ArrayList<TimeEntry>();
    for (TimeEntry timeEntry : timeEntriesList) {
      TaskCategory timeEntryCategory = timeEntry.getTask().getCategory();
      if (timeEntryCategory == null) {
        list.add(timeEntry);
      }
    }
    return list;
  }

  /**
   * Duplicates collapse through Person's equals and hashCode, and the list order follows HashSet
   * iteration, so it carries no meaning.
   */
  public List<Person> groupPeople(List<TimeEntry> timeEntriesList) {
    Set<Person> set = new HashSet<Person>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(timeEntry.getCreator());
    }
    return new ArrayList<Person>(set);
  }

  public List<Client> groupClients(List<TimeEntry> timeEntriesList) {
    Set<Client> set = new HashSet<Client>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(timeEntry.getTask().getProject().getClient());
    }
    return new ArrayList<Client>(set);
  }

  public List<Project> groupProjects(List<TimeEntry> timeEntriesList) {
    Set<Project> set = new HashSet<Project>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(timeEntry.getTask().getProject());
    }
    return new ArrayList<Project>(set);
  }

  public List<Task> groupTasks(List<TimeEntry> timeEntriesList) {
    Set<Task> set = new HashSet<Task>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(timeEntry.getTask());
    }
    return new ArrayList<Task>(set);
  }

  /**
   * Entries without a category add nothing, so the result never holds null.
   */
  public List<TaskCategory> groupTaskCategories(List<TimeEntry> timeEntriesList) {
    Set<TaskCategory> set = new HashSet<TaskCategory>();
    for (TimeEntry timeEntry : timeEntriesList) {
      TaskCategory taskCategory = timeEntry.getTask().getCategory();
      if (taskCategory != null) {
        set.add(taskCategory);
      }
    }
    return new ArrayList<TaskCategory>(set);
  }

  /**
   * Each date goes through DateRanges.toLocalDate before grouping, so entries at different times
   * on the same day give one element. The week, month and year variants build on the same
   * conversion.
   */
  public Set<LocalDate> groupDatesByDate(List<TimeEntry> timeEntriesList) {
    Set<LocalDate> set = new HashSet<LocalDate>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(DateRanges.toLocalDate(timeEntry.getDate()));
    }
    return set;
  }

  public Set<WeekCalendar> groupDatesByWeek(List<TimeEntry> timeEntriesList) {
    Set<WeekCalendar> set = new HashSet<WeekCalendar>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(WeekCalendar.of(DateRanges.toLocalDate(timeEntry.getDate())));
    }
    return set;
  }

  public Set<YearMonth> groupDatesByMonth(List<TimeEntry> timeEntriesList) {
    Set<YearMonth> set = new HashSet<YearMonth>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(YearMonth.from(DateRanges.toLocalDate(timeEntry.getDate())));
    }
    return set;
  }

  public Set<Year> groupDatesByYear(List<TimeEntry> timeEntriesList) {
    Set<Year> set = new HashSet<Year>();
    for (TimeEntry timeEntry : timeEntriesList) {
      set.add(Year.of(DateRanges.toLocalDate(timeEntry.getDate()).getYear()));
    }
    return set;
  }

  public String calculateElapsedTimeAsHour(List<TimeEntry> timeEntriesList) {
    return TimeEntry.getElapsedTimeAsHour(timeEntriesList);
  }

  public BigDecimal calculateElapsedTimeAsDecimal(List<TimeEntry> timeEntriesList) {
    return TimeEntry.getElapsedTimeAsDecimal(timeEntriesList);
  }

  public String calculatePausedTimeAsHour(List<TimeEntry> timeEntriesList) {
    return TimeEntry.getPausedTimeAsHour(timeEntriesList);
  }

  public BigDecimal calculatePausedTimeAsDecimal(List<TimeEntry> timeEntriesList) {
    return TimeEntry.getPausedTimeAsDecimal(timeEntriesList);
  }

  public String calculateBillableTimeAsHour(List<TimeEntry> timeEntriesList) {
    return TimeEntry.getBillableTimeAsHour(timeEntriesList);
  }

  public BigDecimal calculateBillableTimeAsDecimal(List<TimeEntry> timeEntriesList) {
    return TimeEntry.getBillableTimeAsDecimal(timeEntriesList);
  }

  public MoneyBag calculateTotal(List<TimeEntry> timeEntriesList) {
    return TimeEntry.getTotal(timeEntriesList);
  }

  /**
   * Sums each entry's units with int arithmetic through intValue, whereas calculateUnitsPerHour
   * takes its total from TimeEntry.getUnits.
   */
  public int calculateUnits(List<TimeEntry> timeEntriesList) {
    int units = 0;
    for (TimeEntry timeEntry : timeEntriesList) {
      units += timeEntry.getUnits().intValue();
    }
    return units;
  }

  /**
   * Returns null when no time has elapsed, so there is no division by zero. Elapsed time is in
   * seconds, hence the factor of 3600: for example, 10 units over 7200 seconds gives 36000 / 7200
   * = 5.00. The division runs in float before the result is rounded half-even to two places.
   */
  public BigDecimal calculateUnitsPerHour(List<TimeEntry> timeEntriesList) {
    long elapsedTime = TimeEntry.getElapsedTime(timeEntriesList);
    int units = TimeEntry.getUnits(timeEntriesList);
    if (elapsedTime == 0) {
      return null;
    }
    return BigDecimal.valueOf((float) (units * 3600) / elapsedTime).setScale(2, BigDecimal.ROUND_HALF_EVEN);
  }

  /**
   * Returns null when there are no units. The long division truncates: 7200 seconds over 7 units
   * gives 1028 seconds per unit, which is then formatted as a clock string.
   */
  public String calculateTimePerUnitAsHour(List<TimeEntry> timeEntriesList) {
    long elapsedTime = TimeEntry.getElapsedTime(timeEntriesList);
    int units = TimeEntry.getUnits(timeEntriesList);
    if (units == 0) {
      return null;
    }
    return TimeFormats.formatClock(elapsedTime / units, true);
  }

}
