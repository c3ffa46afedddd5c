/*
 * Declares one ActionKey constant per user command and binds every one of them to an action class
 * by calling registerAction on the ActionManager singleton in the static initializer at the end.
 * Each key is built from a dotted lowercase id that starts with its area, such as project or
 * timer, followed by the verb and any variant. Other code hands one of these constants to the
 * manager to reach the action bound to it, so the constant is the shared handle between callers
 * and the registry. Java runs the field initializers in textual order before the static block, so
 * the block can pass the keys as ready objects.
 */
package com.branolio.action;

import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;

/**
 * Defining actions keys, to be used when need to access the manager.
 */
public final class ActionKeys {

    /**
     * Bound below to NewRepositoryAction. All three repository keys and all four backup keys go to
     * classes in com.branolio.ui.actions, whereas most of the other general commands go to
     * com.branolio.actions.
     */
    public static final ActionKey REPOSITORY_NEW = new ActionKey(
            "repository.new");

    public static final ActionKey REPOSITORY_CLOSE = new ActionKey(
            "repository.close");

    /**
     * Multiword verbs are run together without a dot, as in repository.changefolder and
     * backup.changefolder, while a dot marks a further level, as in help.quick.start. So
     * changefolder and change.folder would be two different ids.
     */
    public static final ActionKey REPOSITORY_CHANGE_FOLDER = new ActionKey(
            "repository.changefolder");

    //
    // Backup actions
    //
    public static final ActionKey BACKUP_CHANGE_FOLDER = new ActionKey(
            "backup.changefolder");

    /**
     * OpenBackupFolderAction and ChangeBackupFolderAction are two separate classes, so opening and
     * changing the backup folder are independent bindings even though their ids differ in one word
     * only.
     */
    public static final ActionKey BACKUP_OPEN_FOLDER = new ActionKey(
            "backup.openfolder");

    public static final ActionKey BACKUP_NEW = new ActionKey("backup.new");

    /**
     * Bound to RestoreBackupAction. BACKUP_NEW goes to NewBackupAction in the same package.
     */
    public static final ActionKey BACKUP_RESTORE = new ActionKey("backup.restore");

    //
    // Application actions
    //
    public static final ActionKey APPLICATION_IMPORT_CLIENTS = new ActionKey(
            "application.import.clients");

    public static final ActionKey APPLICATION_IMPORT_ADDRESS_BOOK = new ActionKey(
            "application.import.clients.addressbook");

    /**
     * APPLICATION_OPTIONS is bound to PreferencesAction and APPLICATION_EXIT to ExitAction, both
     * in com.branolio.actions. The class names do not repeat the key names, so find a key's class
     * in the static block rather than guessing it from the id.
     */
    public static final ActionKey APPLICATION_OPTIONS = new ActionKey(
            "application.options");

    public static final ActionKey APPLICATION_EXIT = new ActionKey(
            "application.exit");

    public static final ActionKey APPLICATION_ENTER_LICENSE = new ActionKey(
            "application.enter.license");

    /**
     * In the static block this key goes to MiniTimerViewAction. That class, not one named after
     * the switch, is what the manager gets for application.switchview.
     */
    public static final ActionKey APPLICATION_SWITCH_VIEW = new ActionKey(
            "application.switchview");

    //
    // Help actions
    //
    public static final ActionKey HELP_ABOUT = new ActionKey("help.about");

    /**
     * Bound to TutorialHelpAction in com.branolio.actions. TutorialAction in this package is a
     * different class and is not registered under any key in this block.
     */
    public static final ActionKey HELP_QUICK_START = new ActionKey(
            "help.quick.start");

    public static final ActionKey HELP_WHATS_NEW = new ActionKey("help.whatsnew");

    public static final ActionKey HELP_WEBSITE = new ActionKey("help.website");

    /**
     * Bound to PurchaseAction, one of the two classes the block names without a package prefix,
     * the other being MarkProjectFinishedAction.
     */
    public static final ActionKey HELP_PURCHASE = new ActionKey("help.purchase");

    public static final ActionKey HELP_CHECK_UPDATES = new ActionKey(
            "help.checkupdates");

    /**
     * HELP_CONTENTS goes to OpenHelpAction, HELP_WEBSITE to OpenWebsiteAction and
     * HELP_CHECK_UPDATES to CheckUpdatesAction. All seven help keys are bound to classes in
     * com.branolio.actions except HELP_PURCHASE.
     */
    public static final ActionKey HELP_CONTENTS = new ActionKey("help.contents");

    //
    // Time Entry actions
    //
    public static final ActionKey TIME_ENTRY_ADD = new ActionKey("timeentry.add");

    /**
     * The time entry keys share the singular prefix timeentry and are bound to classes in
     * com.branolio.ui.timeentry. Expense, task, trip and product commands likewise each use one
     * package of their own under com.branolio.ui.
     */
    public static final ActionKey TIME_ENTRY_COPY = new ActionKey("timeentry.copy");

