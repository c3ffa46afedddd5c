/*
 * Holds one shared instance of each list filter the application uses, each built with a numeric
 * id, and a lookup that turns a stored id back into its instance. The static fields are
 * initialized in declaration order when the class loads, and the filters array then gathers them.
 * findById scans that array linearly and returns the first filter whose id equals the argument,
 * falling back to Filter2.ANY. The class has only static members and a private constructor, and a
 * filter is reachable by id only if it is listed in the array.
 */
package com.branolio.util;

import com.branolio.common.filter.Filter2;

public class FilterRegistry
{
  /**
   * Project status filters use ids 10, 11, 13 and 14. ActiveProjectFilter accepts only Project
   * objects with isActive true and returns false for any other object. None of these fields is
   * final. The filters array copies the references once during class initialization, so
   * reassigning a field afterwards leaves the array and findById on the earlier instance.
   */
  public static Filter2 activeProjectFilter = new ActiveProjectFilter(10);
  public static Filter2 projectFinishedFilter = new ProjectFinishedFilter(11);
  public static Filter2 projectSuspendedFilter = new ProjectSuspendedFilter(13);
  public static Filter2 projectCancelledFilter = new ProjectCancelledFilter(14);


  /**
   * The remaining project filters take ids 10001 to 10017 in declaration order. 10001 and the
   * recurring invoice client filter's 1001 further down are different keys, so a dropped digit
   * selects a different filter.
   */
  public static Filter2 projectBillableFilter = new ProjectBillableFilter(10001);
  public static Filter2 projectNonBillableFilter = new ProjectNonBillableFilter(10002);
  public static Filter2 projectNameSearch = new ProjectNameSearch(10003);
  public static Filter2 projectNumberSearch = new ProjectNumberSearch(10004);
  public static Filter2 projectReferenceFilter = new ProjectReferenceFilter(10005);
  public static Filter2 projectDescriptionFilter = new ProjectDescriptionFilter(10006);
  public static Filter2 projectNotesFilter = new ProjectNotesFilter(10007);
  public static Filter2 projectTagFilter = new ProjectTagFilter(10008);
  public static Filter2 projectStartDateFilter = new ProjectStartDateFilter(10009);
  public static Filter2 projectLocationFilter = new ProjectLocationFilter(10010);
  public static Filter2 uninvoicedBillableProjectFilter = new UninvoicedBillableProjectFilter(10011);
  /**
   * InvoicedProjectFilter (10012) checks the project's own isInvoiced flag and returns false for
   * any object that is not a Project, null included.
   */
  public static Filter2 invoicedProjectFilter = new InvoicedProjectFilter(10012);
  public static Filter2 projectCreatorFilter = new ProjectCreatorFilter(10013);
  public static Filter2 projectMemberFilter = new ProjectMemberFilter(10014);
  public static Filter2 projectWithTimeFilter = new ProjectWithTimeFilter(10015);
  public static Filter2 projectWithExpensesFilter = new ProjectWithExpensesFilter(10016);
  public static Filter2 projectWithTripsFilter = new ProjectWithTripsFilter(10017);

  /**
   * Client filters use ids 60 to 64. The inactive filter is declared first, but the array lists
   * activeClientFilter first. Lookup is by id, not position, and no other filter here uses 60 to
   * 64, so the order does not change what findById returns for them.
   */
  public static Filter2 inactiveClientFilter = new ClientNotActiveFilter(60);
  public static Filter2 activeClientFilter = new ClientActiveFilter(61);
  /**
   * ActiveClientWithProjectsFilter (62) needs both isActive and a non-empty getWorkingProjects
   * list, so an active client with zero working projects is excluded.
   */
  public static Filter2 activeClientWithProjectsFilter = new ActiveClientWithProjectsFilter(62);

  public static Filter2 clientNameFilter = new ClientNameFilter(63);
  public static Filter2 selectableClientFilter = new ActiveClientWithUnfinishedProjectsFilter(64);

  /**
   * InvoicedProductFilter (31) accepts a Product only when its isInvoiced is true.
   */
  public static Filter2 productUninvoicedFilter = new ProductUninvoicedFilter(30);
  public static Filter2 invoicedProductFilter = new InvoicedProductFilter(31);
  public static Filter2 productDateFilter = new ProductDateFilter(32);

