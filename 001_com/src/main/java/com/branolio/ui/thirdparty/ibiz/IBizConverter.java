/*
 * Builds a Branolio backup from an iBiz data folder by parsing its property-list files into a
 * temporary repository. convert creates and opens that repository, hands its DAO access to a new
 * converter, runs loadBusiness, writes the backup zip, and in a finally block closes and deletes
 * the repository. loadBusiness reads the clients file and the global job events first. It then
 * walks each client's projects, invoices and payments in that order, because invoices look up
 * tasks, expenses and trips already added to the client, and payments look up invoices already
 * added. Each convert method turns one plist dictionary into one data object, using the import
 * settings held in the fields, and loadBusiness stores the result through the DAOs.
 */
package com.branolio.ui.thirdparty.ibiz;

import com.dd.plist.Base64;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.system.DesktopHelper;
import com.branolio.common.system.addressbook.AddressBookService;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExternalIdUtils;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.MoneyDiscount;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.QuantityType;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.TimeRoundingRule;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.thirdparty.clients.ContactChooserUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXParseException;

/**
 * Converts iBiz files to a temporary Branolio repository, then creates a
 * Branolio backup file with the converted data.
 *
 */
public class IBizConverter {

  private static Logger logger = LoggerFactory.getLogger(IBizConverter.class.getName());

  /**
   * Import settings chosen by the caller. They are copied onto every converted business, client,
   * invoice, task, trip and tax, so each record shares the same currency, distance unit, tax names
   * and due days.
   */
  private Currency currency;
  private DistanceUnit distanceUnit;
  private String taxName;
  private String secondTaxName;
  private boolean compoundTaxes;
  private int dueDays;
  private TimeRoundingRule timeRoundingRule;
  private Date financialYearStartDate;
  /**
   * The person recorded as creator on every object the converter builds. loadBusiness also adds
   * this person to the new business.
   */
  private Person creator;
  /**
   * DAO access of the opened temporary repository. Every add, attach and persist call goes through
   * it, so it must belong to a repository that is already open.
   */
  private DAOAccess daoAccess;


  /**
   * Only stores the settings. Nothing is read or written until loadBusiness is called.
   */
  public IBizConverter(Currency currency, DistanceUnit distanceUnit, String taxName, String secondTaxName, boolean compoundTaxes,
                       int dueDays, TimeRoundingRule timeRoundingRule, Date financialYearStartDate,
                       Person creator, DAOAccess daoAccess) {
    this.currency = currency;
    this.distanceUnit = distanceUnit;
    this.taxName = taxName;
    this.secondTaxName = secondTaxName;
    this.compoundTaxes = compoundTaxes;
    this.dueDays = dueDays;
    this.timeRoundingRule = timeRoundingRule;
    this.financialYearStartDate = financialYearStartDate;
    this.creator = creator;
    this.daoAccess = daoAccess;
  }

  /**
   * Converts the iBiz input files into a Branolio backup file.
   *
   * @param iBizFolder the iBiz folder
   * @return the Branolio backup file with the converted iBiz data
   * @throws Exception if the iBiz folder can't be converted
   */
  public static File convert(File iBizFolder, File outputFolder,
                             Currency currency, DistanceUnit distanceUnit, String taxName, String secondTaxName, boolean compoundTaxes, int dueDays, TimeRoundingRule timeRoundingRule, Date financialYearStartDate,
                             Person creator) throws Exception {
    // Set default currency
    Money.setDefaultCurrency(currency);

    // Create temporary repository
    File repositoryFolder = DesktopHelper.createTempDirectory("branolio-repository-" + System.currentTimeMillis());
    // create must run before open on the same folder. The folder name carries the current time in
    // milliseconds so each run gets its own temporary directory.
    Repository.getInstance().create(repositoryFolder);
    Repository.getInstance().open(repositoryFolder, creator.getUsername(), true);

    logger.info("Created temporary repository " + repositoryFolder);

    // The work after the repository opens runs inside try, so the finally block closes and deletes
    // the temporary folder whether loadBusiness and backup succeed or throw. The backup zip is
    // written to outputFolder, so it survives the deletion.
    try {
      // Import business and database objects
      IBizConverter converter = new IBizConverter(currency, distanceUnit, taxName, secondTaxName, compoundTaxes, dueDays, timeRoundingRule, financialYearStartDate, creator, Repository.getInstance().getDAOAccess());
      converter.loadBusiness(iBizFolder);

      // Generate backup file
      File backupFile = new File(outputFolder, "iBiz - " + System.currentTimeMillis() + ".zip");
      // The zip name embeds the current time in milliseconds, for example "iBiz -
      // 1700000000000.zip". Repeated conversions into the same output folder therefore get
      // distinct names.
      Repository.getInstance().backup(backupFile);
      logger.info("Created a Branolio backup for the iBiz database " + backupFile);

      return backupFile;
    } finally {
      // Close temporary repository
      Repository.getInstance().close();

      // Delete temporary repository
      FileUtils.deleteDirectory(repositoryFolder);
      logger.info("Deleted temporary repository " + repositoryFolder);
    }
  }

  /**
   * Checks if the specified folder is valid, i.e., it has a <code>clients</code> file and a <code>Projects</code> folder
   *
   * @param folder the folder
   * @return <code>true</code> if it is valid; <code>false</code> otherwise
   */
  public static boolean isValidIBizFolder(File folder) {
    // The two names are case-sensitive on case-sensitive file systems. Both must exist with the
    // right kind: clients as a regular file and Projects as a directory. A missing Invoices or
    // Payments folder does not make the folder invalid.
    File clientsFile = new File(folder, "clients");
    File projectsFile = new File(folder, "Projects");

    return clientsFile.exists() && clientsFile.isFile() && projectsFile.exists() && projectsFile.isDirectory();
  }

