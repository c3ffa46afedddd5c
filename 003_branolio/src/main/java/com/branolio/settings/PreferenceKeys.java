package com.branolio.settings;

import com.branolio.action.ActionKeys;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.SearchList;
import com.branolio.common.settings.Setting;
import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.data.DateRange;
import com.branolio.ui.timeentry.AddTimeMethod;
import com.branolio.util.SystemUtilities;

import java.awt.Rectangle;
import java.io.File;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

/**
 * Represents all known preference keys.
 */
public final class PreferenceKeys {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    /** Stores the last used iCalendar export directory. */
    public static final Setting icalendarExportDir = new Setting("icalendar.export.dir", // $NON-NLS-1$
                                                                 String.class,
                                                                 SystemUtilities.getUserHomeDirectory()
                                                                                .getAbsolutePath());

    /** Stores the last used iCalendar import directory. */
    public static final Setting icalendarImportDir = new Setting("icalendar.import.dir", // $NON-NLS-1$
                                                                 String.class,
                                                                 SystemUtilities.getUserHomeDirectory()
                                                                                .getAbsolutePath());

    /** Stores the last used export directory. */
    public static final Setting exportDir = new Setting("export.dir", // $NON-NLS-1$
                                                        String.class,
                                                        SystemUtilities.getUserHomeDirectory().getAbsolutePath());

    /** Stores the directory to use to store imported I18N languages */
    public static final Setting i18nDir = new Setting("i18n.dir", // $NON-NLS-1$
                                                      String.class,
                                                      new File(SystemUtilities.getUserDataDirectory()
                                                                              .getAbsolutePath(),
                                                               "i18n").getAbsolutePath()); // $NON-NLS-1$

    /** Stores the directory to use for backups. */
    public static final Setting backupDir = new Setting("backup.dir", // $NON-NLS-1$
                                                        String.class,
                                                        new File(SystemUtilities.getUserDataDirectory()
                                                                                .getAbsolutePath(),
                                                                 "backup").getAbsolutePath());

    /** Stores the number of backups to keep. */
    public static final Setting backupCopiesNumber = new Setting("backup.copies.number", // $NON-NLS-1$
                                                                 Integer.class, new Integer(25));

    /** Stores if we backup on exit. */
    public static final Setting backupAutosaveExitEnabled = new Setting("backup.autosave.exit.enabled", // $NON-NLS-1$
                                                                        Boolean.class, Boolean.TRUE);

    /** Stores if we backup on a running applicaiton. */
    public static final Setting backupAutosaveRunningEnabled = new Setting("backup.autosave.running.enabled", // $NON-NLS-1$
                                                                           Boolean.class, Boolean.TRUE);

    /** Stores the pattern to use for backup on ruuning application. */
    public static final Setting backupAutosaveRunningPattern = new Setting("backup.autosave.running.pattern", // $NON-NLS-1$
                                                                           String.class, "0 0 1,7,13,19 * * ?");

    // preferences /////////////////////////////////////////////////////////////

    /** Stores the repository directory. */
    public static final Setting repositoryDir = new Setting("repository.dir", // $NON-NLS-1$
                                                            String.class,
                                                            SystemUtilities.getUserDataDirectory()
                                                                           .getAbsolutePath());

    // invoice settings //////////////////////////////////////////////////////////

    /** Stores the output directory for generated invoices. */
    public static final Setting invoiceOutputDir = new Setting("invoice.output.dir", // $NON-NLS-1$
                                                               String.class,
                                                               SystemUtilities.getUserHomeDirectory()
                                                                              .getAbsolutePath());

    /** Stores if the generated invoices shall be displayed on disk or in the default browser. */
    public static final Setting invoiceShowOnDisk = new Setting("invoice.showondisk", // $NON-NLS-1$
                                                                Boolean.class,
                                                                Boolean.FALSE);

    /** Stores if the generated invoices shall be displayed. */
    public static final Setting invoiceAutoDisplay = new Setting("invoice.autodisplay", // $NON-NLS-1$
                                                                 Boolean.class,
                                                                 Boolean.TRUE);

    /** Stores the last used invoice template. */
    public static final Setting invoiceTemplateLastUsed = new Setting("invoice.template.last.used", // $NON-NLS-1$
                                                                      String.class, ""); // $NON-NLS-1$

    /** Specifies the default invoice export format */
    public static final Setting invoiceExportFormat = new Setting("invoice.export.format", String.class, "html");

    /** Specifies the default report export format */
    public static final Setting reportExportFormat = new Setting("report.export.format", String.class, "html");

    /** Stores the output directory for generated reports. */
    public static final Setting reportOutputDir = new Setting("report.output.dir", // $NON-NLS-1$
                                                              String.class,
                                                              SystemUtilities.getUserHomeDirectory()
                                                                             .getAbsolutePath());

    /** Stores if the generated reports shall be displayed on disk or in the default browser. */
    public static final Setting reportShowOnDisk = new Setting("report.showondisk", // $NON-NLS-1$
                                                               Boolean.class,
                                                               Boolean.FALSE);

    /** Stores if the reports shall be displayed. */
    public static final Setting reportAutoDisplay = new Setting("report.autodisplay", // $NON-NLS-1$
                                                                Boolean.class,
                                                                Boolean.TRUE);

    // timer ////////////////////////////////////////////////////////////

    /** Stores if we play a sound notification for reminders or not. */
    public static final Setting timerReminderSoundNotificationEnabled = new Setting("timer.reminder.sound.notification.enabled", // $NON-NLS-1$
                                                                                    Boolean.class, Boolean.FALSE);

    /** Stores if we have to remind the user of started timers (after a given interval). */
    public static final Setting timerStartReminderEnabled = new Setting("timer.start.reminder.enabled", // $NON-NLS-1$
                                                                        Boolean.class, Boolean.FALSE);

    /** Specifies the interval at which to remind the user of a started timer. */
    public static final Setting timerStartReminderThreshold = new Setting("timer.start.reminder.threshold", // $NON-NLS-1$
                                                                          Integer.class, new Integer(30));

    /** Stores if we have to remind the user of resumed timers (after a given interval). */
    public static final Setting timerResumeReminderEnabled = new Setting("timer.resume.reminder.enabled", // $NON-NLS-1$
                                                                         Boolean.class, Boolean.FALSE);

    /** Specifies the interval at which to remind the user of a resumed timer. */
    public static final Setting timerResumeReminderThreshold = new Setting("timer.resume.reminder.threshold", // $NON-NLS-1$
                                                                           Integer.class, new Integer(10));