    public static final ActionKey TIME_ENTRY_EDIT = new ActionKey(
            "timeentry.edit");

    /**
     * Four areas have an edit-tags key, and each is bound to its own class named EditTagsAction in
     * a different package: ui.timeentry, ui.expense, ui.tasks and ui.trips. The fully qualified
     * names in the static block keep them apart. A single-type import could cover only one of
     * them, and the other three would still need their full names.
     */
    public static final ActionKey TIME_ENTRY_EDIT_TAGS = new ActionKey(
            "timeentry.edit.tags");

    public static final ActionKey TIME_ENTRY_MOVE = new ActionKey(
            "timeentry.move");

    /**
     * Bound to DeleteTimeEntriesAction, whose name is plural although the key and id are singular.
     * TRIP_DELETE likewise goes to DeleteTripsAction, while EXPENSE_DELETE goes to the singular
     * DeleteExpenseAction.
     */
    public static final ActionKey TIME_ENTRY_DELETE = new ActionKey(
            "timeentry.delete");

    /**
     * The export id starts with the plural area, timeentries, so it falls outside the timeentry
     * prefix shared by the other time entry keys. The same holds for expenses.export,
     * trips.export, tasks.export, invoices.export and payments.export, so a search on a singular
     * prefix misses all six plural export keys.
     */
    public static final ActionKey TIME_ENTRIES_EXPORT = new ActionKey(
            "timeentries.export");

    //
    // Expense actions
    //
    public static final ActionKey EXPENSE_NEW = new ActionKey("expense.new");

    public static final ActionKey EXPENSE_COPY = new ActionKey("expense.copy");

    /**
     * EXPENSE_MOVE is bound to MoveExpensesAction, and EXPENSE_COPY to ExpenseDuplicateAction.
     * That class puts the area before Duplicate, unlike the other copy classes, which all start
     * with Duplicate.
     */
    public static final ActionKey EXPENSE_MOVE = new ActionKey("expense.move");

    public static final ActionKey EXPENSE_EDIT = new ActionKey("expense.edit");

    public static final ActionKey EXPENSE_EDIT_TAGS = new ActionKey(
            "expense.edit.tags");

    public static final ActionKey EXPENSE_DELETE = new ActionKey(
            "expense.delete");

    public static final ActionKey EXPENSES_EXPORT = new ActionKey(
            "expenses.export");

    //
    // Trips action keys
    //
    public static final ActionKey TRIP_NEW = new ActionKey("trip.new");

    public static final ActionKey TRIP_COPY = new ActionKey("trip.copy");

    /**
     * TRIP_MOVE goes to TripMoveAction, while TASK_MOVE, TIME_ENTRY_MOVE and EXPENSE_MOVE go to
     * classes starting with Move. Only the trip move class puts the area first.
     */
    public static final ActionKey TRIP_MOVE = new ActionKey("trip.move");

    public static final ActionKey TRIP_EDIT = new ActionKey("trip.edit");

    public static final ActionKey TRIP_EDIT_TAGS = new ActionKey("trip.edit.tags");

    public static final ActionKey TRIP_DELETE = new ActionKey(
            "trip.delete");

    public static final ActionKey TRIPS_EXPORT = new ActionKey(
            "trips.export");

    //
    // Product actions
    //
    public static final ActionKey PRODUCT_NEW = new ActionKey("product.new");

    /**
     * Products have new, copy, edit and delete keys only, with no move, tags, export or view key.
     * All four are bound to classes in com.branolio.ui.product.
     */
    public static final ActionKey PRODUCT_COPY = new ActionKey("product.copy");

    public static final ActionKey PRODUCT_EDIT = new ActionKey("product.edit");

    public static final ActionKey PRODUCT_DELETE = new ActionKey("product.delete");

    //
    // Task actions
    //
    public static final ActionKey TASK_NEW = new ActionKey("task.new");

    public static final ActionKey TASK_COPY = new ActionKey("task.copy");

    public static final ActionKey TASK_MOVE = new ActionKey("task.move");

    public static final ActionKey TASK_EDIT_TAGS = new ActionKey("task.edit.tags");

    public static final ActionKey TASK_EDIT = new ActionKey("task.edit");

    /**
     * Bound to ToggleTaskCompletedAction. PROJECT_TOGGLE_FINISHED and CLIENT_TOGGLE_ACTIVE are the
     * other toggle keys outside the timer group, and only the project one goes to a class named
     * with Mark rather than Toggle.
     */
    public static final ActionKey TASK_TOGGLE_COMPLETED = new ActionKey(
            "task.toggle.completed");

    public static final ActionKey TASK_DELETE = new ActionKey(
            "task.delete");

    public static final ActionKey TASKS_EXPORT = new ActionKey(
            "tasks.export");

    //
    // Project action keys
    //
    public static final ActionKey PROJECT_NEW = new ActionKey("project.new");

