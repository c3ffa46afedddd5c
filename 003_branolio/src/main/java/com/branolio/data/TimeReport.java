/*
 * Collects the time entries of a business that fall inside a date range and pass two filters, then
 * offers helpers that slice, group and total any list of entries. The constructor picks projects
 * from the business's clients, walks every task of each project, and keeps the matching entries in
 * one list. The helper methods take the list as an argument rather than reading the field, so
 * callers can chain them, for example filterByClient then filterByProject then
 * calculateElapsedTimeAsHour. The helpers do not change the report.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.lang.Year;
import com.branolio.common.lang.YearWeek;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.YearMonth;

public class TimeReport {

    /**
     * Filled once by the constructor and never replaced; callers receive this same list, so
     * changes they make to it show up in the report.
     */
    private List<TimeEntry> timeEntries;
    private DateRange dateRange;
    
    /**
     * An entry is kept only when the date range contains its date and both filters match it.
     */
    public TimeReport(Business business, List<Project> projectsList, DateRange dateRange, Filter timeFilter, Filter tagFilter) {
        this.dateRange = dateRange;
        timeEntries = new ArrayList<TimeEntry>();
        List<Project> projects = new ArrayList<Project>();
        
        // A null project list means every project of every client of the business.
        if (null == projectsList) {
            for (Client client : business.getClients()) {
                for (Project project : client.getProjects()) {
                    projects.add(project);
                }
            }
        } else {
            // Projects come from the business in its own client and project order, not the order
            // of projectsList. A listed project that belongs to none of the business's clients is
            // left out.
            for (Client client : business.getClients()) {
                for (Project project : client.getProjects()) {
                    if (projectsList.contains(project)) {
                        projects.add(project);
                    }
                }
            }
        }
        
        // An entry is kept only when all three checks pass; the entry itself is handed to both
        // filters.
        for (Project project : projects) {
            for (Task task : project.getTasks()) {
                for (TimeEntry entry : task.getTimeEntries()) {
                    if (dateRange.contains(entry.getDate())
                        && timeFilter.matches(entry) && tagFilter.matches(entry)) {
                        timeEntries.add(entry);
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
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public List<TimeEntry> getTimeEntries() {
        return timeEntries;
    }
    
    /**
     * Each entry date is wrapped in a Joda DateTime in the default time zone. A Joda Interval
     * includes its start instant and excludes its end instant, so an entry exactly at the end is
     * dropped.
     */
    public List<TimeEntry> filterByDate(List<TimeEntry> timeEntries, Interval intervalRange) {
        List<TimeEntry> filteredList = new ArrayList<TimeEntry>();
        for (TimeEntry entry : timeEntries) {
            if (intervalRange.contains(new DateTime(entry.getDate()))) {
                filteredList.add(entry);
            }
        }
        
        return filteredList;
    }
    
    /**
     * Compares the entry's task's project's client with equals, so a null client matches no entry.
     */
    public List<TimeEntry> filterByClient(List<TimeEntry> timeEntries, Client client) {
        List<TimeEntry> filteredList = new ArrayList<TimeEntry>();
        for (TimeEntry entry : timeEntries) {
            if (entry.getTask().getProject().getClient().equals(client)) {
                filteredList.add(entry);
            }
        }
        
        return filteredList;
    }
    
    /**
     * Keeps entries whose task belongs to the given project, compared with equals.
     */
    public List<TimeEntry> filterByProject(List<TimeEntry> timeEntries, Project project) {
        List<TimeEntry> filteredList = new ArrayList<TimeEntry>();
        for (TimeEntry entry : timeEntries) {
            if (entry.getTask().getProject().equals(project)) {
                filteredList.add(entry);
            }
        }
        
        return filteredList;
    }

    /**
     * Keeps entries whose task equals the given task.
     */
    public List<TimeEntry> filterByTask(List<TimeEntry> timeEntries, Task task) {
        List<TimeEntry> filteredList = new ArrayList<TimeEntry>();
        for (TimeEntry entry : timeEntries) {
            if (entry.getTask().equals(task)) {
                filteredList.add(entry);
            }
        }
        
        return filteredList;
    }
    
    /**
     * A HashSet drops duplicates by equals and hashCode, so each client appears once and the list
     * order is not defined. The same holds for groupProjects and groupTasks.
     */
    public List<Client> groupClients(List<TimeEntry> timeEntries) {
        Set<Client> units = new HashSet<Client>();
        for (TimeEntry entry : timeEntries) {
            units.add(entry.getTask().getProject().getClient());
        }
        
        return new ArrayList<Client>(units);
    }
    
    public List<Project> groupProjects(List<TimeEntry> timeEntries) {
        Set<Project> units = new HashSet<Project>();
        for (TimeEntry entry : timeEntries) {
            units.add(entry.getTask().getProject());
        }
        
        return new ArrayList<Project>(units);
    }

    public List<Task> groupTasks(List<TimeEntry> timeEntries) {
        Set<Task> units = new HashSet<Task>();
        for (TimeEntry entry : timeEntries) {
            units.add(entry.getTask());
        }
        
        return new ArrayList<Task>(units);
    }
    
    /**
     * Each entry date becomes a Joda LocalDate in the default time zone, so two entries on the
     * same calendar day give one element.
     */
    public Set<LocalDate> groupDatesByDate(List<TimeEntry> timeEntries) {
        Set<LocalDate> units = new HashSet<LocalDate>();
        for (TimeEntry entry : timeEntries) {
            units.add(new LocalDate(entry.getDate()));
        }
        
        return units;
    }

    /**
     * Each entry date becomes a YearWeek; entries that build equal values give one element. The
     * month and year variants below work the same way with YearMonth and Year.
     */
    public Set<YearWeek> groupDatesByWeek(List<TimeEntry> timeEntries) {
        Set<YearWeek> units = new HashSet<YearWeek>();
        for (TimeEntry entry : timeEntries) {
            units.add(new YearWeek(entry.getDate()));
        }
        
        return units;
    }

    public Set<YearMonth> groupDatesByMonth(List<TimeEntry> timeEntries) {
        Set<YearMonth> units = new HashSet<YearMonth>();
        for (TimeEntry entry : timeEntries) {
            units.add(new YearMonth(entry.getDate()));
        }
        
        return units;
    }

    public Set<Year> groupDatesByYear(List<TimeEntry> timeEntries) {
        Set<Year> units = new HashSet<Year>();
        for (TimeEntry entry : timeEntries) {
            units.add(new Year(entry.getDate()));
        }
        
        return units;
    }

    /**
     * Adds up the raw elapsed time of every entry and formats the sum with
     * DurationFormat.formatClock. An empty list formats zero.
     */
    public String calculateElapsedTimeAsHour(List<TimeEntry> timeEntries) {
        
        long elapsedTime = 0;
        for (TimeEntry entry : timeEntries) {
            elapsedTime = elapsedTime + entry.getElapsedTime();
        }
        
        return DurationFormat.formatClock(elapsedTime, false);
    }
    
    /**
     * Same sum as calculateElapsedTimeAsHour, returned as a decimal through
     * TimeEntry.getTimeAsDecimal.
     */
    public BigDecimal calculateElapsedTimeAsDecimal(List<TimeEntry> timeEntries) {
        
        long elapsedTime = 0;
        for (TimeEntry entry : timeEntries) {
            elapsedTime = elapsedTime + entry.getElapsedTime();
        }
        
        return TimeEntry.getTimeAsDecimal(elapsedTime, false);
    }

    /**
     * Adds up paused time instead of elapsed time and formats it as a clock value.
     */
    public String calculatePausedTimeAsHour(List<TimeEntry> timeEntries) {
        
        long pausedTime = 0;
        for (TimeEntry entry : timeEntries) {
            pausedTime = pausedTime + entry.getPausedTime();
        }
        
        return DurationFormat.formatClock(pausedTime, false);
    }
    
    public BigDecimal calculatePausedTimeAsDecimal(List<TimeEntry> timeEntries) {
        
        long pausedTime = 0;
        for (TimeEntry entry : timeEntries) {
            pausedTime = pausedTime + entry.getPausedTime();
        }
        
        return TimeEntry.getTimeAsDecimal(pausedTime, false);
    }
    
    /**
     * Adds up each entry's rounded elapsed time. This rounds entry by entry and does not round the
     * total, so the result can differ from rounding the summed raw time.
     */
    public String calculateRoundedElapsedTimeAsHour(List<TimeEntry> timeEntries) {
        
        long elapsedTime = 0;
        for (TimeEntry entry : timeEntries) {
            elapsedTime = elapsedTime + entry.getRoundedElapsedTime();
        }
        
        return DurationFormat.formatClock(elapsedTime, false);
    }
    
    public BigDecimal calculateRoundedElapsedTimeAsDecimal(List<TimeEntry> timeEntries) {
        
        long elapsedTime = 0;
        for (TimeEntry entry : timeEntries) {
            elapsedTime = elapsedTime + entry.getRoundedElapsedTime();
        }
        
        return TimeEntry.getTimeAsDecimal(elapsedTime, false);
    }
}