  /**
   * Invoice filters run from 20 to 29 and then continue with 291 to 294, which are also listed
   * last in the invoice block of the array.
   */
  public static Filter2 invoiceOverdueFilter = new InvoiceOverdueFilter(20);
  public static Filter2 unpaidInvoiceFilter = new UnpaidInvoiceFilter(21);
  public static Filter2 invoicePaidFilter = new InvoicePaidFilter(22);
  public static Filter2 invoiceDateFilter = new InvoiceDateFilter(23);
  public static Filter2 invoiceNumberFilter = new InvoiceNumberFilter(24);
  public static Filter2 invoiceClientNameFilter = new InvoiceClientNameFilter(25);
  public static Filter2 invoicePaymentDateFilter = new InvoicePaymentDateFilter(26);
  public static Filter2 invoiceCancelledFilter = new InvoiceCancelledFilter(27);
  /**
   * NotCancelledInvoiceFilter (28) negates isCancelled only for Invoice objects. Any other object
   * still yields false, so on mixed lists it is not a plain complement of the cancelled filter.
   */
  public static Filter2 notCancelledInvoiceFilter = new NotCancelledInvoiceFilter(28);
  public static Filter2 invoiceCreatorFilter = new InvoiceCreatorFilter(29);
  public static Filter2 invoiceRecurringNameFilter = new InvoiceRecurringNameFilter(291);
  public static Filter2 ON_TIME_PAYMENT = new InvoiceOnTimePaymentFilter(292);
  public static Filter2 LATE_PAYMENT = new InvoiceLatePaymentFilter(293);
  public static Filter2 CANCELLED_DATE = new InvoiceCancelledDateFilter(294);

  public static Filter2 paymentDateFilter = new PaymentDateFilter(30);
  public static Filter2 paymentReferenceFilter = new PaymentReferenceFilter(31);
  public static Filter2 paymentInvoiceNumberFilter = new PaymentInvoiceNumberFilter(32);
  public static Filter2 paymentClientNameFilter = new PaymentClientNameFilter(33);
  public static Filter2 paymentCreatorFilter = new PaymentCreatorFilter(34);

  /**
   * Time-entry filters occupy 400 to 419, but they are not declared in numeric order: 417 and 418
   * come right after 411, ahead of 412 to 416. The array uses yet another order. No other filter
   * shares these ids, so neither order affects their lookup.
   */
  public static Filter2 timeEntryDateRangeFilter = new TimeEntryDateRangeFilter(400);
  public static Filter2 timeEntryDescriptionFilter = new TimeEntryDescriptionFilter(401);
  /**
   * tagTimeEntryFilter (402) tests the entry's tags with contains on the raw search string,
   * without the lowercasing that the name searches use.
   */
  public static Filter2 tagTimeEntryFilter = new TimeEntryTagFilter(402);
  public static Filter2 timeEntryClientProjectTaskFilter = new TimeEntryClientProjectTaskFilter(403);
  public static Filter2 timeEntryUninvoicedFilter = new TimeEntryUninvoicedFilter(404);
  public static Filter2 invoicedTimeEntryFilter = new InvoicedTimeEntryFilter(405);
  public static Filter2 timeEntryInactiveClientFilter = new TimeEntryInactiveClientFilter(408);
  public static Filter2 timeEntryActiveClientFilter = new TimeEntryActiveClientFilter(409);
  public static Filter2 timeEntryProjectActiveFilter = new TimeEntryProjectActiveFilter(410);
  /**
   * finishedProjectFilter (411) is a time-entry filter. FinishedProjectFilter accepts only
   * TimeEntry objects and follows task to project to isFinished, so a Project passed directly
   * yields false. projectFinishedFilter (11) is a separate instance.
   */
  public static Filter2 finishedProjectFilter = new FinishedProjectFilter(411);
  public static Filter2 timeEntrySuspendedProjectFilter = new TimeEntrySuspendedProjectFilter(417);
  public static Filter2 timeEntryCancelledProjectFilter = new TimeEntryCancelledProjectFilter(418);
  public static Filter2 timeEntryInvoiceNumberFilter = new TimeEntryInvoiceNumberFilter(412);
  public static Filter2 timeEntryTaskNotCompletedFilter = new TimeEntryTaskNotCompletedFilter(413);
  public static Filter2 timeEntryTaskCompletedFilter = new TimeEntryTaskCompletedFilter(414);
  /**
   * nonBillableTimeEntryFilter (415) negates isBillable and applies to TimeEntry objects only.
   */
  public static Filter2 nonBillableTimeEntryFilter = new NonBillableTimeEntryFilter(415);
  public static Filter2 timeEntryBillableFilter = new TimeEntryBillableFilter(416);
  /**
   * timeEntryCreatorFilter (419) passes every time entry while the search string is empty, even
   * one with no creator. Otherwise it needs a creator whose name contains the search text in any
   * case.
   */
  public static Filter2 timeEntryCreatorFilter = new TimeEntryCreatorFilter(419);