    /** Stores if we have to remind the user of stopped timers (after a given interval). */
    public static final Setting timerStopReminderEnabled = new Setting("timer.stop.reminder.enabled", // $NON-NLS-1$
                                                                       Boolean.class, Boolean.FALSE);

    /** Specifies the interval at which to remind the user of a stopped timer. */
    public static final Setting timerStopReminderThreshold = new Setting("timer.stop.reminder.threshold", // $NON-NLS-1$
                                                                         Integer.class, new Integer(30));

    /** Stores the time ratio to subtract in the stop reminder. */
    public static final Setting timerStopReminderSubtractRatio = new Setting("timer.stop.reminder.subtract.ratio", // $NON-NLS-1$
                                                                             Float.class, new Float(0.34));

    /** Stores if we pause the currently running timer when the system enters in sleep modee. */
    public static final Setting timerPauseOnSleepEnabled = new Setting("timer.pause.on.sleep.enabled", // $NON-NLS-1$
                                                                       Boolean.class, Boolean.FALSE);

    /** Stores if idle detection is enabled for this instance. */
    public static final Setting idleEnabled = new Setting("idle.enabled", //$NON-NLS-1$
                                                          Boolean.class, Boolean.FALSE);

    /** Stores the threshold after which the user is considered idle. */
    public static final Setting idleThreshold = new Setting("idle.threshold", //$NON-NLS-1$
                                                            Integer.class, new Integer(15));

    /** Specifies the number of recently run timers to show in the timer panel. */
    public static final Setting timerRecentItemsCount = new Setting("timer.recent.items.count", // $NON-NLS-1$
                                                                    Integer.class, new Integer(10));

    // system ////////////////////////////////////////////////////////////////

    /** Stores the serial number for this instance. */
    public static final Setting serialNumber = new Setting("serial.number", // $NON-NLS-1$
                                                           String.class, ""); // $NON-NLS-1$

    /** Stores the serial email for this instance. */
    public static final Setting serialEmail = new Setting("serial.email", // $NON-NLS-1$
                                                          String.class, ""); // $NON-NLS-1$

    /** Stores if this instance was initialized. */
    public static final Setting initialized = new Setting("initialized", // $NON-NLS-1$
                                                          Boolean.class, Boolean.FALSE);

    /** Stores if the application starts with the default view. */
    public static final Setting startWithDefaultView = new Setting("start.with.default.view", // $NON-NLS-1$
                                                                   Boolean.class, Boolean.TRUE);

    /** Stores the position and size of the main window in mini mode. */
    public static final Setting uiWindowMiniBounds = new Setting("ui.window.mini.bounds", Rectangle.class, //$NON-NLS-1$
                                                                 new Rectangle(0, 0, 435, 55));

    /** Stores the position and size of the main window. */
    public static final Setting uiWindowBounds = new Setting("ui.window.bounds", Rectangle.class, //$NON-NLS-1$
                                                             new Rectangle(0, 0, 1020, 640));

    /** Stores the state of the main window (maximized or not). */
    public static final Setting uiWindowState = new Setting("ui.window.state", Integer.class, JFrame.MAXIMIZED_BOTH); //$NON-NLS-1$

    /** Stores the position and size of the timer info window. */
    public static final Setting timerInfoBounds = new Setting("timer.info.bounds", Rectangle.class, //$NON-NLS-1$
                                                              new Rectangle(0, 0, 500, 300));

    /** Stores the position and size of the project invoice report window. */
    public static final Setting reportProjectInvoiceBounds = new Setting("report.project.invoice.bounds", Rectangle.class, //$NON-NLS-1$
                                                                         new Rectangle(-1, -1, 850, 900));

    /** Stores the position and size of the invoice window. */
    public static final Setting uiInvoiceBounds = new Setting("ui.invoice.bounds", Rectangle.class, //$NON-NLS-1$
                                                              new Rectangle(0, 0, 850, 900));

    /**
     * Each setting declared in this class is listed again in the preferences array near the end; a
     * setting declared without an entry there does not appear in that array. This one holds the
     * invoice window's column layout as a String, empty by default.
     */
    public static final Setting uiInvoiceColumnsSettings = new Setting("ui.invoice.columns.settings", //$NON-NLS-1$
                                                                       String.class, ""); //$NON-NLS-1$

    /**
     * This is kept apart from uiInvoiceColumnsSettings so the tasks table keeps its own column
     * layout.
     */
    public static final Setting uiInvoiceTasksColumnsSettings = new Setting("ui.invoice.tasks.columns.settings", //$NON-NLS-1$
                                                                            String.class, ""); //$NON-NLS-1$

    /**
     * This is a third, independent column layout for the completed tasks; all three invoice column
     * settings start empty.
     */
    public static final Setting uiInvoiceCompletedTasksColumnsSettings = new Setting("ui.invoice.completed.tasks.columns.settings", //$NON-NLS-1$
                                                                                     String.class, ""); //$NON-NLS-1$

    /** Stores the width of the clients panel (main view). */
    public static final Setting uiClientsWidth = new Setting("ui.clients.width", Integer.class, new Integer(250)); //$NON-NLS-1$

    /** Stores the expanded tree nodes (clients) in the main window. */
    public static final Setting uiClientsTreenodesExpanded = new Setting("ui.clients.treenodes.expanded", List.class, //$NON-NLS-1$
                                                                         new ArrayList<String>());

    /** Stores the selected project in the main window. */
    public static final Setting uiSelectedProject = new Setting("ui.selected.project", Long.class, new Long(-1)); //$NON-NLS-1$

    /** Stores the height of the projects panel. */
    public static final Setting uiProjectsHeight = new Setting("ui.projects.height", Integer.class, new Integer(270)); //$NON-NLS-1$

    /** Stores the sorting column of the invoices table. */
    public static final Setting uiInvoicesSortingColumn = new Setting("ui.invoices.sorting.column", Integer.class, //$NON-NLS-1$
                                                                      new Integer(0));

    /** Stores the sorting order of the invoices table. */
    public static final Setting uiInvoicesSortingOrder = new Setting("ui.invoices.sorting.order", Integer.class, //$NON-NLS-1$
                                                                     new Integer(0));