    public static final ActionKey PROJECT_COPY = new ActionKey("project.copy");

    public static final ActionKey PROJECT_EDIT = new ActionKey("project.edit");

    /**
     * PROJECT_OPEN is bound to OpenProjectAction. Projects are the only record area here with an
     * open key.
     */
    public static final ActionKey PROJECT_OPEN = new ActionKey("project.open");

    public static final ActionKey PROJECT_TOGGLE_FINISHED = new ActionKey(
            "project.toggle.finished");

    public static final ActionKey PROJECT_DELETE = new ActionKey(
            "project.delete");

    /**
     * The iCalendar export and import keys sit under the project prefix and go to
     * ExportICalendarAction and ImportICalendarAction in com.branolio.actions. They are separate
     * from the top-level import keys at the end of the class.
     */
    public static final ActionKey PROJECT_EXPORT_ICALENDAR = new ActionKey(
            "project.export.icalendar");

    public static final ActionKey PROJECT_IMPORT_ICALENDAR = new ActionKey(
            "project.import.icalendar");

    //
    // Client action keys
    //
    public static final ActionKey CLIENT_NEW = new ActionKey("client.new");

    public static final ActionKey CLIENT_EDIT = new ActionKey("client.edit");

    public static final ActionKey CLIENT_DELETE = new ActionKey(
            "client.delete");

    /**
     * Bound to ToggleClientActiveAction. Clients, unlike projects, have no copy key.
     */
    public static final ActionKey CLIENT_TOGGLE_ACTIVE = new ActionKey(
            "client.toggle.active");

    //
    // Payment action keys
    //
    public static final ActionKey PAYMENT_NEW = new ActionKey("payment.new");

    /**
     * PAYMENT_EXPORT and PAYMENTS_EXPORT are separate keys bound to separate classes:
     * ExportPaymentAction in com.branolio.actions and ExportPaymentsAction in
     * com.branolio.ui.payment. Invoices repeat the pattern with ExportInvoiceAction and
     * ExportInvoicesAction in com.branolio.ui.invoice. So the singular and plural export keys of
     * either pair are distinct bindings.
     */
    public static final ActionKey PAYMENT_EXPORT = new ActionKey("payment.export");

    public static final ActionKey PAYMENT_EDIT = new ActionKey("payment.edit");

    public static final ActionKey PAYMENT_DELETE = new ActionKey(
            "payment.delete");

    public static final ActionKey PAYMENTS_EXPORT = new ActionKey(
            "payments.export");

    //
    // Deposits action keys
    //
    public static final ActionKey DEPOSIT_NEW = new ActionKey("deposit.new");

    /**
     * Declared under the deposits heading, but its id starts with business, and its registration
     * sits in a BUSINESS section of its own, bound to EditBusinessAction. DEPOSIT_NEW is the only
     * deposit key and goes to NewDepositAction in com.branolio.ui.deposit.
     */
    public static final ActionKey BUSINESS_EDIT = new ActionKey(
            "business.edit");

    //
    // Invoice action keys
    //
    public static final ActionKey INVOICE_NEW = new ActionKey("invoice.new");

    public static final ActionKey INVOICE_EDIT = new ActionKey("invoice.edit");

    public static final ActionKey INVOICE_VIEW = new ActionKey("invoice.view");

    /**
     * Bound to TemplateEditorAction. Its id, invoice.template.new, is the only three-segment id
     * among the invoice keys.
     */
    public static final ActionKey INVOICE_TEMPLATE_NEW = new ActionKey(
            "invoice.template.new");

    public static final ActionKey INVOICE_CANCEL = new ActionKey(
            "invoice.cancel");

    public static final ActionKey INVOICE_DELETE = new ActionKey(
            "invoice.delete");

    public static final ActionKey INVOICE_EXPORT = new ActionKey(
            "invoice.export");

    /**
     * INVOICE_EMAIL goes to EmailInvoiceAction and INVOICE_CANCEL to CancelInvoiceAction. No other
     * area has a cancel or an email key.
     */
    public static final ActionKey INVOICE_EMAIL = new ActionKey("invoice.email");

    public static final ActionKey INVOICES_EXPORT = new ActionKey(
            "invoices.export");

    //
    // Timer actions
    //
    public static final ActionKey TIMERS = new ActionKey("timers");

    /**
     * TIMER_NEW goes to StartTimerAction, TIMER_NEW_RECENT to StartTimerPopupAction and
     * TIMER_NEW_CUSTOM to StartTimerAction2, which are three distinct classes. TIMERS, whose id is
     * the only one-segment id in the class, is bound to TimersAction.
     */
    public static final ActionKey TIMER_NEW = new ActionKey("timer.new");

    public static final ActionKey TIMER_NEW_RECENT = new ActionKey("timer.new.recent");

    public static final ActionKey TIMER_NEW_CUSTOM = new ActionKey("timer.new.custom");

