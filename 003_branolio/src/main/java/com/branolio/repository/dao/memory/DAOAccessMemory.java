/*
 * Supplies the in-memory DAO set. Each factory method overrides a DAOAccess hook and returns a new
 * memory-backed DAO for one entity kind. None of the thirteen DAO classes keeps fields of its own.
 * They work only on the domain objects passed to them and report changes through the fire methods
 * inherited from their abstract base classes. Their list queries, such as tags or units of
 * measure, return new empty lists.
 */
package com.branolio.repository.dao.memory;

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

public class DAOAccessMemory extends DAOAccess {

    /**
     * Each call builds a separate instance, so any reuse depends on the caller keeping the first
     * one.
     */
    protected BusinessDAO createBusinessDAO() {
        return new BusinessDAOMemory();
    }

    protected TaxDAO createTaxDAO() {
        return new TaxDAOMemory();
    }

    protected ClientDAO createClientDAO() {
        return new ClientDAOMemory();
    }

    protected ItemDAO createItemDAO() {
        return new ItemDAOMemory();
    }

    protected TaskDAO createTaskDAO() {
        return new TaskDAOMemory();
    }

    protected InvoiceDAO createInvoiceDAO() {
        return new InvoiceDAOMemory();
    }

    protected ProductDAO createProductDAO() {
        return new ProductDAOMemory();
    }

    protected PaymentDAO createPaymentDAO() {
        return new PaymentDAOMemory();
    }

    protected ProjectDAO createProjectDAO() {
        return new ProjectDAOMemory();
    }

    protected TimeEntryDAO createTimeEntryDAO() {
        return new TimeEntryDAOMemory();
    }

    protected ExpenseDAO createExpenseDAO() {
        return new ExpenseDAOMemory();
    }

    protected TripDAO createTripDAO() {
        return new TripDAOMemory();
    }

    protected DepositDAO createDepositDAO() {
        return new DepositDAOMemory();
    }
}
