/*
 * Imports an iBiz data folder into a new temporary Branolio repository and exports the result as a
 * zip backup. The static convert method creates, opens and finally deletes that repository.
 * Between those steps, loadBusiness walks the folder in a fixed order: the clients plist, the
 * optional custom job events plist, then each client's project files, invoice files and payments
 * file, and last the module flags. Each convertX method turns one plist dictionary into one
 * unpersisted entity, and loadBusiness persists and links it through the shared DAOAccess. The
 * instance fields hold the import settings that these converters read.
 */
package com.branolio.ui.thirdparty.ibiz;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.system.DesktopUtils;
import com.branolio.common.system.addressbook.ABPerson;
import com.branolio.common.system.addressbook.AddressBookUtils;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExternalIdUtils;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.MoneyDiscount;
import com.branolio.data.Payment;
import com.branolio.data.Project;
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
import com.branolio.ui.thirdparty.addressbook.ContactChooserUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXParseException;

/**
 * Turns an iBiz data folder into Branolio entities. Each iBiz uniqueIdentifier becomes the uuid of
 * the matching entity, and invoices and payments rely on that to find tasks, expenses, trips and
 * invoices later.
 */
public class IBizConverter {
  /**
   * Static, so the static helpers convert and parseInvoiceFile can log as well as the instance
   * methods.
   */
  private static Logger log = LoggerFactory.getLogger(IBizConverter.class.getName());
  /**
   * Used for every Money built from an iBiz amount, and as the business's only currency in
   * convertBusiness.
   */
  private Currency defaultCurrency;
  /**
   * Becomes the unit of every imported trip distance and every trip rate; iBiz quantities are
   * taken as already being in this unit.
   */
  private DistanceUnit distanceUnit;
  /**
   * Names given to the first and second Tax created while importing invoices; the rates come from
   * the iBiz "tax1" and "tax2" fields, and the names come from here.
   */
  private String firstTaxName;
  private String secondTaxName;
  /**
   * When true, a new two-tax group gets its second TaxRule built with the first tax as a second
   * argument, which makes the second tax compound; otherwise both rules are independent.
   */
  private boolean compoundTaxes;
  /**
   * Copied to the business and to every client. Imported invoices instead get a due-day count
   * computed from their own date and due date.
   */
  private int dueDays;
  private TimeRoundingRule timeRoundingRule;
  private Date financialYearStartDate;
  private DAOAccess daoAccess;
  
  /**
   * Only stores the import settings. Callers must have an open repository whose DAOAccess is
   * passed in, because every load step persists through it.
   */
  public IBizConverter(Currency defaultCurrency, DistanceUnit distanceUnit, String firstTaxName, String secondTaxName, boolean compoundTaxes, int dueDays, TimeRoundingRule timeRoundingRule, Date financialYearStartDate, DAOAccess daoAccess) {
    this.defaultCurrency = defaultCurrency;
    this.distanceUnit = distanceUnit;
    this.firstTaxName = firstTaxName;
    this.secondTaxName = secondTaxName;
    this.compoundTaxes = compoundTaxes;
    this.dueDays = dueDays;
    this.timeRoundingRule = timeRoundingRule;
    this.financialYearStartDate = financialYearStartDate;
    this.daoAccess = daoAccess;
  }
  
  /**
   * Sets the process-wide default currency on Money first, so Money values created without a
   * currency during the import use it. A fresh repository is then created in a time-stamped temp
   * directory and opened before the converter runs. The temp directory is only scratch space: the
   * result lives in the returned zip in destFolder.
   */
  public static File convert(File ibizFolder, File destFolder, Currency defaultCurrency, DistanceUnit distanceUnit, String firstTaxName, String secondTaxName, boolean compoundTaxes, int dueDays, TimeRoundingRule timeRoundingRule, Date financialYearStartDate) throws Exception {
    // set default currency
    Money.setDefaultCurrency(defaultCurrency);
    
    // create new empty repository
    File workDir = DesktopUtils.createTempDirectory("branolio-repository-"+System.currentTimeMillis());
    // create and then open must both succeed before getDAOAccess is valid; the converter is
    // constructed only after these two calls.
    Repository.getInstance().create(workDir);
    Repository.getInstance().open(workDir);
    log.info("Created temporary repository "+workDir);
    
    // The finally block runs even when loading or backing up throws. The repository is therefore
    // closed and its temp directory removed on failure too, and the exception still reaches the
    // caller.
    try {
      // load business from iBiz database files
      IBizConverter linker = new IBizConverter(defaultCurrency, distanceUnit, firstTaxName, secondTaxName, compoundTaxes, dueDays, timeRoundingRule, financialYearStartDate, Repository.getInstance().getDAOAccess());
      // The returned Business is not needed here, because everything it built is already stored in
      // the open repository that the backup reads.
      linker.loadBusiness(ibizFolder);
      
      // back up the repository
      File backupFile = new File(destFolder, "iBiz - "+System.currentTimeMillis()+".zip");
      // The backup is taken while the repository is still open, before the finally block closes
      // it.
      Repository.getInstance().backup(backupFile);
      log.info("Created a Branolio backup for the iBiz database "+backupFile);
      
      return backupFile;
    } finally {
      // Closing must come before deleteDirectory, so the repository releases its files before they
      // are removed.
      Repository.getInstance().close();
      
      // delete the temp repository
      FileUtils.deleteDirectory(workDir);
      log.info("Deleted temporary repository "+workDir);
    }
  }
  
  /**
   * A folder passes only when "clients" exists as a regular file and "Projects" exists as a
   * directory. Other subfolders such as Invoices or Payments are not checked, and loadBusiness
   * treats those as optional.
   */
  public static boolean isValidIBizFolder(File ibizFolder) {
    File clientsFile = new File(ibizFolder, "clients");
    File projectsFolder = new File(ibizFolder, "Projects");
    return (clientsFile.exists() && clientsFile.isFile() && projectsFolder.exists() && projectsFolder.isDirectory());
  }
  