  /**
   * Loads business from files to temporary repository.
   *
   * @param iBizFolder the iBiz folder
   * @throws Exception if the clients file is not found
   */
  public Business loadBusiness(File iBizFolder) throws Exception {
    // Create business
    File clientsFile = new File(iBizFolder, "clients");

    // Without the clients file there is no business to create, so the method fails before anything
    // is written to the repository.
    if (!clientsFile.exists()) {
      throw new Exception("Clients file doesn't exist " + clientsFile);
    }

    logger.info("Parsing " + clientsFile.getAbsolutePath());
    // The clients root must be a dictionary. Any other root type fails with a ClassCastException
    // here and ends the conversion.
    NSDictionary clientsRootDict = (NSDictionary) PropertyListParser.parse(clientsFile);

    Business business = convertBusiness(clientsRootDict);
    // The business is stored before the creator and before all other objects, since every later
    // add call attaches its object to this business or to one of its clients.
    daoAccess.getBusinessDAO().addBusiness(business);
    daoAccess.getPersonDAO().addPerson(business, creator);

    // Create global job events (equivalent of task categories)
    File customJobEventsFile = new File(iBizFolder, "Custom Job Events.plist");

    // A missing custom job events file is only logged. The import then continues with no Default
    // category and no global task categories.
    if (customJobEventsFile.exists()) {
      logger.info("Parsing " + customJobEventsFile.getAbsolutePath());
      NSDictionary customJobEventsRootDict = (NSDictionary) PropertyListParser.parse(customJobEventsFile);

      // Process hourly rate
      NSDictionary defaultRateDict = PListUtils.getDictionary(customJobEventsRootDict, "defaultRate");

      // A "Default" hourly category is created only when defaultRate is present and its
      // useDefaultRate flag is true. Its price is the iBiz default rate in the configured
      // currency.
      if (defaultRateDict != null) {
        boolean useDefaultRate = PListUtils.getBoolean(defaultRateDict, "useDefaultRate");

        if (useDefaultRate) {
          BigDecimal defaultRate = PListUtils.getBigDecimal(defaultRateDict, "defaultRate");
          Money defaultRateMoney = Money.valueOf(defaultRate, currency);

          TaskCategory taskCategory = new TaskCategory();
          taskCategory.setName("Default");
          taskCategory.setCreated(new Date());
          taskCategory.setBillable(true);
          taskCategory.setEnabled(true);
          taskCategory.setPrice(defaultRateMoney);
          taskCategory.setUnitOfMeasure(QuantityType.HOUR.toString());
          taskCategory.setQuantityType(QuantityType.HOUR);
          taskCategory.setCreator(creator);
          daoAccess.getTaskDAO().addTaskCategory(business, taskCategory);
        }
      }

      // Global job events become task categories. TIMED events map to hourly categories; FLAT and
      // QUANTITY both map to unit categories through the same converter. Groups and unknown types
      // are only logged.
      NSObject[] globalJobEventDictArray = PListUtils.getArray(customJobEventsRootDict, "globalEvents");

      for (NSObject globalJobEventDictObject : globalJobEventDictArray) {
        NSDictionary globalJobEventDict = (NSDictionary) globalJobEventDictObject;
        int jobEventType = PListUtils.getInteger(globalJobEventDict, "jobEventType");

        if (jobEventType == IBizJobEventType.TIMED) {
          TaskCategory taskCategory = convertGlobalJobEventTimedToTaskCategory(globalJobEventDict);
          daoAccess.getTaskDAO().addTaskCategory(business, taskCategory);
        } else if (jobEventType == IBizJobEventType.FLAT) {
          TaskCategory taskCategory = convertGlobalJobEventFlatOrQuantityToTaskCategory(globalJobEventDict);
          daoAccess.getTaskDAO().addTaskCategory(business, taskCategory);
        } else if (jobEventType == IBizJobEventType.QUANTITY) {
          TaskCategory taskCategory = convertGlobalJobEventFlatOrQuantityToTaskCategory(globalJobEventDict);
          daoAccess.getTaskDAO().addTaskCategory(business, taskCategory);
        } else if (jobEventType == IBizJobEventType.GROUP) {
          logger.warn("Skipping global group " + PListUtils.getString(globalJobEventDict, "jobEventName"));
        } else {
          logger.warn("Unknown global jobEventType " + jobEventType + " for " + PListUtils.getString(globalJobEventDict, "jobEventName"));
        }
      }
      // Persisted after the categories are added, so the business is saved with its full category
      // list.
      daoAccess.getBusinessDAO().persist(business);
    } else {
      logger.error("Custom job events file doesn't exist " + customJobEventsFile);
    }

    // Flatten client groups
    List<NSObject> clientDictArrayFlattened = new ArrayList<>(); // Includes all clients (group or regular)

    // Client groups are flattened by one level. The children of a group are added as regular
    // clients and the group entry itself is dropped. A group nested inside a group is therefore
    // treated as a plain client.
    for (NSObject clientObject : PListUtils.getArray(clientsRootDict, "clients")) {
      NSDictionary clientDict = (NSDictionary) clientObject;
      // isClientGroup is tested with containsKey first, so client entries without the key count as
      // regular clients.
      boolean isClientGroup = clientDict.containsKey("isClientGroup") && PListUtils.getInteger(clientDict, "isClientGroup") == 1;

      if (isClientGroup) {
        clientDictArrayFlattened.addAll(Arrays.asList(PListUtils.getArray(clientDict, "children")));
      } else {
        clientDictArrayFlattened.add(clientDict);
      }
    }

    // For each client, the order is projects, then invoices, then payments. Invoice items are
    // matched against tasks, expenses and trips created by the project pass, and payment
    // allocations against invoices created by the invoice pass.
    for (NSObject clientDictObject : clientDictArrayFlattened) {
      NSDictionary clientDict = (NSDictionary) clientDictObject;

      // Convert iBiz client to Branolio client
      Client client = convertClient(clientDict);

      daoAccess.getClientDAO().addClient(business, client);

      // Add projects
      for (NSObject projectIdObject : PListUtils.getArray(clientDict, "projectIds")) {
        // Each project id names a file Projects/<id>.ibiz in the iBiz folder. A missing file is
        // logged and the client's other projects still import.
        String projectIdString = projectIdObject.toString();
        File projectFile = new File(iBizFolder, "Projects/" + projectIdString + ".ibiz");

        if (projectFile.exists()) {
          logger.info("Parsing " + projectFile.getAbsolutePath());

          try {
            // This first parse only tests that the file can be read. Any exception skips the whole
            // project with its job events and to-dos, and the loop moves to the next project id.
            PListUtils.parsePropertyListFile(projectFile);
          } catch (Exception e) {
            logger.error("Skipping project file (not valid) " + projectFile.getAbsolutePath());
            continue;
          }

          NSDictionary projectDict = (NSDictionary) PListUtils.parsePropertyListFile(projectFile);

          // Convert iBiz project to Branolio project
          Project project = convertProject(projectDict);

          daoAccess.getProjectDAO().addProject(client, project);

          // Estimate job events are never imported; their presence is only logged.
          if (PListUtils.getArray(projectDict, "estimateJobEvents").length > 0) {
            logger.warn("Skipping estimate job events.");
          }

          List<NSObject> jobEventDictArrayFlattened = new ArrayList<>();

          // Group job events are replaced by their direct children, one level deep, just as client
          // groups are. A group inside a group stays as one entry and is then handled by the type
          // dispatch below.
          for (NSObject eventObject : PListUtils.getArray(projectDict, "jobEvents")) {
            NSDictionary jobEventDict = (NSDictionary) eventObject;
            int jobEventType = PListUtils.getInteger(jobEventDict, "jobEventType");

            if (jobEventType == IBizJobEventType.GROUP) {
              jobEventDictArrayFlattened.addAll(Arrays.asList(PListUtils.getArray(jobEventDict, "children")));
            } else {
              jobEventDictArrayFlattened.add(jobEventDict);
            }
          }

          // Create job events
          for (NSObject jobEventDictObject : jobEventDictArrayFlattened) {
            NSDictionary jobEventDict = (NSDictionary) jobEventDictObject;
            UUID jobEventId = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");

            logger.info("Processing job event " + PListUtils.getString(jobEventDict, "jobEventName") + "/" + jobEventId + " ...");

            // The iBiz earnings value is used only to check the converted totals below. It is
            // never written to the converted objects.
            Money total = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventEarnings"), currency);

            boolean isExpense = PListUtils.getBoolean(jobEventDict, "isExpense");

            // isExpense is tested before jobEventType. An expense-flagged timed, quantity or
            // mileage event becomes an Expense, and its type only decides the quantity inside
            // convertJobEventToExpense.
            if (isExpense) {
              // Convert job event to expense
              Expense expense = convertJobEventToExpense(jobEventDict);

              // Duplicates are detected by UUID within the current project. Only the first job
              // event with a given uniqueIdentifier is stored; later ones are logged and dropped.
              if (project.getExpense(expense.getUuid()) == null) {
                daoAccess.getExpenseDAO().addExpense(project, expense);

                // Compares the iBiz earnings with the Branolio total and only logs a difference of
                // one cent or more. Data is never changed here.
                double margin = total.subtract(expense.getTotal()).getAmount().abs().doubleValue();

                if (expense.isBillable() && margin >= 0.01) {
                  logger.error("Billable total for item " + expense.getUuid() + " doesn't match. iBiz = " + total.getAmount() + "; Branolio = " + expense.getTotal().getAmount() + "; Difference = " + margin);
                }
              } else {
                logger.error("Skipping duplicate job event (expense) " + expense.getUuid() + ": " + project.getClient().getName() + "/" + project.getName() + "(" + project.getNumber() + ")");
              }
            } else {
              // Non-expense job events split by type: TIMED gives a task plus one time entry, FLAT
              // and QUANTITY give a task only, MILEAGE gives a trip. Other types are logged and
              // skipped.
              int jobEventType = PListUtils.getInteger(jobEventDict, "jobEventType");

              if (jobEventType == IBizJobEventType.TIMED) {
                // Convert job event to timed task (task and time entries)
                Task task = convertJobEventTimedToTask(jobEventDict);

                if (project.getTask(task.getUuid()) == null) {
                  daoAccess.getTaskDAO().addTask(project, task);

                  // The time entry is built from the same dictionary, so it carries the same UUID
                  // as its task. Each timed job event yields exactly one time entry.
                  TimeEntry timeEntry = convertJobEventTimedToTimeEntry(jobEventDict);
                  daoAccess.getTimeEntryDAO().addTimeEntry(task, timeEntry);

                  // The comparison uses the task's uninvoiced total, read after the time entry is
                  // attached, so hours from the entry are part of the figure. Only billable tasks
                  // with a gap of at least one cent are logged.
                  double margin = total.subtract(task.getUninvoicedTotal()).getAmount().abs().doubleValue();

                  if (task.isBillable() && margin >= 0.01) {
                    logger.error("Billable total for item " + task.getUuid() + " doesn't match. iBiz = " + total.getAmount() + "; Branolio = " + task.getUninvoicedTotal().getAmount() + "; Difference = " + margin);
                  }
                } else {
                  logger.error("Skipping duplicate job event (task) " + task.getUuid() + ": " + project.getClient().getName() + "/" + project.getName() + "(" + project.getNumber() + ")/" + task.getName());
                }
              } else if (jobEventType == IBizJobEventType.FLAT) {
                // Convert job event to flat task (task only, no time entries)
                Task task = convertJobEventFlatToTask(jobEventDict);

                if (project.getTask(task.getUuid()) == null) {
                  daoAccess.getTaskDAO().addTask(project, task);

                  double margin = total.subtract(task.getUninvoicedTotal()).getAmount().abs().doubleValue();

                  if (task.isBillable() && margin >= 0.01) {
                    logger.error("Billable total for item " + task.getUuid() + " doesn't match. iBiz = " + total.getAmount() + "; Branolio = " + task.getUninvoicedTotal().getAmount() + "; Difference = " + margin);
                  }
                } else {
                  logger.error("Skipping duplicate job event (task) " + task.getUuid() + ": " + project.getClient().getName() + "/" + project.getName() + "(" + project.getNumber() + ")/" + task.getName());
                }
              } else if (jobEventType == IBizJobEventType.QUANTITY) {
                // Convert job event to quantity task (task only, no time entries)
                Task task = convertJobEventQuantityToTask(jobEventDict);

                if (project.getTask(task.getUuid()) == null) {
                  daoAccess.getTaskDAO().addTask(project, task);

                  double margin = total.subtract(task.getUninvoicedTotal()).getAmount().abs().doubleValue();

                  if (task.isBillable() && margin >= 0.01) {
                    logger.error("Billable total for item " + task.getUuid() + " doesn't match. iBiz = " + total.getAmount() + "; Branolio = " + task.getUninvoicedTotal().getAmount() + "; Difference = " + margin);
                  }
                } else {
                  logger.error("Skipping duplicate job event (task) " + task.getUuid() + ": " + project.getClient().getName() + "/" + project.getName() + "(" + project.getNumber() + ")/" + task.getName());
                }
              } else if (jobEventType == IBizJobEventType.MILEAGE) {

                // Convert to trip
                Trip trip = convertJobEventMileageToTrip(jobEventDict);

                if (project.getTrip(trip.getUuid()) == null) {
                  daoAccess.getTripDAO().addTrip(project, trip);

                  // Trips are created non-billable by convertJobEventMileageToTrip. Only here, for
                  // billable mileage events, is a rate found or created and the trip switched to
                  // billable.
                  boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");

                  if (billable) {
                    // Check if the appointed trip rate already exists
                    TripRate tempTripRate = convertJobEventMileageToTripRate(jobEventDict);
                    TripRate appointedTripRate = tempTripRate;
                    boolean existingTripRateFound = false;

                    // A business trip rate is reused when both its distance unit and its price
                    // equal the converted rate. The loop does not stop at a match, so if several
                    // match the last one found is used. Otherwise the temporary rate is added as a
                    // new one.
                    for (TripRate tripRate : business.getTripRates()) {
                      if (tripRate.getDistanceUnit().compareTo(tempTripRate.getDistanceUnit()) == 0 && tripRate.getPrice().equals(tempTripRate.getPrice())) {
                        existingTripRateFound = true;
                        appointedTripRate = tripRate;
                      }
                    }

                    // If trip rate doesn't exist, add it
                    if (!existingTripRateFound) {
                      daoAccess.getTripDAO().addTripRate(business, appointedTripRate);
                    }

                    trip.setBillable(true);
                    trip.setRate(appointedTripRate);
                    // Persisted again because billable and rate are changed after addTrip has
                    // already stored the trip.
                    daoAccess.getTripDAO().persist(trip);
                  }

                  // For non-billable trips the check is skipped by the isBillable test, since
                  // those trips have no rate set.
                  double margin = total.subtract(trip.getTotal()).getAmount().abs().doubleValue();

                  if (trip.isBillable() && margin >= 0.01) {
                    logger.error("Billable total for item " + trip.getUuid() + " doesn't match. iBiz = " + total.getAmount() + "; Branolio = " + trip.getTotal().getAmount() + "; Difference = " + margin);
                  }
                } else {
                  logger.error("Skipping duplicate job event (trip) " + trip.getUuid() + ": " + project.getClient().getName() + "/" + project.getName() + "(" + project.getNumber() + ")");
                }
              } else {
                logger.warn("Unknown jobEventType " + jobEventType + " for " + PListUtils.getString(jobEventDict, "jobEventName"));
              }
            }
          }

          // To-dos are added without the UUID duplicate check that job events get, and they are
          // never compared with iBiz totals.
          for (NSObject todoObject : PListUtils.getArray(projectDict, "toDos")) {
            NSDictionary todoDict = (NSDictionary) todoObject;

            // Convert iBiz to-do to Branolio task
            Task task = convertTodoToTask(todoDict);

            // Add task to project
            daoAccess.getTaskDAO().addTask(project, task);

            logger.info("Processing todo " + task.getName() + "/" + task.getUuid() + " ...");
          }
        } else {
          logger.warn(client.getName() + ": Project file doesn't exist " + projectFile);
        }
      }

      // Add invoices
      for (NSObject invoiceIdObject : PListUtils.getArray(clientDict, "invoiceIds")) {
        String invoiceIdString = invoiceIdObject.toString();
        // Each invoice id names a package folder Invoices/<id>.invoice whose Attributes file holds
        // the plist.
        File invoiceFile = new File(iBizFolder, "Invoices/" + invoiceIdString + ".invoice/Attributes");

        if (invoiceFile.exists()) {
          logger.info("Parsing " + invoiceFile.getAbsolutePath());
          // parseInvoiceFile retries once without the XMLString entry when the XML is malformed.
          // Any other failure propagates and stops loadBusiness.
          NSDictionary invoiceDict = (NSDictionary) parseInvoiceFile(invoiceFile);

          // The estimate flag is read only when present, so invoices without the key are treated
          // as non-estimates.
          if (invoiceDict.containsKey("isEstimate") && PListUtils.getBoolean(invoiceDict, "isEstimate")) {
            logger.info("Skipping estimate invoice " + invoiceFile.getAbsolutePath());
          } else {
            String activityType = PListUtils.getString(invoiceDict, "activityType");

            // A null activityType falls through to the invoice branch together with
            // "activityTypeInvoice". Statements, reminders and any other activity types are
            // handled in this branch instead.
            if (activityType != null && !activityType.equals("activityTypeInvoice")) {

              if (activityType.equals("activityTypeStatement")) {
                // This file is a statement
                Invoice invoice = convertStatementInvoice(invoiceDict);

                // Create invoice item for late fee?
                Item item = convertStatementInvoiceToItem(invoiceDict);

                if (item != null) {
                  // Set same date as invoice
                  item.setCreated(invoice.getCreated());
                  item.setCreator(creator);

                  // Export invoice to temp file
                  daoAccess.getInvoiceDAO().addInvoice(client, invoice);
                  daoAccess.getItemDAO().addItem(invoice, item);

                  logger.info("Importing late fee from statement file " + invoiceFile.getAbsolutePath());
                } else {
                  logger.info("There are no late fees in the statement file " + invoiceFile.getAbsolutePath());
                }
              } else if (activityType.equals("activityTypeInvoiceReminder")) {
                // This file is a reminder
                logger.warn("Not importing activityTypeInvoiceReminder for invoice file " + invoiceFile.getAbsolutePath());
              } else {
                logger.warn("Can't handle activityType = '" + activityType + "' for invoice file " + invoiceFile.getAbsolutePath());
              }
            } else {
              // This file is an invoice

              if (activityType == null) {
                logger.warn("The activityType field is null for invoice file " + invoiceFile.getAbsolutePath());
              }

              // Convert iBiz invoice to Branolio invoice
              Invoice invoice = convertInvoice(invoiceDict);

              daoAccess.getInvoiceDAO().addInvoice(client, invoice);

              List<UUID> projectIds = new ArrayList<>();

              // projectIDs tells getJobEventDictionary which project files to search for each
              // invoiced job event. When the field is null, the list stays empty and every lookup
              // below returns null.
              NSObject[] projectIDsArray = PListUtils.getArray(invoiceDict, "projectIDs");

              if (projectIDsArray != null) {
                for (NSObject projectIdObject : projectIDsArray) {
                  projectIds.add(UUID.fromString(projectIdObject.toString()));
                }
              } else {
                logger.warn("The projectIDs field is null for invoice file " + invoiceFile.getAbsolutePath());
              }

              // Collect invoiced job event ids
              List<UUID> jobEventIds = new ArrayList<>();

              NSObject[] jobEventIDsObject = PListUtils.getArray(invoiceDict, "jobEventIDs");

              if (jobEventIDsObject != null) {
                for (NSObject jobEventIdObject : jobEventIDsObject) {
                  // The ids are lowercased before parsing. getJobEventDictionary compares them
                  // with UUID.compareTo, so the case of the stored text does not affect matching.
                  jobEventIds.add(UUID.fromString(jobEventIdObject.toString().toLowerCase()));
                }
              } else {
                logger.warn("The jobEventIDs field is null for invoice file " + invoiceFile.getAbsolutePath());
              }

              // Replaces group job events with children
              Set<NSDictionary> jobEventObjectsSet = new HashSet<>();

              for (UUID jobEventId : jobEventIds) {
                // This call reopens and parses every listed project file for each job event id. An
                // invoice with n ids over p projects parses n×p files.
                NSDictionary jobEventDict = getJobEventDictionary(jobEventId, projectIds, iBizFolder);

                if (jobEventDict != null) {
                  int jobEventType = PListUtils.getInteger(jobEventDict, "jobEventType");

                  // A group is replaced by its billable children only; the group's own row is
                  // never invoiced. Non-billable events, direct or child, are left off the invoice
                  // and logged.
                  if (jobEventType == IBizJobEventType.GROUP) {
                    logger.warn("Group job event is replaced with its billable children " + jobEventId);

                    for (NSObject jobEventObject : PListUtils.getArray(jobEventDict, "children")) {
                      NSDictionary jobEventDictChild = (NSDictionary) jobEventObject;

                      boolean billable = !PListUtils.getBoolean(jobEventDictChild, "nonBillable");

                      if (billable) {
                        jobEventObjectsSet.add(jobEventDictChild);
                      } else {
                        logger.warn("Non-billable job event is not added to the invoice " + jobEventId);
                      }
                    }
                  } else {
                    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");

                    if (billable) {
                      jobEventObjectsSet.add(jobEventDict);
                    } else {
                      logger.warn("Non-billable job event is not added to the invoice " + jobEventId);
                    }
                  }
                } else {
                  logger.warn("Job event can't be found in project " + jobEventId);
                }
              }

              // Find each invoiced job event, convert it to an item and attach it to the invoice
              for (NSDictionary jobEventDict : jobEventObjectsSet) {
                UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");

                if (client.getTask(uuid) != null) {
                  Task task = client.getTask(uuid);

                  // Item.createItem builds the item from the task, and the item is then linked
                  // back to the task with attachItem.
                  Item item = Item.createItem(task);

                  // Set same date as invoice
                  item.setCreated(invoice.getCreated());
                  item.setCreator(creator);

                  // Export invoice to temp file
                  daoAccess.getItemDAO().addItem(invoice, item);
                  // Attach to item
                  daoAccess.getItemDAO().attachItem(task, item);

                  // Attach billable time entries to item
                  for (TimeEntry timeEntry : task.getTimeEntries()) {
                    // Only billable time entries are linked to the item. Non-billable entries
                    // remain on the task unattached.
                    if (timeEntry.isBillable()) {
                      daoAccess.getTimeEntryDAO().attachTimeEntry(item, timeEntry);
                    }
                  }
                } else if (client.getExpense(uuid) != null) {
                  Expense expense = client.getExpense(uuid);
                  Item item = convertJobEventToItem(jobEventDict);

                  // Set same date as invoice
                  item.setCreated(invoice.getCreated());
                  item.setCreator(creator);

                  // Export invoice to temp file
                  daoAccess.getItemDAO().addItem(invoice, item);
                  // Attach to item
                  daoAccess.getExpenseDAO().attachExpense(item, expense);
                } else if (client.getTrip(uuid) != null) {
                  Trip trip = client.getTrip(uuid);

                  String itemName = trip.getDescription();
                  String itemDescription = "";
                  BigDecimal itemUnits = BigDecimal.ZERO;
                  QuantityType quantityType = QuantityType.UNIT;
                  // Trip items are built with zero units, UNIT quantity type, the rate's distance
                  // unit as unit of measure and the rate's price. Only billable job events reach
                  // this loop, and billable mileage trips got a rate in the project pass.
                  String unitOfMeasure = trip.getRate().getDistanceUnit().toString();

                  Money price = trip.getRate().getPrice();
                  Item item = new Item(itemName, null, itemDescription, itemUnits, quantityType, unitOfMeasure, price);

                  // Set same date as invoice
                  item.setCreated(invoice.getCreated());
                  item.setCreator(creator);

                  // Export invoice to temp file
                  daoAccess.getItemDAO().addItem(invoice, item);
                  // Attach to trip
                  daoAccess.getTripDAO().attachTrip(item, trip);
                } else {
                  logger.warn("Can't find " + uuid + " to add to invoice " + invoice.getNumber() + ". Reason: group job event or missing project file.");
                }
              }

              // Process taxes. Do all job event uses the same tax?
              List<NSDictionary> taxableJobEventDictArray = new ArrayList<>();

              for (NSObject jobEventObject : jobEventObjectsSet) {
                NSDictionary jobEventDict = (NSDictionary) jobEventObject;
                boolean taxable = PListUtils.getInteger(jobEventDict, "taxable") == 1;

                if (taxable) {
                  taxableJobEventDictArray.add(jobEventDict);
                }
              }

              boolean oneTaxRateUsedByAllJobEvents = true;

              if (!taxableJobEventDictArray.isEmpty()) {
                // Check if all jobs have the same tax rate
                NSDictionary jobEventDict0 = taxableJobEventDictArray.get(0);
                // iBiz stores tax rates as percentages, Branolio as fractions. Example: 8.25
                // becomes 0.0825.
                BigDecimal tax1RateMain = PListUtils.getBigDecimal(jobEventDict0, "tax1").movePointLeft(2);
                BigDecimal tax2RateMain = PListUtils.getBigDecimal(jobEventDict0, "tax2").movePointLeft(2);

                for (NSDictionary jobEventDict : taxableJobEventDictArray) {
                  BigDecimal tax1Rate = PListUtils.getBigDecimal(jobEventDict, "tax1").movePointLeft(2);
                  BigDecimal tax2Rate = PListUtils.getBigDecimal(jobEventDict, "tax2").movePointLeft(2);

                  // Rates are compared with compareTo, so 0.0825 and 0.08250 count as equal. A
                  // single differing pair clears the flag for the whole invoice.
                  if (tax1RateMain.compareTo(tax1Rate) != 0 || tax2RateMain.compareTo(tax2Rate) != 0) {
                    oneTaxRateUsedByAllJobEvents = false;
                  }
                }

                if (oneTaxRateUsedByAllJobEvents) {
                  // Check if this tax rate pair already exists
                  Tax t1 = null;
                  Tax t2 = null;

                  // Existing taxes are matched by default rate. The loop keeps the last match for
                  // each rate. A tax2 of zero means no second tax and is never looked up. When
                  // both rates are equal, one Tax object can serve as both t1 and t2.
                  for (Tax t : business.getTaxes()) {
                    if (t.getDefaultRate().getRate().compareTo(tax1RateMain) == 0) {
                      t1 = t;
                    }
                    if (tax2RateMain.compareTo(BigDecimal.ZERO) != 0 && t.getDefaultRate().getRate().compareTo(tax2RateMain) == 0) {
                      t2 = t;
                    }
                  }

                  // New taxes take the configured names: taxName for the first rate and
                  // secondTaxName for the second. Once added they are found by the lookup above on
                  // later invoices, so each rate is created at most once per business.
                  if (t1 == null) {
                    t1 = new Tax(taxName, tax1RateMain);
                    t1.setCreated(new Date());
                    t1.setCreator(creator);
                    daoAccess.getTaxDAO().addTax(business, t1);
                  }

                  if (t2 == null && tax2RateMain.compareTo(BigDecimal.ZERO) != 0) {
                    t2 = new Tax(secondTaxName, tax2RateMain);
                    t2.setCreated(new Date());
                    t2.setCreator(creator);
                    daoAccess.getTaxDAO().addTax(business, t2);
                  }

                  TaxGroup taxGroup = null;
                  // Only groups with exactly one tax, or exactly two taxes, are considered,
                  // depending on whether a second tax is in play.
                  int numberOfTaxesToLookFor = t2 == null ? 1 : 2;

                  // Two-tax groups match with their rates in either order. For example, a group
                  // holding 0.05 then 0.0825 matches t1 = 0.0825 and t2 = 0.05. If several groups
                  // match, the last one wins.
                  for (TaxGroup tg : business.getTaxGroups()) {

                    if (tg.getTaxes().size() == numberOfTaxesToLookFor) {
                      if (numberOfTaxesToLookFor == 1) {
                        if (tg.getTaxes().get(0).getDefaultRate().getRate().compareTo(t1.getDefaultRate().getRate()) == 0) {
                          taxGroup = tg;
                        }
                      } else {
                        if ((tg.getTaxes().get(0).getDefaultRate().getRate().compareTo(t1.getDefaultRate().getRate()) == 0
                          && tg.getTaxes().get(1).getDefaultRate().getRate().compareTo(t2.getDefaultRate().getRate()) == 0)
                          ||
                          (tg.getTaxes().get(0).getDefaultRate().getRate().compareTo(t2.getDefaultRate().getRate()) == 0
                            && tg.getTaxes().get(1).getDefaultRate().getRate().compareTo(t1.getDefaultRate().getRate()) == 0)) {
                          taxGroup = tg;
                        }
                      }
                    }
                  }

                  // A new group holds t1 alone, or t1 and t2. When compoundTaxes is set, t2's rule
                  // is built with t1 as its second argument; otherwise both rules are independent.
                  if (taxGroup == null) {
                    // Create tax group
                    taxGroup = new TaxGroup("Tax Group");
                    taxGroup.setCreated(new Date());
                    taxGroup.setCreator(creator);
                    taxGroup.add(new TaxRule(t1));

                    if (t2 != null) {
                      if (compoundTaxes) {
                        taxGroup.add(new TaxRule(t2, t1));
                      } else {
                        taxGroup.add(new TaxRule(t2));
                      }
                    }

                    daoAccess.getTaxDAO().addTaxGroup(business, taxGroup);
                  }

                  // Persisted again because the tax group is set after addInvoice stored the
                  // invoice.
                  invoice.setTaxGroup(taxGroup);

                  daoAccess.getInvoiceDAO().persist(invoice);
                } else {
                  // When the taxable events disagree, the invoice keeps no tax group. The total
                  // check below is then skipped as well, because it requires
                  // oneTaxRateUsedByAllJobEvents.
                  logger.warn("The invoice " + invoice.getUuid() + " uses multiple taxes");
                }
              }

              // When no job event is taxable, the flag stays true and no tax group is set, but the
              // total check still runs.
              Money total = Money.valueOf(PListUtils.getBigDecimal(invoiceDict, "invoiceAmount"), currency);
              double margin = total.subtract(invoice.getGrandTotal()).getAmount().abs().doubleValue();

              if (oneTaxRateUsedByAllJobEvents && margin >= 0.01) {
                // Margin is bigger than 1 cent, check if the difference is caused by disabled item discounts

                // Calculate total discount
                double totalDiscount = 0d;

                // The code tests whether the gap equals the sum of discounts stored on items but
                // disabled. Example: one item totalling 200.00 with a disabled 0.10 discount gives
                // 20.00. An iBiz amount of 180.00 against a Branolio 200.00 gives a margin of
                // 20.00. That is within a cent of the sum, so the discounts are switched on.
                for (Item item : invoice.getItems()) {
                  if (!item.getPriceDiscount().isEnabled() && !item.getPriceDiscount().getPercentageValue().equals(BigDecimal.ZERO)) {
                    totalDiscount += item.getTotal().multiply(item.getPriceDiscount().getPercentageValue()).getAmount().doubleValue();
                  }
                }

                // Check if discounting is the problem
                if (Math.abs(margin - totalDiscount) < 0.01) {
                  // Enable the discounts per item
                  for (Item item : invoice.getItems()) {
                    if (!item.getPriceDiscount().isEnabled() && !item.getPriceDiscount().getPercentageValue().equals(BigDecimal.ZERO)) {
                      MoneyDiscount discount = item.getPriceDiscount();
                      // The discount is rebuilt with enabled set to true, keeping its type,
                      // percentage and fixed value, and the item is then persisted.
                      item.setPriceDiscount(MoneyDiscount.valueOf(true, discount.getDiscountType(), discount.getPercentageValue(), discount.getFixedValue()));
                      daoAccess.getItemDAO().persist(item);
                    }
                  }

                  logger.warn(client.getName() + ": The amount for invoice " + invoice.getNumber() + "/" + invoice.getUuid() + " doesn't match. iBiz = " + total + "; Branolio = " + invoice.getGrandTotal() + " but this can be fixed by enabling discounts on each item. Discounts may have been disabled at project level after the job events were invoiced.");
                } else {
                  logger.error(client.getName() + ": The amount for invoice " + invoice.getNumber() + "/" + invoice.getUuid() + " doesn't match. iBiz = " + total + "; Branolio = " + invoice.getGrandTotal());
                }

              }
            }
          }
        } else {
          logger.error(client.getName() + ": Invoice file doesn't exist " + invoiceFile);
        }
      }

      // Add deposits and payments
      String paymentsIdentifier = PListUtils.getString(clientDict, "paymentsIdentifier");
      // Each client's payments live in a single Payments/<paymentsIdentifier>.bizpayments file
      // whose root is an array rather than a dictionary.
      File paymentsFile = new File(iBizFolder, "Payments/" + paymentsIdentifier + ".bizpayments");

      if (paymentsFile.exists()) {
        logger.info("Parsing " + paymentsFile.getAbsolutePath());
        NSArray paymentsRootArray = (NSArray) PropertyListParser.parse(paymentsFile);

        for (NSObject paymentObject : paymentsRootArray.getArray()) {
          NSDictionary pymntsDict = (NSDictionary) paymentObject;

          String activityType = PListUtils.getString(pymntsDict, "activityType");

          // Only entries of type activityTypePayment are imported, each as one Deposit for the
          // full amount received. Any other type is logged.
          if (activityType.equals("activityTypePayment")) {
            // Create deposit
            Deposit deposit = convertDeposit(pymntsDict);

            daoAccess.getDepositDAO().addDeposit(client, deposit);

            // Add payments
            for (NSObject paymentObjectChild : PListUtils.getArray(pymntsDict, "paymentAllocations")) {
              NSDictionary allocationDict = (NSDictionary) paymentObjectChild;

              // Create payment
              Payment payment = convertPayment(allocationDict);

              // Allocations without invoiceIdentifier, or whose invoice was not imported for this
              // client, create no Payment. The deposit still holds the full amount.
              if (allocationDict.containsKey("invoiceIdentifier")) {
                UUID invoiceId = PListUtils.getUuid(allocationDict, "invoiceIdentifier");
                Invoice invoice = client.getInvoice(invoiceId);

                if (invoice != null) {
                  daoAccess.getPaymentDAO().addPayment(invoice, payment);

                  // Each allocated payment also gets a mirror deposit with the payment's UUID and
                  // the negated amount. The received deposit is thus offset by what was applied to
                  // invoices: a 100.00 allocation adds a -100.00 deposit attached to the payment.
                  Deposit depositFromPayment = new Deposit();
                  depositFromPayment.setUuid(payment.getUuid());
                  depositFromPayment.setCreated(payment.getCreated());
                  depositFromPayment.setCreator(creator);
                  depositFromPayment.setDate(payment.getDate());
                  depositFromPayment.setAmount(payment.getAmount().multiply(BigDecimal.valueOf(-1L)));
                  depositFromPayment.setNotes(payment.getNotes());
                  depositFromPayment.setReference(payment.getReference());
                  daoAccess.getDepositDAO().addDeposit(client, depositFromPayment);
                  daoAccess.getDepositDAO().attachDeposit(payment, depositFromPayment);

                  // The invoice is marked paid once its remaining balance is under one cent. The
                  // payment date is taken from its latest payment, so later allocations to the
                  // same invoice move that date forward.
                  double margin = invoice.getBalance().getAmount().abs().doubleValue();

                  if (margin < 0.01) {
                    invoice.setPaid(true);
                    invoice.setPaymentDate(invoice.getLatestPayment().getDate());
                    invoice.setUpdated(new Date());

                    daoAccess.getInvoiceDAO().persist(invoice);
                  }
                } else {
                  logger.warn("Can't find invoice " + invoiceId + " for payment " + payment.getUuid());
                }
              } else {
                logger.warn("Payment " + payment.getUuid() + " is not allocated to an invoice.");
              }
            }
          } else {
            logger.warn("Can't handle activityType = '" + activityType + "' for payment file " + paymentsFile.getAbsolutePath());
          }
        }
      } else {
        logger.warn(client.getName() + ": Payments file doesn't exist " + paymentsFile);
      }
    }

    // These flags replace the true values set in convertBusiness. Expenses or trips stay enabled
    // only if at least one imported project has any.
    boolean expensesEnabled = false;
    boolean tripsEnabled = false;

    // Check if expenses and trips are enabled
    for (Client client : business.getClients()) {
      for (Project project : client.getProjects()) {
        if (!project.getExpenses().isEmpty()) {
          expensesEnabled = true;
        }

        if (!project.getTrips().isEmpty()) {
          tripsEnabled = true;
        }
      }
    }

    business.setExpensesEnabled(expensesEnabled);
    business.setTripsEnabled(tripsEnabled);

    daoAccess.getBusinessDAO().persist(business);

    return business;
  }

