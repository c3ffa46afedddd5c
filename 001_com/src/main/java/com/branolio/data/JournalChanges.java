package com.branolio.data;

import java.util.List;
import java.util.UUID;

/**
 * A set of journal changes.
 */
@SuppressWarnings("unused")
public class JournalChanges
{
	/**
	 * The current journal entry ID.
	 */
	private Long currentJournalEntryId;

	/**
	 * The business.
	 */
	private Business business;

	/**
	 * The taxes.
	 */
	private List<Tax> taxes;

	/**
	 * The deleted taxes.
	 */
	private List<UUID> deletedTaxes;

	/**
	 * The tax groups.
	 */
	private List<TaxGroup> taxGroups;

	/**
	 * The deleted tax groups.
	 */
	private List<UUID> deletedTaxGroups;

	/**
	 * The people.
	 */
	private List<Person> people;

	/**
	 * The deleted people.
	 */
	private List<UUID> deletedPeople;

	/**
	 * The clients.
	 */
	private List<Client> clients;

	/**
	 * The deleted clients.
	 */
	private List<UUID> deletedClients;

	/**
	 * The deposits.
	 */
	private List<Deposit> deposits;

	/**
	 * The deleted deposits.
	 */
	private List<UUID> deletedDeposits;

	/**
	 * The projects.
	 */
	private List<Project> projects;

	/**
	 * The deleted projects.
	 */
	private List<UUID> deletedProjects;

	/**
	 * The project memberships.
	 */
	private List<ProjectMembership> projectMemberships;

	/**
	 * The deleted project memberships.
	 */
	private List<UUID> deletedProjectMemberships;

	/**
	 * The task categories.
	 */
	private List<TaskCategory> taskCategories;

	/**
	 * The deleted task categories.
	 */
	private List<UUID> deletedTaskCategories;

	/**
	 * The tasks.
	 */
	private List<Task> tasks;

	/**
	 * The deleted tasks.
	 */
	private List<UUID> deletedTasks;

	/**
	 * The task assignments.
	 */
	private List<TaskAssignment> taskAssignments;

	/**
	 * The deleted task assignments.
	 */
	private List<UUID> deletedTaskAssignments;

	/**
	 * The time entries.
	 */
	private List<TimeEntry> timeEntries;

	/**
	 * The deleted time entries.
	 */
	private List<UUID> deletedTimeEntries;

	/**
	 * The expense categories.
	 */
	private List<ExpenseCategory> expenseCategories;

	/**
	 * The deleted expense categories.
	 */
	private List<UUID> deletedExpenseCategories;

	/**
	 * The expenses.
	 */
	private List<Expense> expenses;

	/**
	 * The deleted expenses.
	 */
	private List<UUID> deletedExpenses;

	/**
	 * The trip rates.
	 */
	private List<TripRate> tripRates;

	/**
	 * The deleted trip rates.
	 */
	private List<UUID> deletedTripRates;

	/**
	 * The trips.
	 */
	private List<Trip> trips;

	/**
	 * The deleted trips.
	 */
	private List<UUID> deletedTrips;

	/**
	 * The products.
	 */
	private List<Product> products;

	/**
	 * The deleted products.
	 */
	private List<UUID> deletedProducts;

	/**
	 * The catalog items.
	 */
	private List<CatalogItem> catalogItems;

	/**
	 * The deleted catalog items.
	 */
	private List<UUID> deletedCatalogItems;

	/**
	 * The invoices.
	 */
	private List<Invoice> invoices;

	/**
	 * The deleted invoices.
	 */
	private List<UUID> deletedInvoices;

	/**
	 * The items.
	 */
	private List<Item> items;

	/**
	 * The deleted items.
	 */
	private List<UUID> deletedItems;

	/**
	 * The recurring invoices.
	 */
	private List<RecurringInvoice> recurringInvoices;

	/**
	 * The deleted recurring invoices.
	 */
	private List<UUID> deletedRecurringInvoices;

	/**
	 * The recurring invoice items.
	 */
	private List<RecurringInvoiceItem> recurringInvoiceItems;

	/**
	 * The deleted recurring invoice items.
	 */
	private List<UUID> deletedRecurringInvoiceItems;

	/**
	 * The payments.
	 */
	private List<Payment> payments;

	/**
	 * The deleted payments.
	 */
	private List<UUID> deletedPayments;

	/**
	 * Sets the current journal entry ID.
	 *
	 * @param currentJournalEntryId The current journal entry ID.
	 */
	public void setCurrentJournalEntryId(Long currentJournalEntryId)
	{
		// The ID is kept apart from the change lists. isEmpty never looks at it, so a set holding
		// only this ID still counts as empty.
		this.currentJournalEntryId = currentJournalEntryId;
	}

