package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Payment;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Static helpers that delete, copy and sync invoice, task, item and client data through DAOAccess.
 * In the sync methods a source object is copied only when its updated date is non-null and
 * strictly after the modified cutoff; an equal date counts as unchanged.
 */
public class SyncUtils {
	
	/**
	 * Custom delete operation.
	 * Deletes the invoice with its items and the deposits of its payments.
	 * 
	 * @param invoice The invoice to delete.
	 */
	public static void delete(Invoice invoice, DAOAccess access) {
		// A snapshot array is iterated because deleting an item can change the invoice's item
		// collection while the loop runs.
		Item[] items = invoice.getItems().toArray(new Item[]{});
		for (Item item : items) {
			delete(item, access);
		}
		
		// Only payments that carry a deposit are touched, and each deposit is detached before it
		// is removed.
		for (Payment pay : invoice.getPayments()) {
			Deposit deposit = pay.getDeposit();
			if (deposit != null) {
				access.getDepositDAO().detachDeposit(deposit);
				access.getDepositDAO().removeDeposit(deposit);
			}
		}
		
		// The invoice itself goes last, after its items and payment deposits have been dealt with.
		access.getInvoiceDAO().removeInvoice(invoice);
	}
	
	
	/**
	 * Custom delete operation.
	 * Restores task billable quantities and billing status of time entries.
	 * 
	 * @param item The item to delete.
	 */
	public static void delete(Item item, DAOAccess access) {
		if (item.isExpenseItem()) {
			access.getExpenseDAO().detachExpense(item.getExpense());
		}

		if (item.isProductItem()) {
			access.getProductDAO().detachProduct(item.getProduct());
		}

		if (item.isMileageItem()) {
			// Snapshot again, since detaching a trip may alter the item's trip collection.
			for (Trip trip : item.getTrips().toArray(new Trip[0])) {
				access.getTripDAO().detachTrip(trip);
			}
		}

		if (item.isServiceItem()) {
			// Only unit-based service items hand their units back to the task's billable quantity.
			// The task is stamped and persisted so a later sync sees it as changed.
			if (item.getQuantityType().equals(QuantityType.UNIT)) {
				item.getTask().addBillableUnits(item.getUnits());
				item.getTask().setUpdated(new Date());
				access.getTaskDAO().persist(item.getTask());
			}

			for (TimeEntry timeEntry : item.getTimeEntries()
					.toArray(new TimeEntry[0])) {
				access.getTimeEntryDAO().detachTimeEntry(timeEntry);
			}

			// Only service items are detached from their task before removal.
			access.getItemDAO().detachItem(item);
		}

		access.getItemDAO().removeItem(item);
	}
	
	
	/**
	 * Custom sync operation for invoices. Synchronizes the input invoice items with 
	 * the destination invoice items. It also updates tasks, timeentries, products, trips according
	 * to the passed param modified date.
	 * 
	 * @param destInv
	 * @param sourceInv
	 * @param modified
	 */
	public static void sync(Invoice destInv, Invoice sourceInv, Date modified, 
			DAOAccess access) {
		
		// delete items that is in destInv and not in sourceInv
		Item[] targetItems = destInv.getItems().toArray(new Item[]{});
		// Removals run first, so the second pass sees only items present in both invoices or new
		// in the source.
		for (Item targetItem : targetItems) {
			if (sourceInv.getItem(targetItem.getUuid()) == null) {
				delete(targetItem, access);
			}
		}
		
		// copy new or update existing
		for (Item sourceItem : sourceInv.getItems()) {
			Item targetItem = destInv.getItem(sourceItem.getUuid());
			
			// A new item is copied, then its expense, product, trips, task and time entries are
			// looked up by UUID in the destination client. Links therefore point at destination
			// objects, never at source ones.
			if (targetItem == null) {
				// new item
				// make a copy and relations
				Item itemAdd = sourceItem.makeCopy();
				access.getItemDAO().addItem(destInv, itemAdd);
				if (sourceItem.isExpenseItem()) {
					Expense expense = destInv.getClient().getExpense(sourceItem.getExpense().getUuid());
					access.getExpenseDAO().attachExpense(itemAdd, expense);	
				}
				if (sourceItem.isProductItem()) {
					Product sp = sourceItem.getProduct();
					Product p = destInv.getClient().getProduct(sp.getUuid());				
					access.getProductDAO().attachProduct(itemAdd, p);
					
					// Shared product data is overwritten only when the source product changed
					// after the cutoff. A null date leaves the destination product alone.
					if (sp.getUpdated() != null && sp.getUpdated().after(modified)) {
						// copy source productItem to destination productItem
						p.copyFrom(sp);
						access.getProductDAO().persist(p);
					}
				}
				if (sourceItem.isMileageItem()) {
					for (Trip trip : sourceItem.getTrips()) {
						Trip t = destInv.getClient().getTrip(trip.getUuid());
						access.getTripDAO().attachTrip(itemAdd, t);
					}
				}
				if (sourceItem.isServiceItem()) {
					Task st = sourceItem.getTask();
					Task t = destInv.getClient().getTask(st.getUuid());
					access.getItemDAO().attachItem(t, itemAdd);
					
					for (TimeEntry timeEntry : sourceItem.getTimeEntries()) {
						TimeEntry te = destInv.getClient().getTimeEntry(timeEntry.getUuid());
						access.getTimeEntryDAO().attachTimeEntry(itemAdd, te);
					}			
					
					if (st.getUpdated() != null && st.getUpdated().after(modified)) {
						// copy source task to destination task
						t.copyFrom(st);
						access.getTaskDAO().persist(t);
						
					}
				}
				
			} else {
				// existing item
				if (sourceItem.getUpdated() != null && sourceItem.getUpdated().after(modified)) {
					// copy source to destination
					targetItem.copyFrom(sourceItem);
					access.getItemDAO().persist(targetItem);
					
					if (targetItem.isServiceItem()) {
						// copy source task to destination task
						targetItem.getTask().copyFrom(sourceItem.getTask());
						access.getTaskDAO().persist(targetItem.getTask());
					}
					
					// item
					sync(targetItem, sourceItem, modified, access);
					
					// product
					if (targetItem.isProductItem()) {
						// Once the item itself changed, its product is copied without checking the
						// product's own date, unlike the new-item branch.
						targetItem.getProduct().copyFrom(sourceItem.getProduct());
						access.getProductDAO().persist(targetItem.getProduct());
					}
				}
			}
		} // for
	}
	
	
	/**
	 * Custom sync operation for tasks. This method is thought to be used when two users (different 
	 * devices, same business data file) modify the same task and the destination  one finds a conflict. 
	 * It also synchronizes the task timeEntries.
	 * 
	 * @param destTask The task to be updated
	 * @param sourceTask The source of the data to update the destination task
	 * @param modified If the source task is older than modified and has time entries older than modified
	 * they will be not copied to destination task.
	 */
	public static void sync(Task destTask, Task sourceTask, Date modified, 
			DAOAccess access) {
		
		// delete timeEntries that is in destTask and not in sourceTask
		TimeEntry[] targetTimeEntries = destTask.getTimeEntries().toArray(new TimeEntry[]{});
		for (TimeEntry te : targetTimeEntries) {
			if (sourceTask.getTimeEntry(te.getUuid()) == null) {
				// Entries missing from the source task are removed outright; the item sync below
				// only detaches them.
				access.getTimeEntryDAO().removeTimeEntry(te);
			}
		}
		
		// copy new or update existing
		for (TimeEntry sourceTimeEntry : sourceTask.getTimeEntries()) {
			// Creation time decides newness. With a cutoff of 10:00, an entry created at 10:05 is
			// added as a fresh copy. One created at 09:30 and updated at 10:05 overwrites the
			// destination entry.
			if (sourceTimeEntry.getCreated().after(modified)) {
				// new timeEntry
				TimeEntry timeEntryAdd = new TimeEntry();
				timeEntryAdd.copyFrom(sourceTimeEntry);
				access.getTimeEntryDAO().addTimeEntry(destTask, timeEntryAdd);
			} else {
				// existing timeEntry
				if (sourceTimeEntry.getUpdated() != null && sourceTimeEntry.getUpdated().after(modified)) {
					// copy source to destination
					TimeEntry targetTimeEntry = destTask.getTimeEntry(sourceTimeEntry.getUuid());
					// The destination entry is found by UUID and is expected to exist, because it
					// was created no later than the cutoff.
					targetTimeEntry.copyFrom(sourceTimeEntry);
					access.getTimeEntryDAO().persist(targetTimeEntry);
				}
			}
		} // for
	}
	
	
	/**
	 * Custom sync operation for items. Only taskItems. Synchronizes the input item time entries 
	 * with the destination item time entries. It also updates timeEntries according
	 * to the passed param modified date.
	 * 
	 * @param destItem
	 * @param sourceItem
	 * @param modified
	 */
	public static void sync(Item destItem, Item sourceItem, Date modified, 
			DAOAccess access) {
		
		// delete time entries that are in destItem and not in sourceItem
		TimeEntry[] targetTimeEntries = destItem.getTimeEntries().toArray(new TimeEntry[]{});
		for (TimeEntry te : targetTimeEntries) {
			if (sourceItem.getTimeEntry(te.getUuid()) == null) {
				// Entries no longer on the source item are only unlinked from the item and stay on
				// their task.
				access.getTimeEntryDAO().detachTimeEntry(te);
			}
		}
		
		// copy new or update existing
		for (TimeEntry sourceTimeEntry : sourceItem.getTimeEntries()) {
			TimeEntry destTimeEntry = destItem.getTimeEntry(sourceTimeEntry.getUuid());
			
			if (destTimeEntry == null) {
				// new timeEntry
				TimeEntry timeEntryAdd = destItem.getTask().getTimeEntry(sourceTimeEntry.getUuid());
				// A newly linked entry is taken from the destination item's own task rather than
				// copied. The item then links to an entry that already exists.
				access.getTimeEntryDAO().attachTimeEntry(destItem, timeEntryAdd);
				
			} else {
				// existing timeEntry
				if (sourceTimeEntry.getUpdated() != null && 
						sourceTimeEntry.getUpdated().after(modified)) {
					// copy source to destination
					destTimeEntry.copyFrom(sourceTimeEntry);
					access.getTimeEntryDAO().persist(destTimeEntry);
				}
			}
		} // for
	}
	
	
	/**
	 * Returns a copy of invoice with a different business and client. 
	 * The billable projects data, items, deposits and payments related 
	 * to the invoice are copied as well.
	 * 
	 * @param fatherClient
	 * @param invoice
	 */
	public static Invoice copyInvoice(Client fatherClient, Invoice invoice, DAOAccess access) {
		// The business is duplicated, and the client copy is registered under that new business.
		Business business = fatherClient.getBusiness();
		Business businessAdd = new Business();
		businessAdd.copyFrom(business);
		
		Client client = new Client();
		client.copyFrom(fatherClient);
		access.getClientDAO().addClient(businessAdd, client);
		
		// Only number, exchange rates and currency are set here; items and payments are added
		// further down.
		Invoice destInvoice = new Invoice();
		destInvoice.setNumber(invoice.getNumber());
		destInvoice.setExchangeRates(invoice.getExchangeRates());
		destInvoice.setCurrency(invoice.getCurrency());
		access.getInvoiceDAO().addInvoice(client, destInvoice);
		
		for (Project project : fatherClient.getProjects()) {
			
			// Children are added to the project copy before it is registered, so an empty copy can
			// be skipped at the end.
			Project projectAdd = new Project();
			projectAdd.copyFrom(project);

			for (Expense expense : project.getExpenses()) {
				// Billable expenses come along when still open on an unfinished project, or when
				// invoiced on this very invoice (matched by UUID). On a finished project, only
				// expenses already on this invoice are copied.
				if (expense.isBillable() && 
						((!expense.isInvoiced() && !project.isFinished()) ||
						(expense.isInvoiced() 
								&& expense.getItem().getInvoice().getUuid().equals(invoice.getUuid())))) {
					
					Expense expenseAdd = new Expense();
					expenseAdd.copyFrom(expense);
					access.getExpenseDAO().addExpense(projectAdd, expenseAdd);
				}
			}
			
			for (Trip trip : project.getTrips()) {
				if (trip.isBillable() && 
						((!trip.isInvoiced() && !project.isFinished()) ||
						(trip.isInvoiced() 
								&& trip.getItem().getInvoice().getUuid().equals(invoice.getUuid())))) {
					Trip tripAdd = new Trip();
					tripAdd.copyFrom(trip);
					access.getTripDAO().addTrip(projectAdd, tripAdd);
				}			
			}
			
			
			for (Task task : project.getTasks()) {
				// includes tasks that their time entries are added to the source draft invoice
				if (task.isBillable()) {
					// A billable task is taken if any of its items belongs to this invoice. It is
					// also taken if the project is unfinished and its regular billable quantity is
					// non-zero.
					boolean add = false;
					
					if (task.isInvoiced()) {
						for (Item item : task.getItems()) {
							if (item.getInvoice().getUuid().equals(invoice.getUuid())) {
								add = true;
							}
						}
					}
					
					if (!project.isFinished() && (task.getRegularBillableQuantity().compareTo(BigDecimal.ZERO) != 0)) {
						add = true;
					}
					
					if (add) {	
						Task taskAdd = new Task();
						taskAdd.copyFrom(task);
						access.getTaskDAO().addTask(projectAdd, taskAdd);

						for (TimeEntry timeEntry : task.getTimeEntries()) {
							// && binds tighter than ||, so this is the same two-way rule as for
							// expenses.
							if ((!timeEntry.isInvoiced() && !project.isFinished()) ||
									timeEntry.isInvoiced() 
									&& timeEntry.getItem().getInvoice().getUuid().equals(invoice.getUuid())) {
								
								TimeEntry timeEntryAdd = new TimeEntry();
								timeEntryAdd.copyFrom(timeEntry);
								access.getTimeEntryDAO().addTimeEntry(taskAdd, timeEntryAdd);
							}
						}
					}
					
				}
			}
			
			// products
			for (Product product : project.getProducts()) {
				// Products follow the same rule, but without a billable check.
				if ((!product.isInvoiced() && !project.isFinished()) ||
						product.isInvoiced() 
						&& product.getItem().getInvoice().getUuid().equals(invoice.getUuid())) {
					
					Product productAdd = new Product();
					productAdd.copyFrom(product);
					access.getProductDAO().addProduct(projectAdd, productAdd);

				}
			}
			
			// empty projects are not added to the client
			if (!projectAdd.isEmpty()) {
				access.getProjectDAO().addProject(client, projectAdd);
			}
		}	
		
		// add the invoice items and their relations
		for (Item itemFather : invoice.getItems()) {
			// Items come after the projects, so the UUID lookups on the new client find the copied
			// expenses, products, trips, tasks and time entries.
			Item itemSon = new Item();
			itemSon.copyFrom(itemFather);
			access.getItemDAO().addItem(destInvoice, itemSon);
			
			if (itemFather.isExpenseItem()) {
				Expense e = client.getExpense(itemFather.getExpense().getUuid());
				access.getExpenseDAO().attachExpense(itemSon, e);
			}
			
			if (itemFather.isProductItem()) {
				Product p = client.getProduct(itemFather.getProduct().getUuid());
				access.getProductDAO().attachProduct(itemSon, p);
			}
			
			if (itemFather.isMileageItem()) {
				for (Trip trip : itemFather.getTrips()) {
					Trip t = client.getTrip(trip.getUuid());
					access.getTripDAO().attachTrip(itemSon, t);
				}
			}
			
			if (itemFather.isServiceItem()) {
				Task t = client.getTask(itemFather.getTask().getUuid());
				access.getItemDAO().attachItem(t, itemSon);
				
				for (TimeEntry timeEntry : itemFather.getTimeEntries()) {
					TimeEntry te = client.getTimeEntry(timeEntry.getUuid());
					access.getTimeEntryDAO().attachTimeEntry(itemSon, te);
				}
			}			
		}
		
		// All of the client's deposits are copied, not only those used by this invoice. They are
		// copied before the payments so each payment can find its deposit by UUID.
		for (Deposit depositFather : fatherClient.getDeposits()) {
			Deposit depositSon = new Deposit();
			depositSon.copyFrom(depositFather);
			access.getDepositDAO().addDeposit(client, depositSon);
		}
		
		for (Payment payFather : invoice.getPayments()) {
			Payment paySon = new Payment();
			paySon.copyFrom(payFather);
			access.getPaymentDAO().addPayment(destInvoice, paySon);
			Deposit deposit = payFather.getDeposit();
			if (deposit != null) {
				Deposit d = client.getDeposit(deposit.getUuid());
				access.getDepositDAO().attachDeposit(paySon, d);
			}
		}

		return destInvoice;
	}

	
	/**
	 * Copies all the products and tasks of the source project 
	 * into the destination project.
	 * 
	 * @param sourceProj
	 * @param destProj
	 */
	public static void createSimilarProject(Project sourceProj, Project destProj,
			DAOAccess access) {
		
		for (Product pro : sourceProj.getProducts()) {
			Product p = pro.makeCopy();
			access.getProductDAO().addProduct(destProj, p);
		}
		
		for (Task task : sourceProj.getTasks()) {
			Task t = task.makeCopy();
			access.getTaskDAO().addTask(destProj, t);
		}
	}

	
	/**
	 * Custom sync operation for client. Synchronizes the input client data
	 * with the destination client data. It also updates deposits according
	 * to the passed param modified date.
	 * 
	 * @param destClient
	 * @param sourceClient
	 * @param modified
	 */
	public static void sync(Client destClient, Client sourceClient, Date modified, 
			DAOAccess access) {
		
		// delete deposits that is in destClient and not in sourceClient
		Deposit[] targetDeposits = destClient.getDeposits().toArray(new Deposit[]{});
		for (Deposit targetDeposit : targetDeposits) {
			if (sourceClient.getDeposit(targetDeposit.getUuid()) == null) {
				// Deposits absent from the source client are removed.
				access.getDepositDAO().removeDeposit(targetDeposit);
			}
		}
		
		for (Deposit sourceDeposit : sourceClient.getDeposits()) {
			// As with time entries, a deposit created after the cutoff is added as new. An older
			// one is updated in place only if it changed after the cutoff.
			if (sourceDeposit.getCreated().after(modified)) {
				// new deposit
				Deposit depositAdd = new Deposit();
				depositAdd.copyFrom(sourceDeposit);
				access.getDepositDAO().addDeposit(destClient, depositAdd);
			} else {
				// existing deposit
				if (sourceDeposit.getUpdated() != null && sourceDeposit.getUpdated().after(modified)) {
					Deposit destDeposit = destClient.getDeposit(sourceDeposit.getUuid());
					
					// copy source to destination
					destDeposit.copyFrom(sourceDeposit);
					access.getDepositDAO().persist(destDeposit);
				}
			}
		} // for
	}

	
}
