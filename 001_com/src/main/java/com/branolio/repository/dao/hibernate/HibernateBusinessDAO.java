/*
 * Loads the single business record with its whole object graph, caches it in memory and sets the
 * global money and distance defaults from it. Adding a business or persisting changes to it first
 * records a journal entry through the inherited dao, then saves. Every method opens its own
 * session and closes it before returning, so the cached business and everything under it are
 * detached objects that later calls reattach or save again.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.PersonInvitation;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.dao.AbstractBusinessDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.Arrays;
import java.util.Currency;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HibernateBusinessDAO extends AbstractBusinessDAO
{
    private static Logger logger = LoggerFactory.getLogger(HibernateBusinessDAO.class.getName());
    /**
     * Cached result of the first successful load; it stays null after a failed load, so the next
     * getBusiness call tries again.
     */
    private Business business;

    public HibernateBusinessDAO(final DAOAccess dao)
    {
        super(dao);
    }

    @Override
    public Business getBusiness()
    {
        // Loads only on the first call. A null result leaves the field null, so a later call
        // retries the load.
        if(business == null)
        {
            business = loadBusiness();
            if(business != null)
            {
                // These are static setters, so the currencies, default currency and distance unit
                // of the loaded business become defaults for every Money and Distance in the
                // program.
                Money.setCurrencyList(Arrays.asList(business.getCurrencies().toArray(
                        new Currency[0])));
                Money.setDefaultCurrency(business.getDefaultCurrency());
                Distance.setDefaultDistanceUnit(business.getDefaultDistanceUnit());
            }
        }
        return business;
    }

    /**
     * Always reads from the database and ignores the cached field. A second business row makes
     * uniqueResult throw, which the catch below turns into a null result.
     */
    public Business loadBusiness()
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        Business business = null;
        try
        {
            tx = session.beginTransaction();
            business = (Business)session.createCriteria(Business.class).uniqueResult();
            if(business != null)
            {
                // load all the children into the session up front
                session.createCriteria(Person.class).list();
                // The returned lists are discarded; each query is run only so that its rows end up
                // held by the open session.
                session.createCriteria(PersonInvitation.class).list();
                session.createCriteria(CatalogItem.class).list();
                session.createCriteria(TaskCategory.class).list();
                session.createCriteria(TripRate.class).list();
                session.createCriteria(ExpenseCategory.class).list();
                session.createCriteria(Tax.class).list();
                session.createCriteria(TaxGroup.class).list();
                session.createCriteria(Client.class).list();
                session.createCriteria(Invoice.class).list();
                session.createCriteria(Project.class).list();
                session.createCriteria(ProjectMembership.class).list();
                session.createCriteria(Task.class).list();
                session.createCriteria(Item.class).list();
                session.createCriteria(TimeEntry.class).list();
                session.createCriteria(Trip.class).list();
                session.createCriteria(Expense.class).list();
                session.createCriteria(Product.class).list();
                session.createCriteria(Payment.class).list();
                session.createCriteria(Deposit.class).list();

                // initialize the collections
                business.getCurrencies().size();

                // Calling size() forces each lazy collection to load now. The session is closed in
                // the finally block, and a collection left uninitialized there could no longer be
                // loaded when the detached graph is read later.
                business.getPeople().size();
                business.getInvitations().size();
                business.getCatalogItems().size();
                business.getExpenseCategories().size();
                business.getTripRates().size();
                business.getTaskCategories().size();

                business.getTaxes().size();
                // Loading a collection does not load the collections of its elements, so every
                // nested level below needs its own loop.
                for (Tax tax : business.getTaxes())
                {
                    tax.getRates().size();
                }

                business.getTaxGroups().size();
                for (TaxGroup taxGroup : business.getTaxGroups())
                {
                    taxGroup.getTaxRules().size();
                }

                business.getClients().size();
                // Each client's projects, invoices, recurring invoices and deposits are loaded,
                // along with the children of each of those.
                for (Client client : business.getClients())
                {
                    client.getProjects().size();
                    for (Project project : client.getProjects())
                    {
                        project.getMemberships().size();

                        // load the tasks - get the time entries, the assignments and the items
                        project.getTasks().size();
                        for(Task task : project.getTasks())
                        {
                            task.getTimeEntries().size();
                            task.getItems().size();
                            task.getAssignments().size();
                        }

                        project.getExpenses().size();
                        for(Expense expense : project.getExpenses())
                        {
                            expense.getTaxAmounts().size();
                        }
                        project.getTrips().size();
                        project.getProducts().size();
                    }

                    client.getInvoices().size();
                    for(Invoice invoice : client.getInvoices())
                    {
                        invoice.getExchangeRates().size();
                        invoice.getItems().size();
                        for(Item invoiceItem : invoice.getItems())
                        {
                            invoiceItem.getTimeEntries().size();
                            invoiceItem.getTrips().size();
                        }
                        invoice.getPayments().size();
                    }

                    client.getRecurringInvoices().size();
                    for(RecurringInvoice recurringInvoice : client.getRecurringInvoices())
                    {
                        recurringInvoice.getRecurringInvoiceItems().size();
                        recurringInvoice.getInvoices().size();
                    }

                    client.getDeposits().size();
                }
            }
            // The transaction only reads, but it is committed so that it ends normally before the
            // session closes.
            tx.commit();
        }
        catch(HibernateException e)
        {
            logger.error("Failed to retrieve the business details", e);
            // Any Hibernate failure is logged and reported to the caller as "no business", and the
            // partial work is rolled back.
            business = null;
            if(tx != null)
            {
                tx.rollback();
            }
        }
        finally
        {
            HibernateUtil.closeSession();
        }
        return business;
    }

    @Override
    public void addBusiness(final Business business)
    {
        Session session = HibernateUtil.currentSession();
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();
            dao.addJournalEntryAndUpdateObject(business, JournalOperation.CREATE);
            session.save(business);
            session.flush();
            tx.commit();
        }
        catch(HibernateException e)
        {
            logger.error("Failed to save a new business", e);
            if(tx != null)
            {
                tx.rollback();
            }
        }
        finally
        {
            HibernateUtil.closeSession();
        }
    }

    @Override
    public void persist(final Business business)
    {
        business.truncateToLength();
        dao.addJournalEntryAndUpdateObject(business, JournalOperation.UPDATE);
        HibernateUtil.save(business);
        fireBusinessChanged(business);
    }
}