  /**
   * Finds a job event by UUID in the listed project files, reading each file again on every call.
   * Missing files are skipped, and null is returned when no dictionary matches.
   */
  public NSDictionary getJobEventDictionary(UUID jobEventId, List<UUID> projectIds, File iBizFolder) throws Exception {
    List<NSObject> jobEventDicts = new ArrayList<>();

    // Find all job events from projects
    for (UUID projectId : projectIds) {
      // Project files are named with upper-case UUIDs, while UUID.toString gives lower case, so
      // the id is converted before building the path.
      File projectFile = new File(iBizFolder, "Projects/" + projectId.toString().toUpperCase() + ".ibiz");

      if (projectFile.exists()) {
        NSDictionary projectDict = (NSDictionary) PropertyListParser.parse(projectFile);

        for (NSObject eventObject : PListUtils.getArray(projectDict, "jobEvents")) {
          NSDictionary jobEventDict = (NSDictionary) eventObject;
          jobEventDicts.add(jobEventDict);

          int jobEventType = PListUtils.getInteger(jobEventDict, "jobEventType");

          if (jobEventType == IBizJobEventType.GROUP) {
            // Both the group and its direct children are added, so a search can return either a
            // group or one of its children.
            jobEventDicts.addAll(Arrays.asList(PListUtils.getArray(jobEventDict, "children")));
          }
        }
      }
    }

    // Find a specific job event
    for (NSObject jobEventObject : jobEventDicts) {
      NSDictionary jobEventDict = (NSDictionary) jobEventObject;
      UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");

      // The first dictionary with an equal UUID is returned, searching in project order and file
      // order.
      if (uuid.compareTo(jobEventId) == 0) {
        return jobEventDict;
      }
    }

    return null;
  }