    /**
     * The second NON-NLS marker covers the empty-string default, which is the second literal on
     * this line. Lines with a single literal carry only one marker.
     */
    public static final Setting uiInvoicesColumnsSettings = new Setting("ui.invoices.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /** Stores the output directory for generated payments. */
    public static final Setting paymentOutputDir = new Setting("payment.output.dir", String.class, //$NON-NLS-1$
                                                               SystemUtilities.getUserHomeDirectory()
                                                                              .getAbsolutePath());

    /** Specifies the default payment export format */
    public static final Setting paymentExportFormat = new Setting("payment.export.format", String.class, "html"); // $NON-NLS-1$

    /** Stores if the generated payments shall be displayed on disk or in the default browser. */
    public static final Setting paymentShowOnDisk = new Setting("payment.showondisk", // $NON-NLS-1$
                                                                Boolean.class,
                                                                Boolean.FALSE);

    /** Stores if the generated payment shall be displayed. */
    public static final Setting paymentAutoDisplay = new Setting("payment.autodisplay", // $NON-NLS-1$
                                                                 Boolean.class,
                                                                 Boolean.TRUE);

    /** Stores the last used payment template. */
    public static final Setting paymentTemplateLastUsed = new Setting("payment.template.last.used", // $NON-NLS-1$
                                                                      String.class, ""); // $NON-NLS-1$

    /** Stores the sorting column of the payments table. */
    public static final Setting uiPaymentsSortingColumn = new Setting("ui.payments.sorting.column", Integer.class, //$NON-NLS-1$
                                                                      new Integer(0));

    /** Stores the sorting order of the payments table. */
    public static final Setting uiPaymentsSortingOrder = new Setting("ui.payments.sorting.order", Integer.class, //$NON-NLS-1$
                                                                     new Integer(0));

    /**
     * Together with uiPaymentsSortingColumn and uiPaymentsSortingOrder above, this forms the
     * stored state of the payments table.
     */
    public static final Setting uiPaymentsColumnsSettings = new Setting("ui.payments.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    // the date range to use for filtering payments
    public static final Setting paymentDaterange = new Setting("payment.daterange", DateRange.class, DateRange.ALL_DATES); //$NON-NLS-1$

    // the last used payment filter
    public static final Setting paymentSearchType = new Setting("payment.search.type", String.class, ""); //$NON-NLS-1$
    /**
     * This is paired with paymentSearchType, and both start empty, unlike paymentDaterange, whose
     * default is DateRange.ALL_DATES.
     */
    public static final Setting paymentSearchText = new Setting("payment.search.text", String.class, ""); //$NON-NLS-1$

    /** Stores the sorting column of the project expenses table. */
    public static final Setting uiProjectExpenseSortingColumn = new Setting("ui.project.expense.sorting.column", Integer.class, //$NON-NLS-1$
                                                                            new Integer(0));

    /** Stores the sorting order of the project expenses table. */
    public static final Setting uiProjectExpenseSortingOrder = new Setting("ui.project.expense.sorting.order", Integer.class, //$NON-NLS-1$
                                                                           new Integer(0));

    /**
     * This is the column layout for the project-level expenses table, kept apart from
     * uiExpensesColumnsSettings below.
     */
    public static final Setting uiProjectExpenseColumnsSettings = new Setting("ui.project.expense.columns.settings", //$NON-NLS-1$
                                                                              String.class, ""); //$NON-NLS-1$

    /** Stores the sorting column of the expenses table. */
    public static final Setting uiExpensesSortingColumn = new Setting("ui.expenses.sorting.column", Integer.class, //$NON-NLS-1$
                                                                      new Integer(0));

    /** Stores the sorting order of the expenses table. */
    public static final Setting uiExpensesSortingOrder = new Setting("ui.expenses.sorting.order", Integer.class, //$NON-NLS-1$
                                                                     new Integer(0));

    /**
     * This is the global expenses column layout, independent of the project-level one above.
     */
    public static final Setting uiExpensesColumnsSettings = new Setting("ui.expenses.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /** Stores the sorting column of the timesheet table. */
    public static final Setting uiTimesheetSortingColumn = new Setting("ui.timesheet.sorting.column", Integer.class, //$NON-NLS-1$
                                                                       new Integer(0));

    /** Stores the sorting order of the timesheet table. */
    public static final Setting uiTimesheetSortingOrder = new Setting("ui.timesheet.sorting.order", Integer.class, //$NON-NLS-1$
                                                                      new Integer(0));

    /**
     * Like every columns setting in this class, this is an empty String until a layout is stored.
     */
    public static final Setting uiTimesheetColumnsSettings = new Setting("ui.timesheet.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Optional-field lists are kept per entity, one String each, all defaulting to empty.
     */
    public static final Setting uiClientsOptionalFields = new Setting("ui.clients.optional.fields", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiInvoicesOptionalFields = new Setting("ui.invoices.optional.fields", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiProjectsOptionalFields = new Setting("ui.projects.optional.fields", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiTasksOptionalFields = new Setting("ui.tasks.optional.fields", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Time entries use the key segment timeentries, written as one word, matching the timeentry
     * search and filter keys below.
     */
    public static final Setting uiTimeentriesOptionalFields = new Setting("ui.timeentries.optional.fields", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiExpensesOptionalFields = new Setting("ui.expenses.optional.fields", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiTripsOptionalFields = new Setting("ui.trips.optional.fields", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The project-level tasks table has its own columns, sorting column and sorting order,
     * separate from the uiTasks settings below.
     */
    public static final Setting uiProjectTasksColumnsSettings = new Setting("ui.project.tasks.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiProjectTasksSortingColumn = new Setting("ui.project.tasks.sorting.column", Integer.class, //$NON-NLS-1$
                                                                           new Integer(0));

    /**
     * Sorting order defaults to 0 like every sorting setting here, so column 0 and order 0
     * together are the starting sort state.
     */
    public static final Setting uiProjectTasksSortingOrder = new Setting("ui.project.tasks.sorting.order", Integer.class, //$NON-NLS-1$
            new Integer(0));

    public static final Setting uiTasksColumnsSettings = new Setting("ui.tasks.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiTasksSortingColumn = new Setting("ui.tasks.sorting.column", Integer.class, //$NON-NLS-1$
                                                                   new Integer(0));

    public static final Setting uiTasksSortingOrder = new Setting("ui.tasks.sorting.order", Integer.class, //$NON-NLS-1$
                                                                  new Integer(0));

    /**
     * This is the sorting column for the global trips table. Its order is uiTripsSortingOrder2
     * further down, not the next field.
     */
    public static final Setting uiTripsSortingColumn = new Setting("ui.trips.sorting.column", Integer.class, //$NON-NLS-1$
                                                                   new Integer(0));

    /**
     * Project-level trips have their own sorting and columns settings, distinct from the global
     * trips ones.
     */
    public static final Setting uiProjectTripSortingColumn = new Setting("ui.project.trip.sorting.column", Integer.class, //$NON-NLS-1$
                                                                         new Integer(0));

    public static final Setting uiProjectTripSortingOrder = new Setting("ui.project.trip.sorting.order", Integer.class, //$NON-NLS-1$
                                                                        new Integer(0));

    public static final Setting uiProjectTripColumnsSettings = new Setting("ui.project.trip.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The field name ends in 2, but the key string is ui.trips.sorting.order, in the same pattern
     * as the other sorting-order keys. No other field in this class uses that key, and renaming
     * the field leaves the key unchanged.
     */
    public static final Setting uiTripsSortingOrder2 = new Setting("ui.trips.sorting.order", Integer.class, //$NON-NLS-1$
                                                                   new Integer(0));

    /**
     * In preferences this sits next to uiTripsSortingColumn and uiTripsSortingOrder2.
     */
    public static final Setting uiTripsColumnsSettings = new Setting("ui.trips.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Products have sorting and columns settings but no optional-fields setting, unlike clients,
     * invoices, projects, tasks, time entries, expenses and trips.
     */
    public static final Setting uiProductsSortingColumn = new Setting("ui.products.sorting.column", Integer.class, //$NON-NLS-1$
                                                                      new Integer(0));

    public static final Setting uiProductsSortingOrder = new Setting("ui.products.sorting.order", Integer.class, //$NON-NLS-1$
                                                                     new Integer(0));

    public static final Setting uiProductsColumnsSettings = new Setting("ui.products.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The projects table column layout comes first, with its sorting column and order following.
     */
    public static final Setting uiProjectsColumnsSettings = new Setting("ui.projects.columns.settings", String.class, ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Setting uiProjectsSortingColumn = new Setting("ui.projects.sorting.column", Integer.class, //$NON-NLS-1$
                                                                      new Integer(0));

    public static final Setting uiProjectsSortingOrder = new Setting("ui.projects.sorting.order", Integer.class, //$NON-NLS-1$
            new Integer(0));
    
    // various settings ////////////////////////////////////////////////////////

    /** Stores the invoice meta template. */
    public static final Setting invoiceMetatemplate = new Setting("invoice.metatemplate", String.class, //$NON-NLS-1$
                                                                  URLClassLoader.getSystemResource("com/branolio/template/metainvoice.html") //$NON-NLS-1$
                                                                                .toString());

    /** Stores if the application shall be run on startup. */
    public static final Setting runOnStartup = new Setting("run.on.startup", Boolean.class, Boolean.FALSE); //$NON-NLS-1$

    /** Stores if the application shall ask before exiting. */
    public static final Setting confirmExit = new Setting("confirm.exit", Boolean.class, Boolean.FALSE); //$NON-NLS-1$
    
    /** Stores the last invoice filter. */
    public static final Setting invoiceDaterange = new Setting("invoice.daterange", DateRange.class, DateRange.ALL_DATES); // $NON-NLS-1$
    /**
     * This belongs with invoiceDaterange above; the search type and text both start empty.
     */
    public static final Setting invoiceSearchType = new Setting("invoice.search.type", String.class, ""); // $NON-NLS-1$
    public static final Setting invoiceSearchText = new Setting("invoice.search.text", String.class, ""); // $NON-NLS-1$

    /** Stores the filter status for invoices. */
    public static final Setting filterInvoiceStatus = new Setting("filter.invoice.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    /**
     * Cancelled invoices are filtered separately from filterInvoiceStatus; both default to
     * Filter.ANY.
     */
    public static final Setting filterInvoiceCancelled = new Setting("filter.invoice.cancelled", Filter.class, Filter.ANY); // $NON-NLS-1$

    /** Stores the filter status for projects. */
    public static final Setting filterProjectStatus = new Setting("filter.project.status", Filter.class, Filter.ANY);

    /** Stores the filter status for clients. */
    public static final Setting filterClientStatus = new Setting("filter.client.status", Filter.class, Filter.ANY);

    /** Stores the filter settings for the project expense panel. */
    public static final Setting projectExpenseSearchType = new Setting("project.expense.search.type", String.class, ""); // $NON-NLS-1$
    /**
     * Project expenses start with all dates, like every date range setting in this class.
     */
    public static final Setting projectExpenseDaterange = new Setting("project.expense.daterange", DateRange.class, DateRange.ALL_DATES); // $NON-NLS-1$
    /**
     * Project expense billing and item status use keys without the filter. prefix, unlike
     * filterProjectTaskBilling and the other filter.* keys.
     */
    public static final Setting projectExpenseBilling = new Setting("project.expense.billing", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting projectExpenseItemStatus = new Setting("project.expense.item.status", Filter.class, Filter.ANY); // $NON-NLS-1$

    /** Stores the filter status for products. */
    public static final Setting filterProductStatus = new Setting("filter.product.status", Filter.class, Filter.ANY);

    // the last used time entry filters
    public static final Setting timeentrySearchType = new Setting("timeentry.search.type", String.class, ""); // $NON-NLS-1$
    /**
     * Unlike the project expense settings, time entries keep a search text as well as a search
     * type.
     */
    public static final Setting timeentrySearchText = new Setting("timeentry.search.text", String.class, ""); // $NON-NLS-1$
    public static final Setting timeentryDaterange = new Setting("timeentry.daterange", DateRange.class, DateRange.ALL_DATES); // $NON-NLS-1$
    /**
     * Each panel with saved filter configurations gets its own new SearchList. The default objects
     * for time entries, expenses, tasks, projects and trips are therefore distinct.
     */
    public static final Setting timeentryFilterConfigurations = new Setting("timeentry.filter.configurations", SearchList.class, new SearchList()); // $NON-NLS-1$
    /**
     * Time entry filters cover five statuses: client, project, task, billing and service, each
     * starting at Filter.ANY.
     */
    public static final Setting filterTimeentryClientStatus = new Setting("filter.timeentry.client.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterTimeentryProjectStatus = new Setting("filter.timeentry.project.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterTimeentryTaskStatus = new Setting("filter.timeentry.task.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterTimeentryBillingStatus = new Setting("filter.timeentry.billing.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterTimeentryServiceStatus = new Setting("filter.timeentry.service.status", Filter.class, Filter.ANY); // $NON-NLS-1$

    // the last used expense filter
    public static final Setting expenseSearchType = new Setting("expense.search.type", String.class, ""); // $NON-NLS-1$
    public static final Setting expenseSearchText = new Setting("expense.search.text", String.class, ""); // $NON-NLS-1$
    public static final Setting expenseDaterange = new Setting("expense.daterange", DateRange.class, DateRange.ALL_DATES); // $NON-NLS-1$
    /**
     * Expenses filter by client, project, billing and item status; there is no task or service
     * status here.
     */
    public static final Setting filterExpenseClientStatus = new Setting("filter.expense.client.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterExpenseProjectStatus = new Setting("filter.expense.project.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterExpenseBillingStatus = new Setting("filter.expense.billing.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterExpenseItemStatus = new Setting("filter.expense.item.status", Filter.class, Filter.ANY); // $NON-NLS-1$

    // the last used expense filter configurations
    public static final Setting expensesFilterConfigurations = new Setting("expenses.filter.configurations", SearchList.class, new SearchList()); // $NON-NLS-1$
    
    /**
     * Task filters by client, project, billing, item and completed status all start at Filter.ANY.
     */
    public static final Setting filterTaskClientStatus = new Setting("filter.task.client.status", Filter.class, Filter.ANY); //$NON-NLS-1$
    public static final Setting filterTaskProjectStatus = new Setting("filter.task.project.status", Filter.class, Filter.ANY); //$NON-NLS-1$
    public static final Setting filterTaskBilling = new Setting("filter.task.billing", Filter.class, Filter.ANY); //$NON-NLS-1$
    public static final Setting filterTaskItemStatus = new Setting("filter.task.item.status", Filter.class, Filter.ANY); //$NON-NLS-1$
    /**
     * Completed-state filtering exists for both global tasks and project tasks, both Filter.ANY by
     * default.
     */
    public static final Setting filterTaskCompleted = new Setting("filter.task.completed", Filter.class, Filter.ANY); //$NON-NLS-1$

    /**
     * Project task settings have a search type but no search text.
     */
    public static final Setting projectTaskSearchType = new Setting("project.task.search.type", String.class, ""); //$NON-NLS-1$
    /**
     * The key segment is duedaterange, not daterange, here and for taskDuedaterange.
     */
    public static final Setting projectTaskDuedaterange = new Setting("project.task.duedaterange", DateRange.class, DateRange.ALL_DATES); //$NON-NLS-1$
    public static final Setting filterProjectTaskBilling = new Setting("filter.project.task.billing", Filter.class, Filter.ANY); //$NON-NLS-1$
    public static final Setting filterProjectTaskItemStatus = new Setting("filter.project.task.item.status", Filter.class, Filter.ANY); //$NON-NLS-1$
    public static final Setting filterProjectTaskCompleted = new Setting("filter.project.task.completed", Filter.class, Filter.ANY); //$NON-NLS-1$

    // the filter settings for the task panel
    public static final Setting taskSearchType = new Setting("task.search.type", String.class, ""); //$NON-NLS-1$
    public static final Setting taskSearchText = new Setting("task.search.text", String.class, ""); //$NON-NLS-1$
    public static final Setting taskDuedaterange = new Setting("task.duedaterange", DateRange.class, DateRange.ALL_DATES); //$NON-NLS-1$
    public static final Setting taskFilterConfigurations = new Setting("task.filter.configurations", SearchList.class, new SearchList()); //$NON-NLS-1$

    // the filter settings for the project panel
    public static final Setting projectSearchType = new Setting("project.search.type", String.class, ""); //$NON-NLS-1$
    /**
     * Projects have filter configurations and a search type but no search text setting.
     */
    public static final Setting projectFilterConfigurations = new Setting("project.filter.configurations", SearchList.class, new SearchList()); //$NON-NLS-1$

    public static final Setting filterProjectBilling = new Setting("filter.project.billing", Filter.class, Filter.ANY); //$NON-NLS-1$

    /**
     * Projects use a start date range, keyed startdaterange, rather than the daterange used by
     * other lists.
     */
    public static final Setting projectStartdaterange = new Setting("project.startdaterange", DateRange.class, DateRange.ALL_DATES); //$NON-NLS-1$

    // the last used trip filter
    public static final Setting tripSearchType = new Setting("trip.search.type", String.class, ""); // $NON-NLS-1$
    public static final Setting tripSearchText = new Setting("trip.search.text", String.class, ""); // $NON-NLS-1$
    public static final Setting tripDaterange = new Setting("trip.daterange", DateRange.class, DateRange.ALL_DATES); // $NON-NLS-1$
    /**
     * Project trip search has a type and a date range but no text, unlike the global trip search.
     */
    public static final Setting projectTripSearchType = new Setting("project.trip.search.type", String.class, ""); // $NON-NLS-1$
    public static final Setting projectTripDaterange = new Setting("project.trip.daterange", DateRange.class, DateRange.ALL_DATES); // $NON-NLS-1$
    public static final Setting filterTripClientStatus = new Setting("filter.trip.client.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterTripProjectStatus = new Setting("filter.trip.project.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterTripBillingStatus = new Setting("filter.trip.billing.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterTripItemStatus = new Setting("filter.trip.item.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    /**
     * Project trip filters cover billing and item status only; client and project status apply to
     * the global trip list.
     */
    public static final Setting filterProjectTripBillingStatus = new Setting("filter.project.trip.billing.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting filterProjectTripItemStatus = new Setting("filter.project.trip.item.status", Filter.class, Filter.ANY); // $NON-NLS-1$
    public static final Setting tripFilterConfigurations = new Setting("trip.filter.configurations", SearchList.class, new SearchList()); // $NON-NLS-1$

    /** Stores the current application version. */
    public static final Setting applicationVersion = new Setting("application.version", String.class, ""); // $NON-NLS-1$

    /** Stores the current add time method. */
    public static final Setting addTimeMethod = new Setting("add.time.method", AddTimeMethod.class, AddTimeMethod.DEFAULT); //$NON-NLS-1$

    /** Stores if the add time method is visible. */
    public static final Setting addTimeMethodVisible = new Setting("add.time.method.visible", Boolean.class, Boolean.TRUE); //$NON-NLS-1$

    /** Stores how we react when the user click on the X window button. */
    public static final Setting trayMinimizeMethod = new Setting("tray.minimize.method", CloseMode.class, CloseMode.CLOSE); //$NON-NLS-1$

    /** Stores the position and size of the time report window. */
    public static final Setting reportTimeBounds = new Setting("report.time.bounds", Rectangle.class, //$NON-NLS-1$
                                                               new Rectangle(-1, -1, 850, 900));

    /**
     * This has the same -1, -1 origin and 850 by 900 size as reportTimeBounds and the other report
     * windows, whereas the main, timer info and invoice windows start at 0, 0. Each report setting
     * gets its own Rectangle instance, so no two share a default object.
     */
    public static final Setting reportTasksBounds = new Setting("report.tasks.bounds", Rectangle.class, //$NON-NLS-1$
                                                                new Rectangle(-1, -1, 850, 900));

    public static final Setting reportProjectsBounds = new Setting("report.projects.bounds", Rectangle.class, //$NON-NLS-1$
                                                                   new Rectangle(-1, -1, 850, 900));

    public static final Setting reportExpensesBounds = new Setting("report.expenses.bounds", Rectangle.class, //$NON-NLS-1$
                                                                   new Rectangle(-1, -1, 850, 900));

    public static final Setting reportTripsBounds = new Setting("report.trips.bounds", Rectangle.class, //$NON-NLS-1$
                                                                new Rectangle(-1, -1, 850, 900));

    public static final Setting reportSalesBounds = new Setting("report.sales.bounds", Rectangle.class, //$NON-NLS-1$
                                                                new Rectangle(-1, -1, 850, 900));

    /** Stores the tray icon to use. */
    public static final Setting trayIcon = new Setting("tray.icon", String.class, //$NON-NLS-1$
                                                       "com/branolio/ui/images/branolio-logo-tray-16.gif"); //$NON-NLS-1$

    /** Stores if the tray icon reminder animation is enabled or not. */
    public static final Setting trayIconReminderEnabled = new Setting("tray.icon.reminder.enabled", Boolean.class, Boolean.FALSE); //$NON-NLS-1$

    /** Stores the tray icon to use when the timer is paused. */
    public static final Setting trayIconPaused = new Setting("tray.icon.paused", String.class, //$NON-NLS-1$
                                                             "com/branolio/ui/images/branolio-logo-tray-pause-16.gif"); //$NON-NLS-1$

    /** Stores the tray icon to use when the timer is running. */
    public static final Setting trayIconRunning = new Setting("tray.icon.running", String.class, //$NON-NLS-1$
                                                              "com/branolio/ui/images/branolio-logo-tray-play-16.gif"); //$NON-NLS-1$

    /** Stores if the tray icon is visible or not. */
    public static final Setting trayIconVisible = new Setting("tray.icon.visible", Boolean.class, Boolean.TRUE); //$NON-NLS-1$

    // the visibility of the dock icon badge
    public static final Setting dockIconBadgeVisible = new Setting("dock.icon.badge.visible", Boolean.class, Boolean.TRUE); //$NON-NLS-1$
    /**
     * This defaults to TRUE alongside dockIconBadgeVisible.
     */
    public static final Setting dockIconBadgeConfirm = new Setting("dock.icon.badge.confirm", Boolean.class, Boolean.TRUE); //$NON-NLS-1$

    /**
     * Empty by default, like dateformat and timeformat.
     */
    public static final Setting moneyEditFormat = new Setting("money.edit.format", String.class, "");

    /**
     * This defaults to -1, as does moneyMaximumFractionDigits, a value outside the range of real
     * digit counts.
     */
    public static final Setting moneyMinimumFractionDigits = new Setting("money.minimum.fraction.digits",
            Integer.class, new Integer(-1));

    public static final Setting moneyMaximumFractionDigits = new Setting("money.maximum.fraction.digits",
            Integer.class, new Integer(-1));

    public static final Setting autoupdateEnabled = new Setting("autoupdate.enabled", //$NON-NLS-1$
                                                Boolean.class, Boolean.TRUE);

    public static final Setting autoupdateInterval = new Setting("autoupdate.interval", //$NON-NLS-1$
                                                Integer.class, new Integer(5));

    /**
     * Using new Long keeps the boxed default the same type as Long.class. -1 is the starting value
     * before any timestamp is stored.
     */
    public static final Setting autoupdateLastTimestamp = new Setting("autoupdate.last.timestamp", //$NON-NLS-1$
                                                Long.class, new Long(-1));

    public static final Setting autoupdateLastVersion = new Setting("autoupdate.last.version", //$NON-NLS-1$
                                                String.class, ""); //$NON-NLS-1$

    /**
     * Locale.getDefault() is read once, when this class is initialized. A later change to the JVM
     * default locale does not alter this default.
     */
    public final static Setting locale = new Setting("locale", Locale.class, Locale.getDefault());
    public final static Setting dateformat = new Setting("dateformat", String.class, "");
    public final static Setting timeFormat = new Setting("timeformat", String.class, "");
    /**
     * Unlike locale, language has a fixed en_US default whatever the JVM locale is.
     */
    public final static Setting language = new Setting("language", Locale.class, new Locale("en", "US"));


    // the setting which stores if we enable or not mouseClick events in the tablet
    public static final Setting tabletMouseclickedEnabled = new Setting("tablet.mouseclicked.enabled", Boolean.class, Boolean.FALSE); //$NON-NLS-1$

    // email
    public final static Setting emailEnabled = new Setting("email.enabled", Boolean.class, Boolean.FALSE);
    public final static Setting emailAutoCc = new Setting("email.auto.cc", Boolean.class, Boolean.FALSE);

    /**
     * There is no server by default, so mail needs configuring even though the port and security
     * defaults are filled in.
     */
    public final static Setting smtpServer = new Setting("smtp.server", String.class, "");
    /**
     * The default 465 is the port for SMTP over TLS from connect, which matches smtpSsl TRUE and
     * smtpStarttls FALSE below. A STARTTLS setup normally goes with port 587 instead, so these
     * three defaults change together.
     */
    public final static Setting smtpPort = new Setting("smtp.port", Integer.class, new Integer(465));
    public final static Setting smtpSsl = new Setting("smtp.ssl", Boolean.class, Boolean.TRUE);
    public final static Setting smtpStarttls = new Setting("smtp.starttls", Boolean.class, Boolean.FALSE);
    /**
     * Authentication defaults to TRUE, while the user and password below start empty.
     */
    public final static Setting smtpAuthentication = new Setting("smtp.authentication", Boolean.class, Boolean.TRUE);
    public final static Setting smtpAuthenticationUser = new Setting("smtp.authentication.user", String.class, "");
    public final static Setting smtpAuthenticationPassword = new Setting("smtp.authentication.password", String.class, "");

    // the index of the I/O method used to import/export to/from the timesheet
    public final static Setting timesheetIoIndex = new Setting("timesheet.io.index", //$NON-NLS-1$
        Integer.class, new Integer(0));

    // the last used export formats for imports in the timesheet
    public final static Setting timesheetImportFormats = new Setting("timesheet.import.formats", //$NON-NLS-1$
        List.class, new ArrayList<Object>());

    // whether global hotkeys are globally enabled or not
    public final static Setting globalHotkeysEnabled = new Setting("global.hotkeys.enabled", //$NON-NLS-1$
        Boolean.class, Boolean.FALSE);

    // the global hotkeys
    public final static Setting globalHotkeys = new Setting("global.hotkeys", //$NON-NLS-1$
        HotkeyBindings.class, new HotkeyBindings());

    // quickbooks
    public final static Setting quickbooksEnabled = new Setting("quickbooks.enabled", Boolean.class, Boolean.FALSE);
    public final static Setting quickbooksCompanyCreateTime = new Setting("quickbooks.companycreatetime", String.class, "");
    /**
     * Stored as a String, not a date type, and empty by default like quickbooksCompanyCreateTime.
     */
    public final static Setting trialStart = new Setting("trial.start", String.class, "");

    // the global default service ID to use in catalogs
    public final static Setting DEFAULT_CATALOG_SERVICE_ID = new Setting("default.catalog.service.id", Long.class, new Long(-1)); //$NON-NLS-1$

    // view indices
    public final static Setting viewId = new Setting("view.id", Integer.class, new Integer(1));
    /**
     * The project view indices start at 0, while viewId starts at 1.
     */
    public final static Setting projectViewId = new Setting("project.view.id", Integer.class, new Integer(0));
    /**
     * Settings must be declared above the preferences array. A simple-name reference to a field
     * declared later is an illegal forward reference and does not compile.
     */
    public final static Setting projectsViewId = new Setting("projects.view.id", Integer.class, new Integer(0));

    // all known settings
    public static final Setting[] preferences = { icalendarExportDir, icalendarImportDir, i18nDir, backupDir, backupAutosaveExitEnabled,
                                             backupAutosaveRunningEnabled, backupAutosaveRunningPattern, backupCopiesNumber, exportDir,
                                             repositoryDir, invoiceOutputDir, invoiceShowOnDisk, invoiceAutoDisplay, reportProjectInvoiceBounds,
                                             uiInvoiceBounds, uiInvoiceColumnsSettings, uiInvoiceTasksColumnsSettings, uiInvoiceCompletedTasksColumnsSettings,
                                             invoiceTemplateLastUsed, invoiceExportFormat, idleEnabled, idleThreshold, serialNumber, serialEmail,
                                             initialized, applicationVersion, startWithDefaultView, uiWindowMiniBounds,
                                             uiWindowBounds, uiWindowState, timerInfoBounds, uiClientsWidth,
                                             uiClientsTreenodesExpanded, uiSelectedProject, uiProjectsHeight,
                                             invoiceMetatemplate, runOnStartup, confirmExit, invoiceSearchType,
                                             invoiceSearchText, invoiceDaterange, filterInvoiceStatus, filterInvoiceCancelled,
                                             filterProjectStatus, filterClientStatus, projectExpenseSearchType, projectExpenseDaterange,
                                             projectExpenseBilling, projectExpenseItemStatus, filterProductStatus, timeentrySearchType,
                                             timeentrySearchText, timeentryDaterange, timeentryFilterConfigurations, filterTimeentryClientStatus,
                                             filterTimeentryProjectStatus, filterTimeentryTaskStatus, filterTimeentryBillingStatus, filterTimeentryServiceStatus,
                                             filterTaskClientStatus, filterTaskProjectStatus, filterTaskBilling, filterTaskItemStatus,
                                             filterTaskCompleted, projectTaskSearchType, projectTaskDuedaterange, filterProjectTaskBilling,
                                             filterProjectTaskItemStatus, filterProjectTaskCompleted, taskSearchType, taskSearchText,
                                             taskDuedaterange, taskFilterConfigurations, projectSearchType, projectFilterConfigurations,
                                             filterProjectBilling, projectStartdaterange, reportTimeBounds, reportTasksBounds,
                                             reportProjectsBounds, reportExpensesBounds, reportTripsBounds, reportSalesBounds,
                                             expenseSearchType, expenseSearchText, expenseDaterange, expensesFilterConfigurations,
                                             filterExpenseClientStatus, filterExpenseProjectStatus, filterExpenseBillingStatus, filterExpenseItemStatus,
                                             tripSearchType, tripSearchText, tripDaterange, projectTripSearchType, projectTripDaterange,
                                             filterTripClientStatus, filterTripProjectStatus, filterTripBillingStatus, filterTripItemStatus,
                                             filterProjectTripBillingStatus, filterProjectTripItemStatus, tripFilterConfigurations,
                                             paymentExportFormat, paymentShowOnDisk, paymentAutoDisplay, paymentTemplateLastUsed, paymentOutputDir,
                                             uiPaymentsSortingColumn, uiPaymentsSortingOrder, uiPaymentsColumnsSettings,
                                             paymentDaterange, paymentSearchType, paymentSearchText,
                                             uiInvoicesSortingColumn, uiInvoicesSortingOrder, uiInvoicesColumnsSettings,
                                             uiProjectExpenseSortingColumn, uiProjectExpenseSortingOrder, uiProjectExpenseColumnsSettings,
                                             uiExpensesSortingColumn, uiExpensesSortingOrder, uiExpensesColumnsSettings,
                                             uiTimesheetSortingColumn, uiTimesheetSortingOrder, uiTimesheetColumnsSettings,
                                             uiClientsOptionalFields, uiInvoicesOptionalFields, uiProjectsOptionalFields,
                                             uiTasksOptionalFields, uiTimeentriesOptionalFields, uiExpensesOptionalFields,
                                             uiTripsOptionalFields, uiProjectTasksColumnsSettings, uiProjectTasksSortingColumn,
                                             uiProjectTasksSortingOrder, uiTasksColumnsSettings, uiTasksSortingColumn,
                                             uiTasksSortingOrder, uiProjectTripSortingColumn, uiProjectTripSortingOrder,
                                             uiProjectTripColumnsSettings, uiTripsColumnsSettings, uiTripsSortingColumn, uiTripsSortingOrder2,
                                             uiProductsSortingColumn, uiProductsSortingOrder,
                                             uiProductsColumnsSettings, uiProjectsColumnsSettings, uiProjectsSortingColumn,
                                             uiProjectsSortingOrder,
                                             timerReminderSoundNotificationEnabled, timerStartReminderEnabled,
                                             timerStartReminderThreshold, timerResumeReminderEnabled,
                                             timerResumeReminderThreshold, timerPauseOnSleepEnabled,
                                             timerStopReminderEnabled, timerStopReminderThreshold, timerStopReminderSubtractRatio,
                                             timerRecentItemsCount, addTimeMethod, addTimeMethodVisible, trayMinimizeMethod,
                                             trayIconReminderEnabled, trayIcon,
                                             trayIconPaused, trayIconRunning, trayIconVisible, dockIconBadgeVisible, dockIconBadgeConfirm,
                                             moneyEditFormat, moneyMinimumFractionDigits, moneyMaximumFractionDigits, autoupdateEnabled, autoupdateInterval,
                                             autoupdateLastTimestamp, autoupdateLastVersion, reportOutputDir, reportExportFormat, reportShowOnDisk,
                                             reportAutoDisplay, tabletMouseclickedEnabled, locale, dateformat, timeFormat, language, emailEnabled,
                                             emailAutoCc, smtpServer, smtpPort, smtpSsl, smtpStarttls, smtpAuthentication,
                                             smtpAuthenticationUser, smtpAuthenticationPassword, timesheetIoIndex,
                                             timesheetImportFormats, globalHotkeysEnabled, globalHotkeys, quickbooksEnabled, quickbooksCompanyCreateTime,
                                             trialStart, DEFAULT_CATALOG_SERVICE_ID, viewId, projectViewId, projectsViewId };

    /**
     * Initializes the static preferences.
     */
    static {

        // change defaults on linux
        if (SystemUtils.IS_OS_LINUX) {
            // Static initializers run in source order, so this block runs only after every field
            // above and the preferences array have been initialized. Moved above the declarations,
            // these qualified references would still be null here and class initialization would
            // fail. The array holds these same Setting objects, so whatever setValue does to them
            // is what its entries carry.
            PreferenceKeys.trayIconVisible.setValue(Boolean.FALSE);
            // On Linux the 16-named tray images are swapped for the 24-named ones. The paused and
            // running icons on the next lines follow, so all three stay in the same set.
            PreferenceKeys.trayIcon.setValue("com/branolio/ui/images/branolio-logo-tray-24.gif"); // $NON-NLS-1$
            PreferenceKeys.trayIconPaused.setValue("com/branolio/ui/images/branolio-logo-tray-pause-24.gif"); // $NON-NLS-1$
            PreferenceKeys.trayIconRunning.setValue("com/branolio/ui/images/branolio-logo-tray-play-24.gif"); // $NON-NLS-1$
        }

        // change defaults on OS X
        if (SystemUtils.IS_OS_MAC_OSX) {
            // OS X replaces the declared CLOSE with CloseMode.NONE. The IS_OS flags are derived
            // from the os.name property, so on a given machine at most one of the Linux, Windows
            // and OS X checks is true.
            PreferenceKeys.trayMinimizeMethod.setValue(CloseMode.NONE);
        }

        // change defaults on Linux and Windows
        if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_WINDOWS) {
            // Linux and Windows turn exit backups off, so only on other platforms does this block
            // leave the declared TRUE in place. backupAutosaveRunningEnabled is not touched here.
            PreferenceKeys.backupAutosaveExitEnabled.setValue(Boolean.FALSE);
        }
        
        // The bindings are collected in a local set and assigned once at the end. On platforms
        // other than Windows and Linux nothing is added, so globalHotkeys still receives a new,
        // empty set in place of the one from its declaration.
        HotkeyBindings hotkeys = new HotkeyBindings();

        // default global hotkeys per platform
        if (SystemUtils.IS_OS_WINDOWS) {
            // getKeyStroke takes lower-case modifiers followed by a key name equal to a KeyEvent
            // VK_ constant without its prefix. For example, "control alt F5" gives VK_F5 with the
            // Ctrl and Alt masks. An unparseable string returns null instead of throwing, so a
            // misspelled key name reaches add as null.
            hotkeys.add(ActionKeys.TIMER_NEW.getKey(), KeyStroke.getKeyStroke("control alt F5"));
            // This is the same key as TIMER_NEW with shift added, so the two actions differ only
            // by that modifier.
            hotkeys.add(ActionKeys.TIMER_NEW_CUSTOM.getKey(), KeyStroke.getKeyStroke("control alt shift F5"));
            hotkeys.add(ActionKeys.TIMER_TOGGLE.getKey(), KeyStroke.getKeyStroke("control alt F6"));
            hotkeys.add(ActionKeys.TIMER_STOP.getKey(), KeyStroke.getKeyStroke("control alt F7"));
            // WINDOW_SHOW uses the same stroke, Ctrl+Shift+F, on Windows and Linux; only the timer
            // bindings differ between the two platforms.
            hotkeys.add(ActionKeys.WINDOW_SHOW.getKey(), KeyStroke.getKeyStroke("control shift F"));
        }
        else if (SystemUtils.IS_OS_LINUX) {
            // Linux binds the timer actions to INSERT, HOME and END rather than to function keys.
            // These names are the VK_INSERT, VK_HOME and VK_END constants without their prefix.
            hotkeys.add(ActionKeys.TIMER_NEW.getKey(), KeyStroke.getKeyStroke("control alt INSERT"));
            hotkeys.add(ActionKeys.TIMER_NEW_CUSTOM.getKey(), KeyStroke.getKeyStroke("control alt shift INSERT"));
            hotkeys.add(ActionKeys.TIMER_TOGGLE.getKey(), KeyStroke.getKeyStroke("control alt HOME"));
            hotkeys.add(ActionKeys.TIMER_STOP.getKey(), KeyStroke.getKeyStroke("control alt END"));
            hotkeys.add(ActionKeys.WINDOW_SHOW.getKey(), KeyStroke.getKeyStroke("control shift F"));
        }

        // Must stay after the platform branches so the bindings they add are in place when the
        // value is set. It is called on every platform, including those where no binding was
        // added.
        PreferenceKeys.globalHotkeys.setValue(hotkeys);
    }
}
