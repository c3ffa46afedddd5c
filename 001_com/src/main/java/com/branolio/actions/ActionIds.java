package com.branolio.actions;

import com.branolio.common.swing.ActionId;
import com.branolio.common.swing.ActionRegistry;

/**
 * Holds the action ids and, in its static block, binds each one to the action class that handles
 * it. Every constant declared here is registered exactly once below, so a new id needs its own
 * register line. None of these bindings exist until the class is initialized. The first read of
 * any constant triggers that, because none of them is a compile-time constant.
 */
public final class ActionIds {
   
   // Time handling
   
   public static final ActionId TIMERS = new ActionId("timers");
   /**
    * Each id carries a dotted string, and no two constants in this class share one. The constant
    * name does not always spell the string the same way, so search by the string as well. For
    * example, APPLICATION_SWITCH_VIEW is "application.switchview".
    */
   public static final ActionId TIMER_NEW = new ActionId("timer.new");
   /**
    * Bound below to StartTimerPopupAction.
    */
   public static final ActionId TIMER_NEW_RECENT = new ActionId("timer.new.recent");
   public static final ActionId TIMER_NEW_CUSTOM = new ActionId("timer.new.custom");
   /**
    * TIMER_TOGGLE and TIMER_TOGGLE_CUSTOM are separate ids. The first binds to
    * TogglePauseTimerAction and the second to PauseTimerAction.
    */
   public static final ActionId TIMER_TOGGLE = new ActionId("timer.toggle");
   public static final ActionId TIMER_TOGGLE_CUSTOM = new ActionId("timer.toggle.custom");
   public static final ActionId TIMER_STOP = new ActionId("timer.stop");
   public static final ActionId TIMER_EDIT = new ActionId("timer.edit");
   public static final ActionId TIMER_DISCARD_TIME = new ActionId("timer.discard.time");
   public static final ActionId TIMER_TRANSFER_TIME = new ActionId("timer.transfer.time");
   
   /**
    * These reminder ids bind to classes not named after them. TIMER_NOTIFY_IDLE goes to
    * ShowTimerDetailsAction, and TIMER_STOP_REMINDER goes to TimerStopAction, which is a different
    * class from the StopTimerAction behind TIMER_STOP.
    */
   public static final ActionId TIMER_NOTIFY_IDLE = new ActionId("timer.notify.idle");
   public static final ActionId TIMER_START_REMINDER = new ActionId("timer.start.reminder");
   public static final ActionId TIMER_RESUME_REMINDER = new ActionId("timer.resume.reminder");
   public static final ActionId TIMER_STOP_REMINDER = new ActionId("timer.stop.reminder");
   
   public static final ActionId TIMEENTRY_ADD = new ActionId("timeentry.add");
   public static final ActionId TIMEENTRY_DUPLICATE = new ActionId("timeentry.duplicate");
   public static final ActionId TIMEENTRY_EDIT = new ActionId("timeentry.edit");
   public static final ActionId TIMEENTRY_VIEW = new ActionId("timeentry.view");
   public static final ActionId TIMEENTRY_EDIT_TAGS = new ActionId("timeentry.edit.tags");
   public static final ActionId TIMEENTRY_MOVE = new ActionId("timeentry.move");
   public static final ActionId TIMEENTRY_DELETE = new ActionId("timeentry.delete");   
   /**
    * A plural prefix makes a separate id with its own class. "timeentries.export" is not one of
    * the "timeentry" ids and binds to TimeEntriesExportAction.
    */
   public static final ActionId TIMEENTRIES_EXPORT = new ActionId("timeentries.export");
   
   
   public static final ActionId EXPENSE_NEW = new ActionId("expense.new");
   public static final ActionId EXPENSE_DUPLICATE = new ActionId("expense.duplicate");
   public static final ActionId EXPENSE_MOVE = new ActionId("expense.move");
   public static final ActionId EXPENSE_EDIT = new ActionId("expense.edit");
   public static final ActionId EXPENSE_VIEW = new ActionId("expense.view");
   public static final ActionId EXPENSE_EDIT_TAGS = new ActionId("expense.edit.tags");   
   public static final ActionId EXPENSE_DELETE = new ActionId("expense.delete");
   public static final ActionId EXPENSES_EXPORT = new ActionId("expenses.export");
   