  /**
   * Converts iBiz business to Branolio business.
   *
   * @param clientsRootDict the root dictionary from the clients file
   */
  public Business convertBusiness(NSDictionary clientsRootDict) {
    // Builds the business shell only: numbering, due days, rounding, fiscal year, currency and
    // feature flags. Clients, categories and taxes are added later by loadBusiness.
    UUID businessUuid = PListUtils.getUuid(clientsRootDict, "uniqueIdentifier");
    int lastInvoiceNumber = PListUtils.getInteger(clientsRootDict, "lastInvoiceNumber");
    String lastProjectNumber = PListUtils.getString(clientsRootDict, "lastProjectNumber");

    Business business = new Business();
    business.setUuid(businessUuid);
    business.setCreated(new Date());
    business.setInvoiceNumberingEnabled(true);
    // The Branolio counter continues from the last iBiz invoice number.
    business.setInvoiceNumberingCounter(lastInvoiceNumber);
    business.setInvoiceNumberingPerClientEnabled(false);
    business.setDueDays(dueDays);
    business.setTimeRoundingRule(timeRoundingRule);
    business.setFinancialYearStartDate(financialYearStartDate);
    business.setBillingEnabled(true);
    business.setExpensesEnabled(true);
    business.setTripsEnabled(true);
    business.setProductsEnabled(false);

    // Taxes
    business.setTaxesEnabled(true);
    // Tax totals round half up; each converted invoice sets the same mode.
    business.setTaxesTotalRoundingMode(RoundingMode.HALF_UP);

    // Currency settings
    Set<Currency> currencies = new HashSet<>();
    currencies.add(currency);

    business.setCurrencies(currencies);
    business.setDefaultCurrency(currency);

    // Set next project number
    try {
      // Project numbering continues after the last iBiz number and keeps its width. For "0042",
      // the counter becomes 43 and the format pattern holds four zeros, matching the width of the
      // stored text. A non-numeric value such as "P-12" throws here, so project numbering keeps
      // its defaults and only a warning is logged.
      int counter = Integer.parseInt(lastProjectNumber) + 1;
      String filter = "${counter?string(\"" + StringUtils.repeat("0", lastProjectNumber.length()) + "\")}";

      business.setProjectNumberingEnabled(true);
      business.setProjectNumberingCounter(counter);
      business.setProjectNumberingFormat(filter);
    } catch (Exception e) {
      logger.warn("Failed to convert lastProjectNumber (" + lastProjectNumber + ") to an integer.", e);
    }

    return business;
  }

