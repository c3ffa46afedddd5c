/*
 * Creates one shared instance of every default filter, each tied to a numeric code, and gathers
 * them in ALL_FILTERS so that findById can turn a code back into its filter. Codes are grouped by
 * the kind of object filtered: 10 to 12 and 10001 to 10009 for projects, 20s for invoices, 30 and
 * 31 for products, 30s for payments, 50 for an invoice reference, 60s for clients, 400s for time
 * entries, 600s for expenses, 700s for tasks, 800s for trips and 900 to 903 for the remaining
 * four. findById scans the array in its listed order, so that order decides which filter is
 * returned when a code repeats.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter;

/**
 * filtro	de	registros	Todos	los	filtros	por	defecto
 */
public class FilterRegistry {

	/**
	 * Each group is declared in code order, but ALL_FILTERS uses its own order; every field
	 * declared here is listed there once, so a new filter must be added to both places or findById
	 * will not find it.
	 */
	public static Filter unfinishedProjectFilter = new UnfinishedProjectFilter
		(new Integer(10));
	public static Filter projectFinishedFilter = new ProjectFinishedFilter
		(new Integer(11));
	public static Filter overdueProjectFilter = new OverdueProjectFilter
		(new Integer(12));
	/**
	 * The further project filters take five-digit codes from 10001 upward, apart from the 10 to 12
	 * already used for project status.
	 */
	public static Filter projectBillableFilter = new ProjectBillableFilter
		(new Integer(10001));
	public static Filter projectNonBillableFilter = new ProjectNonBillableFilter 
		(new Integer(10002));
	public static Filter projectNameFilter = new ProjectNameFilter 
		(new Integer(10003));
	public static Filter projectNumberFilter = new ProjectNumberFilter
		(new Integer(10004));
	public static Filter projectReferenceFilter = new ProjectReferenceFilter
		(new Integer(10005));
	public static Filter projectDescriptionFilter = new ProjectDescriptionFilter
		(new Integer(10006));
	public static Filter projectNotesFilter = new ProjectNotesFilter
		(new Integer(10007));
	public static Filter projectTagFilter = new ProjectTagFilter
		(new Integer(10008));
	public static Filter projectStartDateFilter = new ProjectStartDateFilter
		(new Integer(10009));
	
	/**
	 * Client filters take 60 to 63, one code each, with no gaps.
	 */
	public static Filter clientNotActiveFilter = new ClientNotActiveFilter
		(new Integer(60));
	public static Filter clientActiveFilter = new ClientActiveFilter
		(new Integer(61));
	public static Filter activeClientWithUnfinishedProjectsFilter = new ActiveClientWithUnfinishedProjectsFilter
		(new Integer(62));
	public static Filter clientNameFilter = new ClientNameFilter
		(new Integer(63));
	
	/**
	 * Codes 30 and 31 are also given to paymentDateFilter and paymentReferenceFilter below;
	 * because ALL_FILTERS lists the product filters first, findById(30) returns
	 * productNotInvoicedFilter and findById(31) returns productInvoicedFilter.
	 */
	public static Filter productNotInvoicedFilter = new ProductNotInvoicedFilter
		(new Integer(30));
	public static Filter productInvoicedFilter = new ProductInvoicedFilter
		(new Integer(31));
	
	/**
	 * Invoice filters take 20 to 28 with no gaps; invoiceReferenceFilter stands apart at 50.
	 */
	public static Filter invoiceOverdueFilter = new InvoiceOverdueFilter
		(new Integer(20));
	public static Filter unpaidInvoiceFilter = new UnpaidInvoiceFilter 
		(new Integer(21));
	public static Filter invoicePaidFilter = new InvoicePaidFilter 
		(new Integer(22));
	public static Filter invoiceDateFilter = new InvoiceDateFilter 
		(new Integer(23));
	public static Filter invoiceNumberMatchFilter = new InvoiceNumberMatchFilter 
		(new Integer(24));
	public static Filter invoiceClientNameFilter = new InvoiceClientNameFilter 
		(new Integer(25));
	public static Filter invoicePaymentInPeriodFilter = new InvoicePaymentInPeriodFilter 
		(new Integer(26));
	public static Filter cancelledInvoiceFilter = new CancelledInvoiceFilter 
		(new Integer(27));
	public static Filter invoiceNotCancelledFilter = new InvoiceNotCancelledFilter 
		(new Integer(28));
	
