/*
 * Declares one ActionKey constant per user command, each built from a dot-separated string id, and
 * binds each key to an action class in the ActionManager singleton. The static fields are assigned
 * in declaration order when the class is first initialized, and the static block runs only after
 * them, so every key it passes to register is already non-null. ActionKey fields are object
 * references rather than compile-time constants, so reading any of them from another class
 * triggers that initialization. Bindings made here exist in ActionManager only once this class has
 * been initialized.
 */
package com.branolio.actions;
import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;



/**
 * Holds only static members, the keys and the registration block, so its instances carry no state;
 * final keeps other classes from extending it.
 */
public final class ActionIds {
   
   // Time handling
   
   public static final ActionKey TIMERS = new ActionKey("timers");
   /**
    * Each string id in this class is distinct from every other one, and its first dot-separated
    * segment groups it by domain, as "timer." does for these keys; this one is bound to
    * StartTimerAction in the static block.
    */
   public static final ActionKey TIMER_NEW = new ActionKey("timer.new");
   /**
    * Bound to StartTimerPopupAction, so a search for a class named after recent timers will not
    * find the handler for this key.
    */
   public static final ActionKey TIMER_NEW_RECENT = new ActionKey("timer.new.recent");
   /**
    * Bound to StartTimerAction2, a second start-timer class distinct from the StartTimerAction
    * that TIMER_NEW uses.
    */
   public static final ActionKey TIMER_NEW_CUSTOM = new ActionKey("timer.new.custom");
   /**
    * TogglePauseTimerAction handles this key, while the custom variant on the next line goes to
    * PauseTimerAction, a different class.
    */
   public static final ActionKey TIMER_TOGGLE = new ActionKey("timer.toggle");
   public static final ActionKey TIMER_TOGGLE_CUSTOM = new ActionKey("timer.toggle.custom");
   /**
    * Plain stop goes to StopTimerAction, while TIMER_STOP_REMINDER further down is bound to
    * TimerStopAction, so the two stop keys reach distinct classes with similar names.
    */
   public static final ActionKey TIMER_STOP = new ActionKey("timer.stop");
   public static final ActionKey TIMER_EDIT = new ActionKey("timer.edit");
   /**
    * Discarding and transferring time are bound to DiscardTimerAction and TransferTimeAction, both
    * in this package.
    */
   public static final ActionKey TIMER_DISCARD_TIME = new ActionKey("timer.discard.time");
   public static final ActionKey TIMER_TRANSFER_TIME = new ActionKey("timer.transfer.time");
   
   /**
    * The idle notification key keeps the "timer." prefix but is bound to ShowTimerDetailsAction,
    * whose name does not mention idling.
    */
   public static final ActionKey TIMER_NOTIFY_IDLE = new ActionKey("timer.notify.idle");
   /**
    * The three reminder keys map to StartTimerReminderAction, ResumeTimerReminderAction and
    * TimerStopAction in that order; only the stop handler drops the word Reminder from its class
    * name.
    */
   public static final ActionKey TIMER_START_REMINDER = new ActionKey("timer.start.reminder");
   public static final ActionKey TIMER_RESUME_REMINDER = new ActionKey("timer.resume.reminder");
   public static final ActionKey TIMER_STOP_REMINDER = new ActionKey("timer.stop.reminder");
   
   /**
    * Time entry keys use the singular "timeentry." prefix, with export on the plural
    * "timeentries." prefix; every handler for them lives in com.branolio.ui.timeentry.
    */
   public static final ActionKey TIMEENTRY_ADD = new ActionKey("timeentry.add");
   public static final ActionKey TIMEENTRY_DUPLICATE = new ActionKey("timeentry.duplicate");
   public static final ActionKey TIMEENTRY_EDIT = new ActionKey("timeentry.edit");
   public static final ActionKey TIMEENTRY_VIEW = new ActionKey("timeentry.view");
   public static final ActionKey TIMEENTRY_EDIT_TAGS = new ActionKey("timeentry.edit.tags");
   public static final ActionKey TIMEENTRY_MOVE = new ActionKey("timeentry.move");
   /**
    * Despite its singular name, this key is bound to DeleteTimeEntriesAction.
    */
   public static final ActionKey TIMEENTRY_DELETE = new ActionKey("timeentry.delete");   
   public static final ActionKey TIMEENTRIES_EXPORT = new ActionKey("timeentries.export");
   
   
   /**
    * Expense handlers all sit in com.branolio.ui.expense; duplicate and move are bound to
    * ExpenseDuplicateAction and MoveExpensesAction, whose names do not follow the verb-first
    * singular pattern of the others.
    */
   public static final ActionKey EXPENSE_NEW = new ActionKey("expense.new");
   public static final ActionKey EXPENSE_DUPLICATE = new ActionKey("expense.duplicate");
   public static final ActionKey EXPENSE_MOVE = new ActionKey("expense.move");
   public static final ActionKey EXPENSE_EDIT = new ActionKey("expense.edit");
   public static final ActionKey EXPENSE_VIEW = new ActionKey("expense.view");
   public static final ActionKey EXPENSE_EDIT_TAGS = new ActionKey("expense.edit.tags");   
   public static final ActionKey EXPENSE_DELETE = new ActionKey("expense.delete");
   public static final ActionKey EXPENSES_EXPORT = new ActionKey("expenses.export");
   