   public static final ActionId TRIP_NEW = new ActionId("trip.new");
   public static final ActionId TRIP_REVERSE = new ActionId("trip.reverse");
   public static final ActionId TRIP_DUPLICATE = new ActionId("trip.duplicate");
   public static final ActionId TRIP_MOVE = new ActionId("trip.move");
   public static final ActionId TRIP_EDIT = new ActionId("trip.edit");
   public static final ActionId TRIP_VIEW = new ActionId("trip.view");
   public static final ActionId TRIP_EDIT_TAGS = new ActionId("trip.edit.tags");
   public static final ActionId TRIP_DELETE = new ActionId("trip.delete");
   public static final ActionId TRIPS_EXPORT = new ActionId("trips.export");
   
   public static final ActionId TASK_NEW = new ActionId("task.new");
   public static final ActionId TASK_DUPLICATE = new ActionId("task.duplicate");
   public static final ActionId TASK_MOVE = new ActionId("task.move");
   public static final ActionId TASK_EDIT_TAGS = new ActionId("task.edit.tags");
   public static final ActionId TASK_EDIT = new ActionId("task.edit");
   public static final ActionId TASK_VIEW = new ActionId("task.view");
   public static final ActionId TASK_TOGGLE_COMPLETED = new ActionId("task.toggle.completed");
   public static final ActionId TASK_DELETE = new ActionId("task.delete");
   public static final ActionId TASKS_EXPORT = new ActionId("tasks.export");
   
   // Project action
   
   public static final ActionId PROJECT_NEW = new ActionId("project.new");
   public static final ActionId PROJECT_DUPLICATE = new ActionId("project.duplicate");
   public static final ActionId PROJECT_EDIT = new ActionId("project.edit");
   public static final ActionId PROJECT_OPEN = new ActionId("project.open");
   public static final ActionId PROJECT_DELETE = new ActionId("project.delete");
   public static final ActionId PROJECT_EXPORT_ICALENDAR = new ActionId("project.export.icalendar");
   public static final ActionId PROJECT_IMPORT_ICALENDAR = new ActionId("project.import.icalendar");
   public static final ActionId PROJECTS_EXPORT = new ActionId("projects.export");
   
   // Product action
   
   public static final ActionId PRODUCT_NEW = new ActionId("product.new");
   public static final ActionId PRODUCT_DUPLICATE = new ActionId("product.duplicate");
   public static final ActionId PRODUCT_EDIT = new ActionId("product.edit");
   public static final ActionId PRODUCT_VIEW = new ActionId("product.view");
   public static final ActionId PRODUCT_MOVE = new ActionId("product.move");
   public static final ActionId PRODUCT_DELETE = new ActionId("product.delete");
   
   public static final ActionId BUSINESS_EDIT = new ActionId("business.edit");
   
   public static final ActionId ACCOUNT_SETTINGS = new ActionId("account.settings");
   public static final ActionId ACCOUNT_LOGOUT = new ActionId("account.logout");
   
   public static final ActionId PEOPLE_MANAGE = new ActionId("people.manage");
   public static final ActionId PROJECTMEMBERSHIPS_MANAGE = new ActionId("projectmemberships.manage");
   
   // Client action
   
   public static final ActionId CLIENT_NEW = new ActionId("client.new");
   public static final ActionId CLIENT_EDIT = new ActionId("client.edit");
   public static final ActionId CLIENT_DELETE = new ActionId("client.delete");
   public static final ActionId CLIENT_TOGGLE_ACTIVE = new ActionId("client.toggle.active");
   public static final ActionId CLIENTS_EXPORT = new ActionId("clients.export");
   
   // Invoice action
   
