/*
 * Builds the in-memory repository: each create* override returns a memory-backed DAO for one
 * entity type. The entity DAOs receive this access object and use it, through their dao field,
 * both for addJournalEntryAndUpdateObject and for getJournalEntryDAO. That makes it the hub that
 * ties changes made by the DAOs in this package to one journal. The journal and sync entry DAOs
 * are the exceptions: they are built with no-argument constructors and hold no reference back to
 * this object.
 */
package com.branolio.repository.dao.memory;

import com.branolio.repository.dao.BusinessDAO;
import com.branolio.repository.dao.ClientDAO;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.DepositDAO;
import com.branolio.repository.dao.ExpenseDAO;
import com.branolio.repository.dao.InvoiceDAO;
import com.branolio.repository.dao.ItemDAO;
import com.branolio.repository.dao.JournalEntryDAO;
import com.branolio.repository.dao.PaymentDAO;
import com.branolio.repository.dao.PersonDAO;
import com.branolio.repository.dao.PersonInvitationDAO;
import com.branolio.repository.dao.ProductDAO;
import com.branolio.repository.dao.ProjectDAO;
import com.branolio.repository.dao.ProjectMembershipDAO;
import com.branolio.repository.dao.RecurringInvoiceDAO;
import com.branolio.repository.dao.RecurringInvoiceItemDAO;
import com.branolio.repository.dao.SyncEntryDAO;
import com.branolio.repository.dao.TaskAssignmentDAO;
import com.branolio.repository.dao.TaskDAO;
import com.branolio.repository.dao.TaxDAO;
import com.branolio.repository.dao.TimeEntryDAO;
import com.branolio.repository.dao.TripDAO;

public class DAOAccessMemory extends DAOAccess {

    /**
     * The flag is forwarded unchanged to DAOAccess; this subclass never reads it itself.
     */
    public DAOAccessMemory(boolean logJournalEntries) {
        super(logJournalEntries);
    }

    @Override
    protected BusinessDAO createBusinessDAO() {
        // Passes this access object, which the memory DAOs keep as this.dao for journaling and for
        // reaching the journal DAO. Every other entity DAO below is built the same way.
        return new BusinessDAOMemory(this);
    }

    @Override
    protected TaxDAO createTaxDAO() {
        return new TaxDAOMemory(this);
    }

    @Override
    protected PersonDAO createPersonDAO() {
        return new PersonDAOMemory(this);
    }

    @Override
    protected PersonInvitationDAO createPersonInvitationDAO() {
        return new PersonInvitationDAOMemory(this);
    }

    @Override
    protected ClientDAO createClientDAO() {
        return new ClientDAOMemory(this);
    }

    @Override
    protected ItemDAO createItemDAO() {
        return new ItemDAOMemory(this);
    }

    @Override
    protected TaskDAO createTaskDAO() {
        return new TaskDAOMemory(this);
    }

    @Override
    protected TaskAssignmentDAO createTaskAssignmentDAO() {
        return new TaskAssignmentDAOMemory(this);
    }

    @Override
    protected RecurringInvoiceDAO createRecurringInvoiceDAO() {
        return new RecurringInvoiceDAOMemory(this);
    }

    @Override
    protected RecurringInvoiceItemDAO createRecurringInvoiceItemDAO() {
        return new RecurringInvoiceItemDAOMemory(this);
    }

    @Override
    protected InvoiceDAO createInvoiceDAO() {
        return new InvoiceDAOMemory(this);
    }

    @Override
    protected ProductDAO createProductDAO() {
        return new ProductDAOMemory(this);
    }

    @Override
    protected PaymentDAO createPaymentDAO() {
        return new PaymentDAOMemory(this);
    }

    @Override
    protected ProjectDAO createProjectDAO() {
        return new ProjectDAOMemory(this);
    }

    @Override
    protected ProjectMembershipDAO createProjectMembershipDAO() {
        return new ProjectMembershipDAOMemory(this);
    }

    @Override
    protected TimeEntryDAO createTimeEntryDAO() {
        return new TimeEntryDAOMemory(this);
    }

    @Override
    protected ExpenseDAO createExpenseDAO() {
        return new ExpenseDAOMemory(this);
    }

    @Override
    protected TripDAO createTripDAO() {
        return new TripDAOMemory(this);
    }

    @Override
    protected DepositDAO createDepositDAO() {
        return new DepositDAOMemory(this);
    }

    @Override
    protected JournalEntryDAO createJournalEntryDAO() {
        // Built with no access object: the journal keeps its own entry list, snapshot map and id
        // counter, and needs nothing from the other DAOs.
        return new JournalEntryDAOMemory();
    }

    @Override
    protected SyncEntryDAO createSyncEntryDAO() { return new SyncEntryDAOMemory(); }
}