    public static final ActionKey TIMER_TOGGLE = new ActionKey("timer.toggle");

    public static final ActionKey TIMER_TOGGLE_CUSTOM = new ActionKey("timer.toggle.custom");

    /**
     * TIMER_STOP is bound to StopTimerAction, while TIMER_STOP_REMINDER further down goes to
     * TimerStopAction. The two names hold the same words in a different order but are different
     * classes, so check which one a change targets.
     */
    public static final ActionKey TIMER_STOP = new ActionKey("timer.stop");

    public static final ActionKey TIMER_EDIT = new ActionKey("timer.edit");

    public static final ActionKey TIMER_DISCARD_TIME = new ActionKey(
            "timer.discard.time");

    public static final ActionKey TIMER_TRANSFER_TIME = new ActionKey(
            "timer.transfer.time");

    /**
     * Bound to ShowTimerDetailsAction. It is registered in the OTHERS section alongside the three
     * reminder keys, not in the TIMERS section with the other timer keys.
     */
    public static final ActionKey TIMER_NOTIFY_IDLE = new ActionKey(
            "timer.notify.idle");

    public static final ActionKey TIMER_START_REMINDER = new ActionKey(
            "timer.start.reminder");

    public static final ActionKey TIMER_RESUME_REMINDER = new ActionKey(
            "timer.resume.reminder");

    public static final ActionKey TIMER_STOP_REMINDER = new ActionKey(
            "timer.stop.reminder");

    //
    // View actions
    //
    public static final ActionKey VIEW_PROJECTS = new ActionKey("view.projects");
    
    /**
     * All nine view keys are bound to classes in com.branolio.actions, and several class names do
     * not follow their key: VIEW_TIME goes to TimesheetAction, VIEW_TRIPS to TripsViewAction and
     * VIEW_TASKS to TasksViewAction.
     */
    public static final ActionKey VIEW_TIME = new ActionKey("view.time");
    
    public static final ActionKey VIEW_EXPENSES = new ActionKey("view.expenses");
    
    public static final ActionKey VIEW_TRIPS = new ActionKey("view.trips");

    public static final ActionKey VIEW_TASKS = new ActionKey("view.tasks");
    
    public static final ActionKey VIEW_INVOICES = new ActionKey("view.invoices");
    
    public static final ActionKey VIEW_PAYMENTS = new ActionKey("view.payments");
    
    /**
     * The two project layout keys extend view.projects with a third segment. They go to
     * ShowProjectsTreeAction and ProjectsTableViewAction, both separate from ProjectsAction, which
     * VIEW_PROJECTS is bound to.
     */
    public static final ActionKey VIEW_PROJECTS_TREE = new ActionKey("view.projects.tree");
    
    public static final ActionKey VIEW_PROJECTS_TABLE = new ActionKey("view.projects.table");

    //
    // Report actions
    //
    public static final ActionKey REPORT_TIME = new ActionKey("report.time");

    /**
     * Bound to TasksReportAction in com.branolio.ui.taskmove.report, not in a package under
     * ui.tasks. Each report key goes to a class in its own report subpackage: ui.timeentry.report,
     * ui.expense.report, ui.report.projects, ui.trips.report and ui.invoice.salesreport.
     */
    public static final ActionKey REPORT_TASKS = new ActionKey("report.tasks");

    public static final ActionKey REPORT_EXPENSES = new ActionKey("report.expenses");

    public static final ActionKey REPORT_PROJECTS = new ActionKey("report.projects");
    
    public static final ActionKey REPORT_TRIPS = new ActionKey("report.trips");
    
    public static final ActionKey REPORT_SALES = new ActionKey("report.sales");

    //
    // Window
    //
    public static final ActionKey WINDOW_MINIMIZE = new ActionKey("window.minimize");

    /**
     * WINDOW_SHOW, WINDOW_MINIMIZE and WINDOW_CLOSE go to ShowWindowAction, MinimizeWindowAction
     * and CloseWindowAction. WINDOW_CLOSE is distinct from APPLICATION_EXIT, which is bound to
     * ExitAction, and from REPOSITORY_CLOSE, which is bound to CloseRepositoryAction.
     */
    public static final ActionKey WINDOW_CLOSE = new ActionKey("window.close");

    public static final ActionKey WINDOW_SHOW = new ActionKey("window.show");

    //
    // Import action keys
    //
    public static final ActionKey IMPORT_TIMESHEET = new ActionKey(
            "import.timesheet");

    /**
     * The import keys use a top-level import prefix, unlike application.import.clients. They go to
     * ImportTimesheetAction and ImportQuickBooksAction in com.branolio.actions.
     */
    public static final ActionKey IMPORT_QUICKBOOKS = new ActionKey(
            "import.quickbooks");

