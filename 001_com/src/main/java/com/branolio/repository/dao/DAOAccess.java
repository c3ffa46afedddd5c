/*
 * Central registry of data-access objects: the constructor asks subclass factory methods for one
 * implementation of each DAO, stores them, and builds a JournalChangesSynchronizer over itself,
 * after which callers reach every DAO through getters. It also holds two journal flags,
 * versionable (fixed at construction) and journalEnabled (switchable), which together decide what
 * addJournalEntryAndUpdateObject does when an object changes.
 */
package com.branolio.repository.dao;

import com.branolio.data.BaseObject;
import com.branolio.data.JournalOperation;

abstract public class DAOAccess {
  private BusinessDAO businessDAO;
  private PersonDAO personDAO;
  private PersonInvitationDAO personInvitationDAO;

  private TaxDAO taxDAO;

  private ClientDAO clientDAO;
  private ItemDAO itemDAO;

  private ProjectDAO projectDAO;
  private ProjectMembershipDAO projectMembershipDAO;

  private ProductDAO productDAO;

  private TaskDAO taskDAO;
  private TaskAssignmentDAO taskAssignmentDAO;

  private TimeEntryDAO timeEntryDAO;

  private RecurringInvoiceDAO recurringInvoiceDAO;
  private RecurringInvoiceItemDAO recurringInvoiceItemDAO;
  private InvoiceDAO invoiceDAO;
  private PaymentDAO paymentDAO;

  private ExpenseDAO expenseDAO;
  private TripDAO tripDAO;

  private DepositDAO depositDAO;

  private JournalEntryDAO journalEntryDAO;
  private SyncEntryDAO syncEntryDAO;
  private JournalChangesSynchronizer journalChangesSynchronizer;

  /**
   * Fixed at construction; when true, journal entry ids are written back onto the recorded
   * objects.
   */
  private boolean versionable;
  /**
   * Starts true in the constructor; when false, journal recording is skipped entirely.
   */
  private boolean journalEnabled;

  protected DAOAccess(boolean versionable) {
    this.versionable = versionable;
    this.journalEnabled = true;

    // Each create method runs during this superclass constructor, so a subclass's own field
    // initializers and constructor body have not yet run when it is called; a factory must not
    // rely on them.
    businessDAO = createBusinessDAO();
    personDAO = createPersonDAO();
    personInvitationDAO = createPersonInvitationDAO();

    taxDAO = createTaxDAO();

    clientDAO = createClientDAO();
    itemDAO = createItemDAO();

    projectDAO = createProjectDAO();
    projectMembershipDAO = createProjectMembershipDAO();

    productDAO = createProductDAO();

    taskDAO = createTaskDAO();
    taskAssignmentDAO = createTaskAssignmentDAO();

    timeEntryDAO = createTimeEntryDAO();

    recurringInvoiceDAO = createRecurringInvoiceDAO();
    recurringInvoiceItemDAO = createRecurringInvoiceItemDAO();
    invoiceDAO = createInvoiceDAO();
    paymentDAO = createPaymentDAO();

    expenseDAO = createExpenseDAO();
    tripDAO = createTripDAO();

    depositDAO = createDepositDAO();

    journalEntryDAO = createJournalEntryDAO();
    syncEntryDAO = createSyncEntryDAO();
    // Built last so that, when it receives this, all DAO fields have already been assigned.
    journalChangesSynchronizer = new JournalChangesSynchronizer(this);
  }

  public boolean isVersionable() {
    return versionable;
  }

  /**
   * Only later calls to addJournalEntryAndUpdateObject see the new value.
   */
  public void setJournalEnabled(boolean journalEnabled) {
    this.journalEnabled = journalEnabled;
  }

  public boolean isJournalEnabled() {
    return journalEnabled;
  }

