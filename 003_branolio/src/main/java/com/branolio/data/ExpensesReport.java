/*
 * Selects the expenses of a business that fall within a date range and pass both a client filter
 * and a project filter. The constructor performs the selection once and stores the result. The
 * other methods narrow, group or sum whatever list they are given.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter;
import com.branolio.common.money.MoneyBag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpensesReport {

	private List<Expense> expenses;
	private DateRange dateRange;
	
	/**
	 * Walks the projects of every client of the business. A null projects list means all of them;
	 * otherwise only projects equal to an entry of the list are kept, so a listed project outside
	 * the business is never included. The result follows client, project and expense order. Both
	 * filters must be non-null.
	 */
	public ExpensesReport(Business business, List<Project> projects, DateRange dateRange, Filter clientFilter, Filter projectFilter) {
		this.dateRange = dateRange;
		expenses = new ArrayList<Expense>();
		List<Project> filteredProjects = new ArrayList<Project>();
		if (projects == null) {
			List<Client> clients = business.getClients();
			for (Client client : clients) {
				List<Project> projects2 = client.getProjects();
				for (Project project : projects2) {
					filteredProjects.add(project);
				}
			}
		} else {
			List<Client> clients = business.getClients();
			for (Client client : clients) {
				List<Project> projects2 = client.getProjects();
				for (Project project : projects2) {
					if (projects.contains(project)) {
						filteredProjects.add(project);
					}
				}
			}
		}
		for (Project project : filteredProjects) {
			List<Expense> projectExpenses = project.getExpenses();
			for (Expense expense : projectExpenses) {
				// The date check runs first, so the filters only see expenses dated inside the
				// range; an expense with a null date is never included.
				if (this.dateRange.contains(expense.getDate())) {
					if (clientFilter.matches(expense) && projectFilter.matches(expense)) {
						expenses.add(expense);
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
	
	public List<Expense> getExpenses() {
		return expenses;
	}

	/**
	 * Every expense must have a project with a client, and the client is compared with equals.
	 */
	public List<Expense> filterByClient(List<Expense> expenses, Client client) {
		List<Expense> filteredExpenses = new ArrayList<Expense>();
		for (Expense expense : expenses) {
			if (expense.getProject().getClient().equals(client)) {
				filteredExpenses.add(expense);
			}
		}
		return filteredExpenses;
	}
	
	public List<Expense> filterByProject(List<Expense> expenses, Project project) {
		List<Expense> filteredExpenses = new ArrayList<Expense>();
		for (Expense expense : expenses) {
			if (expense.getProject().equals(project)) {
				filteredExpenses.add(expense);
			}
		}
		return filteredExpenses;
	}
	
	/**
	 * Deduplicates through a HashSet, so the order of the returned list is unspecified.
	 */
	public List<Client> groupClients(List<Expense> expenses) {
		Set<Client> result = new HashSet<Client>();
		for (Expense expense : expenses) {
			result.add(expense.getProject().getClient());
		}
		List<Client> clients = new ArrayList<Client>(result);
		return clients;
	}
	
	public List<Project> groupProjects(List<Expense> expenses) {
		Set<Project> result = new HashSet<Project>();
		for (Expense expense : expenses) {
			result.add(expense.getProject());
		}
		List<Project> clients = new ArrayList<Project>(result);
		return clients;
	}
	
	/**
	 * Adds each expense's amount into a MoneyBag.
	 */
	public MoneyBag calculateAmount(List<Expense> expenses) {
		MoneyBag result = new MoneyBag();
		for (Expense expense : expenses) {
			result.add(expense.getAmount());
		}
		return result;
	}
	
	/**
	 * Uses getTotal, so a non-billable expense contributes a Money of its amount's currency rather
	 * than its stored total.
	 */
	public MoneyBag calculateTotal(List<Expense> expenses) {
		MoneyBag result = new MoneyBag();
		for (Expense expense : expenses) {
			result.add(expense.getTotal());
		}
		return result;
	}
}