	/**
	 * Gets the current journal entry ID.
	 *
	 * @return The current journal entry ID.
	 */
	public Long getCurrentJournalEntryId()
	{
		// Null until a value is set.
		return currentJournalEntryId;
	}

	/**
	 * Gets the business.
	 *
	 * @return The business.
	 */
	public Business getBusiness()
	{
		// Any non-null business makes isEmpty return false, even if it holds nothing.
		return business;
	}

	/**
	 * Sets the business.
	 *
	 * @param business The business.
	 */
	public void setBusiness(Business business)
	{
		// Null is allowed and means no business change.
		this.business = business;
	}

	/**
	 * Sets the taxes.
	 *
	 * @param taxes The taxes.
	 */
	public void setTaxes(List<Tax> taxes)
	{
		// The list is stored as given, not copied, so later changes the caller makes to it show
		// here too. Null is allowed, and isEmpty treats it like an empty list.
		this.taxes = taxes;
	}

	/**
	 * Gets the taxes.
	 *
	 * @return The taxes.
	 */
	public List<Tax> getTaxes()
	{
		// Returns the live list, so adding to it changes this set directly.
		return taxes;
	}

	/**
	 * Sets the deleted taxes.
	 *
	 * @param deletedTaxes The deleted taxes.
	 */
	public void setDeletedTaxes(List<UUID> deletedTaxes)
	{
		// Holds only the UUIDs of removed taxes, not the objects, so nothing about them can be
		// read back from here.
		this.deletedTaxes = deletedTaxes;
	}

	/**
	 * Gets the deleted taxes.
	 *
	 * @return The deleted taxes.
	 */
	public List<UUID> getDeletedTaxes()
	{
		return deletedTaxes;
	}

	/**
	 * Sets the tax groups.
	 *
	 * @param taxGroups The tax groups.
	 */
	public void setTaxGroups(List<TaxGroup> taxGroups)
	{
		this.taxGroups = taxGroups;
	}

	/**
	 * Gets the tax groups.
	 *
	 * @return The tax groups.
	 */
	public List<TaxGroup> getTaxGroups()
	{
		return taxGroups;
	}

	/**
	 * Sets the deleted tax groups.
	 *
	 * @param deletedTaxGroups The deleted tax groups.
	 */
	public void setDeletedTaxGroups(List<UUID> deletedTaxGroups)
	{
		this.deletedTaxGroups = deletedTaxGroups;
	}

	/**
	 * Gets the deleted tax groups.
	 *
	 * @return The deleted tax groups.
	 */
	public List<UUID> getDeletedTaxGroups()
	{
		return deletedTaxGroups;
	}

	/**
	 * Sets the people.
	 *
	 * @param people The people.
	 */
	public void setPeople(List<Person> people)
	{
		// Like the other setters, this keeps the caller's list itself and does not copy it.
		this.people = people;
	}

	/**
	 * Gets the people.
	 *
	 * @return The people.
	 */
	public List<Person> getPeople()
	{
		return people;
	}

	/**
	 * Sets the deleted people.
	 *
	 * @param deletedPeople The deleted people.
	 */
	public void setDeletedPeople(List<UUID> deletedPeople)
	{
		this.deletedPeople = deletedPeople;
	}

	/**
	 * Gets the deleted people.
	 *
	 * @return The deleted people.
	 */
	public List<UUID> getDeletedPeople()
	{
		return deletedPeople;
	}

	/**
	 * Adds a client.
	 *
	 * @param client The client to add.
	 */
	public void addClient(Client client)
	{
		// Check if the client already is in our list
		for (Client localClient : clients)
			if (localClient.getUuid().equals(client.getUuid()))
				return;

		// Add it
		clients.add(client);
	}

	/**
	 * Sets the clients.
	 *
	 * @param clients The clients.
	 */
	public void setClients(List<Client> clients)
	{
		// addClient scans this list, so it must be set, non-null and modifiable before addClient
		// is called. Otherwise that call throws NullPointerException or
		// UnsupportedOperationException. Every entry here needs a non-null UUID, because addClient
		// calls equals on each stored UUID.
		this.clients = clients;
	}

	/**
	 * Gets the clients.
	 *
	 * @return The clients.
	 */
	public List<Client> getClients()
	{
		// May hold clients added through addClient as well as those in the list first set. Entries
		// stay in insertion order.
		return clients;
	}

	/**
	 * Sets the deleted clients.
	 *
	 * @param deletedClients The deleted clients.
	 */
	public void setDeletedClients(List<UUID> deletedClients)
	{
		// No add method exists for deleted clients, so callers must build this whole list before
		// setting it.
		this.deletedClients = deletedClients;
	}

	/**
	 * Gets the deleted clients.
	 *
	 * @return The deleted clients.
	 */
	public List<UUID> getDeletedClients()
	{
		return deletedClients;
	}

