/*
 * Binds each DAO factory hook of DAOAccess to a Hibernate-backed implementation, so code that asks
 * DAOAccess for a DAO gets one that works through Hibernate sessions. Each create method builds a
 * fresh instance every time it is called. DAOAccess decides when these hooks run and whether their
 * results are kept. All DAOs except the journal-entry and sync-entry ones receive this object,
 * which is how they reach shared services such as addJournalEntryAndUpdateObject when they record
 * a change.
 */
package com.branolio.repository.dao.hibernate;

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

/**
 * Implementation of DAOAccess class.
 */
public class DAOAccessHibernate extends DAOAccess {

  /**
   * The initialize flag is handed unchanged to DAOAccess; this class adds no state of its own, so
   * every DAO it builds shares this one access object.
   */
  public DAOAccessHibernate(boolean initialize) {
    super(initialize);
  }

  @Override
  protected BusinessDAO createBusinessDAO() {
    // A new DAO is made per call, and it keeps this object as its route to journaling, which it
    // shares with the other DAOs built here.
    return new HibernateBusinessDAO(this);
  }

  @Override
  protected TaxDAO createTaxDAO() {
    return new TaxDAOHibernate(this);
  }

  @Override
  protected PersonDAO createPersonDAO() {
    return new HibernatePersonDAO(this);
  }

  @Override
  protected PersonInvitationDAO createPersonInvitationDAO() {
    return new PersonInvitationDAOHibernate(this);
  }

  @Override
  protected ClientDAO createClientDAO() {
    return new HibernateClientDAO(this);
  }

  @Override
  protected ItemDAO createItemDAO() {
    return new ItemDAOHibernate(this);
  }

  @Override
  protected TaskDAO createTaskDAO() {
    return new TaskDAOHibernate(this);
  }

  @Override
  protected TaskAssignmentDAO createTaskAssignmentDAO() {
    return new TaskAssignmentDAOHibernate(this);
  }

  @Override
  protected RecurringInvoiceDAO createRecurringInvoiceDAO() {
    return new RecurringInvoiceDAOHibernate(this);
  }

  @Override
  protected RecurringInvoiceItemDAO createRecurringInvoiceItemDAO() {
    return new RecurringInvoiceItemDAOHibernate(this);
  }

  @Override
  protected InvoiceDAO createInvoiceDAO() {
    return new InvoiceDAOHibernate(this);
  }

  @Override
  protected ProductDAO createProductDAO() {
    return new HibernateProductDAO(this);
  }

  @Override
  protected ProjectDAO createProjectDAO() {
    return new ProjectDAOHibernate(this);
  }

  @Override
  protected ProjectMembershipDAO createProjectMembershipDAO() {
    return new HibernateProjectMembershipDAO(this);
  }

  @Override
  protected TimeEntryDAO createTimeEntryDAO() {
    return new TimeEntryDAOHibernate(this);
  }

  @Override
  protected PaymentDAO createPaymentDAO() {
    return new PaymentDAOHibernate(this);
  }

  @Override
  protected ExpenseDAO createExpenseDAO() {
    return new ExpenseDAOHibernate(this);
  }

  @Override
  protected TripDAO createTripDAO() {
    return new TripDAOHibernate(this);
  }

  @Override
  protected DepositDAO createDepositDAO() {
    return new DepositDAOHibernate(this);
  }

  @Override
  protected JournalEntryDAO createJournalEntryDAO() {
    // The journal-entry DAO is built without a reference to this object, unlike the DAOs above it,
    // so it gets nothing from DAOAccess through its constructor.
    return new JournalEntryDAOHibernate();
  }

  @Override
  protected SyncEntryDAO createSyncEntryDAO() {
    // Like the journal-entry DAO, the sync-entry DAO takes no constructor arguments.
    return new SyncEntryDAOHibernate();
  }

}
