/*
 * Picks the tasks of a business that fall in a reporting period and offers helpers that filter,
 * group and total any task list. The constructor first gathers candidate projects, either all of
 * them or those in the given list. It then keeps each task whose start-to-completion span overlaps
 * the period and that passes both filters. Most per-task figures are asked of Task with the stored
 * dateRange, so time entries and money are limited to the period. Estimated figures, and remaining
 * time as hours, come from Task without a range.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter2;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TasksReport {

	private List<Task> tasks;
	private DateRange dateRange;

	public TasksReport(Business business, List<Project> projectsFilter, DateRange dateRange, Filter2 priority,
			Filter2 completed) {

		this.dateRange = dateRange;
		tasks = new ArrayList<Task>();

		List<Project> projects = new ArrayList<Project>();

		// A null list means every project of every client; otherwise a project is kept when the
		// list contains it by equals.
		if (projectsFilter == null) {
			for (Client c : business.getClients())
				for (Project p : c.getProjects())
					projects.add(p);
		} else {
			for (Client c : business.getClients())
				for (Project p : c.getProjects())
					if (projectsFilter.contains(p))
						projects.add(p);
		}

		for (Project p : projects) {
			for (Task t : p.getTasks()) {
				// The overlap test runs first and short-circuits, so the priority and completed
				// filters are only consulted for tasks inside the period.
				if (dateRange.isOverlapping(DateRange.createDateRange(t.getStartDate(), t.getCompletedDate())) &&
						priority.matches(t) && completed.matches(t))
					tasks.add(t);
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
	 * Returns the stored list itself, not a copy.
	 */
	public List<Task> getTasks() {
		return tasks;
	}

	public List<Task> filterWithTimeOrMoney(List<Task> tasks) {
		List<Task> result = new ArrayList<Task>();

		for (Task task : tasks) {
			// A task is kept when it has at least one time entry in the period, or a non-zero
			// uninvoiced or invoiced total there. Tasks that overlap the period but show none of
			// these are dropped.
			if (!task.getTimeEntries(dateRange).isEmpty() ||
					!task.getUninvoicedTotal(dateRange).isZero() ||
					!task.getInvoicedTotal(dateRange).isZero())
				result.add(task);
		}

		return result;
	}

	public List<Task> filterByClient(
			List<Task> taskList,
			Client client) {
		List<Task> result = new ArrayList<Task>();
		for (Task t : taskList)
			if (t.getProject().getClient().equals(client))
				result.add(t);
		return result;
	}

	public List<Task> filterByProject(
			List<Task> taskList,
			Project project) {
		List<Task> result = new ArrayList<Task>();
		for (Task t : taskList)
			if (t.getProject().equals(project))
				result.add(t);
		return result;
	}

	public List<Task> filterByName(
			List<Task> taskList,
			String name) {
		List<Task> result = new ArrayList<Task>();
		for (Task t : taskList)
			if (t.getName().equals(name))
				result.add(t);
		return result;
	}

	public List<Task> filterByTaskCategory(List<Task> taskList, TaskCategory category) {
		List<Task> result = new ArrayList<Task>();
		for (Task t : taskList)
			if (t.getCategory().equals(category))
				result.add(t);
		return result;
	}

	public List<Client> groupClients(List<Task> taskList) {
		// Distinct values are gathered in a HashSet, so this and the other group lists have no
		// duplicates and no defined order.
		Set<Client> result = new HashSet<Client>();
		for (Task t : taskList)
			result.add(t.getProject().getClient());
		return new ArrayList<Client>(result);
	}

	public List<Project> groupProjects(List<Task> taskList) {
		Set<Project> result = new HashSet<Project>();
		for (Task t : taskList)
			result.add(t.getProject());
		return new ArrayList<Project>(result);
	}

	public List<TaskCategory> groupTaskCategories(List<Task> taskList) {
		Set<TaskCategory> result = new HashSet<TaskCategory>();
		for (Task t : taskList)
			result.add(t.getCategory());
		return new ArrayList<TaskCategory>(result);
	}

	public List<String> groupNames(List<Task> taskList) {
		Set<String> result = new HashSet<String>();
		for (Task t : taskList)
			result.add(t.getName());
		return new ArrayList<String>(result);
	}

	public List<TimeEntry> getTimeEntries(List<Task> taskList) {
		// Concatenates each task's entries within the period; the list-based elapsed and billable
		// time totals below all work on this combined list.
		List<TimeEntry> result = new ArrayList<TimeEntry>();
		for (Task t : taskList)
			result.addAll(t.getTimeEntries(dateRange));
		return result;
	}

	public List<TimeEntry> getTimeEntries(Task task) {
		return task.getTimeEntries(dateRange);
	}

	public String calculateElapsedTimeAsHour(Task task) {
		return TimeEntry.getElapsedTimeAsHour(task.getTimeEntries(dateRange));
	}

	public BigDecimal calculateBillableTimeAsDecimal(Task task) {
		return TimeEntry.getBillableTimeAsDecimal(task.getTimeEntries(dateRange));
	}

	public Money calculateUninvoicedTotal(Task task) {
		return task.getUninvoicedTotal(dateRange);
	}

	public MoneyBag calculateInvoicedTotal(Task task) {
		return task.getInvoicedTotal(dateRange);
	}

	public MoneyBag calculateTotal(Task task) {
		return task.getTotal(dateRange);
	}

	public BigDecimal calculateBillableTimeAsDecimal(List<Task> taskList) {
		return TimeEntry.getBillableTimeAsDecimal(getTimeEntries(taskList));
	}

	public String calculateElapsedTimeAsHour(List<Task> taskList) {
		return TimeEntry.getElapsedTimeAsHour(getTimeEntries(taskList));
	}

	public BigDecimal calculateElapsedTimeAsDecimal(List<Task> taskList) {
		return TimeEntry.getElapsedTimeAsDecimal(getTimeEntries(taskList));
	}

	public String calculateEstimatedTimeAsHour(List<Task> taskList) {
		// Estimated time comes from Task over the whole list and is not limited to dateRange.
		return Task.getEstimatedTimeAsHour(taskList);
	}

	public BigDecimal calculateEstimatedTimeAsDecimal(List<Task> taskList) {
		return Task.getEstimatedTimeAsDecimal(taskList);
	}

	public String calculateRemainingTimeAsHour(List<Task> taskList) {
		return Task.getRemainingTimeAsHour(taskList);
	}

	public BigDecimal calculateRemainingTimeAsDecimal(List<Task> taskList) {
		// Remaining times are summed as longs and converted once at the end; e.g. tasks with
		// 1,800,000 and 5,400,000 give 7,200,000 before TimeEntry.getTimeAsDecimal turns the sum
		// into a decimal.
		long timeInMillis = 0;

		for (Task task : taskList) {
			timeInMillis += task.getRemainingTime();
		}

		return TimeEntry.getTimeAsDecimal(timeInMillis, false);
	}

	public MoneyBag calculateEstimatedTotal(List<Task> taskList) {
		return Task.getEstimatedTotal(taskList);
	}

	public MoneyBag calculateUninvoicedTotal(List<Task> taskList) {
		// Each task's uninvoiced total for the period is added into one bag; an empty list gives
		// an empty bag.
		MoneyBag result = new MoneyBag();
		for (Task t : taskList) {
			result.add(t.getUninvoicedTotal(dateRange));
		}
		return result;
	}

	public MoneyBag calculateInvoicedTotal(List<Task> taskList) {
		MoneyBag result = new MoneyBag();
		for (Task t : taskList) {
			result.add(t.getInvoicedTotal(dateRange));
		}
		return result;
	}

	public MoneyBag calculateTotal(List<Task> taskList) {
		MoneyBag result = new MoneyBag();
		for (Task t : taskList) {
			result.add(t.getTotal(dateRange));
		}
		return result;
	}
}
