package com.branolio.data;

import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 *  This represents a project.
 *  <p/>
 *  A project belongs to a client and groups the tasks, expenses, trips and
 *  products performed for it. It also holds a start date, a due date and a
 *  finished date, and the defaults applied to its tasks, expenses and trips.
 * 
 *  @see Client
 *  @see Task
 *  @see Expense
 *  @see Trip
 *  @see Product
 */ 
public class Project extends BaseObject 
{
    /**
     *  the client this project belongs to.
     */
    private Client client;

    /**
     *  the notes with additional information about this project.
     */
    private String notes;

    /**
     *  the display name of this project.
     */
    private String name;

    /**
     *  a user defined code. Optional.
     */
    private String number;
    
    /** 
     *  the reference or code given by the client to this project. 
     *  Optional.
     */
    private String reference;
    
    /**
     * a description for this project. Optional.
     */
    private String description;
    
    /**
     * a list of extra criteria this project pertains to. Optional.
     */
    private Tags tags;
    
    /**
     *  the date this project was engaged, in milliseconds.
     */
    private long startDateLong;
    
    /**
     *  the date this project was supposed to be completed, if already known.
     *  Optional.
     */ 
    private Date dueDate;

    /**
     *  the status of this project; a finished project has the status FINISHED.
     */
    private ProjectStatus status = ProjectStatus.ACTIVE;

    /**
     *  where the work takes place. Optional.
     */
    private String location;
    
    /** 
     *  the date on which work on this project was actually finished. 
     *  Optional.
     */
    private Date finishedDate;
    
    /** 
     *  a flag indicating whether this project is billable or not. 
     */
    private Boolean billable;

    /** 
     *  a billability flag to the tasks associated to this project. 
     *  Optional, defaults to <code>true</code> when not specified.
     */
    private Boolean taskBillable;

    /** 
     *  the quantity mode for tasks associated to this project.
     *  Optional, defaults to {@link QuantityType#HOUR} when not specified.
     */
    private QuantityType taskQuantityType;

    /** 
     *  the unit price to charge on tasks associated to this project. 
     *  Optional.
     */
    private Money taskPrice;

    /**
     *  the unit of measure that applies by default to tasks associated to 
     *  this project. Optional.
     *  When not specified, it defaults to the quantity type.
     *  @see QuantityType
     */
    private String taskUnitOfMeasure;
    
    /** 
     *  the time rounding rule associated to the default tasks. 
     *  Optional, inferred from the client when not specified.
     */
    private TimeRoundingRule taskTimeRoundingRule;

    /** 
     *  a billability flag to expenses associated to this project. 
     *  Optional, defaults to <code>true</code> when not specified.
     */
    private Boolean expenseBillable;
    
    /** a flag indicating whether trips to this project are billable or not. */
    private Boolean tripBillable;

    /**
     * the set of expenses of this project.
     */
    private Set<Expense> expenses = new HashSet<Expense>();

    /**
     * the set of tasks of this project.
     */
    private Set<Task> tasks = new HashSet<Task>();
    
    /**
     * the set of trips of this project.
     */
    private Set<Trip> trips = new HashSet<Trip>();
    
    /**
     * the set of products of this project.
     */
    private Set<Product> products = new HashSet<Product>();

    /**
     * the people who are members of this project.
     */
    private Set<ProjectMembership> memberships = new HashSet<ProjectMembership>();

    /**
     * Class constructor.
     */
    public Project()
    {
    	// Defaults for a new project: the start date is now, no due or finished date, everything
    	// billable, hourly tasks with an empty price, and the default time rounding rule.
    	this(
            "",                             // name
            "",                             // number
    		"",                             // reference
    		"",                             // description
            Tags.valueOf(""),               // tags
            "",                             // notes
            new Date(),                     // start date
    		null,                           // due date
            false,                          // finished
            null,                           // finished date
            true,                           // billable
            true,                           // task billable
            QuantityType.HOUR,              // task quantity type
            Money.valueOf(),                // task price
            QuantityType.HOUR.toString(),   // task unit of measure
            TimeRoundingRule.DEFAULT_TIME_ROUNDING, // task rounding rule
            true,                           // expense billable
            true                            // trip billable
        );
    }
    