  /**
   * Builds the whole business in one pass and persists as it goes, so a later failure leaves
   * earlier entities stored in the repository. Client entities must exist before their projects,
   * projects before their tasks, and tasks, expenses and trips before invoices. Invoices come
   * before payments because payments look them up by uuid on the client. Entity uuids are taken
   * from iBiz uniqueIdentifier values through PListUtils.getUuid.
   */
  public Business loadBusiness(File ibizFolder) throws Exception {
    // open "clients" file
    File clientsFile = new File(ibizFolder, "clients");
    if(!clientsFile.exists()) {
      throw new Exception("Clients file doesn't exist "+clientsFile);
    }
    log.info("Parsing "+clientsFile.getAbsolutePath());
    
    // get root dictionary
    NSDictionary clientsRoot = (NSDictionary) PropertyListParser.parse(clientsFile);
    
    // create business
    Business business = convertBusiness(clientsRoot);
    // Persisted before any task category, client, tax or trip rate is attached, because those DAO
    // calls take this business as their owner.
    daoAccess.getBusinessDAO().persist(business);
    
    // open Custom Job Events file
    File customJobEventsFile = new File(ibizFolder, "Custom Job Events.plist");
    if(customJobEventsFile.exists()) {
      log.info("Parsing "+customJobEventsFile.getAbsolutePath());
      
      // get root dictionary
      NSDictionary customJobEventsRoot = (NSDictionary) PropertyListParser.parse(customJobEventsFile);
      
      // get default rate
      NSDictionary defaultRateDict = PListUtils.getDictionary(customJobEventsRoot, "defaultRate");
      // The default-rate category is created only when the dictionary exists and its
      // useDefaultRate flag is set. Its price is the defaultRate amount and it counts in hours, so
      // a defaultRate of 75 gives a billable "Default" category at 75 per hour.
      if((defaultRateDict != null) && PListUtils.getBoolean(defaultRateDict, "useDefaultRate")) {
        // The value read is the defaultRate key inside the defaultRate dictionary, which is a
        // nested entry with the same name.
        Money defaultRate = new Money(PListUtils.getBigDecimal(defaultRateDict, "defaultRate"), defaultCurrency);
        
        // create default task category
        TaskCategory defaultCategory = new TaskCategory();
        defaultCategory.setName("Default");
        defaultCategory.setCreated(new Date());
        defaultCategory.setBillable(true);
        defaultCategory.setEnabled(true);
        defaultCategory.setPrice(defaultRate);
        defaultCategory.setUnitOfMeasure(QuantityType.HOUR.toString());
        defaultCategory.setQuantityType(QuantityType.HOUR);
        
        // attach it to business
        daoAccess.getTaskDAO().addTaskCategory(business, defaultCategory);
      }
      
      // get global job events
      NSObject[] globalJobEvents = PListUtils.getArray(customJobEventsRoot, "globalEvents");
      
      // create Branolio task categories
      for(int i=0, n=globalJobEvents.length; i<n; i++) {
        // cast the global job event to dictionary
        NSDictionary globalJobEvent = (NSDictionary) globalJobEvents[i];
        
        // get job event type
        int jobEventType = PListUtils.getInteger(globalJobEvent, "jobEventType");
        
        // create branolio task category
        if(jobEventType == IBizJobEventType.TIMED) {
          // create branolio task category
          TaskCategory taskCategory = convertGlobalJobEventTimedToTaskCategory(globalJobEvent);
          
          // attach category to business
          daoAccess.getTaskDAO().addTaskCategory(business, taskCategory);
        } else if(jobEventType == IBizJobEventType.FLAT) {
          // create branolio task category
          TaskCategory taskCategory = convertGlobalJobEventFlatOrQuantityToTaskCategory(globalJobEvent);
          
          // attach category to business
          daoAccess.getTaskDAO().addTaskCategory(business, taskCategory);
        } else if(jobEventType == IBizJobEventType.QUANTITY) {
          // create branolio task category
          TaskCategory taskCategory = convertGlobalJobEventFlatOrQuantityToTaskCategory(globalJobEvent);
          
          // attach category to business
          daoAccess.getTaskDAO().addTaskCategory(business, taskCategory);
        } else if(jobEventType == IBizJobEventType.GROUP) {
          // Global groups produce no category. Unlike project job events further down, their
          // children are not expanded here.
          log.warn("Skipping global group " + PListUtils.getString(globalJobEvent, "jobEventName"));
        } else {
          // Event types other than timed, flat, quantity and group, such as mileage, are only
          // logged and produce no category.
          log.warn("Unknown global jobEventType "+jobEventType+" for "+PListUtils.getString(globalJobEvent, "jobEventName"));
        }
      }
      
      // attach the task categories and default rate category to business
      daoAccess.getBusinessDAO().persist(business);
    } else {
      // A missing job events file only removes the task categories; clients, projects and invoices
      // still import.
      log.error("Custom job events file doesn't exist "+customJobEventsFile);
    }
    
    // get the clients dictionary
    List clientDicts = new ArrayList();
    // Client groups are flattened one level: a group's children are taken in its place, and the
    // group itself gets no Client. A child that is itself a group would be treated as an ordinary
    // client.
    NSObject[] clientObjects = PListUtils.getArray(clientsRoot, "clients");
    for(int clientsI=0, clientsCount=clientObjects.length; clientsI<clientsCount; clientsI++) {
      NSDictionary clientElement = (NSDictionary) clientObjects[clientsI];
      // containsKey is checked first, so clients without the key are treated as plain clients
      // without reading a missing value.
      if(clientElement.containsKey("isClientGroup") && PListUtils.getInteger(clientElement, "isClientGroup") == 1) {
        clientDicts.addAll(Arrays.asList(PListUtils.getArray(clientElement, "children")));
      } else {
        clientDicts.add(clientElement);
      }
    }
    
    // process each client
    for(Iterator clientsIt = clientDicts.iterator(); clientsIt.hasNext();) {
      // Each client is processed completely, with its projects, invoices and payments, before the
      // next client starts. Invoice lookups in later steps therefore see only this client's tasks,
      // expenses and trips.
      NSDictionary clientDict = (NSDictionary) clientsIt.next();
      
      // create Branolio client
      Client client = convertClient(clientDict);
      // The client is added to the business before its projects, because addProject takes this
      // client as the owner.
      daoAccess.getClientDAO().addClient(business, client);
      
      // get and parse the project files attached to this client
      NSObject[] projectIds = PListUtils.getArray(clientDict, "projectIds");
      // Project ids come from the client dictionary; each maps to "Projects/<id>.ibiz". A missing
      // file is logged further down and the loop moves on to the next id.
      for(int projectsI=0, projectsCount=projectIds.length; projectsI<projectsCount; projectsI++) {
        String projectId = projectIds[projectsI].toString();
        File projectFile = new File(ibizFolder, "Projects/"+projectId+".ibiz");
        if(projectFile.exists()) {
          log.info("Parsing "+projectFile.getAbsolutePath());
          
          NSDictionary projectRoot = null;
          // This first parse only decides whether the file can be read; its result is discarded. A
          // parse failure skips just this project and leaves the client's other projects and
          // invoices in place.
          try {
            PListUtils.parsePropertyListFile(projectFile);
          } catch(Exception e) {
            log.error("Skipping project file (not valid) "+projectFile.getAbsolutePath());
            continue;
          }
          
          // The file is parsed again for real use, and the root is cast to NSDictionary. A file
          // whose root is not a dictionary would throw here and stop the whole import, not just
          // this project.
          projectRoot = (NSDictionary) PListUtils.parsePropertyListFile(projectFile);
              
          // create Branolio project
          Project project = convertProject(projectRoot);
          // Persisted before its job events so the tasks, expenses and trips below have a project
          // to attach to.
          daoAccess.getProjectDAO().addProject(client, project);
          
          // estimate job events are not imported
          if(PListUtils.getArray(projectRoot, "estimateJobEvents").length > 0) {
            // Estimate job events are only counted; none of them become tasks, so invoices that
            // refer to them later find nothing.
            log.warn("Skipping estimate job events.");
          }
          
          // process all job events
          List jobEventDicts = new ArrayList();
          
          // read job events and also the children of group job events
          NSObject[] jobEvents = PListUtils.getArray(projectRoot, "jobEvents");
          // Group job events are flattened one level into their children, so only leaf events
          // become tasks, expenses or trips, and the group gets no entity of its own.
          for(int jobEventsI=0, jobEventsCount=jobEvents.length; jobEventsI<jobEventsCount; jobEventsI++) {
            NSDictionary jobEvent = (NSDictionary) jobEvents[jobEventsI];
            int jobEventType = PListUtils.getInteger(jobEvent, "jobEventType");
            if(jobEventType == IBizJobEventType.GROUP) {
              jobEventDicts.addAll(Arrays.asList(PListUtils.getArray(jobEvent, "children")));
            } else {
              jobEventDicts.add(jobEvent);
            }
          }
          
          // Each leaf event is routed by two checks: the isExpense flag first, regardless of type,
          // and then jobEventType for timed, flat, quantity or mileage. After conversion the iBiz
          // jobEventEarnings is compared with the Branolio total as a check that only logs.
          for(Iterator jobEventsIt = jobEventDicts.iterator(); jobEventsIt.hasNext();) {
            NSDictionary jobEvent = (NSDictionary) jobEventsIt.next();
            // The uuid is read only for the log line; the converters read it again themselves.
            String jobEventUuid = PListUtils.getUuid(jobEvent, "uniqueIdentifier");
            log.info("Processing job event "+PListUtils.getString(jobEvent, "jobEventName")+"/"+jobEventUuid+" ...");
            
            // get job event total
            Money jobEventMoneyIBiz = new Money(PListUtils.getBigDecimal(jobEvent, "jobEventEarnings"), defaultCurrency);
            
            // expenses
            if(PListUtils.getBoolean(jobEvent, "isExpense")) {
              // convert expense job event
              Expense expense = convertJobEventToExpense(jobEvent);
              
              // add expense to project
              daoAccess.getExpenseDAO().addExpense(project, expense);
              
              // compare totals
              double difference = jobEventMoneyIBiz.subtract(expense.getTotal()).getAmount().abs().doubleValue();
              // Mismatches count only for billable expenses and only from one cent up. Example:
              // iBiz 216.00 against Branolio 215.995 gives a difference of 0.005, which is not
              // logged.
              if(expense.isBillable() && (difference >= 0.01)) {
                log.error("Billable total for item "+expense.getUuid()+" doesn't match. iBiz = "+jobEventMoneyIBiz.getAmount()+"; Branolio = "+expense.getTotal().getAmount()+"; Difference = "+difference);
              }
            }
            // tasks
            else {
              // Reached only for non-expense events, so an expense of any type never produces a
              // task.
              int jobEventType = PListUtils.getInteger(jobEvent, "jobEventType");
              
              if(jobEventType == IBizJobEventType.TIMED) {
                // convert timed job event to Branolio task
                Task task = convertJobEventTimedToTask(jobEvent);
                // The task is added before its time entry, because addTimeEntry takes the task as
                // owner.
                daoAccess.getTaskDAO().addTask(project, task);
                
                // convert timed job event to Branolio time entry
                TimeEntry timeEntry = convertJobEventTimedToTimeEntry(jobEvent);
                // Timed events produce two entities with the same uuid: the task holding the
                // price, and one time entry holding the billed and non-billed seconds.
                daoAccess.getTimeEntryDAO().addTimeEntry(task, timeEntry);
                
                // compare totals
                double difference = jobEventMoneyIBiz.subtract(task.getBillableTotal()).getAmount().abs().doubleValue();
                // Timed tasks are compared by getBillableTotal, which includes the time entry
                // added just before; non-billable tasks are never reported.
                if(task.isBillable() && (difference >= 0.01)) {
                  log.error("Billable total for item "+task.getUuid()+" doesn't match. iBiz = "+jobEventMoneyIBiz.getAmount()+"; Branolio = "+task.getBillableTotal().getAmount()+"; Difference = "+difference);
                }
              } else if(jobEventType == IBizJobEventType.FLAT) {
                // convert flat-fee job event to Branolio task
                Task task = convertJobEventFlatToTask(jobEvent);
                daoAccess.getTaskDAO().addTask(project, task);
                
                // compare totals
                double difference = jobEventMoneyIBiz.subtract(task.getBillableTotal()).getAmount().abs().doubleValue();
                if(task.isBillable() && (difference >= 0.01)) {
                  log.error("Billable total for item "+task.getUuid()+" doesn't match. iBiz = "+jobEventMoneyIBiz.getAmount()+"; Branolio = "+task.getBillableTotal().getAmount()+"; Difference = "+difference);
                }
              } else if(jobEventType == IBizJobEventType.QUANTITY) {
                // convert quantity job event to Branolio task
                Task task = convertJobEventQuantityToTask(jobEvent);
                daoAccess.getTaskDAO().addTask(project, task);
                
                // compare totals
                double difference = jobEventMoneyIBiz.subtract(task.getBillableTotal()).getAmount().abs().doubleValue();
                if(task.isBillable() && (difference >= 0.01)) {
                  log.error("Billable total for item "+task.getUuid()+" doesn't match. iBiz = "+jobEventMoneyIBiz.getAmount()+"; Branolio = "+task.getBillableTotal().getAmount()+"; Difference = "+difference);
                }
              } else if(jobEventType == IBizJobEventType.MILEAGE) {
                // convert mileage job event to Branolio trip
                Trip trip = convertJobEventMileageToTrip(jobEvent);
                daoAccess.getTripDAO().addTrip(project, trip);
                
                // convert the job event to Branolio trip rate
                boolean billable = !PListUtils.getBoolean(jobEvent, "nonBillable");
                // Non-billable trips keep the billable flag of false set in
                // convertJobEventMileageToTrip and get no rate.
                if(billable) {
                  TripRate tripRate = convertJobEventMileageToTripRate(jobEvent);
                  
                  // add trip rate if it doesn't exist
                  boolean exists = false;
                  // An existing business rate is reused when it has the same distance unit and an
                  // equal price. With several matches, the last one in iteration order wins. This
                  // keeps one shared rate per price instead of one per trip.
                  for(Iterator tripRatesIt = business.getTripRates().iterator(); tripRatesIt.hasNext();) {
                    TripRate existingTripRate = (TripRate) tripRatesIt.next();
                    // equals on Money decides the match, so two rates differing only by a tiny
                    // fraction from the markup and discount arithmetic count as different and each
                    // is stored.
                    if((existingTripRate.getDistanceUnit().compareTo(tripRate.getDistanceUnit()) == 0) && existingTripRate.getPrice().equals(tripRate.getPrice())) {
                      exists = true;
                      tripRate = existingTripRate;
                    }
                  }
                  // A new rate is added to the business only when no match was found; a reused
                  // rate is already stored.
                  if(!exists) {
                    daoAccess.getTripDAO().addTripRate(business, tripRate);
                  }
                  
                  // configure the trip
                  trip.setBillable(true);
                  // The trip was stored earlier without a rate, so it is persisted again here to
                  // save the billable flag and the rate.
                  trip.setRate(tripRate);
                  daoAccess.getTripDAO().persist(trip);
                }
                
                // compare totals
                double difference = jobEventMoneyIBiz.subtract(trip.getTotal()).getAmount().abs().doubleValue();
                // Compares getTotal, which for billable trips comes from the rate set just above.
                // A rate of 0.55 over 12 units, for example, gives 6.60 to set against
                // jobEventEarnings.
                if(trip.isBillable() && (difference >= 0.01)) {
                  log.error("Billable total for item "+trip.getUuid()+" doesn't match. iBiz = "+jobEventMoneyIBiz.getAmount()+"; Branolio = "+trip.getTotal().getAmount()+"; Difference = "+difference);
                }
              } else {
                log.warn("Unknown jobEventType "+jobEventType+" for "+PListUtils.getString(jobEvent, "jobEventName"));
              }
            }
          }
          
          // process toDos
          NSObject[] toDos = PListUtils.getArray(projectRoot, "toDos");
          // To-dos become non-billable tasks on the same project; they are never matched against
          // invoices because invoices look only at job event ids.
          for(int todosI=0, todosCount=toDos.length; todosI<todosCount; todosI++) {
            NSDictionary toDoDict = (NSDictionary) toDos[todosI];
            
            // The task is added to the project before the log line reads its name and uuid.
            Task task = convertTodoToTask(toDoDict);
            
            // attach to project
            daoAccess.getTaskDAO().addTask(project, task);
            
            log.info("Processing todo "+task.getName()+"/"+task.getUuid()+" ...");
          }
        } else {
          log.warn(client.getName()+": Project file doesn't exist "+projectFile);
        }
      }
      
      // parse invoice files
      NSObject[] invoiceIds = PListUtils.getArray(clientDict, "invoiceIds");
      // Invoice ids map to an "Attributes" file inside "Invoices/<id>.invoice". Invoice files are
      // read after all of this client's projects, so client.getTask, getExpense and getTrip can
      // find the imported entities.
      for(int invoiceIdsI=0, invoiceIdsCount=invoiceIds.length; invoiceIdsI<invoiceIdsCount; invoiceIdsI++) {
        String invoiceId = invoiceIds[invoiceIdsI].toString();
        // Unlike project files, an invoice file that fails to parse even after the XMLString retry
        // throws out of loadBusiness, which stops the whole import.
        File invoiceFile = new File(ibizFolder, "Invoices/"+invoiceId+".invoice/Attributes");
        if(invoiceFile.exists()) {
          log.info("Parsing "+invoiceFile.getAbsolutePath());
          
          // parse the file
          NSDictionary invoiceRoot = (NSDictionary) parseInvoiceFile(invoiceFile);
          
          // skip estimates
          if(invoiceRoot.containsKey("isEstimate") && (PListUtils.getBoolean(invoiceRoot, "isEstimate"))) {
            log.info("Skipping estimate invoice "+invoiceFile.getAbsolutePath());
          }
          // not an estimate
          else {
            // get activity type
            String activityType = PListUtils.getString(invoiceRoot, "activityType");
            
            // activityTypeInvoice
            if((activityType == null) || activityType.equals("activityTypeInvoice")) {
              // A missing activityType is treated as a normal invoice and only logged, so older
              // files without the key still import.
              if(activityType == null) {
                log.warn("The activityType field is null for invoice file "+invoiceFile.getAbsolutePath());
              }
      
              // create Branolio invoice
              Invoice invoice = convertInvoice(invoiceRoot);
              // Added to the client before items are added, because addItem takes this invoice as
              // owner and later payments find it through client.getInvoice.
              daoAccess.getInvoiceDAO().addInvoice(client, invoice);
              
              // get project ids
              List invoiceProjectIds = new ArrayList();
              // The projectIDs listed in the invoice limit the search for its job events; an event
              // from a project not listed there is not found.
              NSObject[] projectIdsArray = PListUtils.getArray(invoiceRoot, "projectIDs");
              for(int projectIdsArrayI=0, projectIdsArrayCount=projectIdsArray.length; projectIdsArrayI<projectIdsArrayCount; projectIdsArrayI++) {
                invoiceProjectIds.add(projectIdsArray[projectIdsArrayI].toString());
              }
              
              // get uuids
              List uuidsList = new ArrayList();
              // Ids are lowercased here, and getJobEventDictionary compares ignoring case, so
              // upper- and lowercase forms of the same id match.
              NSObject[] uuidsArray = PListUtils.getArray(invoiceRoot, "jobEventIDs");
              for(int uuidsArrayI=0, uuidsArrayCount=uuidsArray.length; uuidsArrayI<uuidsArrayCount; uuidsArrayI++) {
                uuidsList.add(uuidsArray[uuidsArrayI].toString().toLowerCase());
              }
              
              // get the job events for the uuids (group job events are replaced with their billable children)
              Set jobEventDicts = new HashSet();
              // Each id is looked up by reparsing the listed project files; a missing event is
              // only logged and leaves the invoice without that line.
              for(Iterator uuidsListIt = uuidsList.iterator(); uuidsListIt.hasNext();) {
                String uuid = (String) uuidsListIt.next();
                NSDictionary jobEvent = getJobEventDictionary(uuid, invoiceProjectIds, ibizFolder);
                if(jobEvent == null) {
                  log.warn("Job event can't be found in project " + uuid);
                } else {
                  // group: add billable children
                  if(PListUtils.getInteger(jobEvent, "jobEventType") == IBizJobEventType.GROUP) {
                    // A billed group contributes its billable children only; the group itself
                    // never becomes a line.
                    log.warn("Group job event is replaced with its billable children " + uuid);
                    
                    // A child that is itself a group is added like any other event and is not
                    // expanded again.
                    NSObject[] children = PListUtils.getArray(jobEvent, "children");
                    for(int i=0, n=children.length; i<n; i++) {
                      NSDictionary child = (NSDictionary) children[i]; 
                      // Non-billable events are left off the invoice even though iBiz listed them.
                      if(!PListUtils.getBoolean(child, "nonBillable")) {
                        jobEventDicts.add(children[i]);
                      } else {
                        log.warn("Non-billable job event is not added to the invoice " + uuid);
                      }
                    }
                  } else {
                    // billable: add to the set (the set is needed because the grouped items can repeat)
                    if(!PListUtils.getBoolean(jobEvent, "nonBillable")) {
                      // The HashSet also means the order in which items are added below follows
                      // the set's iteration order, not the order of jobEventIDs.
                      jobEventDicts.add(jobEvent);
                    } else {
                      log.warn("Non-billable job event is not added to the invoice " + uuid);
                    }
                  }
                }
              }
              
              // add item objects to the invoice
              for(Iterator billedIt = jobEventDicts.iterator(); billedIt.hasNext();) {
                // Each event in the set is matched to an imported entity on this client by uuid,
                // checking tasks first, then expenses, then trips. An event that matches none, for
                // example because its project file was skipped, is only logged.
                NSDictionary jobEvent = (NSDictionary) billedIt.next();
                // The uuid read here must match the one the converters stored on the task, expense
                // or trip.
                String jobEventUuid = PListUtils.getUuid(jobEvent, "uniqueIdentifier");
                
                // task, expense or trip to add to the invoice
                if(client.getTask(jobEventUuid) != null) {
                  // client.getTask is called twice, once in the condition and once here; both
                  // return the task added earlier from this event.
                  Task task = client.getTask(jobEventUuid);
                  // Task items are built from the task itself, while expense items below are built
                  // again from the iBiz event by convertJobEventToItem.
                  Item item = Item.createItem(task);
                  item.setCreated(invoice.getCreated());
                  
                  // add item to invoice and attach task
                  daoAccess.getItemDAO().addItem(invoice, item);
                  // Adding the item to the invoice and attaching it to the task are separate DAO
                  // calls, and both are needed to link the two in both directions.
                  daoAccess.getItemDAO().attachItem(task, item);
                  
                  // attach time entries to item
                  for(Iterator timeEntriesIt = task.getTimeEntries().iterator(); timeEntriesIt.hasNext();) {
                    TimeEntry timeEntry = (TimeEntry) timeEntriesIt.next();
                    // Every time entry of the task is attached to the item, so hourly tasks bill
                    // their recorded time through the item.
                    daoAccess.getTimeEntryDAO().attachTimeEntry(item, timeEntry);
                  }
                  
                  // if it has fixed quantity, set its billable units to 0
                  if(task.getQuantityType().equals(QuantityType.UNIT)) {
                    // Only tasks counted in units are changed: their billable units go to 0 once
                    // the invoice item holds them. Hourly tasks keep their time entries, which
                    // were attached to the item just above.
                    task.setBillableUnits(new BigDecimal("0.0"));
                    task.setUpdated(new Date());
                    daoAccess.getTaskDAO().persist(task);
                  }
                } else if(client.getExpense(jobEventUuid) != null) {
                  Expense expense = client.getExpense(jobEventUuid);
                  // The expense item carries the event's markup in its price and its discount as a
                  // MoneyDiscount, with the quantity worked out the same way as for the expense.
                  Item item = convertJobEventToItem(jobEvent);
                  item.setCreated(invoice.getCreated());
                  
                  // add item to invoice and attach expense
                  daoAccess.getItemDAO().addItem(invoice, item);
                  // Attaching links the stored expense to the item; the expense's own amount is
                  // not changed.
                  daoAccess.getExpenseDAO().attachExpense(item, expense);
                } else if(client.getTrip(jobEventUuid) != null) {
                  Trip trip = client.getTrip(jobEventUuid);
                  
                  // The trip's description and rate are used because the trip was stored with
                  // them; trips without a rate never reach here, since non-billable events are
                  // filtered out above.
                  String description = trip.getDescription();
                  String unit = trip.getRate().getDistanceUnit().toString();
                  Money price = trip.getRate().getPrice();
                  // The item starts at zero units, priced at the trip rate, with the rate's
                  // distance unit as unit of measure; the link to the trip is made on the next
                  // call.
                  Item item = new Item(description, null, "", new BigDecimal("0.0"), QuantityType.UNIT, unit, price);
                  item.setCreated(invoice.getCreated());
                  
                  // add item to invoice and attach trip
                  daoAccess.getItemDAO().addItem(invoice, item);
                  // attachTrip is the last step and is given the item only after it is on the
                  // invoice.
                  daoAccess.getTripDAO().attachTrip(item, trip);
                } else {
                  // Events that reach here were found in a project file but have no entity on this
                  // client.
                  log.warn("Can't find "+jobEventUuid+" to add to invoice "+invoice.getNumber()+". Reason: group job event or missing project file.");
                }
              }
              
              // get taxable items and verify if they use same taxes
              List taxableJobEvents = new ArrayList();
              // Only events whose taxable value is 1 take part in the tax check; untaxed events do
              // not affect which tax group the invoice gets.
              for(Iterator jobEventImIt = jobEventDicts.iterator(); jobEventImIt.hasNext();) {
                NSDictionary jobEvent = (NSDictionary) jobEventImIt.next();
                // Read with getInteger, so the value must be stored as a number; expense and task
                // converters also treat only 0 as tax exempt.
                int taxable = PListUtils.getInteger(jobEvent, "taxable");
                if(taxable == 1) {
                  taxableJobEvents.add(jobEvent);
                }
              }
              
              // set invoice tax group
              boolean usesEqualTaxes = true;
              // With no taxable events the invoice gets no tax group, and usesEqualTaxes stays
              // true so the total check below still runs.
              if(!taxableJobEvents.isEmpty()) {
                
                // verify if taxable job events all use the same tax rates
                NSDictionary firstTaxableJobEvent = (NSDictionary) taxableJobEvents.get(0);
                // iBiz stores tax rates as percentages and Branolio stores them as fractions.
                // Example: 8.25 becomes 0.0825.
                BigDecimal tax1Rate = PListUtils.getBigDecimal(firstTaxableJobEvent, "tax1").movePointLeft(2);
                // tax2 is compared with the same percent-to-fraction conversion as tax1, so a tax2
                // of 0 stays 0 and later means "no second tax".
                BigDecimal tax2Rate = PListUtils.getBigDecimal(firstTaxableJobEvent, "tax2").movePointLeft(2);
                // The loop starts with the first event itself, which always matches. Any event
                // whose tax1 or tax2 differs from the first clears the flag. Example: 8.25/0 and
                // 8.25/5 differ on tax2, so no group is set.
                for(Iterator taxableJobEventsIt = taxableJobEvents.iterator(); taxableJobEventsIt.hasNext();) {
                  NSDictionary taxableJobEvent = (NSDictionary) taxableJobEventsIt.next();
                  BigDecimal otherTax1Rate = PListUtils.getBigDecimal(taxableJobEvent, "tax1").movePointLeft(2);
                  BigDecimal otherTax2Rate = PListUtils.getBigDecimal(taxableJobEvent, "tax2").movePointLeft(2);
                  // compareTo is used instead of equals, so 0.0825 and 0.08250 count as the same
                  // rate.
                  if((tax1Rate.compareTo(otherTax1Rate) != 0) || ((tax2Rate.compareTo(otherTax2Rate) != 0))) {
                    usesEqualTaxes = false;
                  }
                }
                
                // Only a single tax combination can be expressed as one invoice tax group; mixed
                // invoices are left without a group and their totals are not compared.
                if(usesEqualTaxes) {
                  // get existing taxes
                  Tax tax = null;
                  Tax tax2 = null;
                  // Existing taxes are reused by rate alone, regardless of name. If several taxes
                  // share a rate, the last one found wins.
                  for(Iterator taxesIt = business.getTaxes().iterator(); taxesIt.hasNext();) {
                    Tax existingTax = (Tax) taxesIt.next();
                    // tax1 is matched even when its rate is 0, so a zero first tax is looked up or
                    // created like any other rate.
                    if(existingTax.getDefaultRate().getRate().compareTo(tax1Rate) == 0) {
                      tax = existingTax;
                    }
                    // A zero tax2 is skipped on purpose, so tax2 stays null and the group gets one
                    // rule.
                    if((tax2Rate.compareTo(BigDecimal.ZERO) != 0) && (existingTax.getDefaultRate().getRate().compareTo(tax2Rate) == 0)) {
                      tax2 = existingTax;
                    }
                  }
                  
                  // New taxes are named after firstTaxName and secondTaxName and added to the
                  // business, so later invoices with the same rates find them in the loop above.
                  if(tax == null) {
                    tax = new Tax(firstTaxName, tax1Rate);
                    tax.setCreated(new Date());
                    daoAccess.getTaxDAO().addTax(business, tax);
                  }
                  
                  // A second tax is created only for a non-zero rate that no existing tax has.
                  if((tax2 == null) && (tax2Rate.compareTo(BigDecimal.ZERO) != 0)) {
                    tax2 = new Tax(secondTaxName, tax2Rate);
                    tax2.setCreated(new Date());
                    daoAccess.getTaxDAO().addTax(business, tax2);
                  }
                  
                  // create tax group if needed
                  TaxGroup taxGroup = null;
                  // The number of taxes needed picks which existing groups are candidates: only
                  // groups with exactly that many taxes are compared.
                  int taxesCount = tax2 == null ? 1 : 2;
                  // Groups are matched by the rates of their taxes, not by name; with several
                  // matches the last one wins.
                  for(Iterator taxGroupsIt = business.getTaxGroups().iterator(); taxGroupsIt.hasNext();) {
                    TaxGroup existingTaxGroup = (TaxGroup) taxGroupsIt.next();
                    if(existingTaxGroup.getTaxes().size() == taxesCount) {
                      if(taxesCount == 1) {
                        // In a one-tax group, position 0 must have the same rate as tax.
                        if(((Tax)existingTaxGroup.getTaxes().get(0)).getDefaultRate().getRate().compareTo(tax.getDefaultRate().getRate()) == 0) {
                          taxGroup = existingTaxGroup;
                        }
                      } else {
                        // A two-tax group matches in either order, so a group holding 5% then
                        // 8.25% is reused for tax 8.25% and tax2 5%. Whether the group compounds
                        // is not compared.
                        if((((Tax)existingTaxGroup.getTaxes().get(0)).getDefaultRate().getRate().compareTo(tax.getDefaultRate().getRate()) == 0) && (((Tax)existingTaxGroup.getTaxes().get(1)).getDefaultRate().getRate().compareTo(tax2.getDefaultRate().getRate()) == 0)
                            || ((((Tax)existingTaxGroup.getTaxes().get(0)).getDefaultRate().getRate().compareTo(tax2.getDefaultRate().getRate()) == 0) && (((Tax)existingTaxGroup.getTaxes().get(1)).getDefaultRate().getRate().compareTo(tax.getDefaultRate().getRate()) == 0))) {
                          taxGroup = existingTaxGroup;
                        }
                      }
                    }
                  }
                  
                  // New groups are all named "Tax Group"; tax is always the first rule and tax2,
                  // when present, the second.
                  if(taxGroup == null) {
                    taxGroup = new TaxGroup("Tax Group");
                    taxGroup.setCreated(new Date());
                    taxGroup.add(new TaxRule(tax));
                    if(tax2 != null) {
                      // With compounding on, the second rule is built with tax as a second
                      // argument, which is taken here to stack on the first tax; otherwise both
                      // taxes apply independently.
                      if(compoundTaxes) {
                        taxGroup.add(new TaxRule(tax2, tax));
                      } else {
                        taxGroup.add(new TaxRule(tax2));
                      }
                    }
                    daoAccess.getTaxDAO().addTaxGroup(business, taxGroup);
                  }
                  
                  // assign tax group to invoice
                  invoice.setTaxGroup(taxGroup);
                  // The invoice was already stored without a group, so it is persisted again after
                  // the group is set.
                  daoAccess.getInvoiceDAO().persist(invoice);
                } else {
                  // The invoice stays without a tax group and its total is not compared below.
                  log.warn("The invoice "+invoice.getUuid()+" uses multiple taxes");
                }
              }
              
              // check if iBiz invoice total matches Branolio invoice total
              Money iBizTotal = new Money(PListUtils.getBigDecimal(invoiceRoot, "invoiceAmount"), defaultCurrency);
              // getGrandTotal includes the items and the tax group set above. Example: iBiz 108.25
              // against a Branolio total of 108.24 gives 0.01, which is logged.
              double difference = iBizTotal.subtract(invoice.getGrandTotal()).getAmount().abs().doubleValue();
              // Invoices with mixed taxes are not checked, since their Branolio total lacks the
              // taxes.
              if(usesEqualTaxes && (difference >= 0.01)) {
                log.error(client.getName()+": The amount for invoice "+invoice.getNumber()+"/"+invoice.getUuid()+" doesn't match. iBiz = "+iBizTotal+"; Branolio = "+invoice.getGrandTotal());
              }
            }
            // activityTypeStatement
            else if(activityType.equals("activityTypeStatement")) {
              // create Branolio invoice
              Invoice invoice = convertStatementInvoice(invoiceRoot);
              
              // convert late fee to Branolio item
              Item item = convertStatementInvoiceToItem(invoiceRoot);
              // Statements are stored only when they carry a non-zero invoiceAmount; otherwise
              // neither the invoice nor an item is added.
              if(item != null) {
                item.setCreated(invoice.getCreated());
                
                // The invoice is added to the client before the item, because addItem takes it as
                // owner.
                daoAccess.getInvoiceDAO().addInvoice(client, invoice);
                daoAccess.getItemDAO().addItem(invoice, item);
                
                log.info("Importing late fee from statement file "+invoiceFile.getAbsolutePath());
              } else {
                log.info("There are no late fees in the statement file "+invoiceFile.getAbsolutePath());
              }
            }
            // activityTypeInvoiceReminder
            else if(activityType.equals("activityTypeInvoiceReminder")) {
              // Reminders are only logged and create nothing.
              log.warn("Not importing activityTypeInvoiceReminder for invoice file "+invoiceFile.getAbsolutePath());
            } else {
              log.warn("Can't handle activityType = '"+activityType+"' for invoice file "+invoiceFile.getAbsolutePath());
            }
          }
        } else {
          log.error(client.getName()+": Invoice file doesn't exist "+invoiceFile);
        }
      }
      
      // payments file
      String paymentsIdentifier = PListUtils.getString(clientDict, "paymentsIdentifier");
      // Each client has at most one payments file, named by its paymentsIdentifier. If the
      // identifier is absent the path holds "null" and the file is normally not found.
      File paymentsFile = new File(ibizFolder, "Payments/"+paymentsIdentifier+".bizpayments");
      // A missing payments file only logs a warning; the client's invoices stay unpaid.
      if(paymentsFile.exists()) {
        // parse payments file (this is a plist)
        log.info("Parsing "+paymentsFile.getAbsolutePath());
        // The payments file root is an array; each entry is cast to a dictionary, so any other
        // kind of element would throw.
        NSObject[] attributeArray = ((NSArray) PropertyListParser.parse(paymentsFile)).getArray();
        
        for(int i=0, n=attributeArray.length; i<n; i++) {
          NSDictionary paymentDict = (NSDictionary) attributeArray[i];
  
          String activityType = PListUtils.getString(paymentDict, "activityType");
          // Only activityTypePayment entries are imported; other activity types are logged and
          // skipped.
          if(activityType.equals("activityTypePayment")) {
            // convert to Branolio payment and deposit
            Deposit deposit = convertDeposit(paymentDict);
            // The deposit records the full amount received, stored as a positive value through abs
            // in convertDeposit.
            daoAccess.getDepositDAO().addDeposit(client, deposit);
            
            // process invoice allocations
            NSObject[] invoiceAllocations = PListUtils.getArray(paymentDict, "paymentAllocations");
            // Each allocation becomes one Payment on the matched invoice, so a single deposit
            // split over two invoices gives two payments.
            for(int invoiceAllocationsI=0, invoiceAllocationsCount=invoiceAllocations.length; invoiceAllocationsI<invoiceAllocationsCount; invoiceAllocationsI++) {
              NSDictionary allocationDict = (NSDictionary) invoiceAllocations[invoiceAllocationsI];
  
              // convert to branolio payment
              Payment payment = convertPayment(allocationDict);
              
              // attach it to corresponding invoice
              if(allocationDict.containsKey("invoiceIdentifier")) {
                // Allocations without invoiceIdentifier become a Payment object that is logged and
                // never stored.
                String invoiceIdentifier = PListUtils.getUuid(allocationDict, "invoiceIdentifier");
                // The invoice must be one imported for this same client; statements and invoices
                // skipped earlier are not found.
                Invoice invoice = client.getInvoice(invoiceIdentifier);
                if(invoice != null) {
                  daoAccess.getPaymentDAO().addPayment(invoice, payment);
  
                  // create a reverse deposit for each payment
                  Deposit optionalDeposit = new Deposit();
                  // The reverse deposit shares its uuid, dates, notes and reference with the
                  // payment and carries the negated amount. Example: a deposit of 100 allocated as
                  // 60 and 40 produces reverse deposits of -60 and -40, so the client's deposits
                  // add up to 0.
                  optionalDeposit.setUuid(payment.getUuid());
                  optionalDeposit.setCreated(payment.getCreated());
                  optionalDeposit.setDate(payment.getDate());
                  // Multiplying by -1 turns the positive payment into a withdrawal from the
                  // client's deposits.
                  optionalDeposit.setAmount(payment.getAmount().multiply(new BigDecimal("-1")));
                  optionalDeposit.setNotes(payment.getNotes());
                  optionalDeposit.setReference(payment.getReference());
                  daoAccess.getDepositDAO().addDeposit(client, optionalDeposit);
                  // Linking the payment to its reverse deposit follows the add, because
                  // attachDeposit needs the stored deposit.
                  daoAccess.getDepositDAO().attachDeposit(payment, optionalDeposit);
                  
                  // mark invoice as paid if its balance is 0
                  if(invoice.getBalance().getAmount().abs().doubleValue() < 0.01) {
                    // The invoice counts as paid once its balance is under one cent in either
                    // direction; the payment date is taken from its latest payment, which includes
                    // the one just added.
                    invoice.setPaid(true);
                    // getLatestPayment cannot be null here, because addPayment has just given the
                    // invoice at least one payment.
                    invoice.setPaymentDate(invoice.getLatestPayment().getDate());
                    invoice.setUpdated(new Date());
                    daoAccess.getInvoiceDAO().persist(invoice);
                  }
  
                } else {
                  log.warn("Can't find invoice "+invoiceIdentifier+" for payment "+payment.getUuid());
                }
              }
              // payment is not allocated to a specific invoice
              else {
                // The unallocated payment is not stored; only the deposit added above remains.
                log.warn("Payment "+payment.getUuid()+" is not allocated to an invoice.");
              }
            }
          }
          // other types of payments
          else {
            // Other payment activity types are only logged and produce no deposit.
            log.warn("Can't handle activityType = '"+activityType+"' for payment file "+paymentsFile.getAbsolutePath());
          }
        }
      } else {
        log.warn(client.getName()+": Payments file doesn't exist "+paymentsFile);
      }
    }
    
    // check if expenses and trips are used
    boolean expensesUsed = false;
    // convertBusiness enabled both modules; here they are set again based only on whether any
    // project holds an expense or a trip.
    boolean tripsUsed = false;
    // Every project of every client is scanned; a single expense or trip anywhere is enough to
    // keep its module on.
    for(Iterator clientsIt = business.getClients().iterator(); clientsIt.hasNext();) {
      Client client = (Client) clientsIt.next();
      for(Iterator projectsIt = client.getProjects().iterator(); projectsIt.hasNext();) {
        Project project = (Project) projectsIt.next();
        
        // check if expenses are used
        if(!project.getExpenses().isEmpty()) {
          expensesUsed = true;
        }
        
        // check if trips are used
        if(!project.getTrips().isEmpty()) {
          tripsUsed = true;
        }
      }
    }
    business.setExpensesEnabled(expensesUsed);
    business.setTripsEnabled(tripsUsed);
    // The business is persisted last so the recomputed module flags are saved.
    daoAccess.getBusinessDAO().persist(business);
    
    return business;
  }
  