	/**
	 * Payment filters take 30 to 33; only 32 and 33 are unique to this group, as findById resolves
	 * 30 and 31 to the product filters.
	 */
	public static Filter paymentDateFilter = new PaymentDateFilter 
		(new Integer(30));
	public static Filter paymentReferenceFilter = new PaymentReferenceFilter 
		(new Integer(31));
	public static Filter paymentInvoiceNumberFilter = new PaymentInvoiceNumberFilter 
		(new Integer(32));
	public static Filter paymentClientNameFilter = new PaymentClientNameFilter 
		(new Integer(33));
	
	/**
	 * Time entry codes run from 400 to 416 but skip 406 and 407, so findById(406) falls through to
	 * Filter.ANY.
	 */
	public static Filter timeEntryInPeriodFilter = new TimeEntryInPeriodFilter
		(new Integer(400));
	public static Filter timeEntryDescriptionFilter = new TimeEntryDescriptionFilter
		(new Integer(401));
	public static Filter timeEntryTagFilter = new TimeEntryTagFilter
		(new Integer(402));
	public static Filter timeEntryClientProjectTaskFilter = new TimeEntryClientProjectTaskFilter
		(new Integer(403));
	public static Filter notInvoicedBillableEntryFilter = new NotInvoicedBillableEntryFilter 
		(new Integer(404));
	public static Filter timeEntryInvoicedFilter = new TimeEntryInvoicedFilter
		(new Integer(405));
	public static Filter timeEntryClientNotActiveFilter = new TimeEntryClientNotActiveFilter 
		(new Integer(408));
	public static Filter clientActiveTimeEntryFilter = new ClientActiveTimeEntryFilter 
		(new Integer(409));
	public static Filter timeEntryProjectNotFinishedFilter = new TimeEntryProjectNotFinishedFilter 
		(new Integer(410));
	public static Filter timeEntryProjectFinishedFilter = new TimeEntryProjectFinishedFilter 
		(new Integer(411));
	public static Filter timeEntryInvoiceNumberFilter = new TimeEntryInvoiceNumberFilter 
		(new Integer(412));
	public static Filter notCompletedTimeEntryFilter = new NotCompletedTimeEntryFilter 
		(new Integer(413));
	public static Filter timeEntryTaskCompletedFilter = new TimeEntryTaskCompletedFilter 
		(new Integer(414));
	public static Filter timeEntryNonBillableFilter = new TimeEntryNonBillableFilter 
			(new Integer(415));
	public static Filter timeEntryFilter = new TimeEntryFilter
		(new Integer(416));

	/**
	 * Listed in ALL_FILTERS between the time entry and expense groups, which has no effect on
	 * lookup since 50 is used by no other filter.
	 */
	public static Filter invoiceReferenceFilter = new InvoiceReferenceFilter 
		(new Integer(50));
	
	/**
	 * Expense filters run from 600 to 614.
	 */
	public static Filter expenseInPeriodFilter = new ExpenseInPeriodFilter 
		(new Integer(600));
	public static Filter expenseDescriptionFilter = new ExpenseDescriptionFilter
		(new Integer(601));
	public static Filter expenseReferenceFilter = new ExpenseReferenceFilter 
		(new Integer(602));
	public static Filter expenseCategoryFilter = new ExpenseCategoryFilter
		(new Integer(603));
	public static Filter expenseBillableFilter = new ExpenseBillableFilter 
		(new Integer(604));
	public static Filter expenseNonBillableFilter = new ExpenseNonBillableFilter 
		(new Integer(605));
	public static Filter expenseClientNotActiveFilter = new ExpenseClientNotActiveFilter 
		(new Integer(606));
	public static Filter expenseClientActiveFilter = new ExpenseClientActiveFilter 
		(new Integer(607));
	public static Filter expenseProjectNotFinishedFilter = new ExpenseProjectNotFinishedFilter 
		(new Integer(608));
	public static Filter expenseProjectFinishedFilter = new ExpenseProjectFinishedFilter 
		(new Integer(609));
	public static Filter expenseNotInvoicedFilter = new ExpenseNotInvoicedFilter 
		(new Integer(610));
	public static Filter expenseInvoicedFilter = new ExpenseInvoicedFilter 
		(new Integer(611));
	/**
	 * Declared ahead of codes 612 and 613; the position has no effect on findById, which compares
	 * codes and not places in the file.
	 */
	public static Filter expenseTagFilter = new ExpenseTagFilter 
		(new Integer(614));
	public static Filter expenseClientProjectFilter = new ExpenseClientProjectFilter
		(new Integer(612));
	public static Filter invoiceNumberExpenseFilter = new InvoiceNumberExpenseFilter 
		(new Integer(613));