    /**
     * Class constructor.
     * 
     * @param name                a name.
     * @param number              a number.
     * @param reference           a reference number.
     * @param description         a description.
     * @param tags                tags.
     * @param notes               any notes.
     * @param startDate           the date this project was engaged.
     * @param dueDate             the date this project is due.
     * @param finished            a flag indicating if this project is finished.
     * @param finishedDate        the date on which the project was finished.
     * @param billable            a flag indicating if this project is billable.
     * @param taskBillable        a flag indicating if tasks are billable.
     * @param taskQuantityType    the quantity type for tasks.
     * @param taskPrice           the unit price for tasks.
     * @param taskUnitOfMeasure   the standard unit for tasks.
     * @param taskTimeRoundingRule   the time rounding rule for tasks.
     * @param expenseBillable     a flag indicating if expenses are billable.
     * @param tripBillable        a flag indicating if trips are billable.
     */
    public Project(
            String name, String number, String reference, String description,
            Tags tags, String notes, Date startDate, Date dueDate,
            boolean finished, Date finishedDate, boolean billable,
            boolean taskBillable, QuantityType taskQuantityType,
            Money taskPrice, String taskUnitOfMeasure, TimeRoundingRule taskTimeRoundingRule,
            boolean expenseBillable, boolean tripBillable)
    {
        // The primitive flags are boxed, so a project built here never holds null flags. The
        // client is left null, and all four element sets start empty.
        super();
        this.name = name;
        this.number = number;
        this.reference = reference;
        this.description = description;
        this.tags = tags;
        this.notes = notes;
        this.startDateLong = startDate.getTime();
        this.dueDate = dueDate;
        setFinished(finished);
        this.finishedDate = finishedDate;
        this.billable = billable;
        this.taskBillable = taskBillable;
        this.taskQuantityType = taskQuantityType;
        this.taskPrice = taskPrice;
        this.taskUnitOfMeasure = taskUnitOfMeasure;
        this.taskTimeRoundingRule = taskTimeRoundingRule;
        this.expenseBillable = expenseBillable;
        this.tripBillable = tripBillable;
    }

	/**
	 * Returns a copy of this object.
	 *
	 * The copy generates a new uuid, whose created date is set to the current date,
	 * updated date is set to null, start date is set to the current date,
	 * due date and finished date are set to null, the finished flag is cleared,
	 * and notes are reset to empty.
	 *
	 * @return a copy of this object.
	 */
	public Project makeCopy()
	{
		// Tasks, expenses, trips, products and the client are not copied, so the copy is an empty
		// project with no owner. The date, finished and notes resets come after copyFrom because
		// copyFrom would otherwise bring back the source's values.
		Project newProject = new Project();
		newProject.copyFrom(this);
		newProject.setUuid(UUID.randomUUID());
		newProject.setCreated(new Date());
		newProject.setUpdated(null);
		newProject.setStartDate(new Date());
		newProject.setDueDate(null);
		newProject.setFinished(false);
		newProject.setFinishedDate(null);
		newProject.setNotes("");
		return newProject;
	}

	/**
	 * Copies passed-in object.
	 *
	 * @param project object to copy.
	 */
	public void copyFrom(Project project)
	{
		// Values come through the getters, which substitute defaults for nulls. Two getters also
		// store values on the source: getTags creates and stores a Tags object, and
		// getTaskTimeRoundingRule stores the resolved rule. Tags, price and rounding rule end up
		// as the same objects in both projects.
		super.copyFrom(project);
		copyFields(project);
	}

	@Override
	public Project makeCopyFor(Person person)
	{
		Project copy = new Project();
		copy.copyFrom(this);
		copy.setClient(getClient());
		return copy;
	}

	@Override
	public void copyFrom(BaseObject object, Person person, DAOAccess dao)
	{
		Project project = (Project) object;
		super.copyFrom(project);
		setCreator(EntityCache.resolve(project.getCreator(), dao));
		copyFields(project);
	}

	@Override
	public BaseObject getParent()
	{
		return client;
	}