  /**
   * Reparses every listed project file on each call and gathers all job events, including both
   * groups and their direct children. It returns the first event whose uniqueIdentifier equals
   * uuidToFind ignoring case, or null when none matches. A group is checked before its children,
   * so a group id returns the group dictionary.
   */
  public NSDictionary getJobEventDictionary(String uuidToFind, List<String> projectIds, File ibizFolder) throws Exception {
    // all job events of the given projects
    List jobEvents = new ArrayList();
    // Ids without a project file are skipped silently, while unreadable files are logged and
    // skipped.
    for(Iterator projectIdsIt = projectIds.iterator(); projectIdsIt.hasNext();) {
      String projectId = (String) projectIdsIt.next();
      
      File projectFile = new File(ibizFolder, "Projects/"+projectId+".ibiz");
      if(projectFile.exists()) {
        NSDictionary projectRoot;
        try {
          // A parse failure skips only this project; the search goes on with the other ids.
          projectRoot = (NSDictionary) PropertyListParser.parse(projectFile);
        } catch(Exception e) {
          log.error("Skipping project file (not valid) "+projectFile.getAbsolutePath());
          continue;
        }
        
        // get all job events and children of group job events
        NSObject[] jobEventsArray = PListUtils.getArray(projectRoot, "jobEvents");
        // Unlike loadBusiness, this list keeps each group as well as its children, so invoices
        // that bill a whole group can find it.
        for(int i=0, n=jobEventsArray.length; i<n; i++) {
          NSDictionary jobEvent = (NSDictionary) jobEventsArray[i];
          
          // add non-group and group
          jobEvents.add(jobEvent);
          
          // get the children of group
          if(PListUtils.getInteger(jobEvent, "jobEventType") == IBizJobEventType.GROUP) {
            // Only direct children are added; groups nested deeper are not searched.
            jobEvents.addAll(Arrays.asList(PListUtils.getArray(jobEvent, "children")));
          }
        }
      }
    }
    
    // search for job event
    for(Iterator jobEventsIt = jobEvents.iterator(); jobEventsIt.hasNext();) {
      NSDictionary jobEvent = (NSDictionary) jobEventsIt.next();
      
      String uuid = PListUtils.getUuid(jobEvent, "uniqueIdentifier");
      // compareToIgnoreCase returning 0 means the ids differ at most in letter case.
      if(uuid.compareToIgnoreCase(uuidToFind) == 0) {
        return jobEvent;
      }
    }
    
    // null tells the caller to log the missing event and go on.
    return null;
  }
  