	/**
	 * Sets the deposits.
	 *
	 * @param deposits The deposits.
	 */
	public void setDeposits(List<Deposit> deposits)
	{
		this.deposits = deposits;
	}

	/**
	 * Gets the deposits.
	 *
	 * @return The deposits.
	 */
	public List<Deposit> getDeposits()
	{
		return deposits;
	}

	/**
	 * Sets the deleted deposits.
	 *
	 * @param deletedDeposits The deleted deposits.
	 */
	public void setDeletedDeposits(List<UUID> deletedDeposits)
	{
		// addDeletedDeposits appends to this list, so it must be set, non-null and modifiable
		// before that call.
		this.deletedDeposits = deletedDeposits;
	}

	/**
	 * Adds a list of deleted deposits.
	 *
	 * @param deletedDeposits The deleted deposits to add.
	 */
	public void addDeletedDeposits(List<UUID> deletedDeposits)
	{
		// Duplicates are kept, so adding a UUID already present leaves it in the list twice. For
		// example, [a] plus [a, b] gives [a, a, b]. Passing null throws NullPointerException.
		this.deletedDeposits.addAll(deletedDeposits);
	}

	/**
	 * Gets the deleted deposits.
	 *
	 * @return The deleted deposits.
	 */
	public List<UUID> getDeletedDeposits()
	{
		return deletedDeposits;
	}

	/**
	 * Adds a project.
	 *
	 * @param project The project.
	 */
	public void addProject(Project project)
	{
		// Check if the project is already in our list
		for (Project localProject : projects)
			if (localProject.getUuid().equals(project.getUuid()))
				return;

		// Add it
		projects.add(project);
	}

	/**
	 * Sets the projects.
	 *
	 * @param projects The projects.
	 */
	public void setProjects(List<Project> projects)
	{
		// addProject checks each entry in turn, so the time grows with the list. A project whose
		// UUID is already present is ignored, and the earlier object is kept even if its fields
		// differ.
		this.projects = projects;
	}

	/**
	 * Gets the projects.
	 *
	 * @return The projects.
	 */
	public List<Project> getProjects()
	{
		return projects;
	}

	/**
	 * Sets the deleted projects.
	 *
	 * @param deletedProjects The deleted projects.
	 */
	public void setDeletedProjects(List<UUID> deletedProjects)
	{
		// addDeletedProjects needs this list set and modifiable first.
		this.deletedProjects = deletedProjects;
	}
	/**
	 * Adds a list of deleted projects.
	 *
	 * @param deletedProjects The deleted projects.
	 */
	public void addDeletedProjects(List<UUID> deletedProjects)
	{
		// Appends without removing duplicates or checking the projects list. A UUID can therefore
		// appear here and in projects at once.
		this.deletedProjects.addAll(deletedProjects);
	}

	/**
	 * Gets the deleted projects.
	 *
	 * @return The deleted projects.
	 */
	public List<UUID> getDeletedProjects()
	{
		return deletedProjects;
	}

	/**
	 * Adds a task.
	 *
	 * @param task The task.
	 */
	public void addTask(Task task)
	{
		// Check if the task is already in our list
		for (Task localTask : tasks)
			if (localTask.getUuid().equals(task.getUuid()))
				return;

		// Add it
		tasks.add(task);
	}

	/**
	 * Sets the tasks.
	 *
	 * @param tasks The tasks.
	 */
	public void setTasks(List<Task> tasks)
	{
		// addTask depends on this list being set and modifiable. Entries are matched by UUID, so
		// the first object added for a UUID wins.
		this.tasks = tasks;
	}

	/**
	 * Gets the tasks.
	 *
	 * @return The tasks.
	 */
	public List<Task> getTasks()
	{
		return tasks;
	}

	/**
	 * Sets the deleted tasks.
	 *
	 * @param deletedTasks The deleted tasks.
	 */
	public void setDeletedTasks(List<UUID> deletedTasks)
	{
		// addDeletedTasks writes into this same list, so it must be set first.
		this.deletedTasks = deletedTasks;
	}

	/**
	 * Adds a list of deleted tasks.
	 *
	 * @param deletedTasks The list of tasks to add.
	 */
	public void addDeletedTasks(List<UUID> deletedTasks)
	{
		// Appends in order and keeps duplicates. Null throws NullPointerException.
		this.deletedTasks.addAll(deletedTasks);
	}

	/**
	 * Gets the deleted tasks.
	 *
	 * @return The deleted tasks.
	 */
	public List<UUID> getDeletedTasks()
	{
		return deletedTasks;
	}

	/**
	 * Gets the task assignments.
	 *
	 * @return The task assignments.
	 */
	public List<TaskAssignment> getTaskAssignments()
	{
		return taskAssignments;
	}