	private void copyFields(Project project)
	{
		this.setDescription(project.getDescription());
		this.setTags(project.getTags());
		this.setExpenseBillable(project.getExpenseBillable());
		this.setTripBillable(project.getTripBillable());
		this.setBillable(project.isBillable());
		this.setStartDate(project.getStartDate());
		this.setDueDate(project.getDueDate());
		this.setStatus(project.getStatus());
		this.setLocation(project.getLocation());
		this.setFinishedDate(project.getFinishedDate());
		this.setName(project.getName());
		this.setNotes(project.getNotes());
		this.setNumber(project.getNumber());
		this.setReference(project.getReference());
		this.setTaskBillable(project.getTaskBillable());
		this.setTaskPrice(project.getTaskPrice());
		this.setTaskQuantityType(project.getTaskQuantityType());
		this.setTaskTimeRoundingRule(project.getTaskTimeRoundingRule());
		this.setTaskUnitOfMeasure(project.getTaskUnitOfMeasure());
	}
    
    /**
     * Creates a default project based on settings in the given client.
     * @param  client the client that provides the settings to use as defaults.
     * @see Client
     */
    public static Project createDefaultProject(Client client)
    {
        // The client must not be null. The rounding rule and the task price objects are shared
        // with the client; both are immutable values. The
        // project is not attached to the client here; the caller has to do that.
        Project project = new Project();
        project.setBillable(client.isBillable());
        project.setTaskBillable(client.getTaskBillable());
        project.setTaskTimeRoundingRule(client.getTaskTimeRoundingRule());
        project.setTaskPrice(client.getTaskPrice());
        project.setTaskQuantityType(client.getTaskQuantityType());
        project.setTaskUnitOfMeasure(client.getTaskUnitOfMeasure());
        return project;
    }
    
    /**
     * Checks whether this project is empty, that is it contains no tasks,
     * expenses, trips or products.
     * 
     * @return <code>true</code> if this project is empty, <code>false</code> otherwise.
     */
    public boolean isEmpty()
    {
    	// Counts every element, whatever its billable or invoiced state.
    	return getTasks().isEmpty() && getExpenses().isEmpty() && 
    	       getTrips().isEmpty() && getProducts().isEmpty();
    }
    
    /**
     *  Returns the set of expenses.
     */
    public Set<Expense> getExpenses()
    {
        return expenses;
    }

    /**
     * Sets the set of expenses.
     */
    public void setExpenses(Set<Expense> expenses)
    {
        this.expenses = expenses;
    }
    
    /**
     * Adds an expense to the set of expenses.
     * 
     * @param expense an expense to add.
     */
    public void addExpense(Expense expense)
    {
        // Keeps both sides of the link in step. An expense that already belongs to another project
        // stays in that project's set.
        expenses.add(expense);
        expense.setProject(this);
    }
    
    /**
     * Removes an expense from the set of expenses.
     * 
     * @param expense expense to remove.
     */
    public void removeExpense(Expense expense)
    {
        // The back-reference is cleared even when the expense was not in this project's set.
        expenses.remove(expense);
        expense.setProject(null);
    }
    
    /**
     * Checks whether this project is finished.
     * 
     * @return a flag indicating if this project is finished.
     */
    public Boolean isFinished()
    {
    	return status == ProjectStatus.FINISHED;
    }
    
    /**
     * Toggles the finished flag.
     */
    public void toggleFinished()
    {
    	// The flag is flipped first, then the finished date is stamped with now or cleared to
    	// match. setFinished alone never touches the date.
    	setFinished(!isFinished());
    	if(isFinished())
    	    setFinishedDate(new Date());
    	else
    	    setFinishedDate(null);
    }
    
    /**
     * Checks if this project is overdue.
     * 
     * @return <code>true</code> if this project is overdue.
     */
    public boolean isOverdue()
    {
		// Finished projects and projects without a due date are never overdue. Otherwise the due
		// date must be strictly before the current moment.
		return !isFinished() && getDueDate() != null && getDueDate().before(new Date());
    }
    
    /**
     * Sets the finished flag.
     * 
     * @param finished a finished flag.
     */
    public void setFinished(Boolean finished)
    {
        // Finishing sets the status FINISHED; unfinishing a finished project makes it active.
        if (finished != null && finished)
            status = ProjectStatus.FINISHED;
        else if (status == ProjectStatus.FINISHED)
            status = ProjectStatus.ACTIVE;
    }

    public ProjectStatus getStatus()
    {
        return status;
    }

    public void setStatus(ProjectStatus status)
    {
        this.status = status;
    }

    public boolean isActive()
    {
        return status == ProjectStatus.ACTIVE;
    }

    public boolean isSuspended()
    {
        return status == ProjectStatus.SUSPENDED;
    }