  /**
   * The invoice text searches take ids 50 and 51, apart from the 20 to 29 invoice block.
   */
  public static Filter2 invoiceReferenceSearch = new InvoiceReferenceSearch(50);
  public static Filter2 invoiceAttentionSearch = new InvoiceAttentionSearch(51);

  /**
   * Expense filters span 600 to 624. The declaration order again differs from the numbers: 615 and
   * 616 sit after 609, then 610, 611, 614, 612 and 613 follow, and 624 comes between 613 and 617.
   */
  public static Filter2 expenseDateFilter = new ExpenseInPeriodFilter(600);
  public static Filter2 expenseDescriptionFilter = new ExpenseDescriptionFilter(601);
  /**
   * expenseReferenceFilter (602) treats a missing reference as empty text, so such expenses match
   * only while the search string is empty.
   */
  public static Filter2 expenseReferenceFilter = new ExpenseReferenceFilter(602);
  public static Filter2 expenseCategoryFilter = new ExpenseCategoryFilter(603);
  public static Filter2 expenseBillableFilter = new ExpenseBillableFilter(604);
  public static Filter2 expenseNonBillableFilter = new ExpenseNonBillableFilter(605);
  public static Filter2 expenseClientInactiveFilter = new ExpenseClientInactiveFilter(606);
  /**
   * activeClientExpenseFilter (607) reaches the client through the expense's project and tests
   * that client's isActive.
   */
  public static Filter2 activeClientExpenseFilter = new ActiveClientExpenseFilter(607);
  public static Filter2 activeProjectExpenseFilter = new ExpenseProjectNotFinishedFilter(608);
  public static Filter2 finishedProjectExpenseFilter = new ExpenseProjectFinishedFilter(609);
  /**
   * suspendedProjectExpenseFilter (615) tests isSuspended on the expense's project.
   */
  public static Filter2 suspendedProjectExpenseFilter = new SuspendedProjectExpenseFilter(615);
  public static Filter2 expenseProjectCancelledFilter = new ExpenseProjectCancelledFilter(616);

  /**
   * uninvoicedBillableExpenseFilter (610) requires an expense that is billable and not invoiced; a
   * non-billable expense fails whatever its invoice state.
   */
  public static Filter2 uninvoicedBillableExpenseFilter = new UninvoicedBillableExpenseFilter(610);
  public static Filter2 expenseInvoicedFilter = new ExpenseInvoicedFilter(611);
  public static Filter2 expenseTagFilter = new ExpenseTagFilter(614);
  public static Filter2 expenseClientProjectFilter = new ExpenseClientProjectFilter(612);
  public static Filter2 expenseInvoiceNumberSearch = new ExpenseInvoiceNumberSearch(613);
  public static Filter2 expenseCreatorFilter = new ExpenseCreatorFilter(624);
  public static Filter2 nonReimbursableExpenseFilter = new NonReimbursableExpenseFilter(617);
  public static Filter2 reimbursableExpenseFilter = new ReimbursableExpenseFilter(618);
  public static Filter2 expenseReimbursementSubmittedFilter = new ExpenseReimbursementSubmittedFilter(619);
  public static Filter2 expenseReimbursementReviewedFilter = new ExpenseReimbursementReviewedFilter(620);
  public static Filter2 expenseReimbursementApprovedFilter = new ExpenseReimbursementApprovedFilter(621);
  /**
   * rejectedReimbursementFilter (622) treats a null reimbursement status as no match rather than
   * failing on it.
   */
  public static Filter2 rejectedReimbursementFilter = new RejectedReimbursementFilter(622);
  public static Filter2 expensePaidFilter = new ExpensePaidFilter(623);