	/**
	 * Sets the task assignments.
	 *
	 * @param taskAssignments The task assignments.
	 */
	public void setTaskAssignments(List<TaskAssignment> taskAssignments)
	{
		// addTaskAssignment scans and appends to this list, so it must be non-null and modifiable
		// before that call.
		this.taskAssignments = taskAssignments;
	}

	/**
	 * Adds a task assignment.
	 *
	 * @param taskAssignment The task assignment to add.
	 */
	public void addTaskAssignment(TaskAssignment taskAssignment)
	{
		// Check if the task assignment is already in our list
		for (TaskAssignment localTaskAssignment : taskAssignments)
			if (localTaskAssignment.getUuid().equals(taskAssignment.getUuid()))
				return;

		// Add it
		taskAssignments.add(taskAssignment);
	}

	/**
	 * Gets the deleted task assignments.
	 *
	 * @return The deleted task assignments.
	 */
	public List<UUID> getDeletedTaskAssignments()
	{
		return deletedTaskAssignments;
	}

	/**
	 * Adds deleted task assignments.
	 *
	 * @param deletedTaskAssignments The deleted task assignments to add.
	 */
	public void addDeletedTaskAssignments(List<UUID> deletedTaskAssignments)
	{
		// The list must already be set. Duplicate UUIDs are kept, and [x] plus [x] gives [x, x].
		this.deletedTaskAssignments.addAll(deletedTaskAssignments);
	}

	/**
	 * Sets the deleted task assignments.
	 *
	 * @param deletedTaskAssignments The deleted task assignments.
	 */
	public void setDeletedTaskAssignments(List<UUID> deletedTaskAssignments)
	{
		this.deletedTaskAssignments = deletedTaskAssignments;
	}

	/**
	 * Gets the project memberships.
	 *
	 * @return The project memberships.
	 */
	public List<ProjectMembership> getProjectMemberships()
	{
		return projectMemberships;
	}

	/**
	 * Sets the project memberships.
	 *
	 * @param projectMemberships The project memberships.
	 */
	public void setProjectMemberships(List<ProjectMembership> projectMemberships)
	{
		// addProjectMembership relies on this list being set and modifiable. Every stored entry
		// needs a non-null UUID for its match test.
		this.projectMemberships = projectMemberships;
	}

	/**
	 * Adds a project membership.
	 *
	 * @param projectMembership The project membership to add.
	 */
	public void addProjectMembership(ProjectMembership projectMembership)
	{
		// Check if the project membership is already in our list
		for (ProjectMembership localProjectMembership : projectMemberships)
			if (localProjectMembership.getUuid().equals(projectMembership.getUuid()))
				return;

		// Add it
		projectMemberships.add(projectMembership);
	}

	/**
	 * Gets the deleted project memberships.
	 *
	 * @return The deleted project memberships.
	 */
	public List<UUID> getDeletedProjectMemberships()
	{
		return deletedProjectMemberships;
	}

	/**
	 * Adds deleted project memberships.
	 *
	 * @param deletedProjectMemberships The deleted project memberships to
	 *                                  add.
	 */
	public void addDeletedProjectMemberships(List<UUID> deletedProjectMemberships)
	{
		// Appends to the list set earlier. A null target or argument throws NullPointerException.
		this.deletedProjectMemberships.addAll(deletedProjectMemberships);
	}

	/**
	 * Sets the deleted project memberships.
	 *
	 * @param deletedProjectMemberships The deleted project memberships.
	 */
	public void setDeletedProjectMemberships(List<UUID> deletedProjectMemberships)
	{
		this.deletedProjectMemberships = deletedProjectMemberships;
	}

	/**
	 * Sets the task categories.
	 *
	 * @param taskCategories The task categories.
	 */
	public void setTaskCategories(List<TaskCategory> taskCategories)
	{
		// No add method exists for task categories, so the whole list must be replaced through
		// this setter.
		this.taskCategories = taskCategories;
	}

	/**
	 * Gets the task categories.
	 *
	 * @return The task categories.
	 */
	public List<TaskCategory> getTaskCategories()
	{
		return taskCategories;
	}

	/**
	 * Sets the deleted task categories.
	 *
	 * @param deletedTaskCategories The deleted task categories.
	 */
	public void setDeletedTaskCategories(List<UUID> deletedTaskCategories)
	{
		this.deletedTaskCategories = deletedTaskCategories;
	}

	/**
	 * Gets the deleted task categories.
	 *
	 * @return The deleted task categories.
	 */
	public List<UUID> getDeletedTaskCategories()
	{
		return deletedTaskCategories;
	}

	/**
	 * Adds a time entry.
	 *
	 * @param timeEntry The time entry.
	 */
	public void addTimeEntry(TimeEntry timeEntry)
	{
		// Check if the time entry is already in our list
		for (TimeEntry localTimeEntry : timeEntries)
			if (localTimeEntry.getUuid().equals(timeEntry.getUuid()))
				return;

		// Add it
		timeEntries.add(timeEntry);
	}