    //
    // Registering actions implementations
    //
    static {

        // Runs once, during class initialization of ActionKeys, which the first read of any key
        // triggers because the keys are objects rather than compile-time constants. An action
        // looked up by one of these keys before that point has no binding from this block. If any
        // call here throws, initialization fails with ExceptionInInitializerError, and every later
        // use of this class fails with NoClassDefFoundError. The block names the keys by simple
        // name, so it must stay after their declarations; reading a static field before its
        // declaration is an illegal forward reference. The class literals passed in do not
        // initialize the action classes; only their Class objects are handed to the manager.
        // A key whose id 4.0's ActionIds also carries is bound to the class ActionIds binds to that
        // id, so the 3.1 screens that look actions up here get the built 4.0 actions. Class names
        // that the comments below give for such keys are the 3.1 classes these replaced. The copy
        // keys are bound to the 4.0 duplicate actions.
        ActionManager.getInstance().registerAction(
                PRODUCT_NEW,
                com.branolio.ui.product.NewProductAction.class);

        // Every key declared above appears in exactly one registerAction call in this block, so
        // the block itself never binds a key twice. A key added to the class without a call here
        // gets no binding from ActionKeys, and what the manager then returns for it is up to
        // ActionManager.
        ActionManager.getInstance().registerAction(
                PRODUCT_COPY,
                com.branolio.ui.product.DuplicateProductAction.class);

        // Each class literal is resolved at compile time, so renaming, moving or removing an
        // action class stops this file from compiling until the matching line is changed. The
        // class's constructor and behaviour are not checked here.
        ActionManager.getInstance().registerAction(
                PRODUCT_EDIT,
                com.branolio.ui.product.EditProductAction.class);

        ActionManager.getInstance().registerAction(
                PRODUCT_DELETE,
                com.branolio.ui.product.DeleteProductAction.class);

        // /////////
        // PROJECT
        // /////////
        ActionManager.getInstance().registerAction(
                PROJECT_NEW,
                com.branolio.actions.NewProjectAction.class);

        // The project classes, like the other unqualified names in this block, are used without an
        // import. Only ActionKey and ActionManager are imported, so they resolve in
        // com.branolio.action, the package of this class.
        ActionManager.getInstance().registerAction(
                PROJECT_COPY,
                com.branolio.actions.DuplicateProjectAction.class);

        ActionManager.getInstance().registerAction(
                PROJECT_OPEN,
                com.branolio.actions.OpenProjectAction.class);

        ActionManager.getInstance().registerAction(
                PROJECT_TOGGLE_FINISHED,
                MarkProjectFinishedAction.class);

        ActionManager.getInstance().registerAction(
                PROJECT_EDIT,
                com.branolio.actions.EditProjectAction.class);

        ActionManager.getInstance().registerAction(
                PROJECT_DELETE,
                com.branolio.actions.DeleteProjectAction.class);

        ActionManager.getInstance().registerAction(
                PROJECT_EXPORT_ICALENDAR,
                com.branolio.actions.ExportICalendarAction.class);

        ActionManager.getInstance().registerAction(
                PROJECT_IMPORT_ICALENDAR,
                com.branolio.actions.ImportICalendarAction.class);

        // //////////
        // BUSINESS
        // //////////
        ActionManager.getInstance().registerAction(
                BUSINESS_EDIT,
                com.branolio.actions.EditBusinessAction.class);

        // ////////
        // CLIENT
        // ///////
        ActionManager.getInstance().registerAction(
                CLIENT_NEW,
                com.branolio.actions.NewClientAction.class);

        ActionManager.getInstance().registerAction(
                CLIENT_EDIT,
                com.branolio.actions.EditClientAction.class);

        ActionManager.getInstance().registerAction(
                CLIENT_DELETE,
                com.branolio.actions.DeleteClientAction.class);

        ActionManager.getInstance().registerAction(
                CLIENT_TOGGLE_ACTIVE,
                com.branolio.actions.ToggleClientActiveAction.class);

        // ///////////
        // PAYMENTS
        // ///////////
        ActionManager.getInstance().registerAction(
                PAYMENT_NEW,
                com.branolio.actions.NewPaymentAction.class);

        ActionManager.getInstance().registerAction(
                PAYMENT_EDIT,
                com.branolio.actions.EditPaymentAction.class);

        ActionManager.getInstance().registerAction(
                PAYMENT_EXPORT,
                com.branolio.actions.ExportPaymentAction.class);

        ActionManager.getInstance().registerAction(
                PAYMENT_DELETE,
                com.branolio.actions.DeletePaymentAction.class);

        ActionManager.getInstance().registerAction(
                PAYMENTS_EXPORT,
                com.branolio.ui.payment.ExportPaymentsAction.class);

        // ////////////
        // DEPOSITS
        // ////////////
        ActionManager.getInstance().registerAction(
                DEPOSIT_NEW,
                com.branolio.ui.deposit.NewDepositAction.class);

        // //////////
        // INVOICES
        // //////////
        ActionManager.getInstance().registerAction(
                INVOICE_NEW,
                com.branolio.actions.NewInvoiceAction.class);

        ActionManager.getInstance().registerAction(
                INVOICE_EDIT,
                com.branolio.actions.EditInvoiceAction.class);

        ActionManager.getInstance().registerAction(
                INVOICE_CANCEL,
                com.branolio.actions.CancelInvoiceAction.class);

        ActionManager.getInstance().registerAction(
                INVOICE_DELETE,
                com.branolio.actions.DeleteInvoiceAction.class);

        ActionManager.getInstance().registerAction(
                INVOICE_EXPORT,
                com.branolio.actions.ExportInvoiceAction.class);

        ActionManager.getInstance().registerAction(
                INVOICE_EMAIL,
                com.branolio.actions.EmailInvoiceAction.class);

        ActionManager.getInstance().registerAction(
                INVOICES_EXPORT,
                com.branolio.ui.invoice.ExportInvoicesAction.class);

        ActionManager.getInstance().registerAction(
                INVOICE_VIEW,
                com.branolio.actions.ViewInvoiceAction.class);
        
        ActionManager.getInstance().registerAction(
                INVOICE_TEMPLATE_NEW,
                com.branolio.actions.TemplateEditorAction.class);

        // /////////
        // TIMERS
        // ////////
        ActionManager.getInstance().registerAction(
                TIMERS,
                com.branolio.actions.TimersAction.class);

        ActionManager.getInstance().registerAction(
                TIMER_NEW,
                com.branolio.actions.StartTimerAction.class);
        
        ActionManager.getInstance().registerAction(
                TIMER_NEW_RECENT,
                com.branolio.actions.StartTimerPopupAction.class);
        
        ActionManager.getInstance().registerAction(
                TIMER_NEW_CUSTOM,
                com.branolio.actions.StartTimerAction2.class);
        
        // Both toggle keys are bound to Pause classes: TIMER_TOGGLE to TogglePauseTimerAction and
        // TIMER_TOGGLE_CUSTOM to PauseTimerAction.
        ActionManager.getInstance().registerAction(
                TIMER_TOGGLE,
                com.branolio.actions.TogglePauseTimerAction.class);
        
        ActionManager.getInstance().registerAction(
                TIMER_TOGGLE_CUSTOM,
                com.branolio.actions.PauseTimerAction.class);

        ActionManager.getInstance().registerAction(
                TIMER_EDIT,
                com.branolio.actions.EditTimerAction.class);
        
        ActionManager.getInstance().registerAction(
                TIMER_STOP,
                com.branolio.actions.StopTimerAction.class);

        // Discarding and transferring timer time go to DiscardTimerAction and TransferTimeAction,
        // both in com.branolio.actions like the classes of all the other timer keys.
        ActionManager.getInstance().registerAction(
                TIMER_DISCARD_TIME,
                com.branolio.actions.DiscardTimerAction.class);

        ActionManager.getInstance().registerAction(
                TIMER_TRANSFER_TIME,
                com.branolio.actions.TransferTimeAction.class);
        // ////////////////
        // TIME ENTRIES
        // ///////////////
        ActionManager.getInstance().registerAction(
                TIME_ENTRY_ADD,
                com.branolio.ui.timeentry.NewTimeEntryAction.class);

        ActionManager.getInstance().registerAction(
                TIME_ENTRY_COPY,
                com.branolio.ui.timeentry.DuplicateTimeEntryAction.class);

        ActionManager.getInstance().registerAction(
                TIME_ENTRY_EDIT,
                com.branolio.ui.timeentry.EditTimeEntryAction.class);

        ActionManager.getInstance().registerAction(
                TIME_ENTRY_EDIT_TAGS,
                com.branolio.ui.timeentry.EditTagsAction.class);

        ActionManager.getInstance().registerAction(
                TIME_ENTRY_MOVE,
                com.branolio.ui.timeentry.MoveTimeEntryAction.class);

        ActionManager.getInstance().registerAction(
                TIME_ENTRY_DELETE,
                com.branolio.ui.timeentry.DeleteTimeEntriesAction.class);

        ActionManager.getInstance().registerAction(
                TIME_ENTRIES_EXPORT,
                com.branolio.ui.timeentry.TimeEntriesExportAction.class);

        // //////////////////////////
        // EXPENSE
        // //////////////////////////
        ActionManager.getInstance().registerAction(
                EXPENSE_NEW,
                com.branolio.ui.expense.NewExpenseAction.class);

        ActionManager.getInstance().registerAction(
                EXPENSE_COPY,
                com.branolio.ui.expense.ExpenseDuplicateAction.class);

        ActionManager.getInstance().registerAction(
                EXPENSE_MOVE,
                com.branolio.ui.expense.MoveExpensesAction.class);

        ActionManager.getInstance().registerAction(
                EXPENSE_EDIT,
                com.branolio.ui.expense.EditExpenseAction.class);

        ActionManager.getInstance().registerAction(
                EXPENSE_EDIT_TAGS,
                com.branolio.ui.expense.EditTagsAction.class);

        ActionManager.getInstance().registerAction(
                EXPENSE_DELETE,
                com.branolio.ui.expense.DeleteExpenseAction.class);

        ActionManager.getInstance().registerAction(
                EXPENSES_EXPORT,
                com.branolio.ui.expense.ExportExpensesAction.class);

        // ////////////////
        // TASKS
        // ////////////////
        ActionManager.getInstance().registerAction(
                TASK_NEW,
                com.branolio.ui.tasks.NewTaskAction.class);

        ActionManager.getInstance().registerAction(
                TASK_EDIT,
                com.branolio.ui.tasks.EditTaskAction.class);

        ActionManager.getInstance().registerAction(
                TASK_TOGGLE_COMPLETED,
                com.branolio.ui.tasks.ToggleTaskCompletedAction.class);

        ActionManager.getInstance().registerAction(
                TASK_EDIT_TAGS,
                com.branolio.ui.tasks.EditTagsAction.class);

        ActionManager.getInstance().registerAction(
                TASK_DELETE,
                com.branolio.ui.tasks.DeleteTaskAction.class);

        ActionManager.getInstance().registerAction(
                TASK_COPY,
                com.branolio.ui.tasks.DuplicateTaskAction.class);

        ActionManager.getInstance().registerAction(
                TASK_MOVE,
                com.branolio.ui.tasks.MoveTaskAction.class);

        ActionManager.getInstance().registerAction(
                TASKS_EXPORT,
                com.branolio.ui.tasks.ExportTasksAction.class);

        // ////////////////
        // TRIPS
        // ////////////////
        ActionManager.getInstance().registerAction(
                TRIP_NEW,
                com.branolio.ui.trips.NewTripAction.class);

        ActionManager.getInstance().registerAction(
                TRIP_COPY,
                com.branolio.ui.trips.DuplicateTripAction.class);

        ActionManager.getInstance().registerAction(
                TRIP_MOVE,
                com.branolio.ui.trips.TripMoveAction.class);

        ActionManager.getInstance().registerAction(
                TRIP_EDIT,
                com.branolio.ui.trips.EditTripAction.class);

        ActionManager.getInstance().registerAction(
                TRIP_EDIT_TAGS,
                com.branolio.ui.trips.EditTagsAction.class);

        ActionManager.getInstance().registerAction(
                TRIP_DELETE,
                com.branolio.ui.trips.DeleteTripsAction.class);

        ActionManager.getInstance().registerAction(
                TRIPS_EXPORT,
                com.branolio.ui.trips.ExportTripsAction.class);

        // //////////
        // OTHERS
        // //////////

        ActionManager.getInstance().registerAction(
                TIMER_NOTIFY_IDLE,
                com.branolio.actions.ShowTimerDetailsAction.class);

        // The start and resume reminder keys each go to a class of their own named with Reminder,
        // while TIMER_STOP_REMINDER below is bound to TimerStopAction.
        ActionManager.getInstance().registerAction(
                TIMER_START_REMINDER,
                com.branolio.actions.StartTimerReminderAction.class);

        ActionManager.getInstance().registerAction(
                TIMER_RESUME_REMINDER,
                com.branolio.actions.ResumeTimerReminderAction.class);

        ActionManager.getInstance().registerAction(
                TIMER_STOP_REMINDER,
                com.branolio.actions.TimerStopAction.class);

        ActionManager.getInstance().registerAction(
                VIEW_INVOICES,
                com.branolio.actions.InvoicesAction.class);

        ActionManager.getInstance().registerAction(
                VIEW_PROJECTS,
                com.branolio.actions.ProjectsAction.class);
        
        ActionManager.getInstance().registerAction(
                VIEW_TIME,
                com.branolio.actions.TimesheetAction.class);
        
        ActionManager.getInstance().registerAction(
                VIEW_EXPENSES,
                com.branolio.actions.ExpensesAction.class);
        
        ActionManager.getInstance().registerAction(
                VIEW_TRIPS,
                com.branolio.actions.TripsViewAction.class);
        
        ActionManager.getInstance().registerAction(
                VIEW_TASKS,
                com.branolio.actions.TasksViewAction.class);
        
        ActionManager.getInstance().registerAction(
                VIEW_PAYMENTS,
                com.branolio.actions.PaymentsAction.class);
        
        ActionManager.getInstance().registerAction(
                VIEW_PROJECTS_TABLE,
                com.branolio.actions.ProjectsTableViewAction.class);
        
        ActionManager.getInstance().registerAction(
                VIEW_PROJECTS_TREE,
                com.branolio.actions.ShowProjectsTreeAction.class);

        ActionManager.getInstance().registerAction(
                HELP_ABOUT,
                com.branolio.actions.AboutAction.class);

        ActionManager.getInstance().registerAction(
                HELP_QUICK_START,
                com.branolio.actions.TutorialHelpAction.class);

        ActionManager.getInstance().registerAction(
                HELP_CONTENTS,
                com.branolio.actions.OpenHelpAction.class);

        ActionManager.getInstance().registerAction(
                HELP_WEBSITE,
                com.branolio.actions.OpenWebsiteAction.class);

        ActionManager.getInstance().registerAction(
                HELP_WHATS_NEW,
                com.branolio.actions.WhatsNewAction.class);

        ActionManager.getInstance().registerAction(
                HELP_CHECK_UPDATES,
                com.branolio.actions.CheckUpdatesAction.class);
        
        ActionManager.getInstance().registerAction(
                HELP_PURCHASE,
                PurchaseAction.class);

        ActionManager.getInstance().registerAction(
                BACKUP_CHANGE_FOLDER,
                com.branolio.ui.actions.ChangeBackupFolderAction.class);

        ActionManager.getInstance().registerAction(
                BACKUP_OPEN_FOLDER,
                com.branolio.ui.actions.OpenBackupFolderAction.class);

        ActionManager.getInstance().registerAction(
                BACKUP_NEW,
                com.branolio.ui.actions.NewBackupAction.class);

        ActionManager.getInstance().registerAction(
                BACKUP_RESTORE,
                com.branolio.ui.actions.RestoreBackupAction.class);

        ActionManager.getInstance().registerAction(
                REPOSITORY_NEW,
                com.branolio.ui.actions.NewRepositoryAction.class);

        ActionManager.getInstance().registerAction(
                REPOSITORY_CLOSE,
                com.branolio.ui.actions.CloseRepositoryAction.class);

        ActionManager.getInstance().registerAction(
                REPOSITORY_CHANGE_FOLDER,
                com.branolio.ui.actions.ChangeRepositoryFolderAction.class);

        // APPLICATION_IMPORT_CLIENTS maps to ImportContactsAction. APPLICATION_IMPORT_ADDRESS_BOOK
        // maps to the same 4.0 ImportClientsAction, whose wizard reads the address book as one of
        // its sources; its id sits under application.import.clients.
        ActionManager.getInstance().registerAction(
                APPLICATION_IMPORT_CLIENTS,
                com.branolio.actions.ImportClientsAction.class);

        // Both application import keys hand the manager the same class, ImportClientsAction.
        // Whether that yields one shared action object or two separate ones depends on how
        // ActionManager builds actions from a registered class.
        ActionManager.getInstance().registerAction(
                APPLICATION_IMPORT_ADDRESS_BOOK,
                com.branolio.actions.ImportClientsAction.class);

        ActionManager.getInstance().registerAction(
                APPLICATION_OPTIONS,
                com.branolio.actions.PreferencesAction.class);

        ActionManager.getInstance().registerAction(
                APPLICATION_EXIT,
                com.branolio.actions.ExitAction.class);
        
        // The license entry action comes from com.branolio.license rather than from a ui package.
        ActionManager.getInstance().registerAction(
                APPLICATION_ENTER_LICENSE,
                com.branolio.license.RegistrationAction.class);

        ActionManager.getInstance().registerAction(
                REPORT_TIME,
                com.branolio.ui.timeentry.report.TimeReportAction.class);

        ActionManager.getInstance().registerAction(
                REPORT_TASKS,
                com.branolio.ui.taskmove.report.TasksReportAction.class);

        ActionManager.getInstance().registerAction(
                REPORT_EXPENSES,
                com.branolio.ui.expense.report.ExpensesReportAction.class);

        ActionManager.getInstance().registerAction(
                REPORT_PROJECTS,
                com.branolio.ui.report.projects.ProjectsReportAction.class);

        ActionManager.getInstance().registerAction(
                REPORT_TRIPS,
                com.branolio.ui.trips.report.TripsReportAction.class);

        ActionManager.getInstance().registerAction(
                REPORT_SALES,
                com.branolio.ui.invoice.salesreport.ReportSalesAction.class);

        ActionManager.getInstance().registerAction(
                WINDOW_SHOW,
                com.branolio.actions.ShowWindowAction.class);

        ActionManager.getInstance().registerAction(
                WINDOW_MINIMIZE,
                com.branolio.actions.MinimizeWindowAction.class);

        ActionManager.getInstance().registerAction(
                WINDOW_CLOSE,
                com.branolio.actions.CloseWindowAction.class);
        
        ActionManager.getInstance().registerAction(
                APPLICATION_SWITCH_VIEW,
                com.branolio.actions.MiniTimerViewAction.class);

        ActionManager.getInstance().registerAction(
                IMPORT_TIMESHEET,
                com.branolio.actions.ImportTimesheetAction.class);

        // This is the last registration in the block. Once it returns, class initialization of
        // ActionKeys is complete and every key declared above has been passed to registerAction.
        ActionManager.getInstance().registerAction(
                IMPORT_QUICKBOOKS,
                com.branolio.actions.ImportQuickBooksAction.class);
    }

}