	/**
	 * Task filters take 700 to 717 with no gaps.
	 */
	public static Filter taskBillableFilter = new TaskBillableFilter 
		(new Integer(700));
	public static Filter taskNonBillableFilter = new TaskNonBillableFilter 
		(new Integer(701));
	public static Filter taskCompletedFilter = new TaskCompletedFilter 
		(new Integer(702));
	public static Filter notCompletedTaskFilter = new NotCompletedTaskFilter 
		(new Integer(703));
	public static Filter taskOverdueFilter = new TaskOverdueFilter
		(new Integer(704));
	public static Filter taskClientNotActiveFilter = new TaskClientNotActiveFilter 
		(new Integer(705));
	public static Filter taskClientActiveFilter = new TaskClientActiveFilter 
		(new Integer(706));
	public static Filter taskProjectNotFinishedFilter = new TaskProjectNotFinishedFilter 
		(new Integer(707));
	public static Filter taskProjectFinishedFilter = new TaskProjectFinishedFilter 
		(new Integer(708));
	public static Filter taskDescriptionFilter = new TaskDescriptionFilter 
		(new Integer(709));
	public static Filter taskClientProjectFilter = new TaskClientProjectFilter 
		(new Integer(710));
	public static Filter taskCategoryMatchFilter = new TaskCategoryMatchFilter 
		(new Integer(711));
	public static Filter taskTagFilter = new TaskTagFilter 
		(new Integer(712));
	public static Filter taskDateRangeFilter = new TaskDateRangeFilter 
		(new Integer(713));
	public static Filter notFullyInvoicedTaskFilter = new NotFullyInvoicedTaskFilter 
		(new Integer(714));
	public static Filter billableInvoicedTaskFilter = new BillableInvoicedTaskFilter 
		(new Integer(715));
	public static Filter taskNameFilter = new TaskNameFilter 
		(new Integer(716));
	public static Filter taskReferenceMatchFilter = new TaskReferenceMatchFilter 
		(new Integer(717));
	
	/**
	 * Trip filters take 800 to 814 with 806 unused.
	 */
	public static Filter tripClientActiveFilter = new TripClientActiveFilter 
		(new Integer(800));
	public static Filter tripClientNotActiveFilter = new TripClientNotActiveFilter 
		(new Integer(801));
	public static Filter tripProjectNotFinishedFilter = new TripProjectNotFinishedFilter 
		(new Integer(802));
	public static Filter tripProjectFinishedFilter = new TripProjectFinishedFilter 
		(new Integer(803));
	public static Filter tripStartDateFilter = new TripStartDateFilter 
		(new Integer(804));
	public static Filter tripDescriptionFilter = new TripDescriptionFilter 
		(new Integer(805));
	public static Filter clientProjectFilter = new ClientProjectFilter 
		(new Integer(807));
	public static Filter tripInvoiceNumberFilter = new TripInvoiceNumberFilter 
		(new Integer(808));
	public static Filter tripBillableFilter = new TripBillableFilter 
		(new Integer(809));
	public static Filter nonBillableTripFilter = new NonBillableTripFilter 
		(new Integer(810));
	public static Filter tripNotInvoicedFilter = new TripNotInvoicedFilter 
		(new Integer(811));
	public static Filter invoicedTripFilter = new InvoicedTripFilter 
		(new Integer(812));
	public static Filter tripRateFilter = new TripRateFilter 
		(new Integer(813));
	public static Filter tripTagFilter = new TripTagFilter 
		(new Integer(814));
	
	/**
	 * These four report-level filters take 900 to 903; ProjectsReportNotInvoicedFilter, code 902,
	 * accepts tasks, time entries, expenses, trips and products.
	 */
	public static Filter nonBillableItemsFilter = new NonBillableItemsFilter 
		(new Integer(900));
	public static Filter billableFilter = new BillableFilter 
		(new Integer(901));
	public static Filter projectsReportNotInvoicedFilter = new ProjectsReportNotInvoicedFilter 
		(new Integer(902));
	public static Filter invoicedItemsFilter = new InvoicedItemsFilter 
		(new Integer(903));