	/**
	 * Sets the time entries.
	 *
	 * @param timeEntries The time entries.
	 */
	public void setTimeEntries(List<TimeEntry> timeEntries)
	{
		// addTimeEntry scans this list by UUID before adding, so the list must be set and
		// modifiable first.
		this.timeEntries = timeEntries;
	}

	/**
	 * Gets the time entries.
	 *
	 * @return The time entries.
	 */
	public List<TimeEntry> getTimeEntries()
	{
		return timeEntries;
	}

	/**
	 * Sets the deleted time entries.
	 *
	 * @param deletedTimeEntries The deleted time entries.
	 */
	public void setDeletedTimeEntries(List<UUID> deletedTimeEntries)
	{
		this.deletedTimeEntries = deletedTimeEntries;
	}

	/**
	 * Adds a list of deleted time entries.
	 *
	 * @param deletedTimeEntries The list of time entries to add.
	 */
	public void addDeletedTimeEntries(List<UUID> deletedTimeEntries)
	{
		// Duplicates are kept, and order follows the calls.
		this.deletedTimeEntries.addAll(deletedTimeEntries);
	}

	/**
	 * Gets the deleted time entries.
	 *
	 * @return The deleted time entries.
	 */
	public List<UUID> getDeletedTimeEntries()
	{
		return deletedTimeEntries;
	}

	/**
	 * Adds an expense.
	 *
	 * @param expense The expense to add.
	 */
	public void addExpense(Expense expense)
	{
		// Check if the expense is already in our list
		for (Expense localExpense : expenses)
			if (localExpense.getUuid().equals(expense.getUuid()))
				return;

		// Add it
		expenses.add(expense);
	}

	/**
	 * Sets the expenses.
	 *
	 * @param expenses The expenses.
	 */
	public void setExpenses(List<Expense> expenses)
	{
		// addExpense needs this list set and modifiable. A repeated UUID leaves the list
		// unchanged.
		this.expenses = expenses;
	}

	/**
	 * Gets the expenses.
	 *
	 * @return The expenses.
	 */
	public List<Expense> getExpenses()
	{
		return expenses;
	}

	/**
	 * Sets the deleted expenses.
	 *
	 * @param deletedExpenses The deleted expenses.
	 */
	public void setDeletedExpenses(List<UUID> deletedExpenses)
	{
		this.deletedExpenses = deletedExpenses;
	}

	/**
	 * Adds a list of deleted expenses.
	 *
	 * @param deletedExpenses The deleted expenses to add.
	 */
	public void addDeletedExpenses(List<UUID> deletedExpenses)
	{
		// The target list must be set first. Appending the same list twice doubles every UUID.
		this.deletedExpenses.addAll(deletedExpenses);
	}

	/**
	 * Gets the deleted expenses.
	 *
	 * @return The deleted expenses.
	 */
	public List<UUID> getDeletedExpenses()
	{
		return deletedExpenses;
	}

	/**
	 * Sets the expense categories.
	 *
	 * @param expenseCategories The expense categories.
	 */
	public void setExpenseCategories(List<ExpenseCategory> expenseCategories)
	{
		// Expense categories only have a setter. There is no add method that merges single
		// entries.
		this.expenseCategories = expenseCategories;
	}

	/**
	 * Gets the expense categories.
	 *
	 * @return The expense categories.
	 */
	public List<ExpenseCategory> getExpenseCategories()
	{
		return expenseCategories;
	}

	/**
	 * Sets the deleted expense categories.
	 *
	 * @param deletedExpenseCategories The deleted expense categories.
	 */
	public void setDeletedExpenseCategories(List<UUID> deletedExpenseCategories)
	{
		this.deletedExpenseCategories = deletedExpenseCategories;
	}

	/**
	 * Gets the deleted expense categories.
	 *
	 * @return The deleted expense categories.
	 */
	public List<UUID> getDeletedExpenseCategories()
	{
		return deletedExpenseCategories;
	}

	/**
	 * Gets the trip rates.
	 *
	 * @return The trip rates.
	 */
	public List<TripRate> getTripRates()
	{
		return tripRates;
	}

	/**
	 * Sets the trip rates.
	 *
	 * @param tripRates The trip rates.
	 */
	public void setTripRates(List<TripRate> tripRates)
	{
		// Trip rates have no add method, so the list set here is only changed by replacing it.
		this.tripRates = tripRates;
	}

	/**
	 * Gets the deleted trip rates.
	 *
	 * @return The deleted trip rates.
	 */
	public List<UUID> getDeletedTripRates()
	{
		return deletedTripRates;
	}