  /**
   * Builds the business from the root of the clients file and the constructor settings. The
   * invoice counter is copied from lastInvoiceNumber. Project numbering is set up only when
   * lastProjectNumber parses as an integer.
   */
  public Business convertBusiness(NSDictionary clientsRoot) {
    // read fields
    String uuid = PListUtils.getUuid(clientsRoot, "uniqueIdentifier");
    // lastInvoiceNumber is copied as the counter directly, while the project counter below is
    // lastProjectNumber plus one.
    int lastInvoiceNumber = PListUtils.getInteger(clientsRoot, "lastInvoiceNumber");
    String lastProjectNumber = PListUtils.getString(clientsRoot, "lastProjectNumber");
    
    // create branolio business
    Business business = new Business();
    business.setUuid(uuid);
    business.setCreated(new Date());
    
    // create invoice numbering
    business.setInvoiceNumberingEnabled(true);
    business.setInvoiceNumberingCounter(lastInvoiceNumber);
    business.setInvoiceNumberingPerClientEnabled(false);
    
    // set default due days
    business.setDueDays(dueDays);
    
    // set time rounding rule
    business.setTimeRoundingRule(timeRoundingRule);
    
    // set financial year date
    business.setFinancialYearStartDate(financialYearStartDate);
    
    // enable modules
    business.setBillingEnabled(true);
    // Expenses and trips are switched on here and reconsidered at the end of loadBusiness, once
    // the imported data is known.
    business.setExpensesEnabled(true);
    business.setTripsEnabled(true);
    business.setProductsEnabled(false);
    business.setTaxesEnabled(true);
    
    // set currency
    Set currencies = new HashSet();
    // The business has exactly one currency, the chosen default one.
    currencies.add(defaultCurrency);
    business.setCurrencies(currencies);
    business.setDefaultCurrency(defaultCurrency);
    
    // set project numbering
    try {
      // increment original project number by 1
      int newProjectNum = Integer.parseInt(lastProjectNumber) + 1;
      
      // create branolio formatting (left padding)
      business.setProjectNumberingEnabled(true);
      // Example: lastProjectNumber "0042" gives counter 43.
      business.setProjectNumberingCounter(newProjectNum);
      // The pattern has as many zeros as lastProjectNumber has characters, so "0042" gives the
      // format string "0000" and the next number prints as "0043".
      business.setProjectNumberingFormat("${counter?string(\""+StringUtils.repeat("0", lastProjectNumber.length())+"\")}");
      
    } catch(Exception e) {
      // Non-numeric or missing values, such as "P-12" or null, leave project numbering as it was
      // and only log a warning.
      log.warn("Failed to convert lastProjectNumber (" + lastProjectNumber+ ") to an integer.", e);
    }
    
    return business;
  }
  
