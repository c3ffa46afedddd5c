/*
 * Bundles one DAO per data type behind getters. A subclass supplies each DAO by implementing its
 * create method, and the constructor calls all thirteen once, so each getter returns the same
 * object for the life of this DAOAccess.
 */
package com.branolio.repository.dao;

public abstract class DAOAccess {

	private BusinessDAO businessDAO;
	private TaxDAO taxDAO;
	private ClientDAO clientDAO;
	private ItemDAO itemDAO;
	private ProjectDAO projectDAO;
	private ProductDAO productDAO;
	private TaskDAO taskDAO;
	private TimeEntryDAO timeEntryDAO;
	private InvoiceDAO invoiceDAO;
	private PaymentDAO paymentDAO;
	private ExpenseDAO expenseDAO;
	private TripDAO tripDAO;
	private DepositDAO depositDAO;

	/**
	 * The create methods run from this constructor before any subclass constructor body or
	 * subclass field initializer, so an implementation must not rely on subclass fields being set.
	 * A null return leaves that getter returning null.
	 */
	protected DAOAccess() {
		businessDAO = createBusinessDAO();
		taxDAO = createTaxDAO();
		clientDAO = createClientDAO();
		itemDAO = createItemDAO();
		projectDAO = createProjectDAO();
		productDAO = createProductDAO();
		taskDAO = createTaskDAO();
		timeEntryDAO = createTimeEntryDAO();
		invoiceDAO = createInvoiceDAO();
		paymentDAO = createPaymentDAO();
		expenseDAO = createExpenseDAO();
		tripDAO = createTripDAO();
		depositDAO = createDepositDAO();
	}

	/**
	 * These factories are called in the constructor's order, starting with business and then tax,
	 * not in the order they are declared here.
	 */
	protected abstract TaxDAO createTaxDAO();

	protected abstract ProductDAO createProductDAO();

	protected abstract TaskDAO createTaskDAO();

	protected abstract TimeEntryDAO createTimeEntryDAO();

	protected abstract InvoiceDAO createInvoiceDAO();

	protected abstract PaymentDAO createPaymentDAO();

	protected abstract ClientDAO createClientDAO();

	protected abstract ItemDAO createItemDAO();

	protected abstract ProjectDAO createProjectDAO();

	protected abstract BusinessDAO createBusinessDAO();

	protected abstract ExpenseDAO createExpenseDAO();

	protected abstract TripDAO createTripDAO();

	protected abstract DepositDAO createDepositDAO();
	
	public BusinessDAO getBusinessDAO() {
		return businessDAO;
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
	
	public ProjectDAO getProjectDAO() {
		return projectDAO;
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
	
}