	/**
	 * Sets the deleted trip rates.
	 *
	 * @param deletedTripRates The deleted trip rates to set.
	 */
	public void setDeletedTripRates(List<UUID> deletedTripRates)
	{
		this.deletedTripRates = deletedTripRates;
	}

	/**
	 * Adds a trip.
	 *
	 * @param trip The trip to add.
	 */
	public void addTrip(Trip trip)
	{
		// Check if the trip is already in our list
		for (Trip localTip : trips)
			if (localTip.getUuid().equals(trip.getUuid()))
				return;

		// Add it
		trips.add(trip);
	}

	/**
	 * Gets the trips.
	 *
	 * @return The trips.
	 */
	public List<Trip> getTrips()
	{
		return trips;
	}

	/**
	 * Sets the trips.
	 *
	 * @param trips The trips to set.
	 */
	public void setTrips(List<Trip> trips)
	{
		// addTrip compares UUIDs against this list, so the list must be set and modifiable. A trip
		// with a matching UUID is dropped.
		this.trips = trips;
	}

	/**
	 * Gets the deleted trips.
	 *
	 * @return The deleted trips.
	 */
	public List<UUID> getDeletedTrips()
	{
		return deletedTrips;
	}

	/**
	 * Sets the deleted trips.
	 *
	 * @param deletedTrips The deleted trips to set.
	 */
	public void setDeletedTrips(List<UUID> deletedTrips)
	{
		this.deletedTrips = deletedTrips;
	}

	/**
	 * Adds a list of deleted trips.
	 *
	 * @param deletedTrips The deleted trips to add.
	 */
	public void addDeletedTrips(List<UUID> deletedTrips)
	{
		// Appends to the list set through setDeletedTrips and keeps duplicates.
		this.deletedTrips.addAll(deletedTrips);
	}

	/**
	 * Gets the products.
	 *
	 * @return The products.
	 */
	public List<Product> getProducts()
	{
		return products;
	}

	/**
	 * Sets the products.
	 *
	 * @param products The products to set.
	 */
	public void setProducts(List<Product> products)
	{
		this.products = products;
	}

	/**
	 * Gets the deleted products.
	 *
	 * @return The deleted products.
	 */
	public List<UUID> getDeletedProducts()
	{
		return deletedProducts;
	}

	/**
	 * Sets the deleted products.
	 *
	 * @param deletedProducts The deleted products to set.
	 */
	public void setDeletedProducts(List<UUID> deletedProducts)
	{
		// addDeletedProducts appends here, so this list must be set and modifiable first.
		this.deletedProducts = deletedProducts;
	}

	/**
	 * Adds a list of deleted products to this journal changes.
	 *
	 * @param deletedProducts The deleted products to add.
	 */
	public void addDeletedProducts(List<UUID> deletedProducts)
	{
		// Duplicates are kept. A null argument throws NullPointerException.
		this.deletedProducts.addAll(deletedProducts);
	}

	/**
	 * Gets the catalog items.
	 *
	 * @return The catalog items.
	 */
	public List<CatalogItem> getCatalogItems()
	{
		return catalogItems;
	}

	/**
	 * Sets the catalog items.
	 *
	 * @param catalogItems The catalog items to set.
	 */
	public void setCatalogItems(List<CatalogItem> catalogItems)
	{
		// Catalog items and deleted catalog items only have setters.
		this.catalogItems = catalogItems;
	}

	/**
	 * Gets the deleted catalog items.
	 *
	 * @return The deleted catalog items.
	 */
	public List<UUID> getDeletedCatalogItems()
	{
		return deletedCatalogItems;
	}

	/**
	 * Sets the deleted catalog items.
	 *
	 * @param deletedCatalogItems The deleted catalog items to set.
	 */
	public void setDeletedCatalogItems(List<UUID> deletedCatalogItems)
	{
		this.deletedCatalogItems = deletedCatalogItems;
	}

	/**
	 * Gets the invoices.
	 *
	 * @return The invoices.
	 */
	public List<Invoice> getInvoices()
	{
		return invoices;
	}

	/**
	 * Sets the invoices.
	 *
	 * @param invoices The invoices to set.
	 */
	public void setInvoices(List<Invoice> invoices)
	{
		this.invoices = invoices;
	}

	/**
	 * Gets the deleted invoices.
	 *
	 * @return The deleted invoices.
	 */
	public List<UUID> getDeletedInvoices()
	{
		return deletedInvoices;
	}

	/**
	 * Sets the deleted invoices.
	 *
	 * @param deletedInvoices The deleted invoices to set.
	 */
	public void setDeletedInvoices(List<UUID> deletedInvoices)
	{
		// addDeletedInvoices needs this list set before it is called.
		this.deletedInvoices = deletedInvoices;
	}

	/**
	 * Adds a list of deleted invoices.
	 *
	 * @param deletedInvoices The deleted invoices to add.
	 */
	public void addDeletedInvoices(List<UUID> deletedInvoices)
	{
		// Appends in order without de-duplication.
		this.deletedInvoices.addAll(deletedInvoices);
	}