   public static final ActionId INVOICE_NEW = new ActionId("invoice.new");
   public static final ActionId INVOICE_EDIT = new ActionId("invoice.edit");
   public static final ActionId INVOICE_VIEW = new ActionId("invoice.view");
   public static final ActionId INVOICE_TEMPLATE_NEW = new ActionId("invoice.template.new");
   public static final ActionId INVOICE_CANCEL = new ActionId("invoice.cancel");
   public static final ActionId INVOICE_DELETE = new ActionId("invoice.delete");
   /**
    * INVOICE_EXPORT and INVOICES_EXPORT are two ids bound to two classes: ExportInvoiceAction and
    * com.branolio.ui.invoice.ExportInvoicesAction.
    */
   public static final ActionId INVOICE_EXPORT = new ActionId("invoice.export");
   public static final ActionId INVOICE_EMAIL = new ActionId("invoice.email");
   public static final ActionId INVOICES_EXPORT = new ActionId("invoices.export");
   
   // Payment action
   
   public static final ActionId PAYMENT_NEW = new ActionId("payment.new");
   /**
    * PAYMENT_EXPORT and PAYMENTS_EXPORT split the same way, binding to ExportPaymentAction and
    * com.branolio.ui.payment.ExportPaymentsAction.
    */
   public static final ActionId PAYMENT_EXPORT = new ActionId("payment.export");
   public static final ActionId PAYMENT_EDIT = new ActionId("payment.edit");
   public static final ActionId PAYMENT_DELETE = new ActionId("payment.delete");
   public static final ActionId PAYMENTS_EXPORT = new ActionId("payments.export");
   
   // Deposit action
   
   public static final ActionId DEPOSIT_NEW = new ActionId("deposit.new");
   
   // Recurring action
   
   public static final ActionId RECURRINGINVOICE_NEW = new ActionId("recurringinvoice.new");
   public static final ActionId RECURRINGINVOICE_DUPLICATE = new ActionId("recurringinvoice.duplicate");
   public static final ActionId RECURRINGINVOICE_EDIT = new ActionId("recurringinvoice.edit");
   public static final ActionId RECURRINGINVOICE_DELETE = new ActionId("recurringinvoice.delete");
   public static final ActionId RECURRINGINVOICE_GENERATE = new ActionId("recurringinvoice.generate");
   public static final ActionId RECURRINGINVOICE_SHOW = new ActionId("recurringinvoice.show");
   /**
    * Declared with the recurring invoice ids, but registered next to the other view ids, where it
    * binds to RecurringInvoicesAction.
    */
   public static final ActionId VIEW_RECURRINGINVOICES = new ActionId("view.recurringinvoices");

   // Show views
   
   public static final ActionId VIEW_PROJECTS = new ActionId("view.projects");
   public static final ActionId VIEW_TIME = new ActionId("view.time");
   public static final ActionId VIEW_EXPENSES = new ActionId("view.expenses");
   public static final ActionId VIEW_TRIPS = new ActionId("view.trips");
   public static final ActionId VIEW_TASKS = new ActionId("view.tasks");
   public static final ActionId VIEW_INVOICES = new ActionId("view.invoices");
   public static final ActionId VIEW_PAYMENTS = new ActionId("view.payments");
   public static final ActionId VIEW_PROJECTS_TABLE = new ActionId("view.projects.table");
   public static final ActionId VIEW_PROJECTS_TREE = new ActionId("view.projects.tree");
   
   // Menu
   
   public static final ActionId REPORT_TIME = new ActionId("report.time");
   public static final ActionId REPORT_TASKS = new ActionId("report.tasks");
   public static final ActionId REPORT_EXPENSES = new ActionId("report.expenses");
   public static final ActionId REPORT_PROJECTS = new ActionId("report.projects");
   public static final ActionId REPORT_TRIPS = new ActionId("report.trips");
   public static final ActionId REPORT_SALES = new ActionId("report.sales");
   
   public static final ActionId WINDOW_MINIMIZE = new ActionId("window.minimize");
   public static final ActionId WINDOW_CLOSE = new ActionId("window.close");
   public static final ActionId WINDOW_SHOW = new ActionId("window.show");
   
   public static final ActionId IMPORT_TIMESHEET = new ActionId("import.timesheet");
   public static final ActionId IMPORT_EXPENSES = new ActionId("import.expenses");
   public static final ActionId IMPORT_TRIPS = new ActionId("import.trips");
   public static final ActionId IMPORT_QUICKBOOKS = new ActionId("import.quickbooks");
      