  /**
   * Records a journal entry for a changed object through the journal entry DAO. With journaling
   * off nothing happens; with journaling on but versionable false the entry is added and the
   * object is left unchanged; with both on, the returned id is stored on the object.
   */
  public void addJournalEntryAndUpdateObject(BaseObject object, JournalOperation operation) {
    if (!journalEnabled) {
      return;
    }

    Long journalEntryId = getJournalEntryDAO().addJournalEntry(object, operation);

    if (versionable) {
      object.setJournalEntryId(journalEntryId);
    }
  }

  /**
   * Factory hooks called once each from the constructor; each result is kept for the life of this
   * object, since the fields are private and have no setters.
   */
  abstract protected TaxDAO createTaxDAO();

  abstract protected ProductDAO createProductDAO();
  abstract protected TaskDAO createTaskDAO();
  abstract protected TaskAssignmentDAO createTaskAssignmentDAO();
  abstract protected TimeEntryDAO createTimeEntryDAO();

  abstract protected RecurringInvoiceDAO createRecurringInvoiceDAO();
  abstract protected RecurringInvoiceItemDAO createRecurringInvoiceItemDAO();
  abstract protected InvoiceDAO createInvoiceDAO();
  abstract protected PaymentDAO createPaymentDAO();

  abstract protected PersonDAO createPersonDAO();
  abstract protected PersonInvitationDAO createPersonInvitationDAO();

  abstract protected ClientDAO createClientDAO();
  abstract protected ItemDAO createItemDAO();

  abstract protected ProjectDAO createProjectDAO();
  abstract protected ProjectMembershipDAO createProjectMembershipDAO();

  abstract protected BusinessDAO createBusinessDAO();

  abstract protected ExpenseDAO createExpenseDAO();
  abstract protected TripDAO createTripDAO();

  abstract protected DepositDAO createDepositDAO();

  abstract protected JournalEntryDAO createJournalEntryDAO();
  abstract protected SyncEntryDAO createSyncEntryDAO();

  /**
   * Every getter returns the instance created in the constructor, so repeated calls yield the same
   * object.
   */
  public BusinessDAO getBusinessDAO() {
    return businessDAO;
  }

  public PersonDAO getPersonDAO() {
    return personDAO;
  }

  public PersonInvitationDAO getPersonInvitationDAO() {
    return personInvitationDAO;
  }

  public TaxDAO getTaxDAO() {
    return taxDAO;
  }

  public ClientDAO getClientDAO() {
    return clientDAO;
  }

  public ItemDAO getItemDAO() {
    return itemDAO;
  }

  public RecurringInvoiceDAO getRecurringInvoiceDAO() {
    return recurringInvoiceDAO;
  }

  public RecurringInvoiceItemDAO getRecurringInvoiceItemDAO() {
    return recurringInvoiceItemDAO;
  }

  public InvoiceDAO getInvoiceDAO() {
    return invoiceDAO;
  }

  public PaymentDAO getPaymentDAO() {
    return paymentDAO;
  }

  public ProductDAO getProductDAO() {
    return productDAO;
  }

  public TaskDAO getTaskDAO() {
    return taskDAO;
  }

  public TaskAssignmentDAO getTaskAssignmentDAO() {
    return taskAssignmentDAO;
  }

  public ProjectDAO getProjectDAO() {
    return projectDAO;
  }

  public ProjectMembershipDAO getProjectMembershipDAO() {
    return projectMembershipDAO;
  }

  public TimeEntryDAO getTimeEntryDAO() {
    return timeEntryDAO;
  }

  public ExpenseDAO getExpenseDAO() {
    return expenseDAO;
  }

  public TripDAO getTripDAO() {
    return tripDAO;
  }

  public DepositDAO getDepositDAO() {
    return depositDAO;
  }

  public JournalEntryDAO getJournalEntryDAO() {
    return journalEntryDAO;
  }

  public SyncEntryDAO getSyncEntryDAO() {
    return syncEntryDAO;
  }

  public JournalChangesSynchronizer getJournalChangesSynchronizer() {
    return journalChangesSynchronizer;
  }
}