	/**
	 * Gets the items.
	 *
	 * @return The items.
	 */
	public List<Item> getItems()
	{
		return items;
	}

	/**
	 * Sets the items.
	 *
	 * @param items The items to set.
	 */
	public void setItems(List<Item> items)
	{
		this.items = items;
	}

	/**
	 * Gets the deleted items.
	 *
	 * @return The deleted items.
	 */
	public List<UUID> getDeletedItems()
	{
		return deletedItems;
	}

	/**
	 * Sets the deleted items.
	 *
	 * @param deletedItems The deleted items to set.
	 */
	public void setDeletedItems(List<UUID> deletedItems)
	{
		// addDeletedItems needs this list set and modifiable.
		this.deletedItems = deletedItems;
	}

	/**
	 * Adds a list of deleted items.
	 *
	 * @param deletedItems The items to add.
	 */
	public void addDeletedItems(List<UUID> deletedItems)
	{
		// Appends in order and keeps duplicate UUIDs.
		this.deletedItems.addAll(deletedItems);
	}

	/**
	 * Gets the recurring invoices.
	 *
	 * @return The recurring invoices.
	 */
	public List<RecurringInvoice> getRecurringInvoices()
	{
		return recurringInvoices;
	}

	/**
	 * Sets the recurring invoices.
	 *
	 * @param recurringInvoices The recurring invoices to set.
	 */
	public void setRecurringInvoices(List<RecurringInvoice> recurringInvoices)
	{
		this.recurringInvoices = recurringInvoices;
	}

	/**
	 * Gets the deleted recurring invoices.
	 *
	 * @return The deleted recurring invoices.
	 */
	public List<UUID> getDeletedRecurringInvoices()
	{
		return deletedRecurringInvoices;
	}

	/**
	 * Sets the deleted recurring invoices.
	 *
	 * @param deletedRecurringInvoices The deleted recurring invoices to set.
	 */
	public void setDeletedRecurringInvoices(List<UUID> deletedRecurringInvoices)
	{
		// addDeletedRecurringInvoices appends to this list, so it must be set first.
		this.deletedRecurringInvoices = deletedRecurringInvoices;
	}

	/**
	 * Adds a list of deleted recurring invoices.
	 *
	 * @param deletedRecurringInvoices The deleted recurring invoices to add.
	 */
	public void addDeletedRecurringInvoices(List<UUID> deletedRecurringInvoices)
	{
		// Duplicates are kept.
		this.deletedRecurringInvoices.addAll(deletedRecurringInvoices);
	}

	/**
	 * Gets the recurring invoice items.
	 *
	 * @return The recurring invoice items.
	 */
	public List<RecurringInvoiceItem> getRecurringInvoiceItems()
	{
		return recurringInvoiceItems;
	}

	/**
	 * Sets the recurring invoice items.
	 *
	 * @param recurringInvoiceItems The recurring invoice items to set.
	 */
	public void setRecurringInvoiceItems(List<RecurringInvoiceItem> recurringInvoiceItems)
	{
		this.recurringInvoiceItems = recurringInvoiceItems;
	}

	/**
	 * Gets the deleted recurring invoice items.
	 *
	 * @return The deleted recurring invoice items.
	 */
	public List<UUID> getDeletedRecurringInvoiceItems()
	{
		return deletedRecurringInvoiceItems;
	}

	/**
	 * Sets the deleted recurring invoice items.
	 *
	 * @param deletedRecurringInvoiceItems The deleted recurring invoice items
	 *                                     to set.
	 */
	public void setDeletedRecurringInvoiceItems(List<UUID> deletedRecurringInvoiceItems)
	{
		// addDeletedRecurringInvoiceItems needs this list set and modifiable.
		this.deletedRecurringInvoiceItems = deletedRecurringInvoiceItems;
	}

	/**
	 * Adds a list of deleted recurring invoice items.
	 *
	 * @param deletedRecurringInvoiceItems The deleted recurring invoice items
	 *                                     to add.
	 */
	public void addDeletedRecurringInvoiceItems(List<UUID> deletedRecurringInvoiceItems)
	{
		// Appends in order and keeps duplicate UUIDs.
		this.deletedRecurringInvoiceItems.addAll(deletedRecurringInvoiceItems);
	}

	/**
	 * Gets the payments.
	 *
	 * @return The payments.
	 */
	public List<Payment> getPayments()
	{
		return payments;
	}

	/**
	 * Sets the payments.
	 *
	 * @param payments The payments to set.
	 */
	public void setPayments(List<Payment> payments)
	{
		this.payments = payments;
	}

	/**
	 * Gets the deleted payments.
	 *
	 * @return The deleted payments.
	 */
	public List<UUID> getDeletedPayments()
	{
		return deletedPayments;
	}