   /**
    * Trip handlers all live in com.branolio.ui.trips, including their own EditTagsAction, and
    * TRIP_DELETE goes to the plural DeleteTripsAction.
    */
   public static final ActionKey TRIP_NEW = new ActionKey("trip.new");
   /**
    * Bound to ReverseTripAction; none of the other domains declares a reverse key.
    */
   public static final ActionKey TRIP_REVERSE = new ActionKey("trip.reverse");
   public static final ActionKey TRIP_DUPLICATE = new ActionKey("trip.duplicate");
   public static final ActionKey TRIP_MOVE = new ActionKey("trip.move");
   public static final ActionKey TRIP_EDIT = new ActionKey("trip.edit");
   public static final ActionKey TRIP_VIEW = new ActionKey("trip.view");
   public static final ActionKey TRIP_EDIT_TAGS = new ActionKey("trip.edit.tags");
   public static final ActionKey TRIP_DELETE = new ActionKey("trip.delete");
   public static final ActionKey TRIPS_EXPORT = new ActionKey("trips.export");
   
   /**
    * Task keys bind to classes in com.branolio.ui.tasks, each written with its full package name
    * in the static block.
    */
   public static final ActionKey TASK_NEW = new ActionKey("task.new");
   public static final ActionKey TASK_DUPLICATE = new ActionKey("task.duplicate");
   public static final ActionKey TASK_MOVE = new ActionKey("task.move");
   public static final ActionKey TASK_EDIT_TAGS = new ActionKey("task.edit.tags");
   public static final ActionKey TASK_EDIT = new ActionKey("task.edit");
   public static final ActionKey TASK_VIEW = new ActionKey("task.view");
   public static final ActionKey TASK_TOGGLE_COMPLETED = new ActionKey("task.toggle.completed");
   public static final ActionKey TASK_DELETE = new ActionKey("task.delete");
   public static final ActionKey TASKS_EXPORT = new ActionKey("tasks.export");
   
   // Project action
   
   public static final ActionKey PROJECT_NEW = new ActionKey("project.new");
   /**
    * Project handlers, unlike the trip and task ones, are unqualified names resolved in this
    * package; only PROJECTS_EXPORT names a class from com.branolio.ui.project.
    */
   public static final ActionKey PROJECT_DUPLICATE = new ActionKey("project.duplicate");
   public static final ActionKey PROJECT_EDIT = new ActionKey("project.edit");
   public static final ActionKey PROJECT_OPEN = new ActionKey("project.open");
   public static final ActionKey PROJECT_DELETE = new ActionKey("project.delete");
   /**
    * Both iCalendar keys carry the "project." prefix and map to ExportICalendarAction and
    * ImportICalendarAction in this package.
    */
   public static final ActionKey PROJECT_EXPORT_ICALENDAR = new ActionKey("project.export.icalendar");
   public static final ActionKey PROJECT_IMPORT_ICALENDAR = new ActionKey("project.import.icalendar");
   /**
    * The plural id "projects.export" differs from a singular one by a single letter; mixing them
    * up binds a menu item to another command, as the INVOICE_EXPORT and INVOICES_EXPORT pair
    * shows.
    */
   public static final ActionKey PROJECTS_EXPORT = new ActionKey("projects.export");
   
   // Product action
   