  /**
   * Converts iBiz client to Branolio client.
   *
   * @param clientDict some node in the clients tree
   */
  public Client convertClient(NSDictionary clientDict) {
    // clientAvailable decides whether the client is active. addressBookId supplies both the
    // external id and the key for the contact lookup.
    boolean active = PListUtils.getBoolean(clientDict, "clientAvailable");
    String uid = PListUtils.getString(clientDict, "addressBookId");

    // Get external id from address book contact
    String externalId = ExternalIdUtils.createAddressBookExternalId(uid);

    // Get client name
    String name = "";

    // The company name is preferred. When it is absent or empty, the name is built from the first
    // and last names; with both missing, the client gets an empty name.
    if (clientDict.containsKey("clientCompany")) {
      name = PListUtils.getString(clientDict, "clientCompany");
    }

    if (name.length() == 0) {
      String firstName = PListUtils.getString(clientDict, "firstName");
      String lastName = PListUtils.getString(clientDict, "lastName");

      StringBuffer nameBuffer = new StringBuffer();
      if (firstName != null) nameBuffer.append(firstName).append(" ");
      if (lastName != null) nameBuffer.append(lastName);
      name = nameBuffer.toString().trim();
    }

    // Create client
    Client client = new Client(name);
    client.setExternalId(externalId);
    client.setCreated(new Date());
    client.setCreator(creator);
    client.setActive(active);
    client.setBillable(true);
    client.setDueDays(dueDays);

    // Contact details are imported only when running on macOS, where the address book lookup is
    // available. On other systems the client keeps just its name.
    if (SystemUtils.IS_OS_MAC_OSX) {
      importAddressBookContact(client, uid);
    }

    logger.info("Processing client " + client.getName() + "/" + client.getUuid() + " ...");

    return client;
  }

  /**
   * Copies attention, work or home address parts, phones, email and website from the address book
   * record with this uid. When no record exists, only a warning is logged and the client fields
   * stay unset.
   */
  private void importAddressBookContact(Client client, String uid) {
    if (AddressBookService.getInstance().hasRecord(uid)) {
      // Set client contact data
      client.setAttention(ContactChooserUtils.getAttention(uid));

      // Get address, city, state and zip code
      String address = ContactChooserUtils.getWorkHomeAddressField(uid, "kABAddressStreetKey");
      String city = ContactChooserUtils.getWorkHomeAddressField(uid, "kABAddressCityKey");
      String state = ContactChooserUtils.getWorkHomeAddressField(uid, "kABAddressStateKey");
      String zip = ContactChooserUtils.getWorkHomeAddressField(uid, "kABAddressZIPKey");
      String country = ContactChooserUtils.getWorkHomeAddressField(uid, "kABAddressCountryKey");

      client.setAddress(address);
      client.setCity(city);
      client.setState(state);
      client.setZip(zip);
      client.setCountry(country);

      // Phones
      client.setPhone(ContactChooserUtils.getPhone(uid));
      client.setMobile(ContactChooserUtils.getMobile(uid));
      client.setFax(ContactChooserUtils.getFax(uid));
      client.setOther(ContactChooserUtils.getOther(uid));

      // Emails
      client.setEmail(ContactChooserUtils.getEmail(uid));

      // Website
      client.setWebsite(ContactChooserUtils.getWebsite(uid));

      logger.info("Imported Address Book contact (" + uid + ") to client (" + client.getUuid() + ").");
    } else {
      logger.warn("Address Book doesn't have a contact with uid = " + uid);
    }
  }

  /**
   * Converts iBiz statement to Branolio invoice.
   *
   * @param invoiceDict the iBiz statement
   * @return the Branolio invoice
   */
  public Invoice convertStatementInvoice(NSDictionary invoiceDict) {
    // Statements all share number "0" and are never given a creator, unlike regular invoices.
    // Created falls back to the current time when the date is null.
    UUID uuid = PListUtils.getUuid(invoiceDict, "uniqueIdentifier");
    String number = "0";
    Date date = PListUtils.getDate(invoiceDict, "date");
    Date dueDate = PListUtils.getDate(invoiceDict, "dueDate");
    // Due days are the whole days between date and due date, truncated. For example, the 1st to
    // the 31st of a month gives 30.
    int dueDays = (int) ChronoUnit.DAYS.between(date.toInstant(), dueDate.toInstant());

    Invoice invoice = new Invoice();
    invoice.setUuid(uuid);

    invoice.setCreated((date != null) ? date : new Date());
    invoice.setNumber(number);
    invoice.setDate(date);
    invoice.setDueDays(dueDays);
    invoice.setCurrency(currency);
    invoice.setTaxesTotalRoundingMode(RoundingMode.HALF_UP);

    logger.info("Processing statement " + invoice.getUuid() + " ...");

    return invoice;
  }

  /**
   * Turns a statement's invoiceAmount into a single "Late fee" unit item priced at that amount. It
   * returns null for a zero amount, which tells loadBusiness to skip the statement entirely.
   */
  public Item convertStatementInvoiceToItem(NSDictionary invoiceDict) {
    // Create invoice item for late fee?
    Money money = Money.valueOf(PListUtils.getBigDecimal(invoiceDict, "invoiceAmount"), currency);

    if (!money.isZero()) {
      Item item = new Item();
      item.setName("Late fee");
      item.setDescription("");
      item.setRegularPrice(money);
      item.setUnits(BigDecimal.ONE);
      item.setQuantityType(QuantityType.UNIT);
      item.setUnitOfMeasure(QuantityType.UNIT.toString());

      return item;
    } else {
      return null;
    }
  }

  /**
   * Converts iBiz invoice to Branolio invoice.
   *
   * @param invoiceDict the iBiz invoice
   * @return the Branolio invoice
   */
  public Invoice convertInvoice(NSDictionary invoiceDict) {
    // A missing invoiceNumber becomes "?", so imported invoices can share that number.
    UUID uuid = PListUtils.getUuid(invoiceDict, "uniqueIdentifier");
    String number = PListUtils.getString(invoiceDict, "invoiceNumber");
    if (number == null) {
      number = "?";
    }
    Date date = PListUtils.getDate(invoiceDict, "date");
    Date dueDate = PListUtils.getDate(invoiceDict, "dueDate");
    int dueDays = (int) ChronoUnit.DAYS.between(date.toInstant(), dueDate.toInstant());

    Invoice invoice = new Invoice();
    invoice.setUuid(uuid);

    invoice.setCreated((date != null) ? date : new Date());
    invoice.setCreator(creator);
    invoice.setNumber(number);
    invoice.setDate(date);
    invoice.setDueDays(dueDays);
    invoice.setCurrency(currency);
    invoice.setTaxesTotalRoundingMode(RoundingMode.HALF_UP);

    logger.info("Processing invoice " + invoice.getNumber() + "/" + invoice.getUuid() + " ...");

    return invoice;
  }

