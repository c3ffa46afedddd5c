/*
 * Builds the list of tasks a report shows for one date range and answers per-task and per-group
 * time and money questions about them, each measured within that range. The constructor walks the
 * business's clients and projects, keeps the tasks that overlap the range and pass two filters,
 * and stores them. The later methods take any task list, so a caller can narrow the stored list
 * with the filter and group methods and then total each subset. Every figure is asked of Task with
 * the same stored range, so one report gives consistent numbers.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TasksReport {
	
	/**
	 * Fixed at construction. Every per-task and group figure below is limited to this range.
	 */
	private DateRange dateRange;
	
	private List<Task> tasks;

	/**
	 * A null projects list means every project of every client. Otherwise only listed projects
	 * that are also reached through business.getClients() are kept, in client then project order.
	 */
	public TasksReport(Business business, List<Project> projects, DateRange dateRange, Filter filterByProject, Filter filterByTask) {
		this.dateRange = dateRange;
		tasks = new ArrayList<Task>();
		List<Project> myProjects = new ArrayList<Project>();
		if (projects == null) {
			for (Client client : business.getClients()) {
				for (Project project : client.getProjects()) {
					myProjects.add(project);
				}
			}
		} else {
			for (Client client : business.getClients()) {
				for (Project project : client.getProjects()) {
					if (projects.contains(project)) {
						myProjects.add(project);
					}
				}
			}			
		}
		for (Project project : myProjects) {
			for (Task task : project.getTasks()) {
				// A task's span runs from its start date to its completed date. Because && stops
				// early, filterByProject is called only for tasks in range, and filterByTask only
				// when filterByProject matches.
				if (dateRange.isOverlapping(DateRange.createDateRange(task.getStartDate(), task.getCompletedDate())) && filterByProject.matches(task) && filterByTask.matches(task)) {
					tasks.add(task);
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
	 * Returns the stored list itself, so changes a caller makes show up in later calls.
	 */
	public List<Task> getTasks() {
		return tasks;
	}

	/**
	 * A task is dropped only when, inside the range, it has no time entries and both its billable
	 * and billed totals are zero. Any one of the three is enough to keep it.
	 */
	public List<Task> filterWithTimeOrMoney(List<Task> tasks) {
		List<Task> filteredTasks = new ArrayList<Task>();
		for (Task task : tasks) {
			if (task.getTimeEntries(dateRange).isEmpty() && task.getBillableTotal(dateRange).isZero() && task.getBilledTotal(dateRange).isZero()) {
				continue;
			}
			filteredTasks.add(task);
		}
		return filteredTasks;
	}

	public List<Task> filterByClient(List<Task> tasks, Client client) {
		List<Task> filteredTasks = new ArrayList<Task>();
		for (Task task : tasks) {
			if (task.getProject().getClient().equals(client)) {
				filteredTasks.add(task);
			}
		}
		return filteredTasks;
	}

	public List<Task> filterByProject(List<Task> tasks, Project project) {
		List<Task> filteredTasks = new ArrayList<Task>();
		for (Task task : tasks) {
			if (task.getProject().equals(project)) {
				filteredTasks.add(task);
			}
		}
		return filteredTasks;
	}

	/**
	 * Duplicates collapse through the HashSet using Client equals and hashCode, so the result
	 * order is not tied to task order.
	 */
	public List<Client> groupClients(List<Task> tasks) {
		Set<Client> clients = new HashSet<Client>();
		for (Task task : tasks) {
			clients.add(task.getProject().getClient());
		}
		return new ArrayList<Client>(clients);
	}

	public List<Project> groupProjects(List<Task> tasks) {
		Set<Project> projects = new HashSet<Project>();
		for (Task task : tasks) {
			projects.add(task.getProject());
		}
		return new ArrayList<Project>(projects);
	}
	
	/* Task */
	
	public List<TimeEntry> getTimeEntries(Task task) {
		return task.getTimeEntries(dateRange);
	}
	
	public String calculateElapsedTimeAsHour(Task task) {
		return DurationFormat.formatClock(task.getElapsedTime(dateRange).longValue(), false);
	}
	
	public Money calculateBillableTotal(Task task) {
		return task.getBillableTotal(dateRange);
	}
	
	public Money calculateBilledTotal(Task task) {
		return task.getBilledTotal(dateRange);
	}
	
	public MoneyBag calculateTotal(Task task) {
		return task.getTotal(dateRange);
	}	
	
	/* Group */	
	
	public String calculateElapsedTimeAsHour(List<Task> tasks) {
		// Elapsed time is limited to the range, unlike the estimated and remaining sums below,
		// which add each task's whole figures.
		Long totalElapsedTime = new Long(0);
		for (Task task : tasks) {
			totalElapsedTime = new Long(totalElapsedTime.longValue() + task.getElapsedTime(dateRange).longValue());
		}
		return DurationFormat.formatClock(totalElapsedTime.longValue(), false);
	}
	
	public String calculateEstimatedTimeAsHour(List<Task> tasks) {
		Long totalEstimatedTime = new Long(0);
		for (Task task : tasks) {
			totalEstimatedTime += task.getEstimatedTime();
		}
		return DurationFormat.formatClock(totalEstimatedTime.longValue(), false);
	}
	
	public String calculateRemainingTimeAsHour(List<Task> tasks) {
		Long totalRemainingTime = new Long(0);
		for (Task task : tasks) {
			totalRemainingTime += task.getRemainingTime();
		}
		return DurationFormat.formatClock(totalRemainingTime.longValue(), false);
	}	
	
	/**
	 * Each task's range-limited amount is added to one fresh MoneyBag; an empty list gives an
	 * empty bag.
	 */
	public MoneyBag calculateBillableTotal(List<Task> tasks) {
		MoneyBag totalBillable = new MoneyBag();
		for (Task task : tasks) {
			totalBillable.add(task.getBillableTotal(dateRange));
		}
		return totalBillable;
	}
	
	public MoneyBag calculateBilledTotal(List<Task> tasks) {
		MoneyBag totalBilled = new MoneyBag();
		for (Task task : tasks) {
			totalBilled.add(task.getBilledTotal(dateRange));
		}
		return totalBilled;
	}	
	
	public MoneyBag calculateTotal(List<Task> tasks) {
		MoneyBag total = new MoneyBag();
		for (Task task : tasks) {
			total.add(task.getTotal(dateRange));
		}
		return total;
	}
}