   public static final ActionKey PRODUCT_NEW = new ActionKey("product.new");
   /**
    * All six product keys bind to classes in com.branolio.ui.product, which is why each of their
    * registration lines names the full package.
    */
   public static final ActionKey PRODUCT_DUPLICATE = new ActionKey("product.duplicate");
   public static final ActionKey PRODUCT_EDIT = new ActionKey("product.edit");
   public static final ActionKey PRODUCT_VIEW = new ActionKey("product.view");
   public static final ActionKey PRODUCT_MOVE = new ActionKey("product.move");
   public static final ActionKey PRODUCT_DELETE = new ActionKey("product.delete");
   
   /**
    * BUSINESS_EDIT sits outside any commented section and is bound to EditBusinessAction in this
    * package.
    */
   public static final ActionKey BUSINESS_EDIT = new ActionKey("business.edit");
   
   /**
    * Account keys go to com.branolio.ui.account: settings to OpenAccountSettingsAction and logout
    * to LogoutAction.
    */
   public static final ActionKey ACCOUNT_SETTINGS = new ActionKey("account.settings");
   public static final ActionKey ACCOUNT_LOGOUT = new ActionKey("account.logout");
   
   public static final ActionKey PEOPLE_MANAGE = new ActionKey("people.manage");
   /**
    * People and project membership management both bind into com.branolio.ui.invitation, as
    * PeopleManageAction and ManageMembershipAction.
    */
   public static final ActionKey PROJECTMEMBERSHIPS_MANAGE = new ActionKey("projectmemberships.manage");
   
   // Client action
   
   public static final ActionKey CLIENT_NEW = new ActionKey("client.new");
   public static final ActionKey CLIENT_EDIT = new ActionKey("client.edit");
   public static final ActionKey CLIENT_DELETE = new ActionKey("client.delete");
   /**
    * Bound to ToggleClientActiveAction; this class declares no separate activate or deactivate key
    * for clients.
    */
   public static final ActionKey CLIENT_TOGGLE_ACTIVE = new ActionKey("client.toggle.active");
   public static final ActionKey CLIENTS_EXPORT = new ActionKey("clients.export");
   
   // Invoice action
   
   public static final ActionKey INVOICE_NEW = new ActionKey("invoice.new");
   public static final ActionKey INVOICE_EDIT = new ActionKey("invoice.edit");
   public static final ActionKey INVOICE_VIEW = new ActionKey("invoice.view");
   /**
    * Bound to TemplateEditorAction, so the handler's name speaks of an editor while the id speaks
    * of a new template.
    */
   public static final ActionKey INVOICE_TEMPLATE_NEW = new ActionKey("invoice.template.new");
   public static final ActionKey INVOICE_CANCEL = new ActionKey("invoice.cancel");
   public static final ActionKey INVOICE_DELETE = new ActionKey("invoice.delete");
   /**
    * INVOICE_EXPORT and INVOICES_EXPORT are two ids bound to two classes: ExportInvoiceAction and
    * com.branolio.ui.invoice.ExportInvoicesAction.
    */
   public static final ActionKey INVOICE_EXPORT = new ActionKey("invoice.export");
   /**
    * INVOICE_EMAIL maps to EmailInvoiceAction in this package.
    */
   public static final ActionKey INVOICE_EMAIL = new ActionKey("invoice.email");
   public static final ActionKey INVOICES_EXPORT = new ActionKey("invoices.export");
   
   // Payment action
   
   public static final ActionKey PAYMENT_NEW = new ActionKey("payment.new");
   /**
    * PAYMENT_EXPORT and PAYMENTS_EXPORT split the same way, binding to ExportPaymentAction and
    * com.branolio.ui.payment.ExportPaymentsAction.
    */
   public static final ActionKey PAYMENT_EXPORT = new ActionKey("payment.export");
   /**
    * Edit and delete bind to EditPaymentAction and DeletePaymentAction in this package; payments
    * have no view key here, unlike invoices.
    */
   public static final ActionKey PAYMENT_EDIT = new ActionKey("payment.edit");
   public static final ActionKey PAYMENT_DELETE = new ActionKey("payment.delete");
   public static final ActionKey PAYMENTS_EXPORT = new ActionKey("payments.export");
   
   // Deposit action
   
   public static final ActionKey DEPOSIT_NEW = new ActionKey("deposit.new");
   
   // Recurring action
   
