/*
 * Supplies the Hibernate-backed implementation of each data access object that DAOAccess asks for
 * through its create methods. Each factory method returns a new instance of the matching Hibernate
 * class, and the class keeps no state of its own.
 */
package com.branolio.dao.hibernate;

import com.branolio.dao.BusinessDAO;
import com.branolio.dao.ClientDAO;
import com.branolio.dao.DAOAccess;
import com.branolio.dao.InvoiceDAO;
import com.branolio.dao.ItemDAO;
import com.branolio.dao.PaymentDAO;
import com.branolio.dao.ProjectDAO;
import com.branolio.dao.TimeEntryDAO;

/**
 * Hibernate access to the data.
 */
public class DAOAccessHibernate extends DAOAccess {

    /**
     * Every create method builds a fresh object on each call, and this class keeps no reference to
     * what it returns.
     */
    @Override
    protected BusinessDAO createBusinessDAO() {
        return new BusinessDAOHibernate();
    }

    @Override
    protected ClientDAO createClientDAO() {
        return new ClientDAOHibernate();
    }

    @Override
    protected InvoiceDAO createInvoiceDAO() {
        return new InvoiceDAOHibernate();
    }

    @Override
    protected ItemDAO createItemDAO() {
        return new ItemDAOHibernate();
    }

    @Override
    protected ProjectDAO createProjectDAO() {
        return new ProjectDAOHibernate();
    }

    @Override
    protected TimeEntryDAO createTimeEntryDAO() {
        return new TimeEntryDAOHibernate();
    }
    
    @Override
    protected PaymentDAO createPaymentDAO() {
        return new PaymentDAOHibernate();
    }
}