   /**
    * Bound to MiniTimerViewAction rather than to a class named after the id.
    */
   public static final ActionId APPLICATION_SWITCH_VIEW = new ActionId("application.switchview");
   
   public static final ActionId APPLICATION_IMPORT_CLIENTS = new ActionId("application.import.clients");
   
   public static final ActionId APPLICATION_OPTIONS = new ActionId("application.options");
   public static final ActionId APPLICATION_EXIT = new ActionId("application.exit");
   public static final ActionId APPLICATION_LICENSE_REGISTRATION = new ActionId("application.license.registration");
   
   public static final ActionId HELP_ABOUT = new ActionId("help.about");
   public static final ActionId HELP_QUICK_START = new ActionId("help.quick.start");
   public static final ActionId HELP_WHATSNEW = new ActionId("help.whatsnew");
   public static final ActionId HELP_WEBSITE = new ActionId("help.website");
   public static final ActionId HELP_CHECKUPDATES = new ActionId("help.checkupdates");
   public static final ActionId HELP_CONTENTS = new ActionId("help.contents");
   
   // Network
   
   public static final ActionId SERVER_SETTINGS = new ActionId("server.settings");
   public static final ActionId SLAVEREPOSITORY_DETAILS = new ActionId("slaverepository.details");
   public static final ActionId SLAVEREPOSITORY_SYNCHRONIZE = new ActionId("slaverepository.synchronize");
   public static final ActionId SLAVEREPOSITORY_RESET = new ActionId("slaverepository.reset");
   public static final ActionId SLAVEREPOSITORY_CHANGESERVERADDRESS = new ActionId("slaverepository.changeserveraddress");
   public static final ActionId REPOSITORY_CHANGEFOLDER = new ActionId("repository.changefolder");
   public static final ActionId REPOSITORY_CLOSE = new ActionId("repository.close");
   public static final ActionId REPOSITORY_NEW = new ActionId("repository.new");
   
   public static final ActionId BACKUP_RESTORE = new ActionId("backup.restore");
   public static final ActionId BACKUP_NEW = new ActionId("backup.new");
   public static final ActionId BACKUP_OPENFOLDER = new ActionId("backup.openfolder");
   public static final ActionId BACKUP_CHANGEFOLDER = new ActionId("backup.changefolder");
   
