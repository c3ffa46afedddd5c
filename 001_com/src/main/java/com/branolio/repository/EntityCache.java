/*
 * Keeps one static map per entity type so that repeated UUID lookups return the same object
 * instance, and falls back to the business held by the business DAO when a map has no entry.
 * Objects enter the maps through cache, through the miss path of getByUuid, or as a side effect
 * when resolve looks up a parent, and clearCache empties them all at once. getByUuid checks the
 * cache first for child entity types and reads the business directly for the rest, while
 * getAllByUuids always reads the business. resolve maps an object to its current instance by
 * resolving its parent through getByUuid and asking that parent for the child. Every lookup except
 * the Business one dereferences the loaded business, so a business must be loaded first.
 */
package com.branolio.repository;

import com.branolio.data.BaseObject;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Static per-type caches of business objects keyed by UUID, backed by the
 * business loaded through {@link DAOAccess}.
 */
public class EntityCache {
    /**
     * All maps are static, so every caller in the process shares their contents and they outlive
     * any one DAOAccess. Each map is keyed by the object's UUID, so storing a second object with
     * the same UUID replaces the first. Entries are removed only by clearCache.
     */
    private static Map<UUID, Person>                people                = new HashMap<>();
    private static Map<UUID, CatalogItem>           catalogItems          = new HashMap<>();
    private static Map<UUID, Tax>                   taxes                 = new HashMap<>();
    private static Map<UUID, TaxGroup>              taxGroups             = new HashMap<>();
    private static Map<UUID, TaskCategory>          taskCategories        = new HashMap<>();
    private static Map<UUID, ExpenseCategory>       expenseCategories     = new HashMap<>();
    private static Map<UUID, TripRate>              tripRates             = new HashMap<>();
    private static Map<UUID, Client>                clients               = new HashMap<>();
    private static Map<UUID, Project>               projects              = new HashMap<>();
    private static Map<UUID, ProjectMembership>     projectMemberships    = new HashMap<>();
    private static Map<UUID, Task>                  tasks                 = new HashMap<>();
    private static Map<UUID, TaskAssignment>        taskAssignments       = new HashMap<>();
    private static Map<UUID, Invoice>               invoices              = new HashMap<>();
    private static Map<UUID, Item>                  items                 = new HashMap<>();
    private static Map<UUID, RecurringInvoice>      recurringInvoices     = new HashMap<>();
    private static Map<UUID, RecurringInvoiceItem>  recurringInvoiceItems = new HashMap<>();
    private static Map<UUID, Payment>               payments              = new HashMap<>();
    private static Map<UUID, Deposit>               deposits              = new HashMap<>();
    private static Map<UUID, TimeEntry>             timeEntries           = new HashMap<>();
    private static Map<UUID, Expense>               expenses              = new HashMap<>();
    private static Map<UUID, Trip>                  trips                 = new HashMap<>();
    private static Map<UUID, Product>               products              = new HashMap<>();

