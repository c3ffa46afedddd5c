package com.branolio.data;

import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MoneyBag;
import com.branolio.util.FilterRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supports the yield of information about projects.
 * This object applies different filters to a collection of projects.
 * It can also apply a billing filter, to obtain only billable or unbillable items,
 * an invoiced filter to obtain only invoiced or uninvoiced, and a date
 * range to take into account only activity performed within such dates.
 */
public class ProjectsReport
{
	/**
	 * the list of projects.
	 */
	private List<Project> projects;	
	
    /**
     * the date interval.
     */
    private DateRange dateRange;
    
    /**
     * the billing status of items: billable, unbillable or both.
     */
    private Filter billingFilter;
    
    /**
     * the invoiced status of items: invoiced, uninvoiced or both.
     */
    private Filter invoicedFilter;

    /**
     * Class constructor.
     * 
     * @param business the business.
     * @param projects a list of projects. A <code>null</code> list means all 
     *                 projects from all clients.
     * @param dateRange a date range.
     * @param billingFilter a billing filter.
     * @param invoicedFilter an invoiced filter.
     */
    public ProjectsReport(
            Business business,
    		List<Project> projects,
    		DateRange dateRange,
    		Filter billingFilter,
    		Filter invoicedFilter)
    {
    	// The business is read only when projects is null. In that case the report covers every
    	// project of every client, in client order.
    	this.dateRange = dateRange;
    	this.billingFilter = billingFilter;
    	this.invoicedFilter = invoicedFilter;
    	this.projects = new ArrayList<Project>();
    	
    	if(projects == null)
    	{
	    	for(Client client : business.getClients())
	    	{
	    		for(Project project : client.getProjects())
	    		{
	    			this.projects.add(project);
	    		}
	    	}
    	}
    	else
    	{
    		// The given list is copied, so later changes to it do not affect the report; the
    		// project objects themselves are shared.
    		this.projects.addAll(projects);
    	}
    }
    
    /**
     * Returns the starting date of the date interval.
     * 
     * @return the start date.
     */
    public Date getDateIntervalStart()
    {
    	return dateRange.getStartDate();
    }
    
    /**
     * Returns the end date of the date interval.
     * 
     * @return the end date.
     */
    public Date getDateIntervalEnd()
    {
    	return dateRange.getStopDate();
    }
    
    /**
     * Returns the list of projects taken into account.
     * 
     * @return the list of projects.
     */
    public List<Project> getProjects()
    {
    	return projects;
    }
    
    /**
     * Returns the list of projects that have some activity.
     * 
     * @param projects a list of projects.
     * @return a list of projects with activity.
     */
    public List<Project> filterWithActivity(List<Project> projects)
    {
    	List<Project> result = new ArrayList<Project>();
    	for(Project project : projects)
    	{
    		// A project counts as active when at least one element of any kind passes the same
    		// filters used for the totals.
    		if(!getTasks(project).isEmpty() ||
    			!getExpenses(project).isEmpty() ||
    			!getTrips(project).isEmpty() ||
    			!getProducts(project).isEmpty())
    		{
    			result.add(project);
    		}
    	}
    	return result;
    }
    
    /**
     * Filters projects belonging to a particular client.
     * 
     * @param projects a list of projects.
     * @param client the client.
     * @return the client projects.
     */
    public List<Project> filterByClient(List<Project> projects, Client client)
    {
    	List<Project> result = new ArrayList<Project>();
    	
    	for(Project project : projects)
    	{
    		// Every project in the list must have a client, or this call fails.
    		if(project.getClient().equals(client))
    			result.add(project);
    	}
    	
    	return result;
    }
    
    /**
     * Returns each distinct client once, in no particular order.
     */
    public List<Client> groupClients(List<Project> projects)
    {
    	Set<Client> result = new HashSet<Client>();
    	for(Project project : projects)
    	{
    		result.add(project.getClient());
    	}
    	return new ArrayList<Client>(result);
    }
    