	/**
	 * Must stay below every filter field: static initialisers run in textual order, so a field
	 * declared after this array would still be null when its reference is copied in. The array
	 * holds the references present at class initialisation, so later reassigning one of the public
	 * non-final fields does not change what findById returns; the array reference is final but its
	 * slots can still be overwritten.
	 */
	public final static Filter [] ALL_FILTERS = {
		projectFinishedFilter, unfinishedProjectFilter, overdueProjectFilter, projectBillableFilter, 
		projectNonBillableFilter, projectNameFilter, projectNumberFilter, projectReferenceFilter, 
		projectDescriptionFilter, projectNotesFilter, projectTagFilter, projectStartDateFilter, 
		clientActiveFilter, activeClientWithUnfinishedProjectsFilter, clientNotActiveFilter, 
		clientNameFilter, 
		productInvoicedFilter, productNotInvoicedFilter,
		invoiceDateFilter, invoiceNumberMatchFilter, invoiceClientNameFilter, 
		invoicePaymentInPeriodFilter, unpaidInvoiceFilter, invoicePaidFilter, 
		cancelledInvoiceFilter, invoiceNotCancelledFilter, invoiceOverdueFilter,
		paymentDateFilter, paymentClientNameFilter, paymentInvoiceNumberFilter,
		paymentReferenceFilter,
		timeEntryInPeriodFilter, timeEntryDescriptionFilter, timeEntryTagFilter, 
		timeEntryClientProjectTaskFilter, notInvoicedBillableEntryFilter, 
		timeEntryInvoicedFilter, clientActiveTimeEntryFilter, timeEntryClientNotActiveFilter, 
		timeEntryProjectFinishedFilter, timeEntryProjectNotFinishedFilter, 
		timeEntryInvoiceNumberFilter, timeEntryTaskCompletedFilter, notCompletedTimeEntryFilter,
		timeEntryNonBillableFilter, timeEntryFilter,
		invoiceReferenceFilter, 
		expenseInPeriodFilter, expenseDescriptionFilter, expenseReferenceFilter,
		expenseCategoryFilter, expenseBillableFilter, expenseNonBillableFilter,
		expenseClientNotActiveFilter, expenseClientActiveFilter,
		expenseProjectNotFinishedFilter, expenseProjectFinishedFilter,
		expenseNotInvoicedFilter, expenseInvoicedFilter, expenseTagFilter, expenseClientProjectFilter,
		invoiceNumberExpenseFilter,
		taskBillableFilter, taskNonBillableFilter, taskCompletedFilter, notCompletedTaskFilter, taskOverdueFilter,
		taskProjectFinishedFilter, taskProjectNotFinishedFilter, taskClientActiveFilter, taskClientNotActiveFilter, 
		taskDescriptionFilter, taskClientProjectFilter, taskCategoryMatchFilter, taskTagFilter, 
		taskDateRangeFilter, notFullyInvoicedTaskFilter, billableInvoicedTaskFilter, taskNameFilter, 
		taskReferenceMatchFilter,
		tripClientActiveFilter, tripClientNotActiveFilter, tripProjectNotFinishedFilter, tripProjectFinishedFilter,
		tripStartDateFilter, tripDescriptionFilter, clientProjectFilter, tripInvoiceNumberFilter, tripBillableFilter,
		nonBillableTripFilter, tripNotInvoicedFilter, invoicedTripFilter, tripRateFilter, tripTagFilter,
		billableFilter, nonBillableItemsFilter, invoicedItemsFilter, projectsReportNotInvoicedFilter
	};	

	/**
	 * Private so the class is used only through its static fields and findById.
	 */
	private FilterRegistry() {
		
	}
	
	/**
	 * Linear scan over ALL_FILTERS returning the first filter whose code equals id, e.g.
	 * findById(600) gives expenseInPeriodFilter and findById(711) gives taskCategoryMatchFilter. A
	 * code with no filter, such as 806, gives Filter.ANY instead of null.
	 */
	public static Filter findById(Integer id) {
		for (int i = 0; i < ALL_FILTERS.length; i++) {
			Filter filter = ALL_FILTERS[i];
			// Compared with equals, not ==, because every code was boxed with new Integer, which
			// always makes a distinct object, so identity would never match an Integer supplied by
			// the caller.
			if (filter.getCode().equals(id)) {
				return filter;
			}
		}
		return Filter.ANY;
	}
	
}