  /**
   * Task filters span 700 to 723. 719 and 720 are declared right after 708, and 722 and 723 come
   * before 721.
   */
  public static Filter2 billableTaskFilter = new TaskBillableFilter(700);
  public static Filter2 taskNonBillableFilter = new TaskNonBillableFilter(701);
  public static Filter2 taskCompletedFilter = new TaskCompletedFilter(702);
  public static Filter2 taskNotCompletedFilter = new TaskNotCompletedFilter(703);
  public static Filter2 overdueTaskFilter = new TaskOverdueFilter(704);
  public static Filter2 taskClientNotActiveFilter = new TaskClientNotActiveFilter(705);
  public static Filter2 taskActiveClientFilter = new TaskActiveClientFilter(706);
  public static Filter2 taskProjectActiveFilter = new TaskProjectActiveFilter(707);
  public static Filter2 taskProjectFinishedFilter = new TaskProjectFinishedFilter(708);
  public static Filter2 taskProjectSuspendedFilter = new TaskProjectSuspendedFilter(719);
  public static Filter2 taskProjectCancelledFilter = new TaskProjectCancelledFilter(720);
  public static Filter2 taskDateFilter = new TaskDateRangeFilter(709);
  public static Filter2 taskClientProjectFilter = new TaskClientProjectFilter(710);
  public static Filter2 taskCategoryFilter = new TaskCategoryFilter(711);
  /**
   * taskTagFilter (712) applies the same raw contains test to task tags as the time-entry tag
   * filter does to entry tags.
   */
  public static Filter2 taskTagFilter = new TaskTagFilter(712);
  public static Filter2 taskDueDateFilter = new TaskDueDateFilter(713);
  public static Filter2 taskUninvoicedFilter = new TaskUninvoicedFilter(714);
  public static Filter2 invoicedTaskFilter = new BillableInvoicedTaskFilter(715);
  /**
   * taskNameFilter (716) matches when the task name contains the search string, ignoring case.
   */
  public static Filter2 taskNameFilter = new TaskNameFilter(716);
  public static Filter2 taskReferenceSearch = new TaskReferenceSearch(717);
  public static Filter2 taskStartDateFilter = new TaskStartDateFilter(718);
  public static Filter2 taskCreatorFilter = new TaskCreatorFilter(722);
  public static Filter2 taskAssigneeFilter = new TaskAssigneeFilter(723);
  public static Filter2 taskDescriptionFilter = new TaskDescriptionFilter(721);

  /**
   * Trip filters span 800 to 818. 815 to 817 are declared between 803 and 804, and 818 comes last.
   */
  public static Filter2 tripActiveClientFilter = new TripActiveClientFilter(800);
  public static Filter2 inactiveTripClientFilter = new TripClientNotActiveFilter(801);
  public static Filter2 tripActiveProjectFilter = new TripActiveProjectFilter(802);
  public static Filter2 tripProjectFinishedFilter = new TripProjectFinishedFilter(803);
  public static Filter2 tripSuspendedProjectFilter = new TripSuspendedProjectFilter(815);
  public static Filter2 tripCancelledProjectFilter = new TripCancelledProjectFilter(816);
  public static Filter2 invoicedTripFilter = new TripInvoicedFilter(817);
  public static Filter2 tripStartDateFilter = new TripStartDateFilter(804);
  public static Filter2 tripDescriptionFilter = new TripDescriptionFilter(805);
  public static Filter2 tripClientProjectFilter = new TripClientProjectFilter(807);
  public static Filter2 tripInvoiceNumberSearch = new TripInvoiceNumberSearch(808);
  public static Filter2 billableTripFilter = new TripBillableFilter(809);
  public static Filter2 tripNonBillableFilter = new TripNonBillableFilter(810);
  public static Filter2 tripUninvoicedFilter = new TripUninvoicedFilter(811);
  public static Filter2 tripRecordFilter = new TripRecordFilter(812);
  public static Filter2 tripRateFilter = new TripRateFilter(813);
  public static Filter2 tripTagFilter = new TripTagFilter(814);
  public static Filter2 tripCreatorFilter = new TripCreatorFilter(818);