    /**
     * Returns a list of tasks for a given project, filtering on the
     * time interval and on the billing and invoiced filters.
     * 
     * @param project a project.
     * @return a list of tasks.
     */
    public List<Task> getTasks(Project project)
    {
    	List<Task> result = new ArrayList<Task>();
    	for(Task task : project.getTasks())
    	{
    		// A task is included when its span from start to completion overlaps the range, and it
    		// must also pass both filters.
    		if(dateRange.isOverlapping(DateRange.createDateRange(task.getStartDate(), task.getCompletedDate())) &&	    
	    	   billingFilter.matches(task) &&
    	       invoicedFilter.matches(task))
	    	{
	    		result.add(task);
    		}
    	}
    	return result;
    }

    /**
     * Returns a list of time entries for a given task, filtering on the
     * time interval and on the billing and invoiced filters.
     * 
     * @param task a task.
     * @return a list of time entries.
     */
    public List<TimeEntry> getTimeEntries(Task task)
    {
    	List<TimeEntry> result = new ArrayList<TimeEntry>();
    	for(TimeEntry timeEntry : task.getTimeEntries())
    	{
    		// Time entries are filtered separately from their task, so a task that is included may
    		// still contribute only some of its time.
    		if(dateRange.contains(timeEntry.getDate()) && 
    		   billingFilter.matches(timeEntry) &&
    		   invoicedFilter.matches(timeEntry))
    		{
    			result.add(timeEntry);
    		}
    	}
    	
    	return result;
    }
    
    public List<Expense> getExpenses(Project project)
    {
    	List<Expense> result = new ArrayList<Expense>();
    	for(Expense expense : project.getExpenses())
    	{
    		if(dateRange.contains(expense.getDate()) &&
    		   billingFilter.matches(expense) &&
    		   invoicedFilter.matches(expense))
    		{
    			result.add(expense);
    		}
    	}
    	return result;
    }

    public List<Trip> getTrips(Project project)
    {
    	List<Trip> result = new ArrayList<Trip>();
    	for(Trip trip : project.getTrips())
    	{
    		// Trips are placed in the range by their start time only.
    		if(dateRange.contains(trip.getStartTime()) && 
    		   billingFilter.matches(trip) &&
    		   invoicedFilter.matches(trip))
    		{
    			result.add(trip);
    		}
    	}
    	return result;
    }
    
    public List<Product> getProducts(Project project)
    {
    	List<Product> result = new ArrayList<Product>();

    	for(Product product : project.getProducts())
		{
   			// Products have no date of their own. Uninvoiced ones are included whatever the range,
   			// and invoiced ones need an item date inside it.
   			if(billingFilter.matches(product) && 
   			   invoicedFilter.matches(product))
    		{
   				// invoiced products are dated by their invoice item
   				if(product.isInvoiced())
   				{
   					if(dateRange.contains(product.getItem().getDate()))
   						result.add(product);
   				}
   				else
   					result.add(product);
    		}
   		}
    	return result;
    }
    
    public String calculateElapsedTimeAsHour(Project project)
    {
		return DurationFormat.formatClock(getElapsedTime(project).longValue(), false);
    }

    public String calculateElapsedTimeAsHour(Task task)
    {
		return DurationFormat.formatClock(getElapsedTime(task).longValue(), false);
    }

    public MoneyBag calculateTaskTotal(Task task)
    {
		MoneyBag subTotal = new MoneyBag(task.getPrice().getCurrency());
        if(billingFilter.matches(task))
        {
          	// Filters are compared by code. Any code other than these three, or a task rejected by
          	// the billing filter, leaves the bag empty in the task's currency. The billable total
          	// is the not-yet-invoiced part and the billed total the invoiced part, so "any" adds
          	// both.
          	if(invoicedFilter.getCode() == Filter.ANY.getCode())
        	{
        		subTotal.add(task.getBillableTotal(dateRange));
        		subTotal.add(task.getBilledTotal(dateRange));
        	}
        	else if(invoicedFilter.getCode() == FilterRegistry.UNINVOICED.getCode())
        	{
        		subTotal.add(task.getBillableTotal(dateRange));
        	}
        	else if(invoicedFilter.getCode() == FilterRegistry.INVOICED.getCode())
        	{
        		subTotal.add(task.getBilledTotal(dateRange));
        	}
        }
        return subTotal;
    }

    private Long getElapsedTime(Project project)
    {
		// Sums only the tasks and time entries that pass the report filters.
		Long elapsedTimeSubTotal = new Long(0);
		for(Task task : getTasks(project))
		{
    		elapsedTimeSubTotal = new Long(elapsedTimeSubTotal.longValue() + getElapsedTime(task).longValue());
		}
		return elapsedTimeSubTotal;
    }