  /**
   * Parse the iBiz invoice file, tries to recover from an XML error.
   *
   * @param file the invoice plist file (e.g. 347843a6-c8a4-460b-9cd1-78d19f2a7a96.invoice/Attributes)
   * @return the invoice plist
   * @throws Exception if the file is invalid and can't be recovered.
   */
  public static NSObject parseInvoiceFile(File file) throws Exception {
    // On a SAXParseException the file is reread as text with the XMLString entry removed and
    // parsed from memory. Other exceptions propagate unchanged.
    try {
      return PropertyListParser.parse(file);
    } catch (SAXParseException ex) {
      logger.warn("File " + file + " contains an invalid XML character. Trying to read the file again without the XMLString key.");

      // Read file excluding XMLString key
      String fileContents = FileUtils.readFileToString(file);
      // The cut runs from the XMLString key tag to the end of the next closing string tag, so both
      // the key and its value go. Recovery depends on the file containing that key followed by a
      // closing string tag.
      int startIndexXMLString = fileContents.indexOf("<key>XMLString</key>");
      int endIndexXMLString = fileContents.indexOf("</string>", startIndexXMLString) + "</string>".length();
      String correctedFileContents = fileContents.substring(0, startIndexXMLString) + fileContents.substring(endIndexXMLString);

      return PropertyListParser.parse(new ByteArrayInputStream(correctedFileContents.getBytes("UTF-8")));
    }
  }

  /**
   * Reads an iBiz invoice file and exports the contents of the key <code>webArchiveData</code> or <code>persistentPDFData</code> to the file path.
   * There are some invoice plists that contains an <code>invoiceData</code> dictionary instead of archived data.
   *
   * @param file the invoice plist file (e.g. 347843a6-c8a4-460b-9cd1-78d19f2a7a96.invoice/Attributes)
   * @throws Exception if the file can't be read or the export can't be written
   */
  public static void exportInvoiceFile(File file) throws Exception {
    // Writes the invoice document next to its Attributes file, named
    // <invoiceNumber>-<uniqueIdentifier> with a .html or .pdf extension. webArchiveData is tried
    // first, then persistentPDFData. Invoices holding only invoiceData produce no file.
    NSDictionary invoiceDict = (NSDictionary) PListUtils.parsePropertyListFile(file);
    String invoiceNumber = PListUtils.getString(invoiceDict, "invoiceNumber");
    String uuid = PListUtils.getString(invoiceDict, "uniqueIdentifier");

    if (invoiceDict.containsKey("webArchiveData")) {
      // HTML
      NSData webArchiveData = (NSData) invoiceDict.get("webArchiveData");

      // Parse and get WebResourceData to export
      NSDictionary webArchiveDataDict = (NSDictionary) PropertyListParser.parse(Base64.decode(webArchiveData.getBase64EncodedData()));
      // webArchiveData is itself a plist. Its WebMainResource dictionary holds the page bytes in
      // WebResourceData, which are decoded and written as HTML.
      NSDictionary WebMainResourceDict = (NSDictionary) webArchiveDataDict.get("WebMainResource");
      NSData WebResourceData = (NSData) WebMainResourceDict.get("WebResourceData");

      FileUtils.writeByteArrayToFile(new File(file.getParentFile(), invoiceNumber + "-" + uuid + ".html"), Base64.decode(WebResourceData.getBase64EncodedData()));
    } else if (invoiceDict.containsKey("persistentPDFData")) {
      // PDF
      NSData persistentPDFData = (NSData) invoiceDict.get("persistentPDFData");
      byte[] pdf = Base64.decode(persistentPDFData.getBase64EncodedData());

      FileUtils.writeByteArrayToFile(new File(file.getParentFile(), invoiceNumber + "-" + uuid + ".pdf"), pdf);
    } else if (invoiceDict.containsKey("invoiceData")) {
      // invoiceData dict
      // Cannot get an HTML version so no export will be done.
    } else {
      logger.warn("Invoice " + invoiceNumber + " / " + uuid + " doesn't have webArchiveData, persistentPDFData or invoiceData.");
    }
  }

  /**
   * Converts iBiz payment to Branolio deposit.
   *
   * @param paymentDict the iBiz payment
   */
  public Deposit convertDeposit(NSDictionary paymentDict) {
    // The amount is made positive and rounded half-even to two decimals, so -12.345 becomes 12.34.
    // The deposit date comes from dateReceived and missing notes become an empty string.
    Money totalPayments = Money.valueOf(PListUtils.getBigDecimal(paymentDict, "amount").abs().setScale(2, RoundingMode.HALF_EVEN), currency);
    Date date = PListUtils.getDate(paymentDict, "dateReceived");
    UUID uuid = PListUtils.getUuid(paymentDict, "uniqueIdentifier");
    String notes = PListUtils.getString(paymentDict, "notes");

    Deposit deposit = new Deposit();
    deposit.setUuid(uuid);
    deposit.setCreated((date != null) ? date : new Date());
    deposit.setCreator(creator);
    deposit.setDate(date);
    deposit.setAmount(totalPayments);
    deposit.setNotes((notes != null) ? notes : "");
    deposit.setReference("");

    return deposit;
  }

  /**
   * Converts iBiz payment to Branolio payment.
   *
   * @param paymentDict the iBiz payment
   */
  public Payment convertPayment(NSDictionary paymentDict) {
    // Uses the same rounding as convertDeposit, but reads the allocation's own date key instead of
    // dateReceived.
    Money amount = Money.valueOf(PListUtils.getBigDecimal(paymentDict, "amount").abs().setScale(2, RoundingMode.HALF_EVEN), currency);
    Date date = PListUtils.getDate(paymentDict, "date");
    UUID uuid = PListUtils.getUuid(paymentDict, "uniqueIdentifier");

    Payment payment = new Payment();
    payment.setUuid(uuid);
    payment.setCreated((date != null) ? date : new Date());
    payment.setCreator(creator);
    payment.setDate(date);
    payment.setAmount(amount);
    payment.setNotes("");
    payment.setReference("");

    return payment;
  }

  /**
   * Converts iBiz project to Branolio project.
   *
   * @param projectDict the iBiz project
   */
  public Project convertProject(NSDictionary projectDict) {
    // The iBiz lastModifiedDate serves as created, updated and, for finished projects, finished
    // date. Created falls back to now when it is missing.
    UUID uuid = PListUtils.getUuid(projectDict, "uniqueIdentifier");
    Date lastModifiedDate = PListUtils.getDate(projectDict, "lastModifiedDate");
    String name = PListUtils.getString(projectDict, "projectName");
    String number = PListUtils.getString(projectDict, "projectNumber");
    String notes = PListUtils.getString(projectDict, "projectNotes");

    ProjectStatus status = ProjectStatus.ACTIVE;
    int projectStatusInt = PListUtils.getInteger(projectDict, "projectStatus");

    // Status codes 0 to 3 map to active, finished, suspended and cancelled; any other value leaves
    // the project active.
    if (projectStatusInt == 0) {
      status = ProjectStatus.ACTIVE;
    } else if (projectStatusInt == 1) {
      status = ProjectStatus.FINISHED;
    } else if (projectStatusInt == 2) {
      status = ProjectStatus.SUSPENDED;
    } else if (projectStatusInt == 3) {
      status = ProjectStatus.CANCELLED;
    }

    boolean useFixedRate = PListUtils.getBoolean(projectDict, "useFixedRate");
    Money fixedRate = Money.valueOf(PListUtils.getBigDecimal(projectDict, "projectRate"), currency);

    Date projectStartDate = PListUtils.getDate(projectDict, "projectStartDate");
    Date projectDueDate = PListUtils.getDate(projectDict, "projectDueDate");

    Project project = new Project();
    project.setUuid(uuid);

    project.setCreated((lastModifiedDate != null) ? lastModifiedDate : new Date());
    project.setCreator(creator);
    project.setUpdated(lastModifiedDate);
    project.setName(name);
    project.setNumber(number);
    project.setDescription(notes);
    project.setStartDate(projectStartDate);
    project.setDueDate(projectDueDate);
    project.setStatus(status);

    // Only finished projects (code 1) get a finished date, and it is the last-modified date.
    if (projectStatusInt == 1) {
      project.setFinishedDate(lastModifiedDate);
    }

    // A fixed project rate makes tasks default to that price per unit. Otherwise the project
    // leaves task price and quantity type unset.
    if (useFixedRate) {
      project.setTaskPrice(fixedRate);
      project.setTaskQuantityType(QuantityType.UNIT);
    }

    project.setBillable(true);

    logger.info("Processing project " + project.getName() + "/" + project.getUuid() + " ...");

    BigDecimal projectDiscountRate = PListUtils.getBigDecimal(projectDict, "projectDiscountRate");

    // A nonzero discount rate with discounts switched off is only logged. The project itself
    // carries no discount. equals is scale-sensitive, so a rate stored as 0.0 is not equal to
    // BigDecimal.ZERO here.
    if (PListUtils.getInteger(projectDict, "projectDiscounted") == 0 && !projectDiscountRate.equals(BigDecimal.ZERO)) {
      logger.warn("Project #" + project.getNumber() + " " + project.getName() + "/" + project.getUuid() + " has a discount rate of " + projectDiscountRate + " but discounts are disabled.");
    }

    return project;
  }