    public boolean isCancelled()
    {
        return status == ProjectStatus.CANCELLED;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    /**
     *  Returns the start date.
     */
    public Date getStartDate()
    {
        return new Date(startDateLong);
    }

    /**
     *  Sets the start date.
     */
    public void setStartDate(Date startDate)
    {
        this.startDateLong = startDate.getTime();
    }

    /**
     *  Returns the due date.
     */
    public Date getDueDate()
    {
        return dueDate;
    }

    /**
     *  Sets the due date.
     */
    public void setDueDate(Date dueDate)
    {
        this.dueDate = ObjectUtil.getPureUtilDate(dueDate);
    }
    
    /**
     *  Returns the finished date.
     * @return the finished date.
     */
    public Date getFinishedDate()
    {
        return finishedDate;
    }

    /**
     *  Sets the finished date.
     */
    public void setFinishedDate(Date finishedDate)
    {
        this.finishedDate = ObjectUtil.getPureUtilDate(finishedDate);
    }

    /**  
     *  Checks whether this project is billable or not.
     *  
     *  @return <code>true</code> if the project is billable.
     */
    public Boolean isBillable()
    {
        // Unlike the other flags, no default is applied here, and a null flag is returned as is.
        return billable;
    }

    /**
     *  Set the billable flag.
     *  
     *  @param aBillableFlag a flag indicating whether this project is billable.
     */
    public void setBillable(Boolean aBillableFlag)
    {
        billable = aBillableFlag;
    }

    /**
     * Checks if this project has any billable elements.
     * 
     * @return <code>true</code> if this project has at least one billable element.
     */
    public boolean hasBillableElements()
    {
        // quick check... if it has any products, job is done
        if(!getProducts().isEmpty())
            return true;
        
        // check for tasks, expenses and trips
        for(Task task : getTasks())
            if(task.isBillable())
                return true;
        
        // Expenses and trips count only through their own billable flags; the project-level flags
        // are not consulted here.
        for(Expense expense : getExpenses())
            if(expense.isBillable())
                return true;
        
        for(Trip trip : getTrips())
            if(trip.isBillable())
                return true;

        return false;
    }

    /**
     * Checks if this project has at least one element not yet invoiced.
     * 
     * @return <code>true</code> if any element has not yet been invoiced.
     */
    public boolean hasUninvoicedElements()
    {
    	// Any uninvoiced product counts, billable or not. Expenses and trips must be billable and
    	// not yet invoiced.
    	for(Product product : products)
    		if(!product.isInvoiced())
    			return true;
    	
    	for(Expense expense : expenses)
    		if(expense.isBillable() && !expense.isInvoiced())
    			return true;

    	for(Trip trip : trips)
    		if(trip.isBillable() && !trip.isInvoiced())
    			return true;

    	// Tasks are judged by their remaining regular billable quantity rather than an invoiced
    	// flag. A billable task whose quantity is exactly zero does not count.
    	for(Task task : tasks)
    		if(task.isBillable() && task.getRegularUninvoicedQuantity().compareTo(BigDecimal.ZERO) != 0)
    			return true;

    	return false;
    }

    /**
     * Checks if at least one element has been invoiced.
     * 
     * @return <code>true</code> if any element has already been invoiced.
     */
    public boolean isInvoiced()
    {
    	// A single invoiced element of any kind is enough, whether or not it is billable.
    	for(Product product : products)
    		if(product.isInvoiced())
    			return true;
    	
    	for(Expense expense : expenses)
    		if(expense.isInvoiced())
    			return true;

    	for(Trip trip : trips)
    		if(trip.isInvoiced())
    			return true;

    	for(Task task : tasks)
    		if(task.isInvoiced())
    			return true;
    	
    	return false;
    }

    /**
     *  Returns the notes about this project.
     */
    public String getNotes()
    {
        return notes;
    }

    /**
     *  Sets the project notes.
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     *  Returns the description of this project.
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Sets the project description.
     * 
     * @param aDescription the description of this project.
     */
    public void setDescription(String aDescription)
    {
        description = aDescription;
    }
    
    /**
     * Sets the tags for this project.
     * 
     * @param tags tags.
     */
    public void setTags(Tags tags)
    {
   		this.tags = tags;
    }

    /**
     * Returns the tags assigned to this project.
     * 
     * @return tags.
     */
    public Tags getTags()
    {
    	// Creates the tags on first read and stores them, so this getter can change the project,
    	// and callers edit the stored instance.
    	if(tags == null)
    		tags = Tags.valueOf("");
    	
    	return tags;
    }
    
    /**
     *  Returns the name of this project.
     */
    public String getName()
    {
        return name;
    }

    /**
     *  Sets the name of this project.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     *  Returns the project number, or an empty string if not defined.
     */
    public String getNumber()
    {
    	// An unset number reads as an empty string and is never returned as null.
    	if(number == null)
    		return "";
        
    	return number;
    }
    
    /**
     * Sets the project number.
     * 
     * @param number number.
     */
    public void setNumber(String number)
    {
    	this.number = number;
    }

    /**
     *  Returns the project reference, or an empty string if not defined.
     */
    public String getReference()
    {
    	// An unset reference reads as an empty string and is never returned as null.
    	if(reference == null)
    		return "";
        
    	return reference;
    }

    /**
     *  Sets the project reference.
     */
    public void setReference(String aReference)
    {
        reference = aReference;
    }

    /**
     * Returns the client that owns this project, or <code>null</code>
     * if no client has been assigned.
     * 
     * @return client.
     */
    public Client getClient()
    {
        return client;
    }
    
    /**
     * Sets the client to which this project belongs.
     * 
     * @param client a client.
     */
    public void setClient(Client client)
    {
        this.client = client;
    }

    /**
     * Returns the product with the given uuid.
     *
     * @param uuid uuid.
     * @return the product or <code>null</code> if not found.
     */
    public Product getProduct(UUID uuid)
    {
        for(Product product : products)
        {
            // A null uuid argument finds nothing. If several products share a uuid, which one is
            // returned depends on set iteration order.
            if(product.getUuid().equals(uuid))
                return product;
        }
        return null;
    }

    /**
     * Returns the products.
     * 
     * @return products.
     */
	public Set<Product> getProducts()
	{
		// This is the live set. Adding to it directly skips addProduct, so the product's project
		// link is not set.
		return products;
	}

	/**
	 * Sets the products.
	 * 
	 * @param products the products to set
	 */
	public void setProducts(Set<Product> products)
	{
		// Replaces the set without touching the project links of the old or new products.
		this.products = products;
	}

    /**
     * Adds a product to the set of products.
     * 
     * @param product a product to add.
     */
    public void addProduct(Product product)
    {
        // Keeps both sides of the link in step.
        products.add(product);
        product.setProject(this);
    }
    
    /**
     * Removes a product from the set of products.
     * 
     * @param product product to remove.
     */
    public void removeProduct(Product product)
    {
        products.remove(product);
        product.setProject(null);
    }
    
    /**
     * Returns a new list, so changing it does not change the project. Its order follows the task
     * set's iteration order.
     */
    public List<Task> getUncompletedTasks()
    {
    	List<Task> result = new ArrayList<Task>();
    	for(Task task : getTasks())
    		if(!task.isCompleted())
    			result.add(task);
    	return result;
    }

    /**
     * Returns the task with the given uuid.
     *
     * @param uuid uuid.
     * @return the task or <code>null</code> if not found.
     */
    public Task getTask(UUID uuid)
    {
        for(Task task : tasks)
        {
            // A null uuid argument finds nothing, and with duplicate uuids the match depends on
            // iteration order.
            if(task.getUuid().equals(uuid))
                return task;
        }
        return null;
    }
    
    /**
     * Returns the tasks.
     * 
     * @return tasks.
     */
	public Set<Task> getTasks()
	{
		return tasks;
	}

	/**
	 * Sets the tasks.
	 * 
	 * @param tasks the tasks to set
	 */
	public void setTasks(Set<Task> tasks)
	{
		this.tasks = tasks;
	}

	/**
     * Adds a task to the set of tasks.
     * 
     * @param task a task.
     */
    public void addTask(Task task)
    {
        tasks.add(task);
        task.setProject(this);
    }
    
    /**
     * Removes a task from the set of tasks.
     * 
     * @param task task.
     */
    public void removeTask(Task task)
    {
        tasks.remove(task);
        task.setProject(null);
    }
    
    /**
     * Returns the trips.
     * 
     * @return trips.
     */
	public Set<Trip> getTrips()
	{
		return trips;
	}

	/**
	 * Sets the trips.
	 * 
	 * @param trips the trips to set
	 */
	public void setTrips(Set<Trip> trips)
	{
		this.trips = trips;
	}
	
    /**
     * Adds a trip to the set of trips.
     * 
     * @param trip a trip to add.
     */
    public void addTrip(Trip trip)
    {
        trips.add(trip);
        trip.setProject(this);
    }

    /**
     * Removes a trip from the set of trips.
     * 
     * @param trip trip to remove.
     */
    public void removeTrip(Trip trip)
    {
        trips.remove(trip);
        trip.setProject(null);
    }

    /**
     * Returns the expense with the given uuid, or <code>null</code>.
     */
    public Expense getExpense(UUID uuid)
    {
        for(Expense expense : expenses)
            if(expense.getUuid().equals(uuid))
                return expense;
        return null;
    }

    /**
     * Returns the trip with the given uuid, or <code>null</code>.
     */
    public Trip getTrip(UUID uuid)
    {
        for(Trip trip : trips)
            if(trip.getUuid().equals(uuid))
                return trip;
        return null;
    }

    /**
     * Returns the trip rate that billable trips in the unit get: the first by name of the
     * business's enabled rates in that unit, or <code>null</code> if there is none.
     */
    public TripRate getTripRate(DistanceUnit unit)
    {
        List<TripRate> rates = client.getBusiness().getTripRatesActive(unit);
        if(rates.isEmpty())
            return null;
        java.util.Collections.sort(rates);
        return rates.get(0);
    }

    public Set<ProjectMembership> getMemberships()
    {
        return memberships;
    }

    public void setMemberships(Set<ProjectMembership> memberships)
    {
        this.memberships = memberships;
    }

    public void addMembership(ProjectMembership membership)
    {
        memberships.add(membership);
        membership.setProject(this);
    }

    public void removeMembership(ProjectMembership membership)
    {
        memberships.remove(membership);
        membership.setProject(null);
    }

    public ProjectMembership getProjectMembership(UUID uuid)
    {
        for(ProjectMembership membership : memberships)
            if(membership.getUuid().equals(uuid))
                return membership;
        return null;
    }

    /**
     * Returns the membership of the person (matched by uuid), or <code>null</code>.
     */
    public ProjectMembership getMembership(Person person)
    {
        for(ProjectMembership membership : memberships)
            if(membership.getPerson().getUuid().equals(person.getUuid()))
                return membership;
        return null;
    }

    /**
     * Checks whether the person is a member of this project. Admins are members only through a
     * membership too; callers check the admin role themselves.
     */
    public boolean isMember(Person person)
    {
        return getMembership(person) != null;
    }

    /**
     * Returns the people who are members of this project.
     */
    public List<Person> getMembers()
    {
        List<Person> members = new ArrayList<Person>();
        for(ProjectMembership membership : memberships)
            members.add(membership.getPerson());
        return members;
    }

    /**
     * Returns the default task's quantity type for this project.
     * 
     * @return the task quantity type.
     */
    public QuantityType getTaskQuantityType()
    {
    	// The HOUR default is stored, not just returned, so later reads and copies see HOUR as if
    	// it had been set.
    	if(taskQuantityType == null)
    		taskQuantityType = QuantityType.HOUR; // default
    	
		return taskQuantityType;
	}

	/**
     * Sets the default task's quantity type for this project.
     * 
     * @param aTaskQuantityType the task quantity type.
     */
	public void setTaskQuantityType(QuantityType aTaskQuantityType)
	{
		taskQuantityType = aTaskQuantityType;
	}

	/**  
     * Checks whether tasks charged to this project are billable or not.
     * 
     * @return the billable flag for tasks associated with this project.
     */
	public Boolean getTaskBillable()
	{
		// An unset flag counts as billable, matching the field's documented default.
		if(taskBillable == null)
			return Boolean.TRUE; // default
		
		return taskBillable;
	}

	/**
     *  Set the default task's billability for this project.
     *  
     *  @param aTaskBillable the billability flag to apply to tasks associated to
     *         this project.
     */
	public void setTaskBillable(Boolean aTaskBillable)
	{
		taskBillable = aTaskBillable;
	}
	
	/**
	 * Returns the default time rounding rule that applies to this project.
	 * 
	 * @return a time rounding rule.
	 */
	public TimeRoundingRule getDefaultTimeRoundingRule()
	{
	    // The client's rule is preferred and returned as the client's own object, not a copy.
	    // Without a client the repository's business is used, and if neither is available the
	    // result is null.
	    if(client != null)
	        return client.getTaskTimeRoundingRule();
        
        Business business = Repository.getInstance().getData();
        if(business != null)
        	return business.getTimeRoundingRule();
        
        return null;
	}
	
    /**
     * Returns the time rounding rule associated to the default tasks created for 
     * this project. If this value is not set, it defaults to the time rounding
     * rule set for the client, or for the business if there is no client.
     * 
     * @return the time rounding rule.
     */
    public TimeRoundingRule getTaskTimeRoundingRule()
    {
    	// The resolved rule is stored in the field. From then on this project shares the client's
    	// rule object instead of following later changes to the client. A null result is not
    	// stored and is looked up again on the next call.
    	if(taskTimeRoundingRule == null)
    		taskTimeRoundingRule = getDefaultTimeRoundingRule();

    	return taskTimeRoundingRule;
    }

	/**
     * Sets the time rounding rule for all tasks associated to this project.
     * 
     * @param aRule the time rounding rule to apply to this project.
     */
    public void setTaskTimeRoundingRule(TimeRoundingRule aRule)
    {
        taskTimeRoundingRule = aRule;
    }
        
    /**
     * Returns the default unit price for tasks associated to this project.
     * If this value is not set and the project has a client, it defaults to
     * an empty amount in the business default currency.
     * 
     * @return price.
     */
	public Money getTaskPrice()
	{
		if(taskPrice == null)
		{
	        // With no stored price, a project without a client returns null. With a client, each
	        // call returns a new empty amount in the default currency, taken from the client's
	        // business or else from the repository, and nothing is stored.
	        Client client = getClient();
	        
	    	if(client != null)
			{
				if(client.getBusiness() != null)
					return Money.valueOf(client.getBusiness().getDefaultCurrency());

				Business business = Repository.getInstance().getData();
				return Money.valueOf(business.getDefaultCurrency());
			}
		}
		
		return taskPrice;
	}

    /**
     * Sets the default unit price for tasks associated to this project.
     * 
     * @param aPrice the price to apply to tasks associated to this project.
     */
	public void setTaskPrice(Money aPrice)
	{
		taskPrice = aPrice;
	}

	/**
     * Returns the standard unit of measure assigned to tasks associated to this project.
     * If the value is not set, it defaults to the task quantity type.
     *  
     * @return a measurement unit.
     */
	public String getTaskUnitOfMeasure()
	{
		// Falling back to the quantity type also stores HOUR in the quantity type field when that
		// is unset.
		if(taskUnitOfMeasure == null)
			return getTaskQuantityType().toString();
		
		return taskUnitOfMeasure;
	}

	/**
     * Sets the standard unit of measure assigned to tasks associated to this project.
     * 
     * @param unit the measurement unit.
     */
	public void setTaskUnitOfMeasure(String unit)
	{
		taskUnitOfMeasure = unit;
	}

	/** 
     * Checks whether expenses charged to this project are billable or not.
     * 
     * @return a flag indicating whether expenses associated
     * with this project are billable or not.
     */
    public Boolean getExpenseBillable()
    {
    	// An unset flag counts as billable.
    	if(expenseBillable == null)
    		return Boolean.TRUE; // default
        
    	return expenseBillable;
    }

	/**
     * Sets the expense billable value.
     * 
     * @param aBillable a boolean indicating whether
     * expenses are billable or not.
     */
    public void setExpenseBillable(Boolean aBillable)
    {
        expenseBillable = aBillable;
    }

    /** 
     * Checks whether this project accepts billable trips.
     * 
     * @return <code>true</code> if this project accepts billable trips, and
     *         <code>false</code> otherwise.
     */
    public Boolean getTripBillable()
    {
    	// An unset flag counts as billable.
    	if(tripBillable == null)
    		return Boolean.TRUE; // default
    	
    	return tripBillable;
    }
    
	/**
     * Sets the trip billable value.
     * 
     * @param aBillable a boolean indicating whether
     * trips are billable or not to this project.
     */
    public void setTripBillable(Boolean aBillable)
    {
        tripBillable = aBillable;
    }

    /**
     * A project is represented by its name.
     */
    @Override
    public String toString()
    {
        return getName();
    }
}