    private Long getElapsedTime(Task task)
    {
		Long elapsedTimeSubTotal = new Long(0);
    	for(TimeEntry timeEntry : getTimeEntries(task))
		{
        	elapsedTimeSubTotal = new Long(elapsedTimeSubTotal.longValue() + timeEntry.getElapsedTime().longValue());
		}

		return elapsedTimeSubTotal;
    }
    
    public MoneyBag calculateTasksTotal(Project project)
    {
	    MoneyBag tasksSubTotal = new MoneyBag();
		for(Task task : getTasks(project))
    	{
	    	tasksSubTotal.add(calculateTaskTotal(task));
    	}
		return tasksSubTotal;
    }
    
	/**
	 * Sums each expense's amount. calculateExpensesTotal sums getTotal instead, and only the
	 * latter feeds calculateTotal.
	 */
	public MoneyBag calculateExpensesAmount(Project project)
	{
	   MoneyBag expensesAmountSubTotal = new MoneyBag();
		
		for(Expense expense : getExpenses(project))
    	{
        	expensesAmountSubTotal.add(expense.getAmount());
    	}
		return expensesAmountSubTotal;
	}

    public MoneyBag calculateExpensesTotal(Project project)
    {
	   MoneyBag expensesSubTotal = new MoneyBag();
		for(Expense expense : getExpenses(project))
    	{
	    	expensesSubTotal.add(expense.getTotal());
    	}
		return expensesSubTotal;
    }

	public DistanceTotal calculateTripsDistance(Project project)
	{
		DistanceTotal distancesTotal = new DistanceTotal();
		List<Trip> trips = getTrips(project);
		for(Trip trip : trips)
    	{
			distancesTotal.addDistance(trip.getDistance());
    	}
		return distancesTotal;
	}
	
	public MoneyBag calculateTripsTotal(Project project)
	{
		MoneyBag tripsSubTotal = new MoneyBag();
		for(Trip trip : getTrips(project))
		{
			tripsSubTotal.add(trip.getTotal());
		}
		return tripsSubTotal;
	}
	
    public MoneyBag calculateProductsTotal(Project project)
    {
 	    MoneyBag productsSubTotal = new MoneyBag();
 	    for(Product product : getProducts(project))
    	{
	    	productsSubTotal.add(product.getTotal());
    	}
    	return productsSubTotal;
    }
    
    public MoneyBag calculateTotal(Project project)
    {
		// The task part applies the invoiced filter through the billable and billed totals. The
		// other three parts sum getTotal over elements that the filters have already selected.
		MoneyBag subTotal = new MoneyBag();

		subTotal.add(calculateTasksTotal(project));
		subTotal.add(calculateExpensesTotal(project));
		subTotal.add(calculateTripsTotal(project));
		subTotal.add(calculateProductsTotal(project));

		return subTotal;
    }
    
    public String calculateElapsedTimeAsHour(List<Project> projects)
    {
    	// Adds the filtered elapsed time of every project before formatting it once as a clock
    	// value.
    	Long allSubTotal = new Long(0);
    	for(Project project : projects)
    	{
    		allSubTotal = new Long(allSubTotal.longValue() + getElapsedTime(project).longValue());
    	}
        return DurationFormat.formatClock(allSubTotal.longValue(), false);
    }
    
	public MoneyBag calculateExpensesAmount(List<Project> projects)
	{
	   MoneyBag allSubTotal = new MoneyBag();
		
		for(Project project : projects)
    	{
        	allSubTotal.add(calculateExpensesAmount(project));
    	}
		return allSubTotal;
	}
	
	public DistanceTotal calculateTripsDistance(List<Project> projects)
	{
		DistanceTotal allSubTotal = new DistanceTotal();
		for(Project project : projects)
    	{
			allSubTotal.addAll(calculateTripsDistance(project));
    	}
		return allSubTotal;
	}
    
    public MoneyBag calculateTotal(List<Project> projects)
    {
		MoneyBag allSubTotal = new MoneyBag();
		
		for(Project project : projects)
    	{
	    	allSubTotal.add(calculateTotal(project));
    	}
		return allSubTotal;
    }
}