  /**
   * Converts iBiz job event to Branolio expense.
   *
   * @param jobEventDict the iBiz job event
   */
  public Expense convertJobEventToExpense(NSDictionary jobEventDict) {
    // Builds an expense whose amount is rate × quantity. The rate includes markup and discount,
    // and quantity depends on the job event type. The uniqueIdentifier becomes the expense UUID,
    // which loadBusiness uses for duplicate checks and invoice lookup.
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    Date date = PListUtils.getDate(jobEventDict, "jobEventStartDate");

    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");
    boolean taxable = PListUtils.getInteger(jobEventDict, "taxable") == 0;

    // The description joins name and notes with a space and is trimmed, so a missing name leaves
    // just the notes.
    StringBuffer description = new StringBuffer();
    if (name != null) description.append(name);
    if (notes != null) description.append(" ").append(notes);

    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    // Markup raises the base rate by a percentage. A rate of 50 with markupRate 20 becomes 50 ×
    // 1.2 = 60. The factor goes through double, so the product can carry binary rounding digits.
    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    // The discount applies only to positive rates and only when discounted is 1. Continuing the
    // example, 60 with discountRate 10 becomes 60 × 0.9 = 54.
    if (PListUtils.getInteger(jobEventDict, "discounted") == 1 && rate.getAmount().compareTo(BigDecimal.ZERO) == 1) {
      rate = rate.multiply(BigDecimal.valueOf(1 - PListUtils.getBigDecimal(jobEventDict, "discountRate").doubleValue() / 100d));
    }

    int jobEventType = PListUtils.getInteger(jobEventDict, "jobEventType");
    BigDecimal quantity = BigDecimal.ONE;

    if (jobEventType == IBizJobEventType.TIMED) {
      int duration = 0;

      if (jobEventDict.containsKey("timeInterval")) {
        // timeInterval is in seconds and is cut down to whole minutes: 3725 seconds gives 62
        // minutes, which is 3720 seconds. The fallback uses hours and minutes and logs which of
        // them are missing.
        duration = (PListUtils.getBigDecimal(jobEventDict, "timeInterval").intValue() / 60) * 60;
      } else {
        logger.warn("Expense job event " + name + " / " + uuid + " doesn't have a timeInterval field. Trying to read time from hours and minutes fields.");
        int hours = PListUtils.getInteger(jobEventDict, "hours");
        int minutes = PListUtils.getInteger(jobEventDict, "minutes");

        if (!jobEventDict.containsKey("hours")) {
          logger.warn("Expense job event " + name + " / " + uuid + " doesn't have an hours field.");
        }

        if (!jobEventDict.containsKey("minutes")) {
          logger.warn("Expense job event " + name + " / " + uuid + " doesn't have a minutes field.");
        }

        duration = (hours * 60 * 60) + (minutes * 60);
      }

      // Seconds become hours for the quantity. 3720 seconds gives 1.0333… hours, stored with the
      // digits of the double.
      quantity = BigDecimal.valueOf(duration / 3600d);
    } else if (jobEventType == IBizJobEventType.FLAT) {
      quantity = BigDecimal.ONE;
    } else if (jobEventType == IBizJobEventType.QUANTITY) {
      quantity = PListUtils.getBigDecimal(jobEventDict, "quantity");
    } else if (jobEventType == IBizJobEventType.MILEAGE) {
      quantity = PListUtils.getBigDecimal(jobEventDict, "quantity");
    }

    // Quantity stays 1 for FLAT and for unknown types, and comes from the quantity field for
    // QUANTITY and MILEAGE.
    Money total = rate.multiply(quantity);

    Expense expense = new Expense();
    expense.setUuid(uuid);
    expense.setCreated((lastModifiedDate != null) ? lastModifiedDate : new Date());
    expense.setCreator(creator);
    expense.setUpdated(lastModifiedDate);
    expense.setDescription(description.toString().trim());
    expense.setDate((date != null) ? date : new Date());
    expense.setAmount(total);

    expense.setBillable(billable);
    expense.setTaxGroupEnabled(taxable);
    expense.setTaxGroup(null);

    // Non-billable expenses keep the computed amount but get Money.valueOf(currency) as their
    // total. The mismatch check in loadBusiness skips them through isBillable.
    if (billable) {
      expense.setTotal(total);
    } else {
      expense.setTotal(Money.valueOf(currency));
    }

    return expense;
  }

  /**
   * Converts iBiz job event to Branolio expense item.
   *
   * @param jobEventDict the iBiz job event
   */
  public Item convertJobEventToItem(NSDictionary jobEventDict) {
    // Builds an invoice item for an expense job event. Quantity comes from the job event type and
    // the rate includes markup. Unlike the expense, the discount is kept as a separate price
    // discount instead of being folded into the rate.
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");

    boolean taxable = PListUtils.getInteger(jobEventDict, "taxable") == 0;

    if (name == null) {
      name = "Noname";
      logger.warn("The job event " + uuid + " doesn't have a name (it's missing). Using the name Noname instead.");
    }

    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    int jobEventType = PListUtils.getInteger(jobEventDict, "jobEventType");
    BigDecimal quantity = BigDecimal.ONE;

    if (jobEventType == IBizJobEventType.TIMED) {
      int duration = 0;

      if (jobEventDict.containsKey("timeInterval")) {
        duration = (PListUtils.getBigDecimal(jobEventDict, "timeInterval").intValue() / 60) * 60;
      } else {
        logger.warn("Expense job event " + name + " / " + uuid + " doesn't have a timeInterval field. Trying to read time from hours and minutes fields.");
        int hours = PListUtils.getInteger(jobEventDict, "hours");
        int minutes = PListUtils.getInteger(jobEventDict, "minutes");

        if (!jobEventDict.containsKey("hours")) {
          logger.warn("Expense job event " + name + " / " + uuid + " doesn't have an hours field.");
        }

        if (!jobEventDict.containsKey("minutes")) {
          logger.warn("Expense job event " + name + " / " + uuid + " doesn't have a minutes field.");
        }

        duration = (hours * 60 * 60) + (minutes * 60);
      }

      quantity = BigDecimal.valueOf(duration / 3600d);
    } else if (jobEventType == IBizJobEventType.FLAT) {
      quantity = BigDecimal.ONE;
    } else if (jobEventType == IBizJobEventType.QUANTITY) {
      quantity = PListUtils.getBigDecimal(jobEventDict, "quantity");
    } else if (jobEventType == IBizJobEventType.MILEAGE) {
      quantity = PListUtils.getBigDecimal(jobEventDict, "quantity");
    }

    boolean discountEnabled = PListUtils.getInteger(jobEventDict, "discounted") == 1;
    // discountRate is a percentage and becomes a fraction: 15 gives 0.15. Whether the discount
    // applies is kept separately in discountEnabled.
    BigDecimal discountPercentageValue = BigDecimal.valueOf(PListUtils.getBigDecimal(jobEventDict, "discountRate").doubleValue() / 100d);

    Item item = new Item();
    item.setUuid(uuid);
    item.setCreated((lastModifiedDate != null) ? lastModifiedDate : new Date());
    item.setUpdated(lastModifiedDate);
    item.setName(name);

    if (notes != null) item.setDescription(notes);

    item.setRegularPrice(rate);

    // Only positive rates carry a discount object. For zero or negative rates the item keeps its
    // default price discount.
    if (rate.getAmount().compareTo(BigDecimal.ZERO) == 1) {
      item.setPriceDiscount(MoneyDiscount.valueOf(discountEnabled, MoneyDiscount.PERCENTAGE, discountPercentageValue, Money.valueOf(currency)));
    }

    item.setUnits(quantity);

    item.setTaxGroupEnabled(taxable);
    item.setTaxGroup(null);

    // Set unit and quantity type for item
    item.setQuantityType(QuantityType.UNIT);
    // Items always use UNIT, even for timed job events, whose units are then hours as a decimal
    // count.
    item.setUnitOfMeasure(QuantityType.UNIT.toString());

    return item;
  }

  /**
   * Converts iBiz mileage job event to Branolio trip.
   *
   * @param jobEventDict the iBiz job event
   */
  public Trip convertJobEventMileageToTrip(NSDictionary jobEventDict) {
    // The trip distance is the job event quantity read in the configured distance unit. The trip
    // starts and ends at the job event start date and is stored non-billable with no rate;
    // loadBusiness sets both later for billable events.
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    Date date = PListUtils.getDate(jobEventDict, "jobEventStartDate");

    Distance distance = new Distance(PListUtils.getBigDecimal(jobEventDict, "quantity"), distanceUnit);

    StringBuffer description = new StringBuffer();
    if (name != null) description.append(name).append(" ");
    if (notes != null) description.append(notes);

    Trip trip = new Trip();
    trip.setUuid(uuid);
    trip.setCreated((lastModifiedDate != null) ? lastModifiedDate : new Date());
    trip.setCreator(creator);
    trip.setUpdated(lastModifiedDate);
    trip.setBillable(false);
    trip.setStartTime(date);
    trip.setEndTime(date);
    trip.setDescription(description.toString().trim());
    trip.setDistance(distance);

    return trip;
  }

  /**
   * Builds a candidate rate named "Trip Rate" in the configured distance unit and priced like
   * other job events. loadBusiness reuses an equal existing rate instead of adding this one when
   * it finds a match.
   */
  public TripRate convertJobEventMileageToTripRate(NSDictionary jobEventDict) {
    String name = "Trip Rate"; // Hardcoded

    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    // Unlike the task and expense converters, the discount here applies whatever the sign of the
    // rate, whenever discounted is 1.
    if (PListUtils.getInteger(jobEventDict, "discounted") == 1) {
      rate = rate.multiply(BigDecimal.valueOf(1 - PListUtils.getBigDecimal(jobEventDict, "discountRate").doubleValue() / 100d));
    }

    TripRate tripRate = new TripRate();
    tripRate.setCreated(new Date());
    tripRate.setCreator(creator);
    tripRate.setEnabled(true);
    tripRate.setName(name);
    tripRate.setDistanceUnit(distanceUnit);
    tripRate.setPrice(rate);

    return tripRate;
  }

  /**
   * Converts iBiz job event to Branolio timed task.
   *
   * @param jobEventDict the iBiz job event
   */
  public Task convertJobEventTimedToTask(NSDictionary jobEventDict) {
    // Builds an hourly task without units; hours come from the time entry that loadBusiness
    // attaches next. created is the import time, not an iBiz date.
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    Date startDate = PListUtils.getDate(jobEventDict, "jobEventStartDate");
    // A paid job event is marked completed, with the job event end date as completion date.
    boolean completed = (PListUtils.getInteger(jobEventDict, "jobEventPaid") == 1);
    Date endDate = PListUtils.getDate(jobEventDict, "jobEventEndDate");

    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");
    boolean taxable = PListUtils.getInteger(jobEventDict, "taxable") == 0;

    if (name == null) {
      name = "Noname";
      logger.warn("The job event " + uuid + " doesn't have a name (it's missing). Using the name Noname instead.");
    }

    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    boolean discountEnabled = PListUtils.getInteger(jobEventDict, "discounted") == 1;
    BigDecimal discountPercentageValue = BigDecimal.valueOf(PListUtils.getBigDecimal(jobEventDict, "discountRate").doubleValue() / 100d);

    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated(new Date());
    task.setCreator(creator);
    task.setUpdated(lastModifiedDate);
    task.setBillable(billable);
    task.setName(name);
    if (notes != null) task.setDescription(notes);
    task.setStartDate(startDate);
    task.setCompleted(completed);
    task.setCompletedDate(endDate);
    task.setTaxGroupEnabled(taxable);
    task.setTaxGroup(null);
    task.setRegularPrice(rate);

    if (rate.getAmount().compareTo(BigDecimal.ZERO) == 1) {
      task.setPriceDiscount(MoneyDiscount.valueOf(discountEnabled, MoneyDiscount.PERCENTAGE, discountPercentageValue, Money.valueOf(currency)));
    }

    task.setQuantityType(QuantityType.HOUR);
    task.setUnitOfMeasure(QuantityType.HOUR.toString());

    return task;
  }