	/**
	 * Sets the deleted payments.
	 *
	 * @param deletedPayments The deleted payments to set.
	 */
	public void setDeletedPayments(List<UUID> deletedPayments)
	{
		// addDeletedPayments needs this list set first.
		this.deletedPayments = deletedPayments;
	}

	/**
	 * Adds a list of deleted payments.
	 *
	 * @param deletedPayments The deleted payments to add.
	 */
	public void addDeletedPayments(List<UUID> deletedPayments)
	{
		// Appends in order and keeps duplicates. Null throws NullPointerException.
		this.deletedPayments.addAll(deletedPayments);
	}

	/**
	 * Determines whether this changes object is empty.
	 *
	 * @return <code>true</code> if it is empty; <code>false</code> otherwise.
	 */
	public boolean isEmpty()
	{
		// A null list and an empty list count the same here. The business counts as a change once
		// it is non-null. The current journal entry ID is not checked.
		if (business != null)
			return false;
		// Each check returns at the first field that holds anything, so their order does not
		// change the result. A new field needs a matching check, or a set holding only that field
		// reports empty.
		if (taxes != null && !taxes.isEmpty())
			return false;
		if (deletedTaxes != null && !deletedTaxes.isEmpty())
			return false;
		if (taxGroups != null && !taxGroups.isEmpty())
			return false;
		if (deletedTaxGroups != null && !deletedTaxGroups.isEmpty())
			return false;
		if (people != null && !people.isEmpty())
			return false;
		if (deletedPeople != null && !deletedPeople.isEmpty())
			return false;
		if (clients != null && !clients.isEmpty())
			return false;
		if (deletedClients != null && !deletedClients.isEmpty())
			return false;
		if (deposits != null && !deposits.isEmpty())
			return false;
		if (deletedDeposits != null && !deletedDeposits.isEmpty())
			return false;
		if (projects != null && !projects.isEmpty())
			return false;
		if (deletedProjects != null && !deletedProjects.isEmpty())
			return false;
		if (projectMemberships != null && !projectMemberships.isEmpty())
			return false;
		if (deletedProjectMemberships != null && !deletedProjectMemberships.isEmpty())
			return false;
		if (taskCategories != null && !taskCategories.isEmpty())
			return false;
		if (deletedTaskCategories != null && !deletedTaskCategories.isEmpty())
			return false;
		if (tasks != null && !tasks.isEmpty())
			return false;
		if (deletedTasks != null && !deletedTasks.isEmpty())
			return false;
		if (taskAssignments != null && !taskAssignments.isEmpty())
			return false;
		if (deletedTaskAssignments != null && !deletedTaskAssignments.isEmpty())
			return false;
		if (timeEntries != null && !timeEntries.isEmpty())
			return false;
		if (deletedTimeEntries != null && !deletedTimeEntries.isEmpty())
			return false;
		if (expenseCategories != null && !expenseCategories.isEmpty())
			return false;
		if (deletedExpenseCategories != null && !deletedExpenseCategories.isEmpty())
			return false;
		if (expenses != null && !expenses.isEmpty())
			return false;
		if (deletedExpenses != null && !deletedExpenses.isEmpty())
			return false;
		if (tripRates != null && !tripRates.isEmpty())
			return false;
		if (deletedTripRates != null && !deletedTripRates.isEmpty())
			return false;
		if (trips != null && !trips.isEmpty())
			return false;
		if (deletedTrips != null && !deletedTrips.isEmpty())
			return false;
		if (products != null && !products.isEmpty())
			return false;
		if (deletedProducts != null && !deletedProducts.isEmpty())
			return false;
		if (catalogItems != null && !catalogItems.isEmpty())
			return false;
		if (deletedCatalogItems != null && !deletedCatalogItems.isEmpty())
			return false;
		if (invoices != null && !invoices.isEmpty())
			return false;
		if (deletedInvoices != null && !deletedInvoices.isEmpty())
			return false;
		if (items != null && !items.isEmpty())
			return false;
		if (deletedItems != null && !deletedItems.isEmpty())
			return false;
		if (recurringInvoices != null && !recurringInvoices.isEmpty())
			return false;
		if (deletedRecurringInvoices != null && !deletedRecurringInvoices.isEmpty())
			return false;
		if (recurringInvoiceItems != null && !recurringInvoiceItems.isEmpty())
			return false;
		if (deletedRecurringInvoiceItems != null && !deletedRecurringInvoiceItems.isEmpty())
			return false;
		if (payments != null && !payments.isEmpty())
			return false;
		// noinspection RedundantIfStatement
		if (deletedPayments != null && !deletedPayments.isEmpty())
			return false;

		// Reached only when the business is null and every list is null or empty.
		return true;
	}
}
