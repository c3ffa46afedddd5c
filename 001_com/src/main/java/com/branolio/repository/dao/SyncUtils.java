/*
 * Keeps two copies of the invoicing model in step through the DAOs that DAOAccess supplies,
 * matching entities by uuid. The delete methods unlink an invoice's or item's related expenses,
 * products, trips, time entries and deposits before removing it. The sync overloads reconcile a
 * destination invoice, task, item or client with a source copy. They use sinceMs as the cut-off:
 * only source entities created or updated strictly after it are copied. copyInvoice builds a new
 * business and client graph holding one invoice and the entities it needs. createSimilarProject
 * clones a project's products and tasks. In several places linked entities must be added to the
 * destination client before items or payments look them up by uuid.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalEntry;
import com.branolio.data.JournalOperation;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.util.Date;
import java.util.List;

public class SyncUtils {

    /**
     * Each item is deleted first, which unlinks its expenses, products, trips and time entries.
     * Deposits tied to payments are then detached and removed before the invoice itself. Payments
     * get no separate removal call here.
     */
    public static void delete(Invoice invoice, DAOAccess dao) {
        // The loop runs over an array snapshot because delete(item) takes the item out of this
        // same list, which would otherwise change while it is being iterated.
        for (Item item : invoice.getItems().toArray(new Item[] {})) {
            delete(item, dao);
        }
        for (Payment payment : invoice.getPayments()) {
            Deposit deposit = payment.getDeposit();
            if (deposit != null) {
                dao.getDepositDAO().detachDeposit(deposit);
                dao.getDepositDAO().removeDeposit(deposit);
            }
        }
        // The invoice is detached only when it belongs to a recurring invoice; otherwise it goes
        // straight to removal.
        if (invoice.getRecurringInvoice() != null) {
            dao.getInvoiceDAO().detachInvoice(invoice);
        }
        dao.getInvoiceDAO().removeInvoice(invoice);
    }

    /**
     * The kind checks are independent ifs, so the item is unlinked from every kind it reports
     * before removeItem runs.
     */
    public static void delete(Item item, DAOAccess dao) {
        if (item.isExpenseItem()) {
            dao.getExpenseDAO().detachExpense(item.getExpense());
        }
        if (item.isProductItem()) {
            dao.getProductDAO().detachProduct(item.getProduct());
        }
        if (item.isMileageItem()) {
            for (Trip trip : item.getTrips().toArray(new Trip[] {})) {
                dao.getTripDAO().detachTrip(trip);
            }
        }
        if (item.isServiceItem()) {
            for (TimeEntry timeEntry : item.getTimeEntries().toArray(new TimeEntry[] {})) {
                dao.getTimeEntryDAO().detachTimeEntry(timeEntry);
            }
            // Only service items are detached from their task by detachItem before removal.
            dao.getItemDAO().detachItem(item);
        }
        dao.getItemDAO().removeItem(item);
    }

    /**
     * Works in two passes: first it deletes dest items whose uuid is absent from src, then it adds
     * or refreshes items from src. Example: with sinceMs at 10:00, a product updated at 10:05 is
     * copied, but one updated at exactly 10:00 is not, because Date.after is strict.
     */
    public static void sync(Invoice dest, Invoice src, Date sinceMs, DAOAccess dao) {
        // A snapshot is needed because delete removes entries from dest.getItems().
        for (Item destItem : dest.getItems().toArray(new Item[] {})) {
            Item srcItem = src.getItem(destItem.getUuid());
            if (srcItem == null) {
                // remote item has been deleted
                delete(destItem, dao);
            }
        }
        for (Item srcItem : src.getItems()) {
            Item destItem = dest.getItem(srcItem.getUuid());
            if (destItem == null) {
                // remote item has been added
                destItem = srcItem.makeCopy();
                dao.getItemDAO().addItem(dest, destItem);
                if (srcItem.isExpenseItem()) {
                    Expense srcExpense = srcItem.getExpense();
                    Expense destExpense = dest.getClient().getExpense(srcExpense.getUuid());
                    dao.getExpenseDAO().attachExpense(destItem, destExpense);
                }
                if (srcItem.isProductItem()) {
                    Product srcProduct = srcItem.getProduct();
                    Product destProduct = dest.getClient().getProduct(srcProduct.getUuid());
                    dao.getProductDAO().attachProduct(destItem, destProduct);
                    if (srcProduct.getUpdated() != null && srcProduct.getUpdated().after(sinceMs)) {
                        // remote product has been updated
                        destProduct.copyFrom(srcProduct);
                        dao.getProductDAO().persist(destProduct);
                    }
                }
                if (srcItem.isMileageItem()) {
                    for (Trip srcTrip : srcItem.getTrips()) {
                        Trip destTrip = dest.getClient().getTrip(srcTrip.getUuid());
                        dao.getTripDAO().attachTrip(destItem, destTrip);
                    }
                }
                if (srcItem.isServiceItem()) {
                    Task srcTask = srcItem.getTask();
                    Task destTask = dest.getClient().getTask(srcTask.getUuid());
                    dao.getItemDAO().attachItem(destTask, destItem);
                    for (TimeEntry srcTimeEntry : srcItem.getTimeEntries()) {
                        TimeEntry destTimeEntry = dest.getClient().getTimeEntry(srcTimeEntry.getUuid());
                        dao.getTimeEntryDAO().attachTimeEntry(destItem, destTimeEntry);
                    }
                    // For a newly added service item, only the task's completion flag, completion
                    // date and updated date are copied, not the whole task as in the update
                    // branch.
                    if (srcTask.getUpdated() != null && srcTask.getUpdated().after(sinceMs)) {
                        // remote task has been updated
                        destTask.setCompleted(srcTask.isCompleted());
                        destTask.setCompletedDate(srcTask.getCompletedDate());
                        destTask.setUpdated(srcTask.getUpdated());
                        dao.getTaskDAO().persist(destTask);
                    }
                }
            } else {
                // An existing item is left alone unless the item itself is newer than sinceMs. A
                // task or product change is therefore applied only together with an item change.
                if (srcItem.getUpdated() != null && srcItem.getUpdated().after(sinceMs)) {
                    // remote item has been updated
                    destItem.copyFrom(srcItem);
                    dao.getItemDAO().persist(destItem);
                    if (destItem.isServiceItem() && srcItem.getTask().getUpdated() != null
                            && srcItem.getTask().getUpdated().after(sinceMs)) {
                        // remote task has been updated
                        destItem.getTask().copyFrom(srcItem.getTask());
                        dao.getTaskDAO().persist(destItem.getTask());
                    }
                    // Time-entry links are synced after the task copy because sync(Item) resolves
                    // newly linked entries through dest's task.
                    sync(destItem, srcItem, sinceMs, dao);
                    if (destItem.isProductItem() && srcItem.getProduct().getUpdated() != null
                            && srcItem.getProduct().getUpdated().after(sinceMs)) {
                        // remote product has been updated
                        destItem.getProduct().copyFrom(srcItem.getProduct());
                        dao.getProductDAO().persist(destItem.getProduct());
                    }
                }
            }
        }
    }

    /**
     * Assignments and time entries created after sinceMs are added as fresh copies; older ones
     * updated after sinceMs overwrite their dest match. Dest entries missing from src are removed
     * only when the journal's last entry for that uuid is a DELETE. Without such an entry, local
     * additions that src has not seen yet are kept.
     */
    public static void sync(Task dest, Task src, Date sinceMs, DAOAccess dao, DAOAccess journalDao) {
        for (TaskAssignment srcAssignment : src.getAssignments()) {
            // Because of the else-if, an entity created after sinceMs is always treated as new,
            // even if it was also updated. For an update, dest must already hold an assignment
            // with the same uuid.
            if (srcAssignment.getCreated().after(sinceMs)) {
                TaskAssignment destAssignment = new TaskAssignment();
                destAssignment.copyFrom(srcAssignment);
                dao.getTaskAssignmentDAO().addTaskAssignment(dest, destAssignment);
            } else if (srcAssignment.getUpdated() != null && srcAssignment.getUpdated().after(sinceMs)) {
                TaskAssignment destAssignment = dest.getTaskAssignment(srcAssignment.getUuid());
                // Dest's journal entry id is written into the src object before copyFrom, so the
                // copy keeps dest's value. Note that this mutates src.
                if (destAssignment.getJournalEntryId() != srcAssignment.getJournalEntryId()) {
                    srcAssignment.setJournalEntryId(destAssignment.getJournalEntryId());
                }
                destAssignment.copyFrom(srcAssignment);
                dao.getTaskAssignmentDAO().persist(destAssignment);
            }
        }
        for (TimeEntry srcTimeEntry : src.getTimeEntries()) {
            if (srcTimeEntry.getCreated().after(sinceMs)) {
                TimeEntry destTimeEntry = new TimeEntry();
                destTimeEntry.copyFrom(srcTimeEntry);
                dao.getTimeEntryDAO().addTimeEntry(dest, destTimeEntry);
            } else if (srcTimeEntry.getUpdated() != null && srcTimeEntry.getUpdated().after(sinceMs)) {
                TimeEntry destTimeEntry = dest.getTimeEntry(srcTimeEntry.getUuid());
                if (destTimeEntry.getJournalEntryId() != srcTimeEntry.getJournalEntryId()) {
                    srcTimeEntry.setJournalEntryId(destTimeEntry.getJournalEntryId());
                }
                destTimeEntry.copyFrom(srcTimeEntry);
                dao.getTimeEntryDAO().persist(destTimeEntry);
            }
        }

        // The journal is read once through the separate journalDao and shared by both deletion
        // passes below.
        List<JournalEntry> journalEntries = journalDao.getJournalEntryDAO().getJournalEntries(0l);
        for (TimeEntry destTimeEntry : dest.getTimeEntries().toArray(new TimeEntry[] {})) {
            TimeEntry srcTimeEntry = src.getTimeEntry(destTimeEntry.getUuid());
            if (srcTimeEntry == null) {
                // Only the most recent journal entry for this class and uuid decides the removal.
                JournalEntry journalEntry = JournalEntry.findLastJournalEntry(journalEntries, TimeEntry.class, destTimeEntry.getUuid());
                if (journalEntry != null && journalEntry.getOperation().equals(JournalOperation.DELETE)) {
                    dao.getTimeEntryDAO().removeTimeEntry(destTimeEntry);
                }
            }
        }
        for (TaskAssignment destTaskAssignment : dest.getAssignments().toArray(new TaskAssignment[] {})) {
            TaskAssignment srcTaskAssignment = src.getTaskAssignment(destTaskAssignment.getUuid());
            if (srcTaskAssignment == null) {
                JournalEntry journalEntry = JournalEntry.findLastJournalEntry(journalEntries, TaskAssignment.class, destTaskAssignment.getUuid());
                if (journalEntry != null && journalEntry.getOperation().equals(JournalOperation.DELETE)) {
                    dao.getTaskAssignmentDAO().removeTaskAssignment(destTaskAssignment);
                }
            }
        }
    }

    /**
     * Time entries missing from src are only detached from the item; they stay on the task. Src
     * entries not yet linked are attached, and linked ones updated after sinceMs are copied over,
     * keeping dest's journal entry id.
     */
    public static void sync(Item dest, Item src, Date sinceMs, DAOAccess dao) {
        for (TimeEntry destTimeEntry : dest.getTimeEntries().toArray(new TimeEntry[] {})) {
            TimeEntry srcTimeEntry = src.getTimeEntry(destTimeEntry.getUuid());
            if (srcTimeEntry == null) {
                dao.getTimeEntryDAO().detachTimeEntry(destTimeEntry);
            }
        }
        for (TimeEntry srcTimeEntry : src.getTimeEntries()) {
            TimeEntry destTimeEntry = dest.getTimeEntry(srcTimeEntry.getUuid());
            if (destTimeEntry == null) {
                // The entry is taken from dest's task, so it must already be there, for example
                // added by sync(Task). Otherwise a null is attached.
                destTimeEntry = dest.getTask().getTimeEntry(srcTimeEntry.getUuid());
                dao.getTimeEntryDAO().attachTimeEntry(dest, destTimeEntry);
            } else if (srcTimeEntry.getUpdated() != null && srcTimeEntry.getUpdated().after(sinceMs)) {
                if (destTimeEntry.getJournalEntryId() != srcTimeEntry.getJournalEntryId()) {
                    srcTimeEntry.setJournalEntryId(destTimeEntry.getJournalEntryId());
                }
                destTimeEntry.copyFrom(srcTimeEntry);
                dao.getTimeEntryDAO().persist(destTimeEntry);
            }
        }
    }

    /**
     * Entities are added in a fixed order: client, invoice, filtered projects with their contents,
     * invoice items, deposits, payments. Items and payments find their links on destClient by
     * uuid, so everything they point to must be added first.
     */
    public static Invoice copyInvoice(Client srcClient, Invoice srcInvoice, DAOAccess dao) {
        // Copy client DTO
        Business srcBusiness = srcClient.getBusiness();
        Business destBusiness = new Business();
        destBusiness.copyFrom(srcBusiness);
        Client destClient = new Client();
        destClient.copyFrom(srcClient);
        dao.getClientDAO().addClient(destBusiness, destClient);

        // Copy invoice DTO
        Invoice destInvoice = new Invoice();
        // Only the number, exchange rates, currency and taxes rounding mode are carried over; all
        // other invoice fields keep the new object's defaults.
        destInvoice.setNumber(srcInvoice.getNumber());
        destInvoice.setExchangeRates(srcInvoice.getExchangeRates());
        destInvoice.setCurrency(srcInvoice.getCurrency());
        destInvoice.setTaxesTotalRoundingMode(srcInvoice.getTaxesTotalRoundingMode());
        dao.getInvoiceDAO().addInvoice(destClient, destInvoice);

        // Create a copy of the selected items and tasks
        for (Project srcProject : srcClient.getProjects()) {
            Project destProject = new Project();
            destProject.copyFrom(srcProject);
            for (Expense srcExpense : srcProject.getExpenses()) {
                if (srcExpense.isBillable()) {
                    // A billable expense is copied when either no item holds it and the project
                    // status allows billing, or an item of this very invoice holds it. Example: an
                    // expense on another invoice's item is skipped.
                    if (srcExpense.getItem() == null && srcProject.getStatus().isBillingAllowed() || (srcExpense.getItem() != null && srcExpense.getItem().getInvoice().getUuid().equals(srcInvoice.getUuid()))) {
                        Expense destExpense = new Expense();
                        destExpense.copyFrom(srcExpense);
                        dao.getExpenseDAO().addExpense(destProject, destExpense);
                    }
                }
            }
            for (Trip srcTrip : srcProject.getTrips()) {
                if (srcTrip.isBillable()) {
                    if (srcTrip.getItem() == null && srcProject.getStatus().isBillingAllowed() || (srcTrip.getItem() != null && srcTrip.getItem().getInvoice().getUuid().equals(srcInvoice.getUuid()))) {
                        Trip destTrip = new Trip();
                        destTrip.copyFrom(srcTrip);
                        dao.getTripDAO().addTrip(destProject, destTrip);
                    }
                }
            }
            for (Task srcTask : srcProject.getTasks()) {
                if (srcTask.isBillable()) {
                    // A task is copied when any of its items belongs to this invoice, or when
                    // billing is allowed and isUninvoiced(false) holds.
                    boolean copyTask = false;
                    for (Item srcItem : srcTask.getItems()) {
                        if (srcItem.getInvoice().getUuid().equals(srcInvoice.getUuid())) {
                            copyTask = true;
                        }
                    }
                    if (srcProject.getStatus().isBillingAllowed() && srcTask.isUninvoiced(false)) {
                        copyTask = true;
                    }
                    if (copyTask) {
                        Task destTask = new Task();
                        destTask.copyFrom(srcTask);
                        dao.getTaskDAO().addTask(destProject, destTask);
                        // Items of other invoices are copied so the task still counts their units;
                        // this invoice's items are attached in the invoice-items loop below.
                        for (Item srcItem : srcTask.getItems()) {
                            if (!srcItem.getInvoice().getUuid().equals(srcInvoice.getUuid())) {
                                Item destItem = new Item();
                                destItem.copyFrom(srcItem);
                                dao.getItemDAO().attachItem(destTask, destItem);
                            }
                        }
                        for (TimeEntry srcTimeEntry : srcTask.getTimeEntries()) {
                            // Time entries follow the same rule as expenses: unattached with
                            // billing allowed, or attached to an item of this invoice.
                            if (srcTimeEntry.getItem() == null && srcProject.getStatus().isBillingAllowed() || (srcTimeEntry.getItem() != null && srcTimeEntry.getItem().getInvoice().getUuid().equals(srcInvoice.getUuid()))) {
                                TimeEntry destTimeEntry = new TimeEntry();
                                destTimeEntry.copyFrom(srcTimeEntry);
                                dao.getTimeEntryDAO().addTimeEntry(destTask, destTimeEntry);
                            }
                        }
                    }
                }
            }
            // Unlike expenses, trips and tasks, products are not filtered on a billable flag.
            for (Product srcProduct : srcProject.getProducts()) {
                if (srcProduct.getItem() == null && srcProject.getStatus().isBillingAllowed() || (srcProduct.getItem() != null && srcProduct.getItem().getInvoice().getUuid().equals(srcInvoice.getUuid()))) {
                    Product destProduct = new Product();
                    destProduct.copyFrom(srcProduct);
                    dao.getProductDAO().addProduct(destProject, destProduct);
                }
            }
            // The project is added to the client only after it is filled, and only if it ended up
            // holding something.
            if (!destProject.isEmpty()) {
                dao.getProjectDAO().addProject(destClient, destProject);
            }
        }

        // Copy invoice items
        for (Item srcItem : srcInvoice.getItems()) {
            Item destItem = new Item();
            destItem.copyFrom(srcItem);
            dao.getItemDAO().addItem(destInvoice, destItem);
            if (srcItem.isExpenseItem()) {
                Expense srcExpense = srcItem.getExpense();
                // This resolves the expense copied in the project loop; an expense not copied
                // there gives null here.
                Expense destExpense = destClient.getExpense(srcExpense.getUuid());
                dao.getExpenseDAO().attachExpense(destItem, destExpense);
            }
            if (srcItem.isProductItem()) {
                Product srcProduct = srcItem.getProduct();
                Product destProduct = destClient.getProduct(srcProduct.getUuid());
                dao.getProductDAO().attachProduct(destItem, destProduct);
            }
            if (srcItem.isMileageItem()) {
                for (Trip srcTrip : srcItem.getTrips()) {
                    Trip destTrip = destClient.getTrip(srcTrip.getUuid());
                    dao.getTripDAO().attachTrip(destItem, destTrip);
                }
            }
            if (srcItem.isServiceItem()) {
                Task srcTask = srcItem.getTask();
                Task destTask = destClient.getTask(srcTask.getUuid());
                dao.getItemDAO().attachItem(destTask, destItem);
                for (TimeEntry srcTimeEntry : srcItem.getTimeEntries()) {
                    TimeEntry destTimeEntry = destClient.getTimeEntry(srcTimeEntry.getUuid());
                    dao.getTimeEntryDAO().attachTimeEntry(destItem, destTimeEntry);
                }
            }
        }

        // Create a copy of the deposits
        for (Deposit srcDeposit : srcClient.getDeposits()) {
            Deposit destDeposit = new Deposit();
            destDeposit.copyFrom(srcDeposit);
            dao.getDepositDAO().addDeposit(destClient, destDeposit);
        }

        // Copy payment DTO
        for (Payment srcPayment : srcInvoice.getPayments()) {
            Payment destPayment = new Payment();
            destPayment.copyFrom(srcPayment);
            dao.getPaymentDAO().addPayment(destInvoice, destPayment);
            Deposit srcDeposit = srcPayment.getDeposit();
            if (srcDeposit != null) {
                Deposit destDeposit = destClient.getDeposit(srcDeposit.getUuid());
                dao.getDepositDAO().attachDeposit(destPayment, destDeposit);
            }
        }

        return destInvoice;
    }

    /**
     * Products and tasks are cloned with makeCopy, and the repository's current person is set as
     * creator. Task assignments are recreated only for assignees who are members of destProject.
     * Expenses, trips and time entries are not copied.
     */
    public static void createSimilarProject(Project srcProject, Project destProject, DAOAccess dao) {
        for (Product product : srcProject.getProducts()) {
            Product copy = product.makeCopy();
            copy.setCreator(Repository.getInstance().getPerson());
            dao.getProductDAO().addProduct(destProject, copy);
        }
        for (Task task : srcProject.getTasks()) {
            Task copy = task.makeCopy();
            copy.setCreator(Repository.getInstance().getPerson());
            dao.getTaskDAO().addTask(destProject, copy);
            for (Person person : task.getAssignees()) {
                if (destProject.isMember(person)) {
                    TaskAssignment assignment = new TaskAssignment();
                    assignment.setCreated(new Date());
                    assignment.setCreator(Repository.getInstance().getPerson());
                    assignment.setPerson(person);
                    dao.getTaskAssignmentDAO().addTaskAssignment(copy, assignment);
                }
            }
        }
    }

    /**
     * Dest deposits missing from src are removed outright, with no journal check as in sync(Task).
     * Deposits created after sinceMs are added as copies, and those updated after sinceMs
     * overwrite their dest match.
     */
    public static void sync(Client dest, Client src, Date sinceMs, DAOAccess dao) {
        for (Deposit destDeposit : dest.getDeposits().toArray(new Deposit[] {})) {
            Deposit srcDeposit = src.getDeposit(destDeposit.getUuid());
            if (srcDeposit == null) {
                dao.getDepositDAO().removeDeposit(destDeposit);
            }
        }
        for (Deposit srcDeposit : src.getDeposits()) {
            if (srcDeposit.getCreated().after(sinceMs)) {
                Deposit destDeposit = new Deposit();
                destDeposit.copyFrom(srcDeposit);
                dao.getDepositDAO().addDeposit(dest, destDeposit);
            } else if (srcDeposit.getUpdated() != null && srcDeposit.getUpdated().after(sinceMs)) {
                Deposit destDeposit = dest.getDeposit(srcDeposit.getUuid());
                destDeposit.copyFrom(srcDeposit);
                dao.getDepositDAO().persist(destDeposit);
            }
        }
    }

}