  /**
   * The report item filters take ids 900 to 903.
   */
  public static Filter2 projectsReportNonBillableFilter = new ProjectsReportNonBillableFilter(900);
  public static Filter2 billableItemFilter = new BillableItemFilter(901);
  public static Filter2 uninvoicedBillableItemFilter = new UninvoicedBillableItemFilter(902);
  public static Filter2 invoicedItemFilter = new InvoicedItemFilter(903);

  /**
   * The recurring-invoice filters take ids 1001 to 1005.
   */
  public static Filter2 recurringInvoiceClientFilter = new RecurringInvoiceClientFilter(1001);
  /**
   * recurringInvoiceNameFilter (1002) is a case-insensitive substring search on RecurringInvoice
   * names, separate from invoiceRecurringNameFilter (291) declared above.
   */
  public static Filter2 recurringInvoiceNameFilter = new RecurringInvoiceNameFilter(1002);
  public static Filter2 recurringInvoiceActiveFilter = new RecurringInvoiceActiveFilter(1003);
  public static Filter2 recurringInvoicePendingFilter = new RecurringInvoicePendingFilter(1004);
  public static Filter2 recurringInvoiceFinishedFilter = new RecurringInvoiceFinishedFilter(1005);

  /**
   * Every filter field declared above appears here, and only filters in this array can be found by
   * findById, so a new filter needs both a field and an entry. The array must stay below the
   * fields, because Java rejects a simple-name reference to a static field declared later in this
   * initializer. final fixes only the array reference, and its slots can still be overwritten.
   * Within each block the listing order differs from the declaration order.
   */
  public static final Filter2[] filters = new Filter2[]{activeProjectFilter,
                                                        projectFinishedFilter,
                                                        projectSuspendedFilter,
                                                        projectCancelledFilter,
                                                        projectBillableFilter,
                                                        projectNonBillableFilter,
                                                        projectNameSearch,
                                                        projectNumberSearch,
                                                        projectReferenceFilter,
                                                        projectDescriptionFilter,
                                                        projectNotesFilter,
                                                        projectTagFilter,
                                                        projectStartDateFilter,
                                                        projectLocationFilter,
                                                        uninvoicedBillableProjectFilter,
                                                        invoicedProjectFilter,
                                                        projectCreatorFilter,
                                                        projectMemberFilter,
                                                        projectWithTimeFilter,
                                                        projectWithExpensesFilter,
                                                        projectWithTripsFilter,

                                                        activeClientFilter,
                                                        activeClientWithProjectsFilter,
                                                        inactiveClientFilter,

                                                        clientNameFilter,
                                                        selectableClientFilter,

                                                        invoicedProductFilter,
                                                        productUninvoicedFilter,
                                                        productDateFilter,

                                                        invoiceDateFilter,
                                                        invoiceNumberFilter,
                                                        invoiceClientNameFilter,
                                                        invoicePaymentDateFilter,
                                                        unpaidInvoiceFilter,
                                                        invoicePaidFilter,
                                                        invoiceCancelledFilter,
                                                        notCancelledInvoiceFilter,
                                                        invoiceCreatorFilter,
                                                        invoiceOverdueFilter,
                                                        invoiceRecurringNameFilter,
                                                        ON_TIME_PAYMENT,
                                                        LATE_PAYMENT,
                                                        CANCELLED_DATE,

                                                        paymentDateFilter,
                                                        paymentClientNameFilter,
                                                        paymentInvoiceNumberFilter,
                                                        paymentReferenceFilter,
                                                        paymentCreatorFilter,

                                                        timeEntryDateRangeFilter,
                                                        timeEntryDescriptionFilter,
                                                        tagTimeEntryFilter,
                                                        timeEntryClientProjectTaskFilter,
                                                        timeEntryUninvoicedFilter,
                                                        invoicedTimeEntryFilter,
                                                        timeEntryActiveClientFilter,
                                                        timeEntryInactiveClientFilter,
                                                        timeEntryProjectActiveFilter,
                                                        finishedProjectFilter,
                                                        timeEntrySuspendedProjectFilter,
                                                        timeEntryCancelledProjectFilter,
                                                        timeEntryInvoiceNumberFilter,
                                                        timeEntryTaskCompletedFilter,
                                                        timeEntryTaskNotCompletedFilter,
                                                        nonBillableTimeEntryFilter,
                                                        timeEntryBillableFilter,
                                                        timeEntryCreatorFilter,

                                                        invoiceReferenceSearch,
                                                        invoiceAttentionSearch,

                                                        expenseDateFilter,
                                                        expenseDescriptionFilter,
                                                        expenseReferenceFilter,
                                                        expenseCategoryFilter,
                                                        expenseBillableFilter,
                                                        expenseNonBillableFilter,
                                                        expenseClientInactiveFilter,
                                                        activeClientExpenseFilter,
                                                        activeProjectExpenseFilter,
                                                        finishedProjectExpenseFilter,
                                                        suspendedProjectExpenseFilter,
                                                        expenseProjectCancelledFilter,
                                                        
                                                        uninvoicedBillableExpenseFilter,
                                                        expenseInvoicedFilter,
                                                        expenseTagFilter,
                                                        expenseClientProjectFilter,
                                                        expenseInvoiceNumberSearch,
                                                        expenseCreatorFilter,
                                                        nonReimbursableExpenseFilter,
                                                        reimbursableExpenseFilter,
                                                        expenseReimbursementSubmittedFilter,
                                                        expenseReimbursementReviewedFilter,
                                                        expenseReimbursementApprovedFilter,
                                                        rejectedReimbursementFilter,
                                                        expensePaidFilter,
                                                        
                                                        billableTaskFilter,
                                                        taskNonBillableFilter,
                                                        taskCompletedFilter,
                                                        taskNotCompletedFilter,
                                                        overdueTaskFilter,
                                                        taskProjectActiveFilter,
                                                        taskProjectFinishedFilter,
                                                        taskProjectSuspendedFilter,
                                                        taskProjectCancelledFilter,
                                                        taskActiveClientFilter,
                                                        taskClientNotActiveFilter,
                                                        taskDateFilter,
                                                        taskClientProjectFilter,
                                                        taskCategoryFilter,
                                                        taskTagFilter,
                                                        taskDueDateFilter,
                                                        taskUninvoicedFilter,
                                                        invoicedTaskFilter,
                                                        taskNameFilter,
                                                        taskReferenceSearch,
                                                        taskStartDateFilter,
                                                        taskDescriptionFilter,
                                                        taskCreatorFilter,
                                                        taskAssigneeFilter,

                                                        tripActiveClientFilter,
                                                        inactiveTripClientFilter,
                                                        tripActiveProjectFilter,
                                                        tripProjectFinishedFilter,
                                                        tripSuspendedProjectFilter,
                                                        tripCancelledProjectFilter,
                                                        tripStartDateFilter,
                                                        tripDescriptionFilter,
                                                        tripClientProjectFilter,
                                                        tripInvoiceNumberSearch,
                                                        billableTripFilter,
                                                        tripNonBillableFilter,
                                                        tripUninvoicedFilter,
                                                        invoicedTripFilter,
                                                        tripRecordFilter,
                                                        tripRateFilter,
                                                        tripTagFilter,
                                                        tripCreatorFilter,

                                                        billableItemFilter,
                                                        projectsReportNonBillableFilter,
                                                        invoicedItemFilter,
                                                        uninvoicedBillableItemFilter,

                                                        recurringInvoiceClientFilter,
                                                        recurringInvoiceNameFilter,
                                                        recurringInvoiceActiveFilter,
                                                        recurringInvoicePendingFilter,
                                                        recurringInvoiceFinishedFilter
  };

  /**
   * Private so that no instances are created; all access goes through the static members.
   */
  private FilterRegistry()
  {

  }

  /**
   * Worked example: findById(607) compares each entry's id in turn, goes past every earlier entry
   * up to the first expense filters, and returns activeClientExpenseFilter. findById(5000)
   * compares against every entry, finds none, and returns Filter2.ANY.
   */
  public static Filter2 findById(Integer filterId)
  {
    // Linear scan, so each call costs up to one comparison per array entry.
    for (int i = 0; i < filters.length; i++)
    {
      Filter2 filter = filters[i];
      // equals compares values, so a separately boxed argument such as Integer.valueOf(607) still
      // matches, while == would compare object identity. A null argument matches nothing, because
      // x.equals(null) is false.
      if (filter.getId().equals(filterId))
      {
        // Stops at the first match in array order.
        return filter;
      }
    }

    // Reached for an unknown id and for null alike.
    return Filter2.ANY;
  }

}