  /**
   * The name is the company name when it is present and non-empty; otherwise it is the first and
   * last name joined with a space and trimmed. Example: first "Ann" and no last name gives "Ann".
   * The address book id is also turned into an external id, and on macOS contact details are
   * copied from the system address book.
   */
  public Client convertClient(NSDictionary clientDict) {
    boolean available = PListUtils.getBoolean(clientDict, "clientAvailable");
    String abUid = PListUtils.getString(clientDict, "addressBookId");
    // The external id is derived from addressBookId whether or not the address book lookup below
    // succeeds.
    String externalId = ExternalIdUtils.createAddressBookExternalId(abUid);
    String name = "";
    if(clientDict.containsKey("clientCompany")) {
      name = PListUtils.getString(clientDict, "clientCompany");
    }
    // An empty company string falls back to the person's name in the same way as a missing key.
    if(name.length() == 0) {
      String firstName = PListUtils.getString(clientDict, "firstName");
      String lastName = PListUtils.getString(clientDict, "lastName");
      StringBuffer buffer = new StringBuffer();
      if(firstName != null) {
        buffer.append(firstName);
        buffer.append(" ");
      }
      if(lastName != null) {
        buffer.append(lastName);
      }
      // trim removes the trailing space left when only a first name exists; with neither name the
      // client's name is empty.
      name = buffer.toString().trim();
    }
    
    Client client = new Client(name);
    client.setExternalId(externalId);
    client.setCreated(new Date());
    client.setActive(available);
    client.setDueDays(dueDays);
    
    // The address book is only queried on macOS; elsewhere the client keeps just its name, state
    // and due days.
    if(SystemUtils.IS_OS_MAC_OSX) {
      applyAddressBookContact(client, abUid);
    }
    
    log.info("Processing client "+client.getName()+"/"+client.getUuid()+" ...");
    
    return client;
  }

  /**
   * Copies attention, work or home address parts, phone numbers, email and website from the
   * contact onto the client. The client is not persisted here; it is stored by the caller's
   * addClient.
   */
  private void applyAddressBookContact(Client client, String abUid) {
    try {
      ABPerson contact = AddressBookUtils.getContact(abUid);
      // A missing contact leaves the client's contact fields unset and only logs a warning.
      if(contact != null) {
        client.setAttention(ContactChooserUtils.getAttention(contact));
        client.setAddress(ContactChooserUtils.getWorkHomeAddressField(contact, "kABAddressStreetKey"));
        client.setCity(ContactChooserUtils.getWorkHomeAddressField(contact, "kABAddressCityKey"));
        client.setState(ContactChooserUtils.getWorkHomeAddressField(contact, "kABAddressStateKey"));
        client.setZip(ContactChooserUtils.getWorkHomeAddressField(contact,"kABAddressZIPKey"));
        client.setCountry(ContactChooserUtils.getWorkHomeAddressField(contact, "kABAddressCountryKey"));
        client.setPhone(ContactChooserUtils.getPhone(contact));
        client.setMobile(ContactChooserUtils.getMobile(contact));
        client.setFax(ContactChooserUtils.getFax(contact));
        client.setOther(ContactChooserUtils.getOther(contact));
        client.setEmail(ContactChooserUtils.getEmail(contact));
        client.setWebsite(ContactChooserUtils.getWebsite(contact));
        log.info("Imported Address Book contact ("+abUid+") to client ("+client.getUuid()+").");
      } else {
        log.warn("Address Book doesn't have a contact with uid = "+abUid);
      }
    } catch(Exception e) {
      // Any failure in the address book access is logged and swallowed, so the client still
      // imports without contact details.
      log.warn("Failed to retrieve contacts from AddressBook.", e);
    }
  }
  
  /**
   * Statements get number "0" and only uuid, dates, due days and currency; their sole content is
   * the late-fee item from convertStatementInvoiceToItem.
   */
  public Invoice convertStatementInvoice(NSDictionary invoiceDict) {
    String uuid = PListUtils.getUuid(invoiceDict, "uniqueIdentifier");
    String number = "0";
    Date invoiceDate = PListUtils.getDate(invoiceDict, "date");
    Date invoiceDueDate = PListUtils.getDate(invoiceDict, "dueDate");
    // Due days count the whole days between invoice date and due date. Example: March 1 to March
    // 31 gives 30.
    int dueDays = Days.daysBetween(new LocalDate(invoiceDate), new LocalDate(invoiceDueDate)).getDays();
    
    Invoice invoice = new Invoice();
    invoice.setUuid(uuid);
    invoice.setCreated(invoiceDate);
    invoice.setNumber(number);
    invoice.setDate(invoiceDate);
    invoice.setDueDays(dueDays);
    invoice.setCurrency(defaultCurrency);
    
    log.info("Processing statement "+invoice.getUuid()+" ...");
    
    return invoice;
  }
  
  /**
   * Treats the statement's invoiceAmount as one late fee: one unit at that price. A zero amount
   * returns null, and loadBusiness then stores nothing for the statement.
   */
  public Item convertStatementInvoiceToItem(NSDictionary invoiceDict) {
    Money amount = new Money(PListUtils.getBigDecimal(invoiceDict, "invoiceAmount"), defaultCurrency);
    
    if(!amount.isZero()) {
      Item item = new Item();
      item.setName("Late fee");
      item.setDescription("");
      item.setRegularPrice(amount);
      // One unit of the full amount, so the item's total equals invoiceAmount.
      item.setUnits(new BigDecimal("1.0"));
      item.setQuantityType(QuantityType.UNIT);
      item.setUnitOfMeasure(QuantityType.UNIT.toString());
      
      return item;
    }
    
    return null;
  }
  
  /**
   * Builds an invoice header only: uuid, number, date, due days and currency. Items, the tax group
   * and payments are added afterwards in loadBusiness.
   */
  public Invoice convertInvoice(NSDictionary invoiceDict) {
    String uuid = PListUtils.getUuid(invoiceDict, "uniqueIdentifier");
    String number = PListUtils.getString(invoiceDict, "invoiceNumber");
    // Invoices without an invoiceNumber get "?" so the number is never null.
    if(number == null) {
      number = "?";
    }
    Date invoiceDate = PListUtils.getDate(invoiceDict, "date");
    Date invoiceDueDate = PListUtils.getDate(invoiceDict, "dueDate");
    // Same day count as for statements. A due date before the invoice date gives a negative count.
    int dueDays = Days.daysBetween(new LocalDate(invoiceDate), new LocalDate(invoiceDueDate)).getDays();
    
    Invoice invoice = new Invoice();
    invoice.setUuid(uuid);
    invoice.setCreated(invoiceDate);
    invoice.setNumber(number);
    invoice.setDate(invoiceDate);
    invoice.setDueDays(dueDays);
    invoice.setCurrency(defaultCurrency);
    
    log.info("Processing invoice "+invoice.getNumber()+"/"+invoice.getUuid()+" ...");
    
    return invoice;
  }
  
