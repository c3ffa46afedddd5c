/*
 * Writes an audit trail of database changes to a rolling file. As a post-insert and post-update
 * listener, it wraps each saved BaseObject, and each inserted DELETE journal entry, in a
 * JournalChanges and writes it as XML, one record per change. The constructor attaches the file
 * appender to the log4j logger named after this class. That is the same name the slf4j logger
 * field uses, and logChanges writes through that field.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.BaseObject;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalChanges;
import com.branolio.data.JournalEntry;
import com.branolio.data.JournalOperation;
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
import com.branolio.data.converter.XStreamFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateHistoryLogger implements PostUpdateEventListener, PostInsertEventListener
{
    /**
     * Used both for the audit records written by logChanges and for the constructor's warning.
     */
    private static Logger logger = LoggerFactory.getLogger(HibernateHistoryLogger.class.getName());

    public HibernateHistoryLogger(final File logFile)
    {
        try
        {
            // The "%m%n" pattern writes only the message and a newline, so each record is the bare
            // XML with no timestamp or level.
            RollingFileAppender rfa = new RollingFileAppender(new PatternLayout("%m%n"), logFile.getAbsolutePath());

            rfa.setName("audit");
            // The file rolls at 2MB and up to 100 backups are kept. At most 101 files of about 2MB
            // each exist at once, roughly 202MB in total.
            rfa.setMaxBackupIndex(100);
            rfa.setMaxFileSize("2MB");

            org.apache.log4j.Logger dummy = LogManager.getLogger(HibernateHistoryLogger.class);
            // HibernateUtil.init builds a new instance on every call. Removing and closing an
            // earlier "audit" appender makes each new instance replace it rather than add a second
            // appender that would write every record twice.
            Appender previous = dummy.getAppender("audit");
            dummy.removeAppender("audit");
            if(previous != null)
            {
                previous.close();
            }
            dummy.addAppender(rfa);
            // INFO is the level logChanges writes at, so setting it here lets those records
            // through whatever the root level is.
            dummy.setLevel(Level.INFO);
            dummy.setAdditivity(false); // avoid double-writing events log
        }
        catch(Exception e)
        {
            // A failure only logs a warning. The listener is still created and still sends records
            // to the logger, just without the audit file attached.
            logger.warn("Failed to create the audit logger", e);
        }
    }

    /**
     * Only BaseObject entities are recorded; updates to any other mapped type are ignored.
     */
    public void onPostUpdate(PostUpdateEvent event)
    {
        Object entity = event.getEntity();
        if(entity instanceof BaseObject)
        {
            logChanges(toJournalChanges((BaseObject)entity));
        }
    }

    /**
     * A deleted row leaves no entity state to serialize, so deletes are recorded from the journal
     * entry that is inserted for them, using its id, type name and uuid. Journal entries for any
     * other operation are skipped, because the entity insert or update they describe is recorded
     * on its own.
     */
    public void onPostInsert(PostInsertEvent event)
    {
        Object entity = event.getEntity();
        if(entity instanceof BaseObject)
        {
            logChanges(toJournalChanges((BaseObject)entity));
        }
        else if(entity instanceof JournalEntry)
        {
            JournalEntry journalEntry = (JournalEntry)entity;
            if(journalEntry.getOperation().equals(JournalOperation.DELETE))
            {
                logChanges(toDeletedChanges(journalEntry.getId(), journalEntry.getType(), journalEntry.getUuid()));
            }
        }
    }

    private void logChanges(final JournalChanges changes)
    {
        logger.info(XStreamFactory.getInstance().toXML(changes));
    }

    /**
     * Matches the exact runtime class with equals, not instanceof, so a subclass of a listed type,
     * or a BaseObject type with no branch, gives a JournalChanges holding only the journal entry
     * id. A new entity type needs a branch here and in toDeletedChanges. The business is set
     * directly; every other type is placed as the only element of a new list.
     */
    private static JournalChanges toJournalChanges(final BaseObject source)
    {
        JournalChanges changes = new JournalChanges();

        // The journal entry id is copied only when present; otherwise the record carries no entry
        // id.
        if(source.getJournalEntryId() != null)
        {
            changes.setCurrentJournalEntryId(source.getJournalEntryId());
        }
        Class sourceClass = source.getClass();
        if(sourceClass.equals(Business.class))
        {
            changes.setBusiness((Business) source);
        }
        else if(sourceClass.equals(TaxGroup.class))
        {
            changes.setTaxGroups(new ArrayList<TaxGroup>(Arrays.asList(((TaxGroup) source))));
        }
        else if(sourceClass.equals(Tax.class))
        {
            changes.setTaxes(new ArrayList<Tax>(Arrays.asList(((Tax) source))));
        }
        else if(sourceClass.equals(Person.class))
        {
            changes.setPeople(new ArrayList<Person>(Arrays.asList(((Person) source))));
        }
        else if(sourceClass.equals(Client.class))
        {
            changes.setClients(new ArrayList<Client>(Arrays.asList(((Client) source))));
        }
        else if(sourceClass.equals(Deposit.class))
        {
            changes.setDeposits(new ArrayList<Deposit>(Arrays.asList(((Deposit) source))));
        }
        else if(sourceClass.equals(Project.class))
        {
            changes.setProjects(new ArrayList<Project>(Arrays.asList(((Project) source))));
        }
        else if(sourceClass.equals(ProjectMembership.class))
        {
            changes.setProjectMemberships(new ArrayList<ProjectMembership>(Arrays.asList(((ProjectMembership) source))));
        }
        else if(sourceClass.equals(Task.class))
        {
            changes.setTasks(new ArrayList<Task>(Arrays.asList(((Task) source))));
        }
        else if(sourceClass.equals(TaskCategory.class))
        {
            changes.setTaskCategories(new ArrayList<TaskCategory>(Arrays.asList(((TaskCategory) source))));
        }
        else if(sourceClass.equals(TaskAssignment.class))
        {
            changes.setTaskAssignments(new ArrayList<TaskAssignment>(Arrays.asList(((TaskAssignment) source))));
        }
        else if(sourceClass.equals(TimeEntry.class))
        {
            changes.setTimeEntries(new ArrayList<TimeEntry>(Arrays.asList(((TimeEntry) source))));
        }
        else if(sourceClass.equals(Expense.class))
        {
            changes.setExpenses(new ArrayList<Expense>(Arrays.asList(((Expense) source))));
        }
        else if(sourceClass.equals(ExpenseCategory.class))
        {
            changes.setExpenseCategories(new ArrayList<ExpenseCategory>(Arrays.asList(((ExpenseCategory) source))));
        }
        else if(sourceClass.equals(Trip.class))
        {
            changes.setTrips(new ArrayList<Trip>(Arrays.asList(((Trip) source))));
        }
        else if(sourceClass.equals(TripRate.class))
        {
            changes.setTripRates(new ArrayList<TripRate>(Arrays.asList(((TripRate) source))));
        }
        else if(sourceClass.equals(Product.class))
        {
            changes.setProducts(new ArrayList<Product>(Arrays.asList(((Product) source))));
        }
        else if(sourceClass.equals(CatalogItem.class))
        {
            changes.setCatalogItems(new ArrayList<CatalogItem>(Arrays.asList(((CatalogItem) source))));
        }
        else if(sourceClass.equals(Invoice.class))
        {
            changes.setInvoices(new ArrayList<Invoice>(Arrays.asList(((Invoice) source))));
        }
        else if(sourceClass.equals(Item.class))
        {
            changes.setItems(new ArrayList<Item>(Arrays.asList(((Item) source))));
        }
        else if(sourceClass.equals(RecurringInvoice.class))
        {
            changes.setRecurringInvoices(new ArrayList<RecurringInvoice>(Arrays.asList(((RecurringInvoice) source))));
        }
        else if(sourceClass.equals(RecurringInvoiceItem.class))
        {
            changes.setRecurringInvoiceItems(new ArrayList<RecurringInvoiceItem>(Arrays.asList(((RecurringInvoiceItem) source))));
        }
        else if(sourceClass.equals(Payment.class))
        {
            changes.setPayments(new ArrayList<Payment>(Arrays.asList(((Payment) source))));
        }
        return changes;
    }

    /**
     * The type string is compared with simple class names. For example, type "Tax" with uuid u
     * gives deletedTaxes = [u]. Business has no branch, and any unmatched type yields a record
     * with only the journal entry id.
     */
    private static JournalChanges toDeletedChanges(Long id, String type, UUID uuid)
    {
        JournalChanges changes = new JournalChanges();

        changes.setCurrentJournalEntryId(id);
        if(type.equals(TaxGroup.class.getSimpleName()))
        {
            changes.setDeletedTaxGroups(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Tax.class.getSimpleName()))
        {
            changes.setDeletedTaxes(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Person.class.getSimpleName()))
        {
            changes.setDeletedPeople(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Client.class.getSimpleName()))
        {
            changes.setDeletedClients(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Deposit.class.getSimpleName()))
        {
            changes.setDeletedDeposits(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Project.class.getSimpleName()))
        {
            changes.setDeletedProjects(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(ProjectMembership.class.getSimpleName()))
        {
            changes.setDeletedProjectMemberships(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Task.class.getSimpleName()))
        {
            changes.setDeletedTasks(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(TaskCategory.class.getSimpleName()))
        {
            changes.setDeletedTaskCategories(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(TaskAssignment.class.getSimpleName()))
        {
            changes.setDeletedTaskAssignments(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(TimeEntry.class.getSimpleName()))
        {
            changes.setDeletedTimeEntries(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Expense.class.getSimpleName()))
        {
            changes.setDeletedExpenses(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(ExpenseCategory.class.getSimpleName()))
        {
            changes.setDeletedExpenseCategories(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Trip.class.getSimpleName()))
        {
            changes.setDeletedTrips(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(TripRate.class.getSimpleName()))
        {
            changes.setDeletedTripRates(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Product.class.getSimpleName()))
        {
            changes.setDeletedProducts(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(CatalogItem.class.getSimpleName()))
        {
            changes.setDeletedCatalogItems(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Invoice.class.getSimpleName()))
        {
            changes.setDeletedInvoices(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Item.class.getSimpleName()))
        {
            changes.setDeletedItems(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(RecurringInvoice.class.getSimpleName()))
        {
            changes.setDeletedRecurringInvoices(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(RecurringInvoiceItem.class.getSimpleName()))
        {
            changes.setDeletedRecurringInvoiceItems(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        else if(type.equals(Payment.class.getSimpleName()))
        {
            changes.setDeletedPayments(new ArrayList<UUID>(Arrays.asList(uuid)));
        }
        return changes;
    }
}
