/*
 * Declares the program's settings as static Setting objects, each built from a dotted string name,
 * the Java type of its value and a default value, grouped by area: directories and export, timers
 * and idle detection, window bounds, table sorting and columns, list filters, tray and dock icons,
 * mail, server and theme. Defaults that depend on the machine are computed once when the class
 * loads, from the user home and data directories, the default locale, a classpath resource and the
 * look-and-feel list. A static block then overrides some values per operating system and installs
 * a platform-specific global hotkey map. The class ends by gathering most settings into
 * allSettings, while five start-up settings go into startSettings instead.
 */
package com.branolio.config;

import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.actions.ActionIds;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.email.MailAuthType;
import com.branolio.common.email.OAuth2EmailProvider;
import com.branolio.common.settings.Setting;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.data.DateRange;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.ui.RunMode;
import com.branolio.ui.timeentry.AddTimeMethod;
import com.branolio.util.SystemUtilities;
import com.branolio.util.lookandfeel.LookAndFeelManager;
import com.branolio.util.lookandfeel.ThemeManager;
import com.sun.jna.Platform;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

/**
 * Has no instance state: every field is public static final, so each Setting object is one shared
 * reference for all code that reads it, and the class is final so it cannot be subclassed.
 */
public final class AppSettings {

	// #######################################################################
	// ##### Application Settings
	// #######################################################################
	
	
	public static final Setting icalendarExportDir = new Setting("icalendar.export.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	
	/**
	 * The default carries the ${client.name} and ${project.name} placeholders, joined by a hyphen
	 * and ending in .ics; nothing in this class fills them in, so the literal text with its
	 * placeholders is what the default holds.
	 */
	public static final Setting icalendarExportFilePattern = new Setting("icalendar.export.file.pattern", String.class,  "${client.name}-${project.name}.ics");
	
	/**
	 * Like the export directory above, this default calls getUserHomeDirectory again at class load
	 * and keeps only the absolute path string, which is why the declared type is String rather
	 * than File.
	 */
	public static final Setting icalendarImportDir = new Setting("icalendar.import.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	    
	public static final Setting exportDir = new Setting("export.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	    
	/**
	 * Both i18nDir and backupDir are children of the user data directory, which is also the
	 * default of repositoryDir: with a data directory D the three defaults are D/i18n, D/backup
	 * and D. Each is a fixed string computed here, not derived from the current value of
	 * repositoryDir.
	 */
	public static final Setting i18nDir = new Setting("i18n.dir", String.class,  new File(SystemUtilities.getUserDataDirectory().getAbsolutePath(), "i18n").getAbsolutePath());
	
	public static final Setting backupDir = new Setting("backup.dir", String.class,  new File(SystemUtilities.getUserDataDirectory().getAbsolutePath(), "backup").getAbsolutePath());
	
	/**
	 * A plain int literal autoboxes to Integer, which matches the declared Integer.class; the Long
	 * and Float settings further down need literal suffixes to get the same match.
	 */
	public static final Setting backupCopiesNumber = new Setting("backup.copies.number", Integer.class,  25);
	
	/**
	 * Declared true, but the static block sets it to false when commons-lang reports Linux or
	 * Windows, so the true default survives on other systems, macOS among them.
	 */
	public static final Setting backupAutosaveExitEnabled = new Setting("backup.autosave.exit.enabled", Boolean.class,  true);
    
	public static final Setting backupAutosaveRunningEnabled = new Setting("backup.autosave.running.enabled", Boolean.class,  true);
    
	/**
	 * Held as plain text with six space-separated fields ending in ?; the third field, 1,7,13,19,
	 * shares no value with the 2,8,14,20 in the same position of synchronizationScheduledPattern.
	 */
	public static final Setting backupAutosaveRunningPattern = new Setting("backup.autosave.running.pattern", String.class,  "0 0 1,7,13,19 * * ?");
	
	public static final Setting repositoryDir = new Setting("repository.dir", String.class,  SystemUtilities.getUserDataDirectory().getAbsolutePath());
	
	public static final Setting hsqldbMemoryTables = new Setting("hsqldb.memory.tables", Boolean.class,  false);
    
	/**
	 * The output directories for invoices, reports and payments each default to the user home
	 * path, while backups, translations and the repository default into the user data directory.
	 */
	public static final Setting invoiceOutputDir = new Setting("invoice.output.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
    
	public static final Setting invoiceShowOnDisk = new Setting("invoice.showondisk", Boolean.class,  false);
    
	/**
	 * Invoices, reports and payments each follow the same pattern: the show-on-disk flag defaults
	 * to false and the auto-display flag to true, each a separate Boolean setting.
	 */
	public static final Setting invoiceAutoDisplay = new Setting("invoice.autodisplay", Boolean.class,  true);
    
	public static final Setting invoiceTemplateLastUsed = new Setting("invoice.template.last.used", String.class,  "");
	/**
	 * invoiceExportFormat, reportExportFormat and paymentExportFormat all default to the same
	 * "pdf" string but are separate settings, so changing one leaves the other two as they were.
	 */
	public static final Setting invoiceExportFormat = new Setting("invoice.export.format", String.class,  "pdf");
	/**
	 * The whole default is the single placeholder ${invoice.number}, with no extension added,
	 * unlike the iCalendar pattern, which ends in .ics.
	 */
	public static final Setting invoiceExportFilePattern = new Setting("invoice.export.file.pattern", String.class,  "${invoice.number}");
	
	public static final Setting reportExportFormat = new Setting("report.export.format", String.class,  "pdf");
	/**
	 * Separate from invoiceOutputDir even though both start at the user home path, so the two
	 * directories can later point to different places.
	 */
	public static final Setting reportOutputDir = new Setting("report.output.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	public static final Setting reportShowOnDisk = new Setting("report.showondisk", Boolean.class,  false);
    
	public static final Setting reportAutoDisplay = new Setting("report.autodisplay", Boolean.class,  true);
    
	/**
	 * Each timer reminder pairs a Boolean enabled flag with an Integer threshold (start 30, resume
	 * 10, stop 30), and every one of these flags, including the sound notification, defaults to
	 * false.
	 */
	public static final Setting timerReminderSoundNotificationEnabled = new Setting("timer.reminder.sound.notification.enabled", Boolean.class,  false);
    
	public static final Setting timerStartReminderEnabled = new Setting("timer.start.reminder.enabled", Boolean.class,  false);
    
	/**
	 * The thresholds are bare Integer counts with no unit attached in this class; the start and
	 * stop reminders share 30, while resume uses 10.
	 */
	public static final Setting timerStartReminderThreshold = new Setting("timer.start.reminder.threshold", Integer.class,  30);
    
	public static final Setting timerResumeReminderEnabled = new Setting("timer.resume.reminder.enabled", Boolean.class,  false);
    
	public static final Setting timerResumeReminderThreshold = new Setting("timer.resume.reminder.threshold", Integer.class,  10);
    
	public static final Setting timerStopReminderEnabled = new Setting("timer.stop.reminder.enabled", Boolean.class,  false);
    
	public static final Setting timerStopReminderThreshold = new Setting("timer.stop.reminder.threshold", Integer.class,  30);
	
	/**
	 * The f suffix makes the literal a float, which autoboxes to Float and matches Float.class;
	 * written as 0.34, it would box to Double instead.
	 */
	public static final Setting timerStopReminderSubtractRatio = new Setting("timer.stop.reminder.subtract.ratio", Float.class,  0.34f);
    
	public static final Setting timerPauseOnSleepEnabled = new Setting("timer.pause.on.sleep.enabled", Boolean.class,  false);
    
	/**
	 * Idle detection is off by default; it has an Integer threshold of 15 and then two Long
	 * thresholds, one for a count of input events and one for their duration.
	 */
	public static final Setting idleEnabled = new Setting("idle.enabled", Boolean.class,  false);
    
	public static final Setting idleThreshold = new Setting("idle.threshold", Integer.class,  15);
	
	/**
	 * The lowercase l suffix makes 3 a long literal, so it boxes to Long and matches Long.class;
	 * without the suffix the default would box to Integer. The same reasoning applies to 500l
	 * below and to the L suffix on -1L and 0L elsewhere.
	 */
	public static final Setting idleInputEventCountThreshold = new Setting("idle.inputevent.count.threshold", Long.class,  3l);
	
	public static final Setting idleInputEventDurationThreshold = new Setting("idle.inputevent.duration.threshold", Long.class,  500l);
    
	/**
	 * Counts such as this one and backupCopiesNumber are passed to Setting exactly as written; no
	 * range check for them appears in this class.
	 */
	public static final Setting timerRecentItemsCount = new Setting("timer.recent.items.count", Integer.class,  10);
	
	public static final Setting serialNumber = new Setting("serial.number", String.class,  "");
    
	public static final Setting serialEmail = new Setting("serial.email", String.class,  "");
    
	public static final Setting serialExpiredMaintenanceNotified = new Setting("serial.expired.maintenance.notified", Boolean.class,  false);
    
	public static final Setting initialized = new Setting("initialized", Boolean.class,  false);
    
	public static final Setting startWithDefaultView = new Setting("start.with.default.view", Boolean.class,  true);
	
	/**
	 * A Rectangle holds x, y, width and height: the mini window defaults to 435 by 55 at the
	 * origin, while the main window below defaults to 1020 by 640.
	 */
	public static final Setting miniWindowBounds = new Setting("ui.window.mini.bounds", Rectangle.class,  new Rectangle(0, 0, 435, 55));
	
	public static final Setting miniWindowAlwaysOnTop = new Setting("ui.window.mini.alwaysontop", Boolean.class,  true);
    
	/**
	 * Each bounds setting builds its own Rectangle; since Rectangle is mutable, sharing one
	 * instance would let a change to one window's default move another's.
	 */
	public static final Setting windowBounds = new Setting("ui.window.bounds", Rectangle.class,  new Rectangle(0, 0, 1020, 640));
    
	/**
	 * Frame.MAXIMIZED_BOTH is the AWT int state for a frame maximized both horizontally and
	 * vertically; it boxes to Integer to match the declared type.
	 */
	public static final Setting windowState = new Setting("ui.window.state", Integer.class,  Frame.MAXIMIZED_BOTH);
    
	public static final Setting timerInfoBounds = new Setting("timer.info.bounds", Rectangle.class,  new Rectangle(0, 0, 500, 300));
    
	/**
	 * This report window, like all six report bounds further down, has an x and y of -1, whereas
	 * the other window defaults start at 0, 0.
	 */
	public static final Setting reportProjectInvoiceBounds = new Setting("report.project.invoice.bounds", Rectangle.class,  new Rectangle(-1, -1, 850, 900));
	
	public static final Setting invoiceWindowBounds = new Setting("ui.invoice.bounds", Rectangle.class,  new Rectangle(0, 0, 850, 900));

	/**
	 * Column layouts are stored as one plain string per table, defaulting to empty; their format
	 * is decided by whatever writes them, not by this class.
	 */
	public static final Setting invoiceColumnsSettings = new Setting("ui.invoice.columns.settings", String.class, "");
	
	public static final Setting invoiceTasksColumnsSettings = new Setting("ui.invoice.tasks.columns.settings", String.class, "");
	
	public static final Setting invoiceCompletedTasksColumnsSettings = new Setting("ui.invoice.completed.tasks.columns.settings", String.class, "");
    
	public static final Setting clientsWidth = new Setting("ui.clients.width", Integer.class,  250);
	
	public static final Setting clientsImportDir = new Setting("clients.import.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	public static final Setting clientsIoIndex = new Setting("clients.io.index", Integer.class,  0);
	/**
	 * Each List default is its own new ArrayList<String>, so no two list settings start from the
	 * same list object; the raw List.class cannot record the element type, which appears only in
	 * the generic argument here.
	 */
	public static final Setting clientsImportFormats = new Setting("clients.import.formats", List.class, new ArrayList<String>());
    
	/**
	 * Expanded tree nodes are kept as a list of strings, starting as its own empty ArrayList like
	 * the import formats above.
	 */
	public static final Setting clientsTreeNodesExpanded = new Setting("ui.clients.treenodes.expanded", List.class,  new ArrayList<String>());
    
	/**
	 * A Long id that defaults to -1L, a negative value; defaultCatalogServiceId uses the same -1L
	 * default.
	 */
	public static final Setting selectedProject = new Setting("ui.selected.project", Long.class,  -1L);
    
	public static final Setting projectsHeight = new Setting("ui.projects.height", Integer.class,  270);
    
	/**
	 * Each table has an Integer sorting column and an Integer sorting order, both defaulting to 0,
	 * next to a column-settings string. The same triple repeats for payments, expenses,
	 * timesheets, tasks, trips, products and projects.
	 */
	public static final Setting invoicesSortingColumn = new Setting("ui.invoices.sorting.column", Integer.class,  0);
    
	public static final Setting invoicesSortingOrder = new Setting("ui.invoices.sorting.order", Integer.class,  0);
    
	public static final Setting invoicesColumnsSettings = new Setting("ui.invoices.columns.settings", String.class,  "");
    
	public static final Setting recurringInvoicesSortingColumn = new Setting("ui.recurring.invoices.sorting.column", Integer.class,  0);
    
	public static final Setting recurringInvoicesSortingOrder = new Setting("ui.recurring.invoices.sorting.order", Integer.class,  0);
    
	public static final Setting recurringInvoicesColumnsSettings = new Setting("ui.recurring.invoices.columns.settings", String.class,  "");
	
	/**
	 * Status and billing filters store a Filter2 value; this one, like most filter settings in the
	 * class, defaults to Filter2.ANY.
	 */
	public static final Setting recurringInvoiceStatusFilter = new Setting("filter.recurring.invoice.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting recurringInvoiceSearchType = new Setting("recurring.invoice.search.type", String.class,  "");
    
	public static final Setting recurringInvoiceSearchText = new Setting("recurring.invoice.search.text", String.class,  "");
	
	public static final Setting recurringInvoiceBounds = new Setting("ui.recurring.invoice.bounds", Rectangle.class,  new Rectangle(0, 0, 850, 900));
	
	public static final Setting recurringInvoiceColumnsSettings = new Setting("ui.recurring.invoice.columns.settings", String.class,  "");
	
	/**
	 * The payment settings mirror the invoice and report groups: an output directory, an export
	 * format, two display flags and a last-used template.
	 */
	public static final Setting paymentOutputDir = new Setting("payment.output.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	public static final Setting paymentExportFormat = new Setting("payment.export.format", String.class,  "pdf");
	public static final Setting paymentShowOnDisk = new Setting("payment.showondisk", Boolean.class,  false);
    
	public static final Setting paymentAutoDisplay = new Setting("payment.autodisplay", Boolean.class,  true);
    
	public static final Setting paymentTemplateLastUsed = new Setting("payment.template.last.used", String.class,  "");
    
	public static final Setting paymentsSortingColumn = new Setting("ui.payments.sorting.column", Integer.class,  0);
    
	public static final Setting paymentsSortingOrder = new Setting("ui.payments.sorting.order", Integer.class,  0);
    
	public static final Setting paymentsColumnsSettings = new Setting("ui.payments.columns.settings", String.class,  "");
	
	/**
	 * Every DateRange setting in the class defaults to the same DateRange.ALL_DATES constant
	 * reference, one for each list that filters by date.
	 */
	public static final Setting paymentDateRange = new Setting("payment.daterange", DateRange.class,  DateRange.ALL_DATES);
    
	public static final Setting paymentSearchType = new Setting("payment.search.type", String.class,  "");
    
	public static final Setting paymentSearchText = new Setting("payment.search.text", String.class,  "");
	
	public static final Setting projectExpenseSortingColumn = new Setting("ui.project.expense.sorting.column", Integer.class,  0);
    
	public static final Setting projectExpenseSortingOrder = new Setting("ui.project.expense.sorting.order", Integer.class,  0);
    
	public static final Setting projectExpenseColumnsSettings = new Setting("ui.project.expense.columns.settings", String.class,  "");
    
	/**
	 * The declared default is null, so code using this size has to handle null; the time, task,
	 * trip, product and project description sizes are also null by default.
	 */
	public static final Setting expenseDescriptionSize = new Setting("ui.expense.description.size", Dimension.class,  null);

	public static final Setting expensesSortingColumn = new Setting("ui.expenses.sorting.column", Integer.class,  0);
    
	public static final Setting expensesSortingOrder = new Setting("ui.expenses.sorting.order", Integer.class,  0);
    
	public static final Setting expensesColumnsSettings = new Setting("ui.expenses.columns.settings", String.class,  "");
	
	public static final Setting timesheetSortingColumn = new Setting("ui.timesheet.sorting.column", Integer.class,  0);
    
	public static final Setting timesheetSortingOrder = new Setting("ui.timesheet.sorting.order", Integer.class,  0);
    
	public static final Setting timesheetColumnsSettings = new Setting("ui.timesheet.columns.settings", String.class,  "");
	
	public static final Setting timeDescriptionSize = new Setting("ui.time.description.size", Dimension.class,  null);

	public static final Setting projectTimesheetSortingColumn = new Setting("ui.project.timesheet.sorting.column", Integer.class,  0);
    
	public static final Setting projectTimesheetSortingOrder = new Setting("ui.project.timesheet.sorting.order", Integer.class,  0);
    
	public static final Setting projectTimesheetColumnsSettings = new Setting("ui.project.timesheet.columns.settings", String.class,  "");

	public static final Setting taskTimesheetSortingColumn = new Setting("ui.task.timesheet.sorting.column", Integer.class,  0);
    
	public static final Setting taskTimesheetSortingOrder = new Setting("ui.task.timesheet.sorting.order", Integer.class,  0);
    
	public static final Setting taskTimesheetColumnsSettings = new Setting("ui.task.timesheet.columns.settings", String.class,  "");
    
	/**
	 * The optional-field lists for clients, invoices, projects, tasks, time entries, expenses and
	 * trips are each a separate String setting that defaults to empty.
	 */
	public static final Setting clientsOptionalFields = new Setting("ui.clients.optional.fields", String.class,  "");
	
	public static final Setting invoicesOptionalFields = new Setting("ui.invoices.optional.fields", String.class,  "");
	
	public static final Setting projectsOptionalFields = new Setting("ui.projects.optional.fields", String.class,  "");
			
	public static final Setting tasksOptionalFields = new Setting("ui.tasks.optional.fields", String.class,  "");
	
	public static final Setting timeEntriesOptionalFields = new Setting("ui.timeentries.optional.fields", String.class,  "");

	public static final Setting expensesOptionalFields = new Setting("ui.expenses.optional.fields", String.class,  "");
	
	public static final Setting tripsOptionalFields = new Setting("ui.trips.optional.fields", String.class,  "");
	
	/**
	 * The project task table keeps its columns, sorting column and sorting order in three settings
	 * declared together, unlike the tasks table further down, whose settings are spread over
	 * several lines.
	 */
	public static final Setting projectTasksColumnsSettings = new Setting("ui.project.tasks.columns.settings", String.class,  "");
	public static final Setting projectTasksSortingColumn = new Setting("ui.project.tasks.sorting.column", Integer.class,  0);
	public static final Setting projectTasksSortingOrder = new Setting("ui.project.tasks.sorting.order", Integer.class,  0);
	
	public static final Setting taskDescriptionSize = new Setting("ui.task.description.size", Dimension.class,  null);
	
	public static final Setting tasksColumnsSettings = new Setting("ui.tasks.columns.settings", String.class,  "");
	
	public static final Setting tasksSortingColumn = new Setting("ui.tasks.sorting.column", Integer.class,  0);
	
	public static final Setting tasksSortingOrder = new Setting("ui.tasks.sorting.order", Integer.class,  0);
	
	public static final Setting tripsSortingColumn = new Setting("ui.trips.sorting.column", Integer.class,  0);
	
	public static final Setting projectTripSortingColumn = new Setting("ui.project.trip.sorting.column", Integer.class,  0);
    
	public static final Setting projectTripSortingOrder = new Setting("ui.project.trip.sorting.order", Integer.class,  0);
    
	public static final Setting projectTripColumnsSettings = new Setting("ui.project.trip.columns.settings", String.class,  "");
	
	public static final Setting tripsSortingOrder = new Setting("ui.trips.sorting.order", Integer.class,  0);
	
	public static final Setting tripDescriptionSize = new Setting("ui.trip.description.size", Dimension.class,  null);
	
	public static final Setting tripsColumnsSettings = new Setting("ui.trips.columns.settings", String.class,  "");
	
	public static final Setting projectProductSortingColumn = new Setting("ui.project.product.sorting.column", Integer.class,  0);
    
	public static final Setting projectProductSortingOrder = new Setting("ui.project.product.sorting.order", Integer.class,  0);
    
	public static final Setting projectProductColumnsSettings = new Setting("ui.project.product.columns.settings", String.class,  "");
	
	public static final Setting productDescriptionSize = new Setting("ui.product.description.size", Dimension.class,  null);
	
	public static final Setting projectsColumnsSettings = new Setting("ui.projects.columns.settings", String.class,  "");
	
	public static final Setting projectsSortingColumn = new Setting("ui.projects.sorting.column", Integer.class,  0);
	
	public static final Setting projectsSortingOrder = new Setting("ui.projects.sorting.order", Integer.class,  0);
	
	public static final Setting projectsLargeRows = new Setting("ui.projects.largerows", Boolean.class,  true);
	
	public static final Setting projectDescriptionSize = new Setting("ui.project.description.size", Dimension.class,  null);
	
	// #######################################################################
	// ##### Templates
	// #######################################################################
	public static final Setting invoiceMetaTemplate = new Setting(
			"invoice.metatemplate",
			String.class,
			URLClassLoader.getSystemResource("com/branolio/template/metainvoice.html").toString());
    
	// #######################################################################
	// ##### Filter Settings
	// #######################################################################
    
	public static final Setting runOnStartup = new Setting("run.on.startup", Boolean.class,  false);
    
	public static final Setting confirmExit = new Setting("confirm.exit", Boolean.class,  false);
	
	/**
	 * Each list (invoices, time entries, expenses, tasks, projects, trips) combines a search type
	 * string, a date range and several Filter2 settings, and some lists also have a search text.
	 */
	public static final Setting invoiceDateRange = new Setting("invoice.daterange", DateRange.class,  DateRange.ALL_DATES);
    
	public static final Setting invoiceSearchType = new Setting("invoice.search.type", String.class,  "");
    
	public static final Setting invoiceSearchText = new Setting("invoice.search.text", String.class,  "");
	
	public static final Setting invoiceStatusFilter = new Setting("filter.invoice.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting invoiceCancelledFilter = new Setting("filter.invoice.cancelled", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectStatusFilter = new Setting("filter.project.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting clientStatusFilter = new Setting("filter.client.status", Filter2.class,  Filter2.ANY);

	public static final Setting projectExpenseSearchType = new Setting("project.expense.search.type", String.class,  "");
    
	public static final Setting projectExpenseDateRange = new Setting("project.expense.daterange", DateRange.class,  DateRange.ALL_DATES);
	
	public static final Setting projectExpenseBilling = new Setting("project.expense.billing", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectExpenseItemStatus = new Setting("project.expense.item.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectExpenseReimbursementStatus = new Setting("project.expense.reimbursement.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectProductDateRange = new Setting("project.product.daterange", DateRange.class,  DateRange.ALL_DATES);
	
	public static final Setting projectProductItemStatus = new Setting("project.product.item.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting timeEntrySearchType = new Setting("timeentry.search.type", String.class,  "");
    
	public static final Setting timeEntrySearchText = new Setting("timeentry.search.text", String.class,  "");
    
	public static final Setting timeEntryDateRange = new Setting("timeentry.daterange", DateRange.class,  DateRange.ALL_DATES);
	
	/**
	 * Each FilterConfiguration setting, for time entries, expenses, tasks, projects and trips,
	 * gets its own new FilterConfiguration, so none of them shares a default object.
	 */
	public static final Setting timeEntryFilterConfigurations = new Setting("timeentry.filter.configurations", FilterConfiguration.class, new FilterConfiguration());
    
	public static final Setting timeEntryClientStatusFilter = new Setting("filter.timeentry.client.status", Filter2.class,  Filter.ANY);
    
	public static final Setting timeEntryProjectStatusFilter = new Setting("filter.timeentry.project.status", Filter2.class,  Filter.ANY);
    
	public static final Setting timeEntryTaskStatusFilter = new Setting("filter.timeentry.task.status", Filter2.class,  Filter.ANY);
	
	public static final Setting timeEntryBillingStatusFilter = new Setting("filter.timeentry.billing.status", Filter2.class,  Filter.ANY);
	
	public static final Setting timeEntryServiceStatusFilter = new Setting("filter.timeentry.service.status", Filter2.class,  Filter.ANY);

	/**
	 * Time-entry filtering inside a project has its own search, date-range and status settings,
	 * separate from the global timeEntry ones, so the two views do not share filter state.
	 */
	public static final Setting projectTimeEntrySearchType = new Setting("project.timeentry.search.type", String.class,  "");
	
	public static final Setting projectTimeEntrySearchText = new Setting("project.timeentry.search.text", String.class,  "");
    
	public static final Setting projectTimeEntryDateRange = new Setting("project.timeentry.daterange", DateRange.class,  DateRange.ALL_DATES);

	public static final Setting projectTimeEntryTaskStatus = new Setting("project.timeentry.task.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectTimeEntryBillingStatus = new Setting("project.timeentry.billing.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectTimeEntryServiceStatus = new Setting("project.timeentry.service.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting expenseSearchType = new Setting("expense.search.type", String.class,  "");
    
	public static final Setting expenseSearchText = new Setting("expense.search.text", String.class,  "");
    
	public static final Setting expenseDateRange = new Setting("expense.daterange", DateRange.class,  DateRange.ALL_DATES);
    
	public static final Setting expenseClientStatusFilter = new Setting("filter.expense.client.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting expenseProjectStatusFilter = new Setting("filter.expense.project.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting expenseBillingStatusFilter = new Setting("filter.expense.billing.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting expenseItemStatusFilter = new Setting("filter.expense.item.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting expenseReimbursementStatusFilter = new Setting("filter.expense.reimbursement.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting expensesFilterConfigurations = new Setting("expenses.filter.configurations", FilterConfiguration.class, new FilterConfiguration());
	
	public static final Setting taskClientStatusFilter = new Setting("filter.task.client.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting taskProjectStatusFilter = new Setting("filter.task.project.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting taskBillingFilter = new Setting("filter.task.billing", Filter2.class,  Filter2.ANY);
	
	public static final Setting taskItemStatusFilter = new Setting("filter.task.item.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting taskCompletedFilter = new Setting("filter.task.completed", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectTaskSearchType = new Setting("project.task.search.type", String.class,  "");
	
	public static final Setting projectTaskStartDateRange = new Setting("project.task.startdaterange", DateRange.class,  DateRange.ALL_DATES);
    
	public static final Setting projectTaskDueDateRange = new Setting("project.task.duedaterange", DateRange.class,  DateRange.ALL_DATES);
	
	public static final Setting projectTaskBillingFilter = new Setting("filter.project.task.billing", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectTaskItemStatusFilter = new Setting("filter.project.task.item.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectTaskCompletedFilter = new Setting("filter.project.task.completed", Filter2.class,  Filter2.ANY);
	
	public static final Setting taskSearchType = new Setting("task.search.type", String.class,  "");
	
	public static final Setting taskSearchText = new Setting("task.search.text", String.class,  "");
	
	public static final Setting taskStartDateRange = new Setting("task.startdaterange", DateRange.class,  DateRange.ALL_DATES);
    
	public static final Setting taskDueDateRange = new Setting("task.duedaterange", DateRange.class,  DateRange.ALL_DATES);
	
	public static final Setting taskFilterConfigurations = new Setting("task.filter.configurations", FilterConfiguration.class, new FilterConfiguration());
	
	public static final Setting projectSearchType = new Setting("project.search.type", String.class,  "");
	
	public static final Setting projectFilterConfigurations = new Setting("project.filter.configurations", FilterConfiguration.class, new FilterConfiguration());
	
	public static final Setting projectBillingFilter = new Setting("filter.project.billing", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectInvoicedFilter = new Setting("filter.project.invoiced", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectStartDateRange = new Setting("project.startdaterange", DateRange.class,  DateRange.ALL_DATES);
	
	public static final Setting tripSearchType = new Setting("trip.search.type", String.class,  "");
	
	public static final Setting tripSearchText = new Setting("trip.search.text", String.class,  "");
    
	public static final Setting tripDateRange = new Setting("trip.daterange", DateRange.class,  DateRange.ALL_DATES);
	
	public static final Setting projectTripSearchType = new Setting("project.trip.search.type", String.class,  "");
    
	public static final Setting projectTripDateRange = new Setting("project.trip.daterange", DateRange.class,  DateRange.ALL_DATES);
	
	public static final Setting tripClientStatusFilter = new Setting("filter.trip.client.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting tripProjectStatusFilter = new Setting("filter.trip.project.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting tripBillingStatusFilter = new Setting("filter.trip.billing.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting tripItemStatusFilter = new Setting("filter.trip.item.status", Filter2.class,  Filter2.ANY);
    
	public static final Setting projectTripBillingStatusFilter = new Setting("filter.project.trip.billing.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting projectTripItemStatusFilter = new Setting("filter.project.trip.item.status", Filter2.class,  Filter2.ANY);
	
	public static final Setting tripFilterConfigurations = new Setting("trip.filter.configurations", FilterConfiguration.class, new FilterConfiguration());
    
	public static final Setting applicationVersion = new Setting("application.version", String.class,  "");
	
	// #######################################################################
    // ##### Behavior Settings
    // #######################################################################
    
	public static final Setting addTimeMethod = new Setting("add.time.method", AddTimeMethod.class,  AddTimeMethod.DEFAULT);
	
	/**
	 * Defaults to CloseMode.CLOSE, but the static block switches the value to CloseMode.NONE when
	 * commons-lang reports Mac OS X.
	 */
	public static final Setting trayMinimizeMethod = new Setting("tray.minimize.method", CloseMode.class,  CloseMode.CLOSE);
	
	/**
	 * All six report windows default to 1200 by 900 at -1, -1, but each builds its own Rectangle.
	 */
	public static final Setting reportTimeBounds = new Setting("report.time.bounds", Rectangle.class, new Rectangle(-1, -1, 1200, 900));
    
	public static final Setting reportTasksBounds = new Setting("report.tasks.bounds", Rectangle.class, new Rectangle(-1, -1, 1200, 900));
	
	public static final Setting reportProjectsBounds = new Setting("report.projects.bounds", Rectangle.class, new Rectangle(-1, -1, 1200, 900));
    
	public static final Setting reportExpensesBounds = new Setting("report.expenses.bounds", Rectangle.class, new Rectangle(-1, -1, 1200, 900));
	
	public static final Setting reportTripsBounds = new Setting("report.trips.bounds", Rectangle.class, new Rectangle(-1, -1, 1200, 900));
    
	public static final Setting reportSalesBounds = new Setting("report.sales.bounds", Rectangle.class, new Rectangle(-1, -1, 1200, 900));
	
	// #######################################################################
    // ##### TrayIcon Setting
    // #######################################################################
    
	public static final Setting trayIcon = new Setting("tray.icon", String.class,  "com/branolio/ui/images/branolio-logo-tray-16.gif");
	
	/**
	 * The reminder flag defaults to false, separately from trayIconVisible, which starts true
	 * except on Linux.
	 */
	public static final Setting trayIconReminderEnabled = new Setting("tray.icon.reminder.enabled", Boolean.class,  false);
    
	/**
	 * The icon defaults are classpath-style resource paths whose file names end in -16.gif; on
	 * Linux, the static block replaces all three with paths ending in -24.gif.
	 */
	public static final Setting trayIconPaused = new Setting("tray.icon.paused", String.class,  "com/branolio/ui/images/branolio-logo-tray-pause-16.gif");
    
	public static final Setting trayIconRunning = new Setting("tray.icon.running", String.class,  "com/branolio/ui/images/branolio-logo-tray-play-16.gif");
	
	/**
	 * Defaults to true, but the static block sets it to false on Linux.
	 */
	public static final Setting trayIconVisible = new Setting("tray.icon.visible", Boolean.class,  true);
    
	// #######################################################################
	// ##### Dock Icon Setting
	// #######################################################################
	
	public static final Setting dockIconBadgeVisible = new Setting("dock.icon.badge.visible", Boolean.class,  true);
	
	/**
	 * Both dock badge flags default to true; the static block leaves them unchanged on every
	 * platform.
	 */
	public static final Setting dockIconBadgeConfirm = new Setting("dock.icon.badge.confirm", Boolean.class,  true);
	
	// #######################################################################
	// ##### I18N Settings
	// #######################################################################
	
	public static final Setting moneyEditFormat = new Setting("money.edit.format", String.class,  "");
	
	/**
	 * Both fraction-digit limits default to -1, a value no real digit count can take, and nothing
	 * in this class interprets that value.
	 */
	public static final Setting moneyMinimumFractionDigits = new Setting("money.minimum.fraction.digits", Integer.class,  -1);
	
	public static final Setting moneyMaximumFractionDigits = new Setting("money.maximum.fraction.digits", Integer.class,  -1);
	
	// #######################################################################
    // ##### AutoUpdate Settings
    // #######################################################################
    
	public static final Setting autoUpdateEnabled = new Setting("autoupdate.enabled", Boolean.class,  true);
    
	public static final Setting autoUpdateInterval = new Setting("autoupdate.interval", Integer.class,  5);
    
	/**
	 * A Long timestamp defaulting to -1L, whereas synchronizationOverdueThresholdTimestamp
	 * defaults to 0L, so the two timestamps do not share the same starting value.
	 */
	public static final Setting autoUpdateLastTimestamp = new Setting("autoupdate.last.timestamp", Long.class,  -1L);
    
	public static final Setting autoUpdateLastVersion = new Setting("autoupdate.last.version", String.class,  "");

	/**
	 * Address of the update server that the update check asks.
	 */
	public static final Setting autoUpdateServer = new Setting("autoupdate.server", String.class,  "http://www.timesheet.example");
    
	// #######################################################################
	// ##### Locale Settings
	// #######################################################################
	
	public static final Setting locale = new Setting("locale", Locale.class,  Locale.getDefault());
	
	public static final Setting dateFormat = new Setting("dateformat", String.class,  "");
	
	public static final Setting timeFormat = new Setting("timeformat", String.class,  "");
	
	/**
	 * Kept as the text "00:00" rather than a time type, so any parsing is left to the code that
	 * reads it.
	 */
	public static final Setting startOfDay = new Setting("startofday", String.class,  "00:00");
	
	/**
	 * language is fixed at en_US by the two-argument Locale constructor, whereas locale just above
	 * takes Locale.getDefault() at class load, so the two start different on a machine set to
	 * another locale.
	 */
	public static final Setting language = new Setting("language", Locale.class,  new Locale("en", "US"));
	
	// #######################################################################
    // ##### Other Settings
    // #######################################################################
    
	public static final Setting tabletMouseClickedEnabled = new Setting("tablet.mouseclicked.enabled", Boolean.class,  false);
    
	/**
	 * Email is off by default; the SMTP settings that follow are independent values, each with its
	 * own default.
	 */
	public static final Setting emailEnabled = new Setting("email.enabled", Boolean.class,  false);
    
	public static final Setting emailAutoBcc = new Setting("email.auto.bcc", Boolean.class,  false);
	
	public static final Setting smtpServer = new Setting("smtp.server", String.class,  "");
	/**
	 * Port 465, with smtpSsl true and smtpStartTls false, is the standard setup for SMTP over
	 * implicit TLS; the three are separate settings, so switching to STARTTLS means changing the
	 * port as well, since nothing here adjusts one from another.
	 */
	public static final Setting smtpPort = new Setting("smtp.port", Integer.class,  465);
	public static final Setting smtpSsl = new Setting("smtp.ssl", Boolean.class,  true);
	public static final Setting smtpStartTls = new Setting("smtp.starttls", Boolean.class,  false);
	public static final Setting smtpAuthentication = new Setting("smtp.authentication", Boolean.class,  true);
	public static final Setting smtpAuthenticationUser = new Setting("smtp.authentication.user", String.class,  "");
	public static final Setting smtpAuthenticationPassword = new Setting("smtp.authentication.password", String.class,  "");
	// outgoing mail through OAuth 2.0: the authentication type, the provider and the local server its
	// authorization redirects the browser to
	public static final Setting emailOutgoingType = new Setting("email.outgoing.type", MailAuthType.class,  MailAuthType.SMTP);
	/**
	 * The default provider is null, so readers must handle the case where no provider is set;
	 * emailOutgoingType defaults to SMTP.
	 */
	public static final Setting emailOAuth2Provider = new Setting("email.oauth2.provider", OAuth2EmailProvider.class,  null);
	public static final Setting emailOAuth2RedirectUri = new Setting("email.oauth2.redirect.uri", String.class,  "http://127.0.0.1:8112");
	public static final Setting emailOAuth2ServerPort = new Setting("email.oauth2.server.port", Integer.class,  8112);
    
	public static final Setting encryptionKeySource = new Setting("encryption.key.source", String.class,  "");
	
	/**
	 * Each import area pairs an Integer io index, a List of format strings and an import directory
	 * under the user home; catalog items have formats and a directory but no index setting.
	 */
	public static final Setting expensesIoIndex = new Setting("expenses.io.index", Integer.class,  0);
	public static final Setting expensesImportFormats = new Setting("expenses.import.formats", List.class, new ArrayList<String>());
	public static final Setting expensesImportDir = new Setting("expenses.import.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	
	public static final Setting timesheetIoIndex = new Setting("timesheet.io.index", Integer.class,  0);
	public static final Setting timesheetImportFormats = new Setting("timesheet.import.formats", List.class, new ArrayList<String>());
	public static final Setting timesheetImportDir = new Setting("timesheet.import.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	
	public static final Setting tripsIoIndex = new Setting("trips.io.index", Integer.class,  0);
	public static final Setting tripsImportFormats = new Setting("trips.import.formats", List.class, new ArrayList<String>());
	public static final Setting tripsImportDir = new Setting("trips.import.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	public static final Setting catalogItemsImportFormats = new Setting("catalogitems.import.formats", List.class, new ArrayList<String>());
	public static final Setting catalogItemsImportDir = new Setting("catalogitems.import.dir", String.class,  SystemUtilities.getUserHomeDirectory().getAbsolutePath());
	
	/**
	 * Global hotkeys are off by default; the bindings themselves come from the static block, which
	 * replaces the value of globalHotkeys for each platform.
	 */
	public static final Setting globalHotkeysEnabled = new Setting("global.hotkeys.enabled", Boolean.class,  false);
	
	public static final Setting globalHotkeys = new Setting("global.hotkeys", HotkeyBindings.class,  new HotkeyBindings());
	
	public static final Setting quickBooksEnabled = new Setting("quickbooks.enabled", Boolean.class,  false);
	
	public static final Setting quickBooksCompanyCreateTime = new Setting("quickbooks.companycreatetime", String.class,  "");
	
	public static final Setting trialStart = new Setting("trial.start", String.class,  "");
	
	public static final Setting defaultCatalogServiceId = new Setting("default.catalog.service.id", Long.class,  -1L);
	
	public static final Setting viewId = new Setting("view.id", Integer.class,  1);
	
	public static final Setting projectViewId = new Setting("project.view.id", Integer.class,  0);
	
	public static final Setting projectsViewId = new Setting("projects.view.id", Integer.class,  0);
	
	/**
	 * Email templates are held as a list of strings plus a file path string, and the built-in
	 * default template is a separate String setting.
	 */
	public static final Setting invoiceEmailTemplates = new Setting("invoice.email.templates", List.class,  new ArrayList<String>());

	public static final Setting invoiceEmailTemplateFile = new Setting("invoice.email.template.file", String.class,  "");
	
	/**
	 * The default template has two header lines, a template name and a Subject built from
	 * ${i18n('invoice')} and ${invoice.number}, followed by a blank line and nothing more, so the
	 * default message body is empty.
	 */
	public static final Setting invoiceEmailTemplateDefault = new Setting("invoice.email.template.default", String.class,
			"X-Branolio-Template-Name: Default\nSubject: ${i18n('invoice')} ${invoice.number}\n\n");
	
	// #######################################################################
    // ##### Server Settings
    // #######################################################################
    
	public static final Setting userRememberEnabled = new Setting("user.remember.enabled", Boolean.class,  false);
    
	public static final Setting userUsername = new Setting("user.username", String.class,  "");
    
	public static final Setting userPassword = new Setting("user.password", String.class,  "");
	
	public static final Setting serverAddress = new Setting("server.address", String.class,  "");
	
	/**
	 * serverPort defaults to 8111, which differs from the 8112 used by the OAuth 2.0 redirect
	 * settings.
	 */
	public static final Setting serverPort = new Setting("server.port", Integer.class,  8111);
	
	public static final Setting serverEnabled = new Setting("server.enabled", Boolean.class,  false);
	
	/**
	 * SSL for the server is off by default; the keystore file and password are separate String
	 * settings, both empty by default.
	 */
	public static final Setting serverSslEnabled = new Setting("server.ssl.enabled", Boolean.class,  false);
	
	public static final Setting serverKeystoreFile = new Setting("server.keystore.file", String.class,  "");
	
	public static final Setting serverKeystorePassword = new Setting("server.keystore.password", String.class,  "");
	
	public static final Setting serverPasswordResetTokenLifetimeMinutes = new Setting("server.password.reset.token.lifetime.minutes", Integer.class,  15);
	
	/**
	 * No SMTPEmailAccount is set for notifications by default, so the value is null and readers
	 * must handle it; the save flag below defaults to false.
	 */
	public static final Setting serverEmailNotificationAccount = new Setting("server.emailnotification.account", SMTPEmailAccount.class,  null);
	public static final Setting serverEmailNotificationSaveEnabled = new Setting("server.emailnotification.save.enabled", Boolean.class,  false);
	public static final Setting serverEmailNotificationSaveFolder = new Setting("server.emailnotification.save.folder", String.class,  "INBOX.Sent");
	
	public static final Setting serverTrustedIpsEnabled = new Setting("server.trustedips.enabled", Boolean.class,  false);
	
	public static final Setting serverRecoveryModeEnabled = new Setting("server.recoverymode.enabled", Boolean.class,  false);
	
	/**
	 * Trusted IPs are a list of strings with their own empty ArrayList, switched on or off by
	 * serverTrustedIpsEnabled, which defaults to false.
	 */
	public static final Setting serverTrustedIps = new Setting("server.trustedips", List.class,  new ArrayList<String>());
	
	public static final Setting userRepositories = new Setting("user.repositories", List.class,  new ArrayList<String>());
    
	/**
	 * The application mode defaults to RunMode.STANDALONE; nothing in this class changes it.
	 */
	public static final Setting applicationMode = new Setting("application.mode", RunMode.class,  RunMode.STANDALONE);
    
	/**
	 * The Integer threshold 1 pairs with a Long timestamp whose 0L default needs the L suffix to
	 * box to Long.
	 */
	public static final Setting synchronizationOverdueThreshold = new Setting("synchronization.overdue.threshold", Integer.class,  1);
    
	public static final Setting synchronizationOverdueThresholdTimestamp = new Setting("synchronization.overdue.threshold.timestamp", Long.class,  0L);
    
	public static final Setting synchronizationScheduledSelected = new Setting("synchronization.scheduled.selected", Boolean.class,  true);
    
	/**
	 * The third field, 2,8,14,20, has no value in common with the 1,7,13,19 in the same position
	 * of backupAutosaveRunningPattern.
	 */
	public static final Setting synchronizationScheduledPattern = new Setting("synchronization.scheduled.pattern", String.class,  "0 0 2,8,14,20 * * ?");
	
	public static final Setting clientTimeout = new Setting("client.timeout", Integer.class,  5000);
	
	// #######################################################################
	// ##### Fonts
	// #######################################################################
	public static final Setting fontIncrement = new Setting("font.increment", Integer.class,  0);
	
	// #######################################################################
	// ##### Themes
	// #######################################################################
	
	public static final Setting theme = new Setting("theme", String.class,
			ThemeManager.ThemeMode.LIGHT.getLabel());
	
	/**
	 * Both look-and-feel defaults call LookAndFeelManager.getFirstByDark at class load, with false
	 * for the light theme and true for the dark one, and keep the class name of the result; theme
	 * itself defaults to the label string of the LIGHT mode.
	 */
	public static final Setting lightLafTheme = new Setting("theme.lightlaf", String.class, LookAndFeelManager.getFirstByDark(false).getClassName());
	public static final Setting darkLafTheme = new Setting("theme.darklaf", String.class, LookAndFeelManager.getFirstByDark(true).getClassName());

	// ##### Start-up settings that Main reads (registered by Main from startSettings)
	public static final Setting currency = new Setting("currency", String.class, "");
	/**
	 * None of these five settings appears in allSettings; the startSettings array is what groups
	 * them.
	 */
	public static final Setting itemGrouping = new Setting("item.grouping", String.class, "");
	public static final Setting regionalSettings = new Setting("regional.settings", String.class, "");
	public static final Setting skin = new Setting("skin", String.class, "");
	/**
	 * An Integer default of 0, like fontIncrement, with no range check in this class.
	 */
	public static final Setting tableRowHeight = new Setting("table.row.height", Integer.class, 0);
	/**
	 * The array initializer reads the five fields above, so they must stay declared before it;
	 * Java rejects a simple-name read of a static field that is declared further down.
	 */
	public static final Setting[] startSettings = { currency, itemGrouping, regionalSettings, skin, tableRowHeight };

	// #######################################################################
    // ##### System Settings
    // #######################################################################
    
	/* INITIALIZATION: platform-specific defaults */
	static {
		// The commons-lang IS_OS flags are derived from the os.name system property, so these
		// overrides are decided once per JVM when the class is initialized.
		if (SystemUtils.IS_OS_LINUX) {
            // This block must stay below the fields it changes, because Java runs static field
            // initializers and static blocks in textual order, so these fields have to be assigned
            // before setValue is called on them.
            trayIconVisible.setValue(Boolean.FALSE);
            trayIcon.setValue("com/branolio/ui/images/branolio-logo-tray-24.gif");
            trayIconPaused.setValue("com/branolio/ui/images/branolio-logo-tray-pause-24.gif");
            trayIconRunning.setValue("com/branolio/ui/images/branolio-logo-tray-play-24.gif");
        }
		// This is the one place that changes trayMinimizeMethod, switching it from CLOSE to
		// CloseMode.NONE.
		if(SystemUtils.IS_OS_MAC_OSX) {
			trayMinimizeMethod.setValue(CloseMode.NONE);
        }
		// This is a separate if rather than an else-if, so Linux gets both this override and the
		// tray changes above.
		if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_WINDOWS) {
            backupAutosaveExitEnabled.setValue(Boolean.FALSE);
        }
		
		// A fresh map that replaces the HotkeyBindings given as the declared default of
		// globalHotkeys. On a platform that matches none of the three branches below it stays
		// empty, and that empty map is still stored.
		HotkeyBindings hotkeys = new HotkeyBindings();
		
		// The hotkey branches test JNA's Platform rather than commons-lang and form an if/else-if
		// chain, so at most one set of bindings is added, with Windows tested first.
		if(Platform.isWindows()) {
			// KeyStroke.getKeyStroke(String) parses modifier words followed by a key name; Swing
			// accepts both control and ctrl as the Control modifier and returns null for text it
			// cannot parse.
			hotkeys.add(ActionIds.TIMER_NEW.getId(), KeyStroke.getKeyStroke("control alt F5"));
			hotkeys.add(ActionIds.TIMER_NEW_CUSTOM.getId(), KeyStroke.getKeyStroke("control alt shift F5"));
			hotkeys.add(ActionIds.TIMER_TOGGLE.getId(), KeyStroke.getKeyStroke("control alt F6"));
			hotkeys.add(ActionIds.TIMER_STOP.getId(), KeyStroke.getKeyStroke("control alt F7"));
			// On Windows and X11, showing the window uses the same control shift F binding, unlike
			// the timer bindings, which differ by platform.
			hotkeys.add(ActionIds.WINDOW_SHOW.getId(), KeyStroke.getKeyStroke("control shift F"));
		}
		else if(Platform.isX11()) {
			// X11 binds the same five actions but uses INSERT, HOME and END instead of the
			// function keys F5 to F7.
			hotkeys.add(ActionIds.TIMER_NEW.getId(), KeyStroke.getKeyStroke("control alt INSERT"));
			hotkeys.add(ActionIds.TIMER_NEW_CUSTOM.getId(), KeyStroke.getKeyStroke("control alt shift INSERT"));
			hotkeys.add(ActionIds.TIMER_TOGGLE.getId(), KeyStroke.getKeyStroke("control alt HOME"));
			hotkeys.add(ActionIds.TIMER_STOP.getId(), KeyStroke.getKeyStroke("control alt END"));
			hotkeys.add(ActionIds.WINDOW_SHOW.getId(), KeyStroke.getKeyStroke("control shift F"));
		}
		else if(Platform.isMac()) {
			// The macOS set adds meta to ctrl and alt on every binding, and WINDOW_SHOW uses ctrl
			// meta alt F instead of control shift F.
			hotkeys.add(ActionIds.TIMER_NEW.getId(), KeyStroke.getKeyStroke("ctrl meta alt F5"));
			hotkeys.add(ActionIds.TIMER_NEW_CUSTOM.getId(), KeyStroke.getKeyStroke("ctrl meta alt shift F5"));
			hotkeys.add(ActionIds.TIMER_TOGGLE.getId(), KeyStroke.getKeyStroke("ctrl meta alt F6"));
			hotkeys.add(ActionIds.TIMER_STOP.getId(), KeyStroke.getKeyStroke("ctrl meta alt F7"));
			hotkeys.add(ActionIds.WINDOW_SHOW.getId(), KeyStroke.getKeyStroke("ctrl meta alt F"));
		}
		// The call comes after the branches, so all bindings for the platform are in the map
		// before it is stored.
		globalHotkeys.setValue(hotkeys);
	}
	
	/**
	 * This array is built after the static block, but it holds the same Setting references, so the
	 * overrides made above are visible through it. A new Setting that is not added here cannot be
	 * reached by code that walks this array.
	 */
	public static final Setting[] allSettings = {
		icalendarExportDir, icalendarExportFilePattern, icalendarImportDir, i18nDir,
		backupDir, backupAutosaveExitEnabled, backupAutosaveRunningEnabled, backupAutosaveRunningPattern, backupCopiesNumber,
		exportDir,
		repositoryDir, hsqldbMemoryTables,
		invoiceOutputDir, invoiceShowOnDisk, invoiceAutoDisplay, reportProjectInvoiceBounds, invoiceWindowBounds, invoiceColumnsSettings, invoiceTasksColumnsSettings, invoiceCompletedTasksColumnsSettings,
		invoiceTemplateLastUsed, invoiceExportFormat, invoiceExportFilePattern,
		idleEnabled, idleThreshold, idleInputEventCountThreshold, idleInputEventDurationThreshold,
		serialNumber, serialEmail, serialExpiredMaintenanceNotified,
		initialized, applicationVersion,
		startWithDefaultView, miniWindowBounds, miniWindowAlwaysOnTop,
		windowBounds, windowState, timerInfoBounds,
		clientsWidth, clientsImportDir, clientsIoIndex, clientsImportFormats, clientsTreeNodesExpanded, selectedProject, projectsHeight,
		invoiceMetaTemplate,
		runOnStartup, confirmExit,
		invoiceSearchType, invoiceSearchText, invoiceDateRange, invoiceStatusFilter, invoiceCancelledFilter,
		projectStatusFilter, clientStatusFilter,
		projectExpenseSearchType, projectExpenseDateRange, projectExpenseBilling, projectExpenseItemStatus, projectExpenseReimbursementStatus,
		projectProductDateRange, projectProductItemStatus,
		timeEntrySearchType, timeEntrySearchText, timeEntryDateRange, timeEntryFilterConfigurations,
		timeEntryClientStatusFilter, timeEntryProjectStatusFilter, timeEntryTaskStatusFilter, timeEntryBillingStatusFilter, timeEntryServiceStatusFilter,
		taskClientStatusFilter, taskProjectStatusFilter, taskBillingFilter, taskItemStatusFilter, taskCompletedFilter,
		projectTaskSearchType, projectTaskStartDateRange, projectTaskDueDateRange, projectTaskBillingFilter, projectTaskItemStatusFilter,
		projectTaskCompletedFilter,
		taskSearchType, taskSearchText, taskStartDateRange, taskDueDateRange, taskFilterConfigurations,
		projectSearchType, projectFilterConfigurations, projectBillingFilter, projectInvoicedFilter, projectStartDateRange,
		reportTimeBounds, reportTasksBounds, reportProjectsBounds, reportExpensesBounds, reportTripsBounds, reportSalesBounds,
		expenseSearchType, expenseSearchText, expenseDateRange, expensesFilterConfigurations,
		expenseClientStatusFilter, expenseProjectStatusFilter, expenseBillingStatusFilter, expenseItemStatusFilter, expenseReimbursementStatusFilter,
		tripSearchType, tripSearchText, tripDateRange,
		projectTripSearchType, projectTripDateRange,
		tripClientStatusFilter, tripProjectStatusFilter, tripBillingStatusFilter, tripItemStatusFilter, projectTripBillingStatusFilter, projectTripItemStatusFilter,
		tripFilterConfigurations,
		paymentExportFormat, paymentShowOnDisk, paymentAutoDisplay, paymentTemplateLastUsed, paymentOutputDir,
		paymentsSortingColumn, paymentsSortingOrder, paymentsColumnsSettings, paymentDateRange, paymentSearchType, paymentSearchText,
		invoicesSortingColumn, invoicesSortingOrder, invoicesColumnsSettings,
		recurringInvoicesSortingColumn, recurringInvoicesSortingOrder, recurringInvoicesColumnsSettings,
		recurringInvoiceStatusFilter, recurringInvoiceSearchType, recurringInvoiceSearchText, recurringInvoiceBounds, recurringInvoiceColumnsSettings,
		projectExpenseSortingColumn, projectExpenseSortingOrder, projectExpenseColumnsSettings, expenseDescriptionSize,
		expensesSortingColumn, expensesSortingOrder, expensesColumnsSettings,
		timeDescriptionSize,
		projectTimesheetSortingColumn, projectTimesheetSortingOrder, projectTimesheetColumnsSettings,
		projectTimeEntrySearchType, projectTimeEntrySearchText, projectTimeEntryDateRange,
		projectTimeEntryBillingStatus, projectTimeEntryServiceStatus, projectTimeEntryTaskStatus,
		timesheetSortingColumn, timesheetSortingOrder, timesheetColumnsSettings,
		clientsOptionalFields, invoicesOptionalFields, projectsOptionalFields, tasksOptionalFields,
		taskTimesheetSortingColumn, taskTimesheetSortingOrder, taskTimesheetColumnsSettings,
		timeEntriesOptionalFields, expensesOptionalFields, tripsOptionalFields,
		projectTasksColumnsSettings, projectTasksSortingColumn, projectTasksSortingOrder, taskDescriptionSize,
		tasksColumnsSettings, tasksSortingColumn, tasksSortingOrder,
		projectTripSortingColumn, projectTripSortingOrder, projectTripColumnsSettings,
		tripDescriptionSize, tripsColumnsSettings, tripsSortingColumn, tripsSortingOrder,
		projectProductSortingColumn, projectProductSortingOrder, projectProductColumnsSettings, productDescriptionSize,
		projectsColumnsSettings, projectsSortingColumn, projectsSortingOrder, projectsLargeRows, projectDescriptionSize,
		timerReminderSoundNotificationEnabled, timerStartReminderEnabled, timerStartReminderThreshold,
		timerResumeReminderEnabled, timerResumeReminderThreshold, timerPauseOnSleepEnabled,
		timerStopReminderEnabled, timerStopReminderThreshold, timerStopReminderSubtractRatio, timerRecentItemsCount,
		addTimeMethod,
		trayMinimizeMethod,
		trayIconReminderEnabled, trayIcon, trayIconPaused, trayIconRunning, trayIconVisible,
		dockIconBadgeVisible, dockIconBadgeConfirm,
		moneyEditFormat, moneyMinimumFractionDigits, moneyMaximumFractionDigits,
		autoUpdateEnabled, autoUpdateInterval, autoUpdateLastTimestamp, autoUpdateLastVersion, autoUpdateServer,
		reportOutputDir, reportExportFormat, reportShowOnDisk, reportAutoDisplay,
		tabletMouseClickedEnabled,
		locale, dateFormat, timeFormat, startOfDay, language,
		emailEnabled, emailAutoBcc, smtpServer, smtpPort, smtpSsl, smtpStartTls, smtpAuthentication, smtpAuthenticationUser, smtpAuthenticationPassword,
		emailOutgoingType, emailOAuth2Provider, emailOAuth2RedirectUri, emailOAuth2ServerPort,
		encryptionKeySource,
		expensesIoIndex, expensesImportFormats, expensesImportDir,
		timesheetIoIndex, timesheetImportFormats, timesheetImportDir,
		tripsIoIndex, tripsImportFormats, tripsImportDir, catalogItemsImportFormats, catalogItemsImportDir,
		globalHotkeysEnabled, globalHotkeys,
		quickBooksEnabled,
		quickBooksCompanyCreateTime,
		trialStart,
		defaultCatalogServiceId,
		viewId, projectViewId, projectsViewId,
		invoiceEmailTemplates, invoiceEmailTemplateFile, invoiceEmailTemplateDefault,
		userRememberEnabled, userUsername, userPassword,
		serverAddress, serverPort, serverEnabled, serverSslEnabled, serverKeystoreFile, serverKeystorePassword, serverPasswordResetTokenLifetimeMinutes,
		serverEmailNotificationAccount, serverEmailNotificationSaveEnabled, serverEmailNotificationSaveFolder,
		serverTrustedIpsEnabled, serverRecoveryModeEnabled, serverTrustedIps,
		userRepositories, applicationMode,
		synchronizationOverdueThreshold, synchronizationOverdueThresholdTimestamp, synchronizationScheduledSelected, synchronizationScheduledPattern,
		clientTimeout, invoiceEmailTemplateDefault,
		fontIncrement,
		theme, lightLafTheme, darkLafTheme
	};
}