   static {
      // Static initializers run in textual order, so every constant above is already assigned when
      // this block runs. Declarations must stay above it. A class literal does not initialize the
      // class it names, so this block runs none of the action classes' static initializers.
      ActionRegistry registry = ActionRegistry.getInstance();
      // Only ActionId and ActionRegistry are imported, so classes in other packages are written
      // with their full package name. Unqualified names such as NewProjectAction resolve within
      // com.branolio.actions.
      registry.register(PRODUCT_NEW, com.branolio.ui.product.NewProductAction.class);
      registry.register(PRODUCT_DUPLICATE, com.branolio.ui.product.DuplicateProductAction.class);
      registry.register(PRODUCT_EDIT, com.branolio.ui.product.EditProductAction.class);
      registry.register(PRODUCT_VIEW, com.branolio.ui.product.ViewProductAction.class);
      registry.register(PRODUCT_MOVE, com.branolio.ui.product.MoveProductAction.class);
      registry.register(PRODUCT_DELETE, com.branolio.ui.product.DeleteProductAction.class);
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
      registry.register(PROJECTMEMBERSHIPS_MANAGE, com.branolio.ui.team.invitation.ProjectMembershipsManageAction.class);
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
      registry.register(INVOICE_EMAIL, InvoiceEmailAction.class);
      registry.register(INVOICES_EXPORT, com.branolio.ui.invoice.ExportInvoicesAction.class);
      registry.register(INVOICE_VIEW, ViewInvoiceAction.class);
      registry.register(INVOICE_TEMPLATE_NEW, TemplateEditorAction.class);
      registry.register(TIMERS, TimersAction.class);
      registry.register(TIMER_NEW, StartTimerAction.class);
      registry.register(TIMER_NEW_RECENT, StartTimerPopupAction.class);
      registry.register(TIMER_NEW_CUSTOM, StartCustomTimerAction.class);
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
      registry.register(EXPENSE_EDIT_TAGS, com.branolio.ui.expense.EditExpenseTagsAction.class);
      registry.register(EXPENSE_DELETE, com.branolio.ui.expense.DeleteExpenseAction.class);
      registry.register(EXPENSES_EXPORT, com.branolio.ui.expense.ExportExpensesAction.class);
      registry.register(TASK_NEW, com.branolio.ui.tasks.NewTaskAction.class);
      registry.register(TASK_EDIT, com.branolio.ui.tasks.EditTaskAction.class);
      registry.register(TASK_VIEW, com.branolio.ui.tasks.ViewTaskAction.class);
      registry.register(TASK_TOGGLE_COMPLETED, com.branolio.ui.tasks.ToggleTaskCompletedAction.class);
      registry.register(TASK_EDIT_TAGS, com.branolio.ui.tasks.EditTaskTagsAction.class);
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
      // The reminder ids are registered here, after the trip ids, not beside the other timer ids.
      // The register calls do not follow the grouping of the declarations above.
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
      registry.register(VIEW_INVOICES, InvoicesAction.class);
      registry.register(VIEW_PROJECTS, ProjectsAction.class);
      registry.register(VIEW_TIME, TimesheetAction.class);
      registry.register(VIEW_EXPENSES, ExpensesAction.class);
      registry.register(VIEW_TRIPS, TripsViewAction.class);
      registry.register(VIEW_TASKS, TasksViewAction.class);
      registry.register(VIEW_PAYMENTS, PaymentsAction.class);
      registry.register(VIEW_PROJECTS_TABLE, ProjectsTableViewAction.class);
      registry.register(VIEW_PROJECTS_TREE, ShowProjectsTreeAction.class);
      registry.register(HELP_ABOUT, AboutAction.class);
      registry.register(HELP_QUICK_START, TutorialHelpAction.class);
      registry.register(HELP_CONTENTS, OpenHelpAction.class);
      registry.register(HELP_WEBSITE, OpenWebsiteAction.class);
      registry.register(HELP_WHATSNEW, WhatsNewAction.class);
      registry.register(HELP_CHECKUPDATES, CheckUpdatesAction.class);
      registry.register(BACKUP_CHANGEFOLDER, com.branolio.ui.server.BackupChangeFolderAction.class);
      registry.register(BACKUP_OPENFOLDER, com.branolio.ui.server.BackupOpenFolderAction.class);
      registry.register(BACKUP_NEW, com.branolio.ui.server.BackupNewAction.class);
      registry.register(BACKUP_RESTORE, com.branolio.ui.server.BackupRestoreAction.class);
      registry.register(REPOSITORY_NEW, com.branolio.ui.server.RepositoryNewAction.class);
      registry.register(REPOSITORY_CLOSE, com.branolio.ui.server.RepositoryCloseAction.class);
      registry.register(REPOSITORY_CHANGEFOLDER, com.branolio.ui.server.RepositoryChangeFolderAction.class);
      registry.register(SLAVEREPOSITORY_SYNCHRONIZE, com.branolio.ui.sync.SyncAction.class);
      registry.register(SLAVEREPOSITORY_RESET, com.branolio.ui.sync.ResetRepositoryAction.class);
      registry.register(SLAVEREPOSITORY_CHANGESERVERADDRESS, com.branolio.ui.sync.ChangeServerAddressAction.class);
      registry.register(SLAVEREPOSITORY_DETAILS, com.branolio.ui.sync.RepositoryDetailsAction.class);
      registry.register(SERVER_SETTINGS, com.branolio.ui.server.ServerSettingsAction.class);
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
      // The switch-view id shares this window group in the registrations, but it binds to
      // MiniTimerViewAction.
      registry.register(APPLICATION_SWITCH_VIEW, MiniTimerViewAction.class);
      registry.register(IMPORT_TIMESHEET, ImportTimesheetAction.class);
      registry.register(IMPORT_EXPENSES, ImportExpensesAction.class);
      registry.register(IMPORT_TRIPS, ImportTripsAction.class);
      registry.register(IMPORT_QUICKBOOKS, ImportQuickBooksAction.class);
   }
}