   public static final ActionKey RECURRINGINVOICE_NEW = new ActionKey("recurringinvoice.new");
   /**
    * Recurring invoice keys use the "recurringinvoice." prefix and unqualified classes from this
    * package.
    */
   public static final ActionKey RECURRINGINVOICE_DUPLICATE = new ActionKey("recurringinvoice.duplicate");
   public static final ActionKey RECURRINGINVOICE_EDIT = new ActionKey("recurringinvoice.edit");
   public static final ActionKey RECURRINGINVOICE_DELETE = new ActionKey("recurringinvoice.delete");
   /**
    * Generate and show bind to GenerateRecurringInvoiceAction and ShowRecurringInvoiceAction.
    */
   public static final ActionKey RECURRINGINVOICE_GENERATE = new ActionKey("recurringinvoice.generate");
   public static final ActionKey RECURRINGINVOICE_SHOW = new ActionKey("recurringinvoice.show");
   /**
    * Although listed with the recurring keys, this one uses the "view." prefix like the view keys
    * below and is bound to RecurringInvoicesAction.
    */
   public static final ActionKey VIEW_RECURRINGINVOICES = new ActionKey("view.recurringinvoices");

   // Show views
   
   public static final ActionKey VIEW_PROJECTS = new ActionKey("view.projects");
   /**
    * View handler names follow no single pattern, for example TimesheetAction for time,
    * ExpensesAction, TripsViewAction and TasksViewAction, so look up the registration rather than
    * guessing the class.
    */
   public static final ActionKey VIEW_TIME = new ActionKey("view.time");
   public static final ActionKey VIEW_EXPENSES = new ActionKey("view.expenses");
   public static final ActionKey VIEW_TRIPS = new ActionKey("view.trips");
   public static final ActionKey VIEW_TASKS = new ActionKey("view.tasks");
   public static final ActionKey VIEW_INVOICES = new ActionKey("view.invoices");
   public static final ActionKey VIEW_PAYMENTS = new ActionKey("view.payments");
   /**
    * The table and tree variants of the projects view bind to ProjectsTableViewAction and
    * ShowProjectsTreeAction.
    */
   public static final ActionKey VIEW_PROJECTS_TABLE = new ActionKey("view.projects.table");
   public static final ActionKey VIEW_PROJECTS_TREE = new ActionKey("view.projects.tree");
   
   // Menu
   
   public static final ActionKey REPORT_TIME = new ActionKey("report.time");
   /**
    * Bound to com.branolio.ui.taskmove.report.TasksReportAction, a package apart from
    * com.branolio.ui.tasks, where the other task handlers live.
    */
   public static final ActionKey REPORT_TASKS = new ActionKey("report.tasks");
   public static final ActionKey REPORT_EXPENSES = new ActionKey("report.expenses");
   public static final ActionKey REPORT_PROJECTS = new ActionKey("report.projects");
   public static final ActionKey REPORT_TRIPS = new ActionKey("report.trips");
   /**
    * Served by ReportSalesAction in com.branolio.ui.invoice.salesreport, whose word order differs
    * from the other report classes, which end in ReportAction.
    */
   public static final ActionKey REPORT_SALES = new ActionKey("report.sales");
   
   /**
    * Window keys map to MinimizeWindowAction, CloseWindowAction and ShowWindowAction in this
    * package.
    */
   public static final ActionKey WINDOW_MINIMIZE = new ActionKey("window.minimize");
   public static final ActionKey WINDOW_CLOSE = new ActionKey("window.close");
   public static final ActionKey WINDOW_SHOW = new ActionKey("window.show");
   
   /**
    * Import keys bind to ImportTimesheetAction, ImportExpensesAction, ImportTripsAction and
    * ImportQuickBooksAction; client import uses the separate APPLICATION_IMPORT_CLIENTS key
    * instead.
    */
   public static final ActionKey IMPORT_TIMESHEET = new ActionKey("import.timesheet");
   public static final ActionKey IMPORT_EXPENSES = new ActionKey("import.expenses");
   public static final ActionKey IMPORT_TRIPS = new ActionKey("import.trips");
   public static final ActionKey IMPORT_QUICKBOOKS = new ActionKey("import.quickbooks");
      
   /**
    * Bound to MiniTimerViewAction; the handler's name mentions a mini timer view while the id does
    * not.
    */
   public static final ActionKey APPLICATION_SWITCH_VIEW = new ActionKey("application.switchview");
   
   public static final ActionKey APPLICATION_IMPORT_CLIENTS = new ActionKey("application.import.clients");
   