  /**
   * Converts iBiz job event to a Branolio time entry.
   *
   * @param jobEventDict the iBiz job event
   */
  public TimeEntry convertJobEventTimedToTimeEntry(NSDictionary jobEventDict) {
    // Builds the single time entry of a timed job event. It uses the truncated worked duration and
    // treats the rest of the span between start and end as pause.
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    Date startDate = PListUtils.getDate(jobEventDict, "jobEventStartDate");
    Date endDate = PListUtils.getDate(jobEventDict, "jobEventEndDate");
    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");

    int duration = 0;

    if (jobEventDict.containsKey("timeInterval")) {
      // Seconds are cut to whole minutes, as in the expense path: 5430 seconds becomes 90 minutes,
      // which is 5400 seconds.
      duration = (PListUtils.getBigDecimal(jobEventDict, "timeInterval").intValue() / 60) * 60;
    } else {
      logger.warn("Timed job event " + uuid + " doesn't have a timeInterval field. Trying to read time from hours and minutes fields.");
      int hours = PListUtils.getInteger(jobEventDict, "hours");
      int minutes = PListUtils.getInteger(jobEventDict, "minutes");

      if (!jobEventDict.containsKey("hours")) {
        logger.warn("Timed job event " + uuid + " doesn't have an hours field.");
      }

      if (!jobEventDict.containsKey("minutes")) {
        logger.warn("Timed job event " + uuid + " doesn't have a minutes field.");
      }

      duration = (hours * 60 * 60) + (minutes * 60);
    }

    // Seconds between end date and start date
    long betweenInSeconds = ChronoUnit.SECONDS.between(startDate.toInstant(), endDate.toInstant());

    // Calculate pause in seconds
    long pauseInSeconds = 0l;

    // Pause is the span minus the worked time and never negative. For example, 09:00 to 12:00 is
    // 10800 seconds; with 7200 worked, the pause is 3600.
    if (betweenInSeconds > duration) {
      pauseInSeconds = betweenInSeconds - duration;
    }

    // Fix pause if it could be longer than 24 hours
    if (pauseInSeconds > 24 * 60 * 60) {
      // A pause longer than 86400 seconds is dropped to zero and logged, so entries spanning
      // several days record only the worked duration.
      pauseInSeconds = 0l;
      logger.warn("Timed job event " + uuid + " has a very long pause, using 00:00 instead.");
    }

    // The pause is cast to int after the 24-hour cap, so it always fits.
    TimeEntry timeEntry = new TimeEntry(startDate, duration, (int) pauseInSeconds, "");
    timeEntry.setBillable(billable);
    timeEntry.setUuid(uuid);
    timeEntry.setCreated(new Date());
    timeEntry.setCreator(creator);
    timeEntry.setUpdated(lastModifiedDate);

    return timeEntry;
  }

  /**
   * Converts iBiz job event to Branolio flat task.
   *
   * @param jobEventDict the iBiz job event
   */
  public Task convertJobEventFlatToTask(NSDictionary jobEventDict) {
    // Flat tasks are one unit at the marked-up rate. The completed date is the last-modified date,
    // not an end date.
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    Date startDate = PListUtils.getDate(jobEventDict, "jobEventStartDate");
    boolean completed = (PListUtils.getInteger(jobEventDict, "jobEventPaid") == 1);
    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");
    boolean taxable = PListUtils.getInteger(jobEventDict, "taxable") == 0;

    BigDecimal quantity = BigDecimal.ONE;
    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    if (name == null) {
      name = "Noname";
      logger.warn("The job event " + uuid + " doesn't have a name (it's missing). Using the name Noname instead.");
    }

    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    boolean discountEnabled = PListUtils.getInteger(jobEventDict, "discounted") == 1;
    BigDecimal discountPercentageValue = BigDecimal.valueOf(PListUtils.getBigDecimal(jobEventDict, "discountRate").doubleValue() / 100d);

    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated(new Date());
    task.setCreator(creator);
    task.setUpdated(lastModifiedDate);
    task.setBillable(billable);
    task.setName(name);
    if (notes != null) task.setDescription(notes);
    task.setStartDate(startDate);
    task.setCompleted(completed);
    task.setCompletedDate(lastModifiedDate);
    task.setTaxGroupEnabled(taxable);
    task.setTaxGroup(null);
    task.setRegularPrice(rate);

    if (rate.getAmount().compareTo(BigDecimal.ZERO) == 1) {
      task.setPriceDiscount(MoneyDiscount.valueOf(discountEnabled, MoneyDiscount.PERCENTAGE, discountPercentageValue, Money.valueOf(currency)));
    }

    task.setUnits(quantity);
    task.setQuantityType(QuantityType.UNIT);
    task.setUnitOfMeasure(QuantityType.UNIT.toString());

    return task;
  }

  /**
   * Converts iBiz job event to Branolio quantity task.
   *
   * @param jobEventDict the iBiz job event
   */
  public Task convertJobEventQuantityToTask(NSDictionary jobEventDict) {
    // Same as the flat converter except that units come from the quantity field.
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    Date startDate = PListUtils.getDate(jobEventDict, "jobEventStartDate");
    boolean completed = (PListUtils.getInteger(jobEventDict, "jobEventPaid") == 1);
    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");
    boolean taxable = PListUtils.getInteger(jobEventDict, "taxable") == 0;

    BigDecimal quantity = PListUtils.getBigDecimal(jobEventDict, "quantity");
    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    if (name == null) {
      name = "Noname";
      logger.warn("The job event " + uuid + " doesn't have a name (it's missing). Using the name Noname instead.");
    }

    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    boolean discountEnabled = PListUtils.getInteger(jobEventDict, "discounted") == 1;
    BigDecimal discountPercentageValue = BigDecimal.valueOf(PListUtils.getBigDecimal(jobEventDict, "discountRate").doubleValue() / 100d);

    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated(new Date());
    task.setCreator(creator);
    task.setUpdated(lastModifiedDate);
    task.setBillable(billable);
    task.setName(name);
    if (notes != null) task.setDescription(notes);
    task.setStartDate(startDate);
    task.setCompleted(completed);
    task.setCompletedDate(lastModifiedDate);
    task.setTaxGroupEnabled(taxable);
    task.setTaxGroup(null);
    task.setRegularPrice(rate);

    if (rate.getAmount().compareTo(BigDecimal.ZERO) == 1) {
      task.setPriceDiscount(MoneyDiscount.valueOf(discountEnabled, MoneyDiscount.PERCENTAGE, discountPercentageValue, Money.valueOf(currency)));
    }

    task.setUnits(quantity);
    task.setQuantityType(QuantityType.UNIT);
    task.setUnitOfMeasure(QuantityType.UNIT.toString());

    return task;
  }

  /**
   * Turns a timed global job event into an hourly task category. Its price includes markup, but
   * discount fields are ignored.
   */
  public TaskCategory convertGlobalJobEventTimedToTaskCategory(NSDictionary jobEventDict) throws Exception {
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");
    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    if (name == null) {
      name = "Noname";
      logger.warn("The global job event " + uuid + " doesn't have a name (it's missing). Using the name Noname instead.");
    }

    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    TaskCategory taskCategory = new TaskCategory();
    taskCategory.setUuid(uuid);
    taskCategory.setCreated(new Date());
    taskCategory.setCreator(creator);
    taskCategory.setUpdated(lastModifiedDate);
    taskCategory.setName(name);
    taskCategory.setDescription(notes);
    taskCategory.setBillable(billable);
    taskCategory.setQuantityType(QuantityType.HOUR);
    taskCategory.setPrice(rate);
    taskCategory.setUnitOfMeasure(QuantityType.HOUR.toString());

    return taskCategory;
  }

  /**
   * Used for both FLAT and QUANTITY global events, so both become per-unit categories. Pricing is
   * the same as in the timed version.
   */
  public TaskCategory convertGlobalJobEventFlatOrQuantityToTaskCategory(NSDictionary jobEventDict) throws Exception {
    UUID uuid = PListUtils.getUuid(jobEventDict, "uniqueIdentifier");
    String name = PListUtils.getString(jobEventDict, "jobEventName");
    String notes = PListUtils.getString(jobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(jobEventDict, "lastModifiedDate");
    boolean billable = !PListUtils.getBoolean(jobEventDict, "nonBillable");
    Money rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate"), currency);

    if (name == null) {
      name = "Noname";
      logger.warn("The job event " + uuid + " doesn't have a name (it's missing). Using the name Noname instead.");
    }

    if (PListUtils.getInteger(jobEventDict, "markup") == 1) {
      rate = Money.valueOf(PListUtils.getBigDecimal(jobEventDict, "jobEventRate").multiply(BigDecimal.valueOf(1 + PListUtils.getBigDecimal(jobEventDict, "markupRate").doubleValue() / 100d)), currency);
    }

    TaskCategory taskCategory = new TaskCategory();
    taskCategory.setUuid(uuid);
    taskCategory.setCreated(new Date());
    taskCategory.setCreator(creator);
    taskCategory.setUpdated(lastModifiedDate);
    taskCategory.setName(name);
    taskCategory.setDescription(notes);
    taskCategory.setBillable(billable);
    taskCategory.setQuantityType(QuantityType.UNIT);
    taskCategory.setPrice(rate);
    taskCategory.setUnitOfMeasure(QuantityType.UNIT.toString());

    return taskCategory;
  }

  /**
   * Converts an iBiz to-do to a Branolio task.
   *
   * @param todoDict the iBiz to-do
   * @return a task
   * @throws Exception if the to-do can't be converted
   */
  public Task convertTodoToTask(NSDictionary todoDict) throws Exception {
    // To-dos become non-billable tasks. Their lastModifiedDate serves as created, updated, start
    // and completion date.
    String name = PListUtils.getString(todoDict, "name");
    UUID uuid = PListUtils.getUuid(todoDict, "uniqueIdentifier");
    Date created = PListUtils.getDate(todoDict, "lastModifiedDate");
    Date dueDate = PListUtils.getDate(todoDict, "dueDate");
    boolean includeDueDate = PListUtils.getInteger(todoDict, "hasDueDate") == 1;
    boolean completed = PListUtils.getInteger(todoDict, "completed") == 1;
    int priority = PListUtils.getInteger(todoDict, "priority");

    StringBuilder tags = new StringBuilder();
    // Priority is kept only as a tag, such as "priority:2".
    tags.append("priority:").append(priority);

    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated((created != null) ? created : new Date());
    task.setCreator(creator);
    task.setUpdated(created);
    task.setBillable(false);
    task.setName(name);
    task.setStartDate(created);
    task.setTags(Tags.valueOf(tags.toString()));

    // The due date is set only when hasDueDate is 1, so a stored dueDate is ignored otherwise.
    if (includeDueDate) {
      task.setDueDate(dueDate);
    }

    if (completed) {
      task.setCompleted(true);
      task.setCompletedDate(created);
    }

    return task;
  }

}