    /**
     * Files the object under its UUID in the map of the first listed type it is an instance of.
     * The chain is tested top to bottom, so an object that is an instance of two listed types
     * lands only in the earlier type's map. A null object, or one of none of these types, matches
     * no instanceof test and is dropped without error.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseObject> void cache(T object) {
        // Branch order matters only if the listed types extend one another; with unrelated types
        // each object matches exactly one branch.
        if (object instanceof Person) {
            people.put(object.getUuid(), (Person) object);
        } else if (object instanceof CatalogItem) {
            catalogItems.put(object.getUuid(), (CatalogItem) object);
        } else if (object instanceof Tax) {
            taxes.put(object.getUuid(), (Tax) object);
        } else if (object instanceof TaxGroup) {
            taxGroups.put(object.getUuid(), (TaxGroup) object);
        } else if (object instanceof TaskCategory) {
            taskCategories.put(object.getUuid(), (TaskCategory) object);
        } else if (object instanceof ExpenseCategory) {
            expenseCategories.put(object.getUuid(), (ExpenseCategory) object);
        } else if (object instanceof TripRate) {
            tripRates.put(object.getUuid(), (TripRate) object);
        } else if (object instanceof Client) {
            clients.put(object.getUuid(), (Client) object);
        } else if (object instanceof Project) {
            projects.put(object.getUuid(), (Project) object);
        } else if (object instanceof ProjectMembership) {
            projectMemberships.put(object.getUuid(), (ProjectMembership) object);
        } else if (object instanceof Task) {
            tasks.put(object.getUuid(), (Task) object);
        } else if (object instanceof TaskAssignment) {
            taskAssignments.put(object.getUuid(), (TaskAssignment) object);
        } else if (object instanceof Invoice) {
            invoices.put(object.getUuid(), (Invoice) object);
        } else if (object instanceof Item) {
            items.put(object.getUuid(), (Item) object);
        } else if (object instanceof RecurringInvoice) {
            recurringInvoices.put(object.getUuid(), (RecurringInvoice) object);
        } else if (object instanceof RecurringInvoiceItem) {
            recurringInvoiceItems.put(object.getUuid(), (RecurringInvoiceItem) object);
        } else if (object instanceof Payment) {
            payments.put(object.getUuid(), (Payment) object);
        } else if (object instanceof Deposit) {
            deposits.put(object.getUuid(), (Deposit) object);
        } else if (object instanceof TimeEntry) {
            timeEntries.put(object.getUuid(), (TimeEntry) object);
        } else if (object instanceof Expense) {
            expenses.put(object.getUuid(), (Expense) object);
        } else if (object instanceof Trip) {
            trips.put(object.getUuid(), (Trip) object);
        } else if (object instanceof Product) {
            products.put(object.getUuid(), (Product) object);
        }
    }

    /**
     * Empties all twenty-two maps in one pass. Until this runs, getByUuid keeps returning the
     * stored instances even if the business behind daoAccess has been replaced. Afterwards, each
     * cached type is fetched from the business again on its next lookup.
     */
    public static void clearCache() {
        people.clear();
        catalogItems.clear();
        taxes.clear();
        taxGroups.clear();
        taskCategories.clear();
        expenseCategories.clear();
        tripRates.clear();
        clients.clear();
        projects.clear();
        projectMemberships.clear();
        tasks.clear();
        taskAssignments.clear();
        invoices.clear();
        items.clear();
        recurringInvoices.clear();
        recurringInvoiceItems.clear();
        payments.clear();
        deposits.clear();
        timeEntries.clear();
        expenses.clear();
        trips.clear();
        products.clear();
    }