   /**
    * Options map to PreferencesAction and exit to ExitAction, both in this package.
    */
   public static final ActionKey APPLICATION_OPTIONS = new ActionKey("application.options");
   public static final ActionKey APPLICATION_EXIT = new ActionKey("application.exit");
   /**
    * Bound to com.branolio.license.RegistrationAction, the only handler registered here from
    * outside the com.branolio.ui and com.branolio.actions packages.
    */
   public static final ActionKey APPLICATION_LICENSE_REGISTRATION = new ActionKey("application.license.registration");
   
   public static final ActionKey HELP_ABOUT = new ActionKey("help.about");
   /**
    * Quick start binds to TutorialHelpAction and help contents to OpenHelpAction.
    */
   public static final ActionKey HELP_QUICK_START = new ActionKey("help.quick.start");
   public static final ActionKey HELP_WHATSNEW = new ActionKey("help.whatsnew");
   public static final ActionKey HELP_WEBSITE = new ActionKey("help.website");
   /**
    * Update checking uses CheckUpdatesAction and the website key uses OpenWebsiteAction.
    */
   public static final ActionKey HELP_CHECKUPDATES = new ActionKey("help.checkupdates");
   public static final ActionKey HELP_CONTENTS = new ActionKey("help.contents");
   
   // Network
   
   public static final ActionKey SERVER_SETTINGS = new ActionKey("server.settings");
   /**
    * The four SLAVEREPOSITORY keys bind into com.branolio.ui.sync, with synchronize going to
    * SyncAction, while SERVER_SETTINGS goes to com.branolio.ui.server.
    */
   public static final ActionKey SLAVEREPOSITORY_DETAILS = new ActionKey("slaverepository.details");
   public static final ActionKey SLAVEREPOSITORY_SYNCHRONIZE = new ActionKey("slaverepository.synchronize");
   public static final ActionKey SLAVEREPOSITORY_RESET = new ActionKey("slaverepository.reset");
   public static final ActionKey SLAVEREPOSITORY_CHANGESERVERADDRESS = new ActionKey("slaverepository.changeserveraddress");
   /**
    * Repository and backup keys all bind into com.branolio.ui.actions, a package distinct from
    * this com.branolio.actions one despite the similar name, so their classes are written in full.
    */
   public static final ActionKey REPOSITORY_CHANGEFOLDER = new ActionKey("repository.changefolder");
   public static final ActionKey REPOSITORY_CLOSE = new ActionKey("repository.close");
   public static final ActionKey REPOSITORY_NEW = new ActionKey("repository.new");
   
   public static final ActionKey BACKUP_RESTORE = new ActionKey("backup.restore");
   public static final ActionKey BACKUP_NEW = new ActionKey("backup.new");
   public static final ActionKey BACKUP_OPENFOLDER = new ActionKey("backup.openfolder");
   public static final ActionKey BACKUP_CHANGEFOLDER = new ActionKey("backup.changefolder");
   
