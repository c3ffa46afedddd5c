/*
 * Supplies the Hibernate-backed DAO for each entity type by overriding the factory methods of
 * DAOAccess. Each method builds a new instance on every call, so holding on to a single DAO object
 * is left to whatever calls these methods.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.repository.dao.BusinessDAO;
import com.branolio.repository.dao.ClientDAO;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.DepositDAO;
import com.branolio.repository.dao.ExpenseDAO;
import com.branolio.repository.dao.InvoiceDAO;
import com.branolio.repository.dao.ItemDAO;
import com.branolio.repository.dao.PaymentDAO;
import com.branolio.repository.dao.ProductDAO;
import com.branolio.repository.dao.ProjectDAO;
import com.branolio.repository.dao.TaskDAO;
import com.branolio.repository.dao.TaxDAO;
import com.branolio.repository.dao.TimeEntryDAO;
import com.branolio.repository.dao.TripDAO;

/**
 * A Hibernate implementation of DAOAccess.
 *
 */
public class DAOAccessHibernate extends DAOAccess {
    /**
     * {@inheritDoc}
     */
    @Override
    protected BusinessDAO createBusinessDAO() {
        return new BusinessDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TaxDAO createTaxDAO() {
        return new TaxDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ClientDAO createClientDAO() {
        // Only the client DAO is given this accessor, which its constructor passes on to
        // AbstractClientDAO.
        return new ClientDAOHibernate(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ItemDAO createItemDAO() {
        // Besides invoice items, this DAO manages catalog items on a business. It also merges the
        // distinct units of measure from Item and CatalogItem into one sorted list, which falls
        // back to QuantityType.UNIT when empty.
        return new ItemDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TaskDAO createTaskDAO() {
        return new TaskDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected InvoiceDAO createInvoiceDAO() {
        // Removing an invoice through this DAO first takes every item off it, and puts them back
        // if the delete fails.
        return new InvoiceDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ProductDAO createProductDAO() {
        return new ProductDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ProjectDAO createProjectDAO() {
        return new ProjectDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TimeEntryDAO createTimeEntryDAO() {
        // This DAO also moves time entries between tasks and gathers the tags of all time entries
        // into a sorted list without duplicates.
        return new TimeEntryDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PaymentDAO createPaymentDAO() {
        return new PaymentDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ExpenseDAO createExpenseDAO() {
        return new ExpenseDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TripDAO createTripDAO() {
        return new TripDAOHibernate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DepositDAO createDepositDAO() {
        // Besides adding deposits to clients, this DAO attaches deposits to payments and detaches
        // them.
        return new DepositDAOHibernate();
    }
}