  /**
   * Parses an invoice plist. If the XML parser rejects it, the file is read as text, the first
   * XMLString key and its string value are cut out, and the rest is parsed from UTF-8 bytes.
   * Without an XMLString key the original SAXParseException is rethrown.
   */
  public static NSObject parseInvoiceFile(File invoiceFile) throws Exception {
    NSObject invoiceRoot = null;
    
    try {
      // Only SAXParseException triggers the retry; other parse errors go straight to the caller.
      invoiceRoot = PropertyListParser.parse(invoiceFile);
    } catch(SAXParseException e) {
      log.warn("File "+invoiceFile+" contains an invalid XML character. Trying to read the file again without the XMLString key.");
      String invoiceFileStr = FileUtils.readFileToString(invoiceFile);
      // cut out the XMLString key and its string value
      int keyStart = invoiceFileStr.indexOf("<key>XMLString</key>");
      // Without the key there is nothing to cut out, so the original error is rethrown.
      if(keyStart < 0) {
        throw e;
      }
      // The cut ends after the first closing string tag following the key, which is the end of
      // that key's value.
      int valueEnd = invoiceFileStr.indexOf("</string>", keyStart) + ("</string>".length());
      // Everything before the key and after its value is kept, so the other invoice fields survive
      // the retry.
      String invoiceFileStrFiltered = invoiceFileStr.substring(0, keyStart) + invoiceFileStr.substring(valueEnd, invoiceFileStr.length()); 
      // The retry parses from memory, so the invoice file on disk is not changed.
      invoiceRoot = PropertyListParser.parse(new ByteArrayInputStream(invoiceFileStrFiltered.getBytes("UTF-8")));
    }
    
    return invoiceRoot;
  }
    
  /**
   * Builds the deposit for one iBiz payment. The amount is stored as a positive value, the
   * dateReceived becomes both created and date, and missing notes become an empty string.
   */
  public Deposit convertDeposit(NSDictionary paymentDict) {
    // abs makes a negative iBiz amount such as -50 a deposit of 50; the reverse deposits in
    // loadBusiness supply the negative side.
    Money iBizAmount = new Money(PListUtils.getBigDecimal(paymentDict, "amount").abs(), defaultCurrency);
    Date iBizDate = PListUtils.getDate(paymentDict, "dateReceived");
    String iBizUuid = PListUtils.getUuid(paymentDict, "uniqueIdentifier");
    String iBizNotes = PListUtils.getString(paymentDict, "notes");
    
    Deposit optionalDeposit = new Deposit();
    optionalDeposit.setUuid(iBizUuid);
    optionalDeposit.setCreated(iBizDate);
    optionalDeposit.setDate(iBizDate);
    optionalDeposit.setAmount(iBizAmount);
    optionalDeposit.setNotes(iBizNotes != null ? iBizNotes : "");
    optionalDeposit.setReference("");
    
    return optionalDeposit;
  }
  
  /**
   * Builds one payment from an allocation entry, using the allocation's own amount, date and
   * uniqueIdentifier; notes and reference are left empty.
   */
  public Payment convertPayment(NSDictionary paymentDict) {
    // abs again, so a payment is positive regardless of the sign stored by iBiz.
    Money iBizAmount = new Money(PListUtils.getBigDecimal(paymentDict, "amount").abs(), defaultCurrency);
    // The allocation's "date" key is used, while its deposit uses "dateReceived" from the payment
    // entry, so the two dates can differ.
    Date iBizDate = PListUtils.getDate(paymentDict, "date");
    String iBizUuid = PListUtils.getUuid(paymentDict, "uniqueIdentifier");
    
    Payment payment = new Payment();
    payment.setUuid(iBizUuid);
    payment.setCreated(iBizDate);
    payment.setDate(iBizDate);
    payment.setAmount(iBizAmount);
    payment.setNotes("");
    payment.setReference("");
    
    return payment;
  }
  
  /**
   * Maps project fields, status and fixed rate onto a new Project. Closed and canceled projects
   * are finished; on-hold and canceled projects get a tag. A fixed rate becomes a per-unit task
   * price for the project.
   */
  public Project convertProject(NSDictionary projectDict) {
    String uuid = PListUtils.getUuid(projectDict, "uniqueIdentifier");
    Date dateCreated = PListUtils.getDate(projectDict, "lastModifiedDate"); // lastModifiedDate is used as the creation date
    String projectName = PListUtils.getString(projectDict, "projectName");
    String projectNumber = PListUtils.getString(projectDict, "projectNumber");
    String projectNotes = PListUtils.getString(projectDict, "projectNotes");
    
    // project status
    Tags projectTags = new Tags();
    int projectStatus = PListUtils.getInteger(projectDict, "projectStatus");
    // Closed and canceled both count as finished, while on-hold does not.
    boolean projectFinished = (projectStatus == IBizProjectStatus.CLOSED) || (projectStatus == IBizProjectStatus.CANCELED);
    // Only on-hold and canceled get tags; other statuses keep the empty Tags set above.
    if(projectStatus == IBizProjectStatus.ON_HOLD) {
      projectTags = new Tags("on hold");
    } else if(projectStatus == IBizProjectStatus.CANCELED) {
      projectTags = new Tags("canceled");
    }
    
    // use fixed rate
    boolean useFixedRate = PListUtils.getBoolean(projectDict, "useFixedRate");
    // projectRate is read for every project but used only when useFixedRate is true.
    Money projectRate = new Money(PListUtils.getBigDecimal(projectDict, "projectRate"), defaultCurrency);
    
    Date projectStartDate = PListUtils.getDate(projectDict, "projectStartDate");
    Date projectDueDate = PListUtils.getDate(projectDict, "projectDueDate");
    
    // create Branolio project
    Project project = new Project();
    project.setUuid(uuid);
    project.setCreated(dateCreated);
    project.setUpdated(dateCreated);
    project.setName(projectName);
    project.setNumber(projectNumber);
    project.setDescription(projectNotes);
    project.setTags(projectTags);
    project.setStartDate(projectStartDate);
    project.setDueDate(projectDueDate);
    project.setFinished(projectFinished);
    // The finished date reuses lastModifiedDate, the same value used as the creation date.
    if(projectFinished)
      project.setFinishedDate(dateCreated);
    
    // set the fixed rate, if used
    if(useFixedRate) {
      // the fixed rate is used for all tasks in a project
      project.setTaskPrice(projectRate);
      project.setTaskQuantityType(QuantityType.UNIT);
    }
    
    log.info("Processing project "+project.getName()+"/"+project.getUuid()+" ...");
    
    return project;
  }
  
  /**
   * Turns an expense event into a Branolio expense whose amount is the rate, with markup and
   * discount folded in, times a quantity chosen by the event type. Non-billable expenses get the
   * same amount but a zero total. Example: rate 100 with 20% markup and 10% discount gives 100 ×
   * 1.2 × 0.9 = 108; with a quantity of 2 the amount is 216.
   */
  public Expense convertJobEventToExpense(NSDictionary expenseJobEventDict) {
    String uuid = PListUtils.getUuid(expenseJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(expenseJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(expenseJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(expenseJobEventDict, "lastModifiedDate");
    Date lastJobEventPaidDate = PListUtils.getDate(expenseJobEventDict, "jobEventStartDate");
    
    boolean jobEventNonBillable = PListUtils.getBoolean(expenseJobEventDict, "nonBillable");
    // Only a taxable value of 0 makes the expense tax exempt.
    boolean jobEventTaxExempt = PListUtils.getInteger(expenseJobEventDict, "taxable") == 0;
    
    // Name and notes are joined with a space; the later trim removes the stray space when the name
    // is missing.
    StringBuffer sb = new StringBuffer();
    if(jobEventName != null) {
      sb.append(jobEventName);
    }
    if(jobEventNotes != null) {
      sb.append(" ");
      sb.append(jobEventNotes);
    }
    String branolioDescription = sb.toString();
    
    Money jobEventRate = new Money(PListUtils.getBigDecimal(expenseJobEventDict, "jobEventRate"), defaultCurrency);
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(expenseJobEventDict, "markup") == 1;
    // Markup is applied as a factor of one plus the percentage. Example: markupRate 15 turns 100
    // into 115.
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(expenseJobEventDict, "markupRate");
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }
    
    // discount
    boolean hasDiscountApplied = PListUtils.getInteger(expenseJobEventDict, "discounted") == 1;
    if(hasDiscountApplied) {
      BigDecimal discountRate = PListUtils.getBigDecimal(expenseJobEventDict, "discountRate");
      // The discount is folded into the rate as one minus the percentage, applied after markup.
      // Example: 115 with discountRate 10 becomes 103.50.
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 - discountRate.doubleValue() / 100.0));
    }

    // set quantity 
    int jobEventType = PListUtils.getInteger(expenseJobEventDict, "jobEventType");
    // Types other than the four handled below keep one unit.
    BigDecimal quantity = new BigDecimal("1.0");
    if(jobEventType == IBizJobEventType.TIMED) {
      int timeInSeconds = 0;
      if(expenseJobEventDict.containsKey("timeInterval")) {
        // Whole minutes are kept and leftover seconds dropped. Example: 3725.9 seconds → 3725 → 62
        // minutes → 3720 seconds.
        timeInSeconds = (PListUtils.getBigDecimal(expenseJobEventDict, "timeInterval").intValue() / 60) * 60;
      } else {
        log.warn("Expense job event "+jobEventName+" / "+uuid+" doesn't have a timeInterval field. Trying to read time from hours and minutes fields.");
        int hours = PListUtils.getInteger(expenseJobEventDict, "hours");
        int minutes = PListUtils.getInteger(expenseJobEventDict, "minutes");
        if(!expenseJobEventDict.containsKey("hours")) {
          log.warn("Expense job event "+jobEventName+" / "+uuid+" doesn't have an hours field.");
        }
        if(!expenseJobEventDict.containsKey("minutes")) {
          log.warn("Expense job event "+jobEventName+" / "+uuid+" doesn't have a minutes field.");
        }
        // Fallback when timeInterval is missing; hours 1 and minutes 30 give 5400 seconds.
        timeInSeconds = (hours*3600) + (minutes*60);
      }
  
      // Seconds become hours. Example: 5400 s is 1.5 hours and 3720 s is about 1.0333 hours, as a
      // BigDecimal built from a double.
      quantity = new BigDecimal(timeInSeconds / 3600.0);
    } else if(jobEventType == IBizJobEventType.FLAT) {
      quantity = new BigDecimal("1.0");
    } else if(jobEventType == IBizJobEventType.QUANTITY) {
      // Quantity and mileage expenses both use the stored quantity unchanged.
      quantity = PListUtils.getBigDecimal(expenseJobEventDict, "quantity");
    } else if(jobEventType == IBizJobEventType.MILEAGE) {
      quantity = PListUtils.getBigDecimal(expenseJobEventDict, "quantity");
    }
    
    // total
    Money total = jobEventRate.multiply(quantity);
    
    // create Branolio expense
    Expense expense = new Expense();
    expense.setUuid(uuid);
    // Created falls back to the current time when lastModifiedDate is missing, while updated takes
    // lastModifiedDate as it is, even when null.
    expense.setCreated(lastModifiedDate != null ? lastModifiedDate : new Date());
    expense.setUpdated(lastModifiedDate);
    expense.setDescription(branolioDescription.trim());
    expense.setDate(lastJobEventPaidDate);
    expense.setAmount(total);
    expense.setBillable(!jobEventNonBillable);
    expense.setTaxExempt(jobEventTaxExempt);
    // Billable expenses total their full amount; non-billable ones keep the amount but total zero
    // in the default currency.
    if(!jobEventNonBillable) {
      expense.setTotal(total);
    } else {
      expense.setTotal(new Money(defaultCurrency));
    }
    
    return expense;
  }
  