   static {
      // All registrations below go to the one ActionManager held in this local; if getInstance or
      // any register call throws, class initialization fails with ExceptionInInitializerError and
      // later uses of ActionIds fail with NoClassDefFoundError.
      ActionManager registry = ActionManager.getInstance();
      // Only ActionKey and ActionManager are imported, so classes in other packages are written
      // with their full package name. Unqualified names such as NewProjectAction resolve within
      // com.branolio.actions.
      registry.register(PRODUCT_NEW, com.branolio.ui.product.NewProductAction.class);
      // The class literals hand ActionManager Class objects; naming a class this way does not run
      // that class's static initializer.
      registry.register(PRODUCT_DUPLICATE, com.branolio.ui.product.DuplicateProductAction.class);
      registry.register(PRODUCT_EDIT, com.branolio.ui.product.EditProductAction.class);
      registry.register(PRODUCT_VIEW, com.branolio.ui.product.ViewProductAction.class);
      registry.register(PRODUCT_MOVE, com.branolio.ui.product.MoveProductAction.class);
      registry.register(PRODUCT_DELETE, com.branolio.ui.product.DeleteProductAction.class);
      // Unqualified names resolve only within com.branolio.actions; moving such a class to another
      // package means writing its full name on its line.
      registry.register(PROJECT_NEW, NewProjectAction.class);
      registry.register(PROJECT_DUPLICATE, DuplicateProjectAction.class);
      registry.register(PROJECT_OPEN, OpenProjectAction.class);
      registry.register(PROJECT_EDIT, EditProjectAction.class);
      registry.register(PROJECT_DELETE, DeleteProjectAction.class);
      registry.register(PROJECT_EXPORT_ICALENDAR, ExportICalendarAction.class);
      registry.register(PROJECT_IMPORT_ICALENDAR, ImportICalendarAction.class);
      registry.register(PROJECTS_EXPORT, com.branolio.ui.project.ExportProjectsAction.class);
      registry.register(BUSINESS_EDIT, EditBusinessAction.class);
      registry.register(ACCOUNT_SETTINGS, com.branolio.ui.account.OpenAccountSettingsAction.class);
      registry.register(ACCOUNT_LOGOUT, com.branolio.ui.account.LogoutAction.class);
      registry.register(PEOPLE_MANAGE, com.branolio.ui.invitation.PeopleManageAction.class);
      registry.register(PROJECTMEMBERSHIPS_MANAGE, com.branolio.ui.invitation.ManageMembershipAction.class);
      registry.register(CLIENT_NEW, NewClientAction.class);
      registry.register(CLIENT_EDIT, EditClientAction.class);
      registry.register(CLIENT_DELETE, DeleteClientAction.class);
      registry.register(CLIENT_TOGGLE_ACTIVE, ToggleClientActiveAction.class);
      registry.register(CLIENTS_EXPORT, com.branolio.ui.client.ExportClientsAction.class);
      registry.register(PAYMENT_NEW, NewPaymentAction.class);
      registry.register(PAYMENT_EDIT, EditPaymentAction.class);
      registry.register(PAYMENT_EXPORT, ExportPaymentAction.class);
      registry.register(PAYMENT_DELETE, DeletePaymentAction.class);
      registry.register(PAYMENTS_EXPORT, com.branolio.ui.payment.ExportPaymentsAction.class);
      registry.register(DEPOSIT_NEW, com.branolio.ui.deposit.NewDepositAction.class);
      registry.register(INVOICE_NEW, NewInvoiceAction.class);
      registry.register(INVOICE_EDIT, EditInvoiceAction.class);
      registry.register(INVOICE_CANCEL, CancelInvoiceAction.class);
      registry.register(INVOICE_DELETE, DeleteInvoiceAction.class);
      registry.register(INVOICE_EXPORT, ExportInvoiceAction.class);
      registry.register(INVOICE_EMAIL, EmailInvoiceAction.class);
      registry.register(INVOICES_EXPORT, com.branolio.ui.invoice.ExportInvoicesAction.class);
      registry.register(INVOICE_VIEW, ViewInvoiceAction.class);
      registry.register(INVOICE_TEMPLATE_NEW, TemplateEditorAction.class);
      // Timer registrations are split: these ten, and the four idle and reminder keys further
      // down.
      registry.register(TIMERS, TimersAction.class);
      registry.register(TIMER_NEW, StartTimerAction.class);
      registry.register(TIMER_NEW_RECENT, StartTimerPopupAction.class);
      registry.register(TIMER_NEW_CUSTOM, StartTimerAction2.class);
      registry.register(TIMER_TOGGLE, TogglePauseTimerAction.class);
      registry.register(TIMER_TOGGLE_CUSTOM, PauseTimerAction.class);
      registry.register(TIMER_EDIT, EditTimerAction.class);
      registry.register(TIMER_STOP, StopTimerAction.class);
      registry.register(TIMER_DISCARD_TIME, DiscardTimerAction.class);
      registry.register(TIMER_TRANSFER_TIME, TransferTimeAction.class);
      registry.register(TIMEENTRY_ADD, com.branolio.ui.timeentry.NewTimeEntryAction.class);
      registry.register(TIMEENTRY_DUPLICATE, com.branolio.ui.timeentry.DuplicateTimeEntryAction.class);
      registry.register(TIMEENTRY_EDIT, com.branolio.ui.timeentry.EditTimeEntryAction.class);
      registry.register(TIMEENTRY_VIEW, com.branolio.ui.timeentry.ViewTimeEntryAction.class);
      // Two different classes share the simple name EditTagsAction: this one and
      // com.branolio.ui.trips.EditTagsAction. At most one of them could be imported under that
      // name, so both are written in full.
      registry.register(TIMEENTRY_EDIT_TAGS, com.branolio.ui.timeentry.EditTagsAction.class);
      registry.register(TIMEENTRY_MOVE, com.branolio.ui.timeentry.MoveTimeEntryAction.class);
      registry.register(TIMEENTRY_DELETE, com.branolio.ui.timeentry.DeleteTimeEntriesAction.class);
      registry.register(TIMEENTRIES_EXPORT, com.branolio.ui.timeentry.TimeEntriesExportAction.class);
      registry.register(EXPENSE_NEW, com.branolio.ui.expense.NewExpenseAction.class);
      registry.register(EXPENSE_DUPLICATE, com.branolio.ui.expense.ExpenseDuplicateAction.class);
      registry.register(EXPENSE_MOVE, com.branolio.ui.expense.MoveExpensesAction.class);
      registry.register(EXPENSE_EDIT, com.branolio.ui.expense.EditExpenseAction.class);
      registry.register(EXPENSE_VIEW, com.branolio.ui.expense.ViewExpenseAction.class);
      // This is another EditTagsAction, from com.branolio.ui.expense, and TASK_EDIT_TAGS below
      // uses one more from com.branolio.ui.tasks, so none of them can be imported under the bare
      // name.
      registry.register(EXPENSE_EDIT_TAGS, com.branolio.ui.expense.EditTagsAction.class);
      registry.register(EXPENSE_DELETE, com.branolio.ui.expense.DeleteExpenseAction.class);
      registry.register(EXPENSES_EXPORT, com.branolio.ui.expense.ExportExpensesAction.class);
      registry.register(TASK_NEW, com.branolio.ui.tasks.NewTaskAction.class);
      registry.register(TASK_EDIT, com.branolio.ui.tasks.EditTaskAction.class);
      registry.register(TASK_VIEW, com.branolio.ui.tasks.ViewTaskAction.class);
      registry.register(TASK_TOGGLE_COMPLETED, com.branolio.ui.tasks.ToggleTaskCompletedAction.class);
      registry.register(TASK_EDIT_TAGS, com.branolio.ui.tasks.EditTagsAction.class);
      registry.register(TASK_DELETE, com.branolio.ui.tasks.DeleteTaskAction.class);
      registry.register(TASK_DUPLICATE, com.branolio.ui.tasks.DuplicateTaskAction.class);
      registry.register(TASK_MOVE, com.branolio.ui.tasks.MoveTaskAction.class);
      registry.register(TASKS_EXPORT, com.branolio.ui.tasks.ExportTasksAction.class);
      registry.register(TRIP_NEW, com.branolio.ui.trips.NewTripAction.class);
      registry.register(TRIP_REVERSE, com.branolio.ui.trips.ReverseTripAction.class);
      registry.register(TRIP_DUPLICATE, com.branolio.ui.trips.DuplicateTripAction.class);
      registry.register(TRIP_MOVE, com.branolio.ui.trips.TripMoveAction.class);
      registry.register(TRIP_EDIT, com.branolio.ui.trips.EditTripAction.class);
      registry.register(TRIP_VIEW, com.branolio.ui.trips.ViewTripAction.class);
      registry.register(TRIP_EDIT_TAGS, com.branolio.ui.trips.EditTagsAction.class);
      registry.register(TRIP_DELETE, com.branolio.ui.trips.DeleteTripsAction.class);
      registry.register(TRIPS_EXPORT, com.branolio.ui.trips.ExportTripsAction.class);
      // The remaining timer keys are registered here, apart from the other timer keys above; a
      // search for TIMER_ registrations has to cover both places.
      registry.register(TIMER_NOTIFY_IDLE, ShowTimerDetailsAction.class);
      registry.register(TIMER_START_REMINDER, StartTimerReminderAction.class);
      registry.register(TIMER_RESUME_REMINDER, ResumeTimerReminderAction.class);
      registry.register(TIMER_STOP_REMINDER, TimerStopAction.class);
      registry.register(RECURRINGINVOICE_NEW, NewRecurringInvoiceAction.class);
      registry.register(RECURRINGINVOICE_DUPLICATE, DuplicateRecurringInvoiceAction.class);
      registry.register(RECURRINGINVOICE_EDIT, EditRecurringInvoiceAction.class);
      registry.register(RECURRINGINVOICE_DELETE, DeleteRecurringInvoiceAction.class);
      registry.register(RECURRINGINVOICE_GENERATE, GenerateRecurringInvoiceAction.class);
      registry.register(RECURRINGINVOICE_SHOW, ShowRecurringInvoiceAction.class);
      registry.register(VIEW_RECURRINGINVOICES, RecurringInvoicesAction.class);
      // View registrations use unqualified classes from this package.
      registry.register(VIEW_INVOICES, InvoicesAction.class);
      registry.register(VIEW_PROJECTS, ProjectsAction.class);
      registry.register(VIEW_TIME, TimesheetAction.class);
      registry.register(VIEW_EXPENSES, ExpensesAction.class);
      registry.register(VIEW_TRIPS, TripsViewAction.class);
      registry.register(VIEW_TASKS, TasksViewAction.class);
      registry.register(VIEW_PAYMENTS, PaymentsAction.class);
      registry.register(VIEW_PROJECTS_TABLE, ProjectsTableViewAction.class);
      registry.register(VIEW_PROJECTS_TREE, ShowProjectsTreeAction.class);
      // Help handlers are all unqualified classes from this package.
      registry.register(HELP_ABOUT, AboutAction.class);
      registry.register(HELP_QUICK_START, TutorialHelpAction.class);
      registry.register(HELP_CONTENTS, OpenHelpAction.class);
      registry.register(HELP_WEBSITE, OpenWebsiteAction.class);
      registry.register(HELP_WHATSNEW, WhatsNewAction.class);
      registry.register(HELP_CHECKUPDATES, CheckUpdatesAction.class);
      // Backup and repository handlers come from com.branolio.ui.actions.
      registry.register(BACKUP_CHANGEFOLDER, com.branolio.ui.actions.ChangeBackupFolderAction.class);
      registry.register(BACKUP_OPENFOLDER, com.branolio.ui.actions.OpenBackupFolderAction.class);
      registry.register(BACKUP_NEW, com.branolio.ui.actions.NewBackupAction.class);
      registry.register(BACKUP_RESTORE, com.branolio.ui.actions.RestoreBackupAction.class);
      registry.register(REPOSITORY_NEW, com.branolio.ui.actions.NewRepositoryAction.class);
      registry.register(REPOSITORY_CLOSE, com.branolio.ui.actions.CloseRepositoryAction.class);
      registry.register(REPOSITORY_CHANGEFOLDER, com.branolio.ui.actions.ChangeRepositoryFolderAction.class);
      registry.register(SLAVEREPOSITORY_SYNCHRONIZE, com.branolio.ui.sync.SyncAction.class);
      registry.register(SLAVEREPOSITORY_RESET, com.branolio.ui.sync.ResetRepositoryAction.class);
      registry.register(SLAVEREPOSITORY_CHANGESERVERADDRESS, com.branolio.ui.sync.ChangeServerAddressAction.class);
      registry.register(SLAVEREPOSITORY_DETAILS, com.branolio.ui.sync.RepositoryDetailsAction.class);
      registry.register(SERVER_SETTINGS, com.branolio.ui.server.ServerSettingsAction.class);
      // Client import is registered among the application keys, separate from the client keys that
      // begin at CLIENT_NEW.
      registry.register(APPLICATION_IMPORT_CLIENTS, ImportClientsAction.class);
      registry.register(APPLICATION_OPTIONS, PreferencesAction.class);
      registry.register(APPLICATION_EXIT, ExitAction.class);
      registry.register(APPLICATION_LICENSE_REGISTRATION, com.branolio.license.RegistrationAction.class);
      registry.register(REPORT_TIME, com.branolio.ui.timeentry.report.TimeReportAction.class);
      registry.register(REPORT_TASKS, com.branolio.ui.taskmove.report.TasksReportAction.class);
      registry.register(REPORT_EXPENSES, com.branolio.ui.expense.report.ExpensesReportAction.class);
      registry.register(REPORT_PROJECTS, com.branolio.ui.report.projects.ProjectsReportAction.class);
      registry.register(REPORT_TRIPS, com.branolio.ui.trips.report.TripsReportAction.class);
      registry.register(REPORT_SALES, com.branolio.ui.invoice.salesreport.ReportSalesAction.class);
      registry.register(WINDOW_SHOW, ShowWindowAction.class);
      registry.register(WINDOW_MINIMIZE, MinimizeWindowAction.class);
      registry.register(WINDOW_CLOSE, CloseWindowAction.class);
      registry.register(APPLICATION_SWITCH_VIEW, MiniTimerViewAction.class);
      registry.register(IMPORT_TIMESHEET, ImportTimesheetAction.class);
      registry.register(IMPORT_EXPENSES, ImportExpensesAction.class);
      registry.register(IMPORT_TRIPS, ImportTripsAction.class);
      // Last registration; a key added to the fields above needs its own register line in this
      // block, or this class binds no action class to it.
      registry.register(IMPORT_QUICKBOOKS, ImportQuickBooksAction.class);
   }
}