    // Looks the object up in the cache first where one exists, otherwise in the business, and caches the result.
    @SuppressWarnings("unchecked")
    public static <T> T getByUuid(Class<T> clazz, UUID uuid, DAOAccess daoAccess) {
        // Stays null when clazz matches no branch. The branches compare classes with equals rather
        // than assignability, so both an unlisted class and a subclass of a listed class give
        // null.
        T objectValue = null;
        // Business is never cached here. It is returned only when a business is loaded and its
        // UUID equals the argument; with no business loaded, or a different UUID, the result is
        // null.
        if (clazz.equals(Business.class)) {
            if(daoAccess.getBusinessDAO().getBusiness() != null && daoAccess.getBusinessDAO().getBusiness().getUuid().equals(uuid)) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness();
            }
        } else if (clazz.equals(TaxGroup.class)) {
            // From here on, every branch calls getBusiness() and dereferences the result, so a
            // loaded business is required. Tax groups, taxes, people, task and expense categories,
            // trip rates and catalog items are read from the business on every call, and these
            // branches neither read nor fill any map.
            objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTaxGroup(uuid);
        } else if (clazz.equals(Tax.class)) {
            objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTax(uuid);
        } else if (clazz.equals(Person.class)) {
            objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getPerson(uuid);
        } else if (clazz.equals(Client.class)) {
            // Cache-first pattern. A hit returns the stored instance without touching the
            // business. A miss fetches from the business and stores the returned value under the
            // requested UUID. For example, the first call for client UUID U fetches and stores it,
            // and a second call for U returns that same instance until clearCache runs. A stored
            // null also counts as a miss, so an unknown UUID is looked up again on each call.
            objectValue = (T) clients.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getClient(uuid);
                clients.put(uuid, (Client) objectValue);
            }
        } else if (clazz.equals(Deposit.class)) {
            // Deposits and every later cached branch follow the same pattern, each with its own
            // map, so objects of different types never share a map even when their UUIDs are
            // equal.
            objectValue = (T) deposits.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getDeposit(uuid);
                deposits.put(uuid, (Deposit) objectValue);
            }
        } else if (clazz.equals(Project.class)) {
            objectValue = (T) projects.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getProject(uuid);
                projects.put(uuid, (Project) objectValue);
            }
        } else if (clazz.equals(ProjectMembership.class)) {
            objectValue = (T) projectMemberships.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getProjectMembership(uuid);
                projectMemberships.put(uuid, (ProjectMembership) objectValue);
            }
        } else if (clazz.equals(Task.class)) {
            objectValue = (T) tasks.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTask(uuid);
                tasks.put(uuid, (Task) objectValue);
            }
        } else if (clazz.equals(TaskAssignment.class)) {
            objectValue = (T) taskAssignments.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTaskAssignment(uuid);
                taskAssignments.put(uuid, (TaskAssignment) objectValue);
            }
        } else if (clazz.equals(TaskCategory.class)) {
            objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTaskCategory(uuid);
        } else if (clazz.equals(TimeEntry.class)) {
            objectValue = (T) timeEntries.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTimeEntry(uuid);
                timeEntries.put(uuid, (TimeEntry) objectValue);
            }
        } else if (clazz.equals(Expense.class)) {
            objectValue = (T) expenses.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getExpense(uuid);
                expenses.put(uuid, (Expense) objectValue);
            }
        } else if (clazz.equals(ExpenseCategory.class)) {
            objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getExpenseCategory(uuid);
        } else if (clazz.equals(Trip.class)) {
            objectValue = (T) trips.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTrip(uuid);
                trips.put(uuid, (Trip) objectValue);
            }
        } else if (clazz.equals(TripRate.class)) {
            objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getTripRate(uuid);
        } else if (clazz.equals(Product.class)) {
            objectValue = (T) products.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getProduct(uuid);
                products.put(uuid, (Product) objectValue);
            }
        } else if (clazz.equals(CatalogItem.class)) {
            objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getCatalogItem(uuid);
        } else if (clazz.equals(Invoice.class)) {
            objectValue = (T) invoices.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getInvoice(uuid);
                invoices.put(uuid, (Invoice) objectValue);
            }
        } else if (clazz.equals(Item.class)) {
            objectValue = (T) items.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getItem(uuid);
                items.put(uuid, (Item) objectValue);
            }
        } else if (clazz.equals(RecurringInvoice.class)) {
            objectValue = (T) recurringInvoices.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getRecurringInvoice(uuid);
                recurringInvoices.put(uuid, (RecurringInvoice) objectValue);
            }
        } else if (clazz.equals(RecurringInvoiceItem.class)) {
            objectValue = (T) recurringInvoiceItems.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getRecurringInvoiceItem(uuid);
                recurringInvoiceItems.put(uuid, (RecurringInvoiceItem) objectValue);
            }
        } else if (clazz.equals(Payment.class)) {
            objectValue = (T) payments.get(uuid);
            if (objectValue == null) {
                objectValue = (T) daoAccess.getBusinessDAO().getBusiness().getPayment(uuid);
                payments.put(uuid, (Payment) objectValue);
            }
        }
        // The unchecked casts above hold only because each branch returns the type whose class
        // equals clazz.
        return objectValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getAllByUuids(Class<T> clazz, Set<UUID> uuids, DAOAccess daoAccess) {
        // Starts empty, so a class without a branch gives an empty list rather than null. Every
        // listed branch except Business replaces this list with the one the business returns. In
        // that case the caller receives the business's own list reference, not a copy made here.
        List<T> objects = new ArrayList<>();
        // Gives a list of zero or one element: the loaded business, if any, when its UUID is in
        // the set. An empty set therefore gives an empty list.
        if (clazz.equals(Business.class)) {
            if(daoAccess.getBusinessDAO().getBusiness() != null && uuids.contains(daoAccess.getBusinessDAO().getBusiness().getUuid())) {
                objects.add((T) daoAccess.getBusinessDAO().getBusiness());
            }
        } else if (clazz.equals(TaxGroup.class)) {
            // Unlike getByUuid, these branches take objects straight from the business, never
            // consult the maps and leave them unchanged.
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTaxGroups(uuids);
        } else if (clazz.equals(Tax.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTaxes(uuids);
        } else if (clazz.equals(Person.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getPeople(uuids);
        } else if (clazz.equals(Client.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getClients(uuids);
        } else if (clazz.equals(Deposit.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getDeposits(uuids);
        } else if (clazz.equals(Project.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getProjects(uuids);
        } else if (clazz.equals(ProjectMembership.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getProjectMemberships(uuids);
        } else if (clazz.equals(Task.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTasks(uuids);
        } else if (clazz.equals(TaskAssignment.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTaskAssignments(uuids);
        } else if (clazz.equals(TaskCategory.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTaskCategories(uuids);
        } else if (clazz.equals(TimeEntry.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTimeEntries(uuids);
        } else if (clazz.equals(Expense.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getExpenses(uuids);
        } else if (clazz.equals(ExpenseCategory.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getExpenseCategories(uuids);
        } else if (clazz.equals(Trip.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTrips(uuids);
        } else if (clazz.equals(TripRate.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getTripRates(uuids);
        } else if (clazz.equals(Product.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getProducts(uuids);
        } else if (clazz.equals(CatalogItem.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getCatalogItems(uuids);
        } else if (clazz.equals(Invoice.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getInvoices(uuids);
        } else if (clazz.equals(Item.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getItems(uuids);
        } else if (clazz.equals(RecurringInvoice.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getRecurringInvoices(uuids);
        } else if (clazz.equals(RecurringInvoiceItem.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getRecurringInvoiceItems(uuids);
        } else if (clazz.equals(Payment.class)) {
            objects = (List<T>) daoAccess.getBusinessDAO().getBusiness().getPayments(uuids);
        }
        return objects;
    }

    // Finds the current instance of an object, preferably through its resolved parent, else by its UUID.
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends BaseObject> T resolve(T object, DAOAccess daoAccess) {
        // A null input returns null before any lookup. Otherwise the first matching instanceof
        // branch below is taken. A type without a branch, or a branch whose parent is null or
        // cannot be found, ends at the UUID lookup at the bottom.
        if (object == null) return null;

        BaseObject resolvedObject;
        // Each branch casts getParent() to the expected parent type, so a parent of another type
        // throws ClassCastException. For a Project whose parent is client C: C's UUID goes through
        // getByUuid, which may store C in the clients map. The project is then asked of that
        // resolved C. Only if C does not hold it does the project's own UUID go through getByUuid.
        if (object instanceof Project) {
            Client parent = (Client) object.getParent();
            if(parent != null) {
                // The parent is found by UUID through getByUuid, so a cached client instance wins
                // over the one the stale object points to.
                Client resolvedParent = getByUuid(Client.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    // Asking the resolved parent first makes the result the instance that this
                    // parent holds, rather than a separately cached project.
                    resolvedObject = resolvedParent.getProject(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Project.class, object.getUuid(), daoAccess);
                    }
                    // Returns whatever the two lookups gave, null included. The fallback at the
                    // end is used only when the parent itself is null or not found.
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Deposit) {
            // Deposits, invoices and recurring invoices are resolved through their client, exactly
            // as projects are.
            Client parent = (Client) object.getParent();
            if(parent != null) {
                Client resolvedParent = getByUuid(Client.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getDeposit(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Deposit.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Invoice) {
            Client parent = (Client) object.getParent();
            if(parent != null) {
                Client resolvedParent = getByUuid(Client.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getInvoice(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Invoice.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Item) {
            // Items and payments hang off an invoice. The invoice is found by UUID through
            // getByUuid, not through resolve, so its own client is not looked up on the way.
            Invoice parent = (Invoice) object.getParent();
            if(parent != null) {
                Invoice resolvedParent = getByUuid(Invoice.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getItem(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Item.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof RecurringInvoice) {
            Client parent = (Client) object.getParent();
            if(parent != null) {
                Client resolvedParent = getByUuid(Client.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getRecurringInvoice(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(RecurringInvoice.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof RecurringInvoiceItem) {
            // A recurring invoice item is resolved through its recurring invoice, which is itself
            // found by UUID.
            RecurringInvoice parent = (RecurringInvoice) object.getParent();
            if(parent != null) {
                RecurringInvoice resolvedParent = getByUuid(RecurringInvoice.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getRecurringInvoiceItem(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(RecurringInvoiceItem.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Payment) {
            // Payments share the invoice path used for items, asking the resolved invoice with
            // getPayment.
            Invoice parent = (Invoice) object.getParent();
            if(parent != null) {
                Invoice resolvedParent = getByUuid(Invoice.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getPayment(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Payment.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Task) {
            // Tasks, trips, expenses, products and project memberships hang off a project. The
            // project is found by UUID through getByUuid, checking the projects map first, and its
            // client is not consulted.
            Project parent = (Project) object.getParent();
            if(parent != null) {
                Project resolvedParent = getByUuid(Project.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getTask(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Task.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof TaskAssignment) {
            // Task assignments and time entries go one level deeper. Their parent task is found
            // directly by UUID, so neither the task's project nor its client is resolved on the
            // way.
            Task parent = (Task) object.getParent();
            if(parent != null) {
                Task resolvedParent = getByUuid(Task.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getTaskAssignment(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(TaskAssignment.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Trip) {
            Project parent = (Project) object.getParent();
            if(parent != null) {
                Project resolvedParent = getByUuid(Project.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getTrip(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Trip.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Expense) {
            Project parent = (Project) object.getParent();
            if(parent != null) {
                Project resolvedParent = getByUuid(Project.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getExpense(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Expense.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof Product) {
            Project parent = (Project) object.getParent();
            if(parent != null) {
                Project resolvedParent = getByUuid(Project.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getProduct(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(Product.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof ProjectMembership) {
            Project parent = (Project) object.getParent();
            if(parent != null) {
                Project resolvedParent = getByUuid(Project.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getProjectMembership(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(ProjectMembership.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        } else if (object instanceof TimeEntry) {
            // Time entries are tested last, after every other parented type, and use the same
            // task-parent path as assignments.
            Task parent = (Task) object.getParent();
            if(parent != null) {
                Task resolvedParent = getByUuid(Task.class, parent.getUuid(), daoAccess);
                if (resolvedParent != null) {
                    resolvedObject = resolvedParent.getTimeEntry(object.getUuid());
                    if (resolvedObject == null) {
                        resolvedObject = getByUuid(TimeEntry.class, object.getUuid(), daoAccess);
                    }
                    return (T) resolvedObject;
                }
            }
        }

        // Fallback for types with no parent branch, such as clients, people and taxes, and for
        // parented types whose parent is null or not found. It passes the runtime class, so an
        // object whose class is a subclass of a listed type matches no getByUuid branch and gives
        // null.
        return (T) getByUuid(object.getClass(), object.getUuid(), daoAccess);
    }
}