  /**
   * Builds an invoice item for an expense event. Markup is folded into the price and the quantity
   * follows the same per-type rules as convertJobEventToExpense. Unlike the expense, the discount
   * is kept as a percentage MoneyDiscount instead of being multiplied into the price, and the item
   * always counts in units.
   */
  public Item convertJobEventToItem(NSDictionary expenseJobEventDict) {
    String uuid = PListUtils.getUuid(expenseJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(expenseJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(expenseJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(expenseJobEventDict, "lastModifiedDate");

    // Tax exemption follows the same rule as the expense: only taxable 0 is exempt.
    boolean jobEventTaxExempt = PListUtils.getInteger(expenseJobEventDict, "taxable") == 0;
    
    Money jobEventRate = new Money(PListUtils.getBigDecimal(expenseJobEventDict, "jobEventRate"), defaultCurrency);
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(expenseJobEventDict, "markup") == 1;
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(expenseJobEventDict, "markupRate");
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }

    // set quantity 
    int jobEventType = PListUtils.getInteger(expenseJobEventDict, "jobEventType");
    BigDecimal quantity = new BigDecimal("1.0");
    if(jobEventType == IBizJobEventType.TIMED) {
      int timeInSeconds = 0;
      if(expenseJobEventDict.containsKey("timeInterval")) {
        // Same whole-minute truncation as in convertJobEventToExpense, so the item's units match
        // the expense's quantity.
        timeInSeconds = (PListUtils.getBigDecimal(expenseJobEventDict, "timeInterval").intValue() / 60) * 60;
      } else {
        log.warn("Expense job event "+jobEventName+" / "+uuid+" doesn't have a timeInterval field. Trying to read time from hours and minutes fields.");
        int hours = PListUtils.getInteger(expenseJobEventDict, "hours");
        int minutes = PListUtils.getInteger(expenseJobEventDict, "minutes");
        if(!expenseJobEventDict.containsKey("hours")) {
          log.warn("Expense job event "+jobEventName+" / "+uuid+" doesn't have an hours field.");
        }
        if(!expenseJobEventDict.containsKey("minutes")) {
          log.warn("Expense job event "+jobEventName+" / "+uuid+" doesn't have a minutes field.");
        }
        timeInSeconds = (hours*3600) + (minutes*60);
      }
  
      // Example: 5400 seconds gives 1.5 units on the item, matching the 1.5 used for the expense.
      quantity = new BigDecimal(timeInSeconds / 3600.0);
    } else if(jobEventType == IBizJobEventType.FLAT) {
      quantity = new BigDecimal("1.0");
    } else if(jobEventType == IBizJobEventType.QUANTITY) {
      quantity = PListUtils.getBigDecimal(expenseJobEventDict, "quantity");
    } else if(jobEventType == IBizJobEventType.MILEAGE) {
      quantity = PListUtils.getBigDecimal(expenseJobEventDict, "quantity");
    }
    
    // discount
    boolean hasDiscountApplied = PListUtils.getInteger(expenseJobEventDict, "discounted") == 1;
    // discountRate is read and converted even when discounted is not 1. The flag in the
    // MoneyDiscount records whether it applies. Example: 10 becomes 0.1.
    BigDecimal discountRate = new BigDecimal(PListUtils.getBigDecimal(expenseJobEventDict, "discountRate").doubleValue() / 100.0);
    
    // create Branolio item
    Item item = new Item();
    item.setUuid(uuid);
    item.setCreated(lastModifiedDate != null ? lastModifiedDate : new Date());
    item.setUpdated(lastModifiedDate);
    item.setName(jobEventName);
    if(jobEventNotes != null) {
      item.setDescription(jobEventNotes);
    }
    item.setRegularPrice(jobEventRate);
    // The discount's fourth argument is a zero amount in the default currency, since only the
    // percentage form is used.
    item.setPriceDiscount(new MoneyDiscount(hasDiscountApplied, MoneyDiscount.PERCENTAGE, discountRate, new Money(defaultCurrency)));
    item.setUnits(quantity);
    item.setTaxExempt(jobEventTaxExempt);
    item.setQuantityType(QuantityType.UNIT);
    item.setUnitOfMeasure(QuantityType.UNIT.toString());
    
    return item;
  }
  
  /**
   * Builds a non-billable trip whose distance is the event quantity in the configured distance
   * unit. loadBusiness later sets billable and a rate for billable events.
   */
  public Trip convertJobEventMileageToTrip(NSDictionary tripJobEventDict) {
    String uuid = PListUtils.getUuid(tripJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(tripJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(tripJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(tripJobEventDict, "lastModifiedDate");
    Date jobEventStartDate = PListUtils.getDate(tripJobEventDict, "jobEventStartDate");
    
    // The quantity is cut to a whole number, so 12.7 becomes a distance of 12.
    Distance distanceIBiz = new Distance(Long.valueOf(PListUtils.getBigDecimal(tripJobEventDict, "quantity").longValue()), distanceUnit);
    
    // create Branolio trip
    Trip trip = new Trip();
    trip.setUuid(uuid);
    trip.setCreated(lastModifiedDate != null ? lastModifiedDate : new Date());
    trip.setUpdated(lastModifiedDate);
    // Starts as non-billable; only loadBusiness switches it on, together with a rate.
    trip.setBillable(false);
    trip.setStartTime(jobEventStartDate);
    // Name and notes are joined with a space and trimmed, which differs in spacing from the
    // expense description but gives the same result.
    StringBuffer sb = new StringBuffer();
    if(jobEventName != null) {
      sb.append(jobEventName);
      sb.append(" ");
    }
    if(jobEventNotes != null) {
      sb.append(jobEventNotes);
    }
    String branolioDescription = sb.toString();
    trip.setDescription(branolioDescription.trim());
    trip.setDistance(distanceIBiz);
    
    return trip;
  }
  
  /**
   * Builds an enabled rate named "Trip Rate" whose price is the per-unit jobEventRate with markup
   * and discount applied. Example: 0.50 with 10% markup and 20% discount gives 0.50 × 1.1 × 0.8 =
   * 0.44. loadBusiness decides whether this new rate is stored or an equal existing one is reused.
   */
  public TripRate convertJobEventMileageToTripRate(NSDictionary tripJobEventDict) {
    String name = "Trip Rate";
    Money jobEventRate = new Money(PListUtils.getBigDecimal(tripJobEventDict, "jobEventRate"), defaultCurrency);
    // total starts as the rate itself, so with neither markup nor discount the price equals
    // jobEventRate.
    Money total = jobEventRate;
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(tripJobEventDict, "markup") == 1;
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(tripJobEventDict, "markupRate");
      total = total.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }
    
    // discount
    boolean hasDiscountApplied = PListUtils.getInteger(tripJobEventDict, "discounted") == 1;
    if(hasDiscountApplied) {
      BigDecimal discountRate = PListUtils.getBigDecimal(tripJobEventDict, "discountRate");
      total = total.multiply(new BigDecimal(1 - discountRate.doubleValue() / 100.0));
    }

    // create branolio trip rate
    TripRate tripRate = new TripRate();
    tripRate.setCreated(new Date());
    tripRate.setEnabled(true);
    tripRate.setName(name);
    tripRate.setDistanceUnit(distanceUnit);
    // The price is the main value loadBusiness compares against existing rates, together with the
    // distance unit set just above.
    tripRate.setPrice(total);

    return tripRate;
  }
  
  /**
   * Builds the hourly task for a timed event; the matching time entry with the same uuid comes
   * from convertJobEventTimedToTimeEntry. Markup is folded into the price, while the discount is
   * kept as a percentage MoneyDiscount.
   */
  public Task convertJobEventTimedToTask(NSDictionary timedJobEventDict) {
    String uuid = PListUtils.getUuid(timedJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(timedJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(timedJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(timedJobEventDict, "lastModifiedDate");
    Date jobEventStartDate = PListUtils.getDate(timedJobEventDict, "jobEventStartDate");
    // The completed flag comes from the jobEventPaid value being 1.
    boolean isJobEventCompleted = PListUtils.getInteger(timedJobEventDict, "jobEventPaid") == 1;
    Date jobEventEndDate = PListUtils.getDate(timedJobEventDict, "jobEventEndDate");
    boolean jobEventNonBillable = PListUtils.getBoolean(timedJobEventDict, "nonBillable");
    boolean jobEventTaxExempt = PListUtils.getInteger(timedJobEventDict, "taxable") == 0;
    
    Money jobEventRate = new Money(PListUtils.getBigDecimal(timedJobEventDict, "jobEventRate"), defaultCurrency);
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(timedJobEventDict, "markup") == 1;
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(timedJobEventDict, "markupRate");
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }
    
    // discount
    boolean hasDiscountApplied = PListUtils.getInteger(timedJobEventDict, "discounted") == 1;
    // Example: discountRate 25 becomes 0.25; the hasDiscountApplied flag controls whether it is
    // applied.
    BigDecimal discountRate = new BigDecimal(PListUtils.getBigDecimal(timedJobEventDict, "discountRate").doubleValue() / 100.0);
    
    // create Branolio task
    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated(new Date());
    task.setUpdated(lastModifiedDate);
    task.setBillable(!jobEventNonBillable);
    task.setName(jobEventName);
    if(jobEventNotes != null) {
      task.setDescription(jobEventNotes);
    }
    task.setStartDate(jobEventStartDate);
    task.setCompleted(isJobEventCompleted);
    // Timed tasks take their completed date from jobEventEndDate, while flat and quantity tasks
    // use lastModifiedDate.
    task.setCompletedDate(jobEventEndDate);
    task.setTaxExempt(jobEventTaxExempt);
    task.setRegularPrice(jobEventRate);
    // The task holds the hourly price only; the number of billed hours comes from the time entry
    // added next in loadBusiness.
    task.setPriceDiscount(new MoneyDiscount(hasDiscountApplied, MoneyDiscount.PERCENTAGE, discountRate, new Money(defaultCurrency)));
    task.setQuantityType(QuantityType.HOUR);
    task.setUnitOfMeasure(QuantityType.HOUR.toString());
    
    return task;
  }
  
  /**
   * Splits a timed event into billed and non-billed seconds. Billed time is timeInterval cut to
   * whole minutes, or hours and minutes when it is missing. Non-billed time is whatever the
   * start-to-end span exceeds that. Example: a span of 4000 s with 3720 s billed gives 280 s
   * non-billed.
   */
  public TimeEntry convertJobEventTimedToTimeEntry(NSDictionary timedJobEventDict) {
    String uuid = PListUtils.getUuid(timedJobEventDict, "uniqueIdentifier");
    Date lastModifiedDate = PListUtils.getDate(timedJobEventDict, "lastModifiedDate");
    Date jobEventStartDate = PListUtils.getDate(timedJobEventDict, "jobEventStartDate");
    Date jobEventEndDate = PListUtils.getDate(timedJobEventDict, "jobEventEndDate");
    
    // Kept as an int count of seconds, which is boxed to Long for the TimeEntry constructor.
    int branolioBilledTime = 0;
    if(timedJobEventDict.containsKey("timeInterval")) {
      // Same whole-minute truncation as for expenses: 3725.9 s is billed as 3720 s.
      branolioBilledTime = (PListUtils.getBigDecimal(timedJobEventDict, "timeInterval").intValue() / 60) * 60;
    } else {
      log.warn("Timed job event "+uuid+" doesn't have a timeInterval field. Trying to read time from hours and minutes fields.");
      int hours = PListUtils.getInteger(timedJobEventDict, "hours");
      int minutes = PListUtils.getInteger(timedJobEventDict, "minutes");
      if(!timedJobEventDict.containsKey("hours")) {
        log.warn("Timed job event "+uuid+" doesn't have an hours field.");
      }
      if(!timedJobEventDict.containsKey("minutes")) {
        log.warn("Timed job event "+uuid+" doesn't have a minutes field.");
      }
      // Example: 2 hours and 15 minutes give 8100 seconds.
      branolioBilledTime = (hours*3600) + (minutes*60);
    }
    
    // Joda Interval requires the end not to be before the start; an end date earlier than the
    // start throws and stops the import.
    Interval interval = new Interval(new DateTime(jobEventStartDate), new DateTime(jobEventEndDate));
    long branolioRealTime = interval.toDuration().getStandardSeconds();
    long branolioNonBilledTime = 0;
    // When billed time exceeds the real span, non-billed time stays 0 instead of going negative.
    if(branolioRealTime > branolioBilledTime) {
      branolioNonBilledTime = branolioRealTime - branolioBilledTime;
    }
    
    // The entry starts at jobEventStartDate and gets an empty note.
    TimeEntry timeEntry = new TimeEntry(jobEventStartDate, Long.valueOf(branolioBilledTime), Long.valueOf(branolioNonBilledTime), "");
    timeEntry.setUuid(uuid);
    timeEntry.setCreated(new Date());
    timeEntry.setUpdated(lastModifiedDate);
    
    return timeEntry;
  }
  
  /**
   * Builds a one-unit task at the event's rate, with markup folded in and the discount kept as a
   * percentage MoneyDiscount. Example: rate 500 with 10% markup gives one unit at 550.
   */
  public Task convertJobEventFlatToTask(NSDictionary flatJobEventDict) {
    String uuid = PListUtils.getUuid(flatJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(flatJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(flatJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(flatJobEventDict, "lastModifiedDate");
    Date jobEventStartDate = PListUtils.getDate(flatJobEventDict, "jobEventStartDate");
    boolean isJobEventCompleted = PListUtils.getInteger(flatJobEventDict, "jobEventPaid") == 1;
    boolean jobEventNonBillable = PListUtils.getBoolean(flatJobEventDict, "nonBillable");
    boolean jobEventTaxExempt = PListUtils.getInteger(flatJobEventDict, "taxable") == 0;
    
    // quantity
    BigDecimal quantity = new BigDecimal("1.0");
    
    Money jobEventRate = new Money(PListUtils.getBigDecimal(flatJobEventDict, "jobEventRate"), defaultCurrency);
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(flatJobEventDict, "markup") == 1;
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(flatJobEventDict, "markupRate");
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }
    
    // discount
    boolean hasDiscountApplied = PListUtils.getInteger(flatJobEventDict, "discounted") == 1;
    // Converted to a fraction even when no discount applies; the boolean in the MoneyDiscount
    // decides whether it counts.
    BigDecimal discountRate = new BigDecimal(PListUtils.getBigDecimal(flatJobEventDict, "discountRate").doubleValue() / 100.0);
    
    // create Branolio task
    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated(new Date());
    task.setUpdated(lastModifiedDate);
    task.setBillable(!jobEventNonBillable);
    task.setName(jobEventName);
    if(jobEventNotes != null) {
      task.setDescription(jobEventNotes);
    }
    task.setStartDate(jobEventStartDate);
    task.setCompleted(isJobEventCompleted);
    // The completed date is lastModifiedDate whether or not the task is completed.
    task.setCompletedDate(lastModifiedDate);
    task.setTaxExempt(jobEventTaxExempt);
    task.setRegularPrice(jobEventRate);
    task.setPriceDiscount(new MoneyDiscount(hasDiscountApplied, MoneyDiscount.PERCENTAGE, discountRate, new Money(defaultCurrency)));
    // One billable unit; when the task is later put on an invoice, loadBusiness sets it back to 0.
    task.setBillableUnits(quantity);
    task.setQuantityType(QuantityType.UNIT);
    task.setUnitOfMeasure(QuantityType.UNIT.toString());
    
    return task;
  }

  /**
   * Same as the flat conversion except that billable units come from the event's quantity instead
   * of one.
   */
  public Task convertJobEventQuantityToTask(NSDictionary quantityJobEventDict) {
    String uuid = PListUtils.getUuid(quantityJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(quantityJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(quantityJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(quantityJobEventDict, "lastModifiedDate");
    Date jobEventStartDate = PListUtils.getDate(quantityJobEventDict, "jobEventStartDate");
    boolean isJobEventCompleted = PListUtils.getInteger(quantityJobEventDict, "jobEventPaid") == 1;
    boolean jobEventNonBillable = PListUtils.getBoolean(quantityJobEventDict, "nonBillable");
    boolean jobEventTaxExempt = PListUtils.getInteger(quantityJobEventDict, "taxable") == 0;
    
    // quantity
    BigDecimal quantity = PListUtils.getBigDecimal(quantityJobEventDict, "quantity");
    
    Money jobEventRate = new Money(PListUtils.getBigDecimal(quantityJobEventDict, "jobEventRate"), defaultCurrency);
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(quantityJobEventDict, "markup") == 1;
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(quantityJobEventDict, "markupRate");
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }
    
    // discount
    boolean hasDiscountApplied = PListUtils.getInteger(quantityJobEventDict, "discounted") == 1;
    BigDecimal discountRate = new BigDecimal(PListUtils.getBigDecimal(quantityJobEventDict, "discountRate").doubleValue() / 100.0);
    
    // create Branolio task
    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated(new Date());
    task.setUpdated(lastModifiedDate);
    task.setBillable(!jobEventNonBillable);
    task.setName(jobEventName);
    if(jobEventNotes != null) {
      task.setDescription(jobEventNotes);
    }
    task.setStartDate(jobEventStartDate);
    task.setCompleted(isJobEventCompleted);
    task.setCompletedDate(lastModifiedDate);
    task.setTaxExempt(jobEventTaxExempt);
    task.setRegularPrice(jobEventRate);
    task.setPriceDiscount(new MoneyDiscount(hasDiscountApplied, MoneyDiscount.PERCENTAGE, discountRate, new Money(defaultCurrency)));
    // Example: quantity 3 at a marked-up rate of 20 makes 3 billable units at 20.
    task.setBillableUnits(quantity);
    task.setQuantityType(QuantityType.UNIT);
    task.setUnitOfMeasure(QuantityType.UNIT.toString());
    
    return task;
  }
  
  /**
   * Turns a global timed event into an hourly task category priced at jobEventRate with markup
   * applied. The event's discount is not read, and the category's enabled flag is not set here.
   */
  public TaskCategory convertGlobalJobEventTimedToTaskCategory(NSDictionary timedJobEventDict) throws Exception {
    String uuid = PListUtils.getUuid(timedJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(timedJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(timedJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(timedJobEventDict, "lastModifiedDate");
    boolean jobEventNonBillable = PListUtils.getBoolean(timedJobEventDict, "nonBillable");
    
    // job rate
    Money jobEventRate = new Money(PListUtils.getBigDecimal(timedJobEventDict, "jobEventRate"), defaultCurrency);
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(timedJobEventDict, "markup") == 1;
    // Example: rate 80 with markupRate 25 gives a category price of 100 per hour.
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(timedJobEventDict, "markupRate");
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }
    
    // create Branolio task category
    TaskCategory taskCategory = new TaskCategory();
    // The category keeps the iBiz uuid, like the other imported entities.
    taskCategory.setUuid(uuid);
    taskCategory.setCreated(new Date());
    taskCategory.setUpdated(lastModifiedDate);
    taskCategory.setName(jobEventName);
    taskCategory.setDescription(jobEventNotes);
    taskCategory.setBillable(!jobEventNonBillable);
    taskCategory.setQuantityType(QuantityType.HOUR);
    taskCategory.setPrice(jobEventRate);
    taskCategory.setUnitOfMeasure(QuantityType.HOUR.toString());
    
    return taskCategory;
  }
  
  /**
   * Handles both flat and quantity global events the same way: a per-unit category priced at
   * jobEventRate with markup applied. As in the timed version, the discount is not read.
   */
  public TaskCategory convertGlobalJobEventFlatOrQuantityToTaskCategory(NSDictionary timedJobEventDict) throws Exception {
    String uuid = PListUtils.getUuid(timedJobEventDict, "uniqueIdentifier");
    String jobEventName = PListUtils.getString(timedJobEventDict, "jobEventName");
    String jobEventNotes = PListUtils.getString(timedJobEventDict, "jobEventNotes");
    Date lastModifiedDate = PListUtils.getDate(timedJobEventDict, "lastModifiedDate");
    boolean jobEventNonBillable = PListUtils.getBoolean(timedJobEventDict, "nonBillable");
    
    // job rate
    Money jobEventRate = new Money(PListUtils.getBigDecimal(timedJobEventDict, "jobEventRate"), defaultCurrency);
    
    // markup
    boolean hasMarkupApplied = PListUtils.getInteger(timedJobEventDict, "markup") == 1;
    if(hasMarkupApplied) {
      BigDecimal markupRate = PListUtils.getBigDecimal(timedJobEventDict, "markupRate");
      jobEventRate = jobEventRate.multiply(new BigDecimal(1 + markupRate.doubleValue() / 100.0));
    }
    
    // create Branolio task category
    TaskCategory taskCategory = new TaskCategory();
    taskCategory.setUuid(uuid);
    taskCategory.setCreated(new Date());
    taskCategory.setUpdated(lastModifiedDate);
    taskCategory.setName(jobEventName);
    taskCategory.setDescription(jobEventNotes);
    taskCategory.setBillable(!jobEventNonBillable);
    // Both event types become unit-priced categories.
    taskCategory.setQuantityType(QuantityType.UNIT);
    taskCategory.setPrice(jobEventRate);
    taskCategory.setUnitOfMeasure(QuantityType.UNIT.toString());
    
    return taskCategory;
  }
  
  /**
   * Turns a project to-do into a non-billable task tagged with its priority. Created, updated and
   * start date all come from lastModifiedDate.
   */
  public Task convertTodoToTask(NSDictionary todoDict) throws Exception {
    String name = PListUtils.getString(todoDict, "name");
    String uuid = PListUtils.getUuid(todoDict, "uniqueIdentifier");
    Date lastModifiedDate = PListUtils.getDate(todoDict, "lastModifiedDate");
    Date dueDate = PListUtils.getDate(todoDict, "dueDate");
    // The due date is only copied when hasDueDate is 1, so a dueDate stored with the flag off is
    // ignored.
    boolean hasDueDate = PListUtils.getInteger(todoDict, "hasDueDate") == 1;
    boolean completed = PListUtils.getInteger(todoDict, "completed") == 1;
    int priority = PListUtils.getInteger(todoDict, "priority");
    
    // set priority as tag
    StringBuilder tagsSb = new StringBuilder();
    // Example: priority 2 gives the single tag "priority:2".
    tagsSb.append("priority:").append(priority);
    
    // create new Branolio task
    Task task = new Task();
    task.setUuid(uuid);
    task.setCreated(lastModifiedDate);
    task.setUpdated(lastModifiedDate);
    // To-dos are never billable, so they never add to project or invoice totals.
    task.setBillable(false);
    task.setName(name);
    task.setStartDate(lastModifiedDate);
    task.setTags(new Tags(tagsSb.toString()));
    if(hasDueDate) {
      task.setDueDate(dueDate);
    }
    // Only completed to-dos get a completed date, and it is lastModifiedDate.
    if(completed) {
      task.setCompleted(true);
      task.setCompletedDate(lastModifiedDate);
    }
    
    return task;
  }
}
