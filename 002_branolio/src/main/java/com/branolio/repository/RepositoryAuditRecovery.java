/*
 * Replays audit-log actions onto a live Repository, starting from a given moment.
 * createAuditDocument joins every audit log file in a directory, oldest first, under one <actions>
 * root and parses the result into a DOM. recover walks every action element in document order and
 * skips those stamped before the cutoff. For each remaining action it turns the wrapped object
 * element into XStream input, then dispatches on the recorded class name to insert, update or
 * remove through the matching DAO. A deserialized object is a detached instance, so each branch
 * resolves the parents and references it names by UUID against the live Business graph, through
 * the find helpers, before persisting. Parents and referenced entities must already exist in the
 * database or be replayed earlier in the log.
 */
package com.branolio.repository;

import com.branolio.data.converter.XStreamFactory;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Payment;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxAmount;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RepositoryAuditRecovery {

	/**
	 * Action type values compared against each action's "type" attribute. For every class except
	 * Business, any value other than these two is treated as a removal.
	 */
	private static final String UPDATE_ACTION = "update";

	private static final String INSERT_ACTION = "insert";

	private static Logger logger = LoggerFactory.getLogger(RepositoryAuditRecovery.class.getName());


	/**
	 * Builds one DOM from all audit logs in dir. Each file's text is appended raw between
	 * <actions> and </actions>, so each file must hold only a run of action elements, with no root
	 * of its own and no XML declaration. Otherwise the joined text is not well-formed and parsing
	 * fails. If dir is not a readable directory, listFiles yields null and Arrays.stream then
	 * throws NullPointerException.
	 */
	public static Document createAuditDocument(File dir) throws Exception {
		// This is a prefix match, so both "branolio-audit.log" and "branolio-audit.log.1" are
		// included.
		File[] files = dir.listFiles((File dir1, String name) -> name.startsWith("branolio-audit.log"));

		StringBuffer sb = new StringBuffer();
		sb.append("<actions>");
		// Oldest modification time first, so a rotated "branolio-audit.log.1" written before
		// "branolio-audit.log" has its actions placed first and replayed first. Stream.sorted is
		// stable on this ordered stream, so files with equal times keep their listing order.
		Arrays.stream(files).sorted(Comparator.comparingLong(File::lastModified)).forEach(file -> {
			try {
				// This commons-io overload decodes the file with the platform default charset.
				String fileString = FileUtils.readFileToString(file);
				sb.append(fileString);
			} catch (Exception e) {
				// The lambda cannot throw checked exceptions, so the failure is wrapped. The first
				// unreadable file aborts the whole document and nothing is replayed.
				throw new RuntimeException("Cannot read audit log " + file, e);
			}
		});
		sb.append("</actions>");

		return parseXml(sb.toString()) ;
	}
	
	/**
	 * Applies every logged action whose timestamp is at or after dateTime and returns how many
	 * were processed. Example: with a cutoff of 10:00, an action at 09:59 is skipped, while
	 * actions at 10:00 and 10:05 are applied and the result is 2. Actions are applied one by one
	 * with no rollback, so if a later action throws, the earlier ones stay applied and the
	 * exception propagates instead of a count.
	 */
	public static int recover(File dir, Repository db, ZonedDateTime dateTime) throws Exception {
		Document auditDoc = createAuditDocument(dir) ;
		
		int count = 0 ;
		// Finds action elements at any depth, in document order, which is file order and then
		// order within each file. This order is the replay order.
		NodeList actions = auditDoc.getElementsByTagName("action") ;
		for (int i=0; i<actions.getLength(); i++) {
			Element actionNode = (Element) actions.item(i) ;
			// The timestamp must be in the form ZonedDateTime.parse accepts, such as an ISO offset
			// with a zone. A malformed value throws and stops the replay at this action.
			ZonedDateTime laDate = ZonedDateTime.parse(actionNode.getAttribute("timestamp")) ;
			String actionType = actionNode.getAttribute("type") ;
			String className = actionNode.getAttribute("class") ;
			// The test is strictly before, so an action stamped exactly at dateTime is replayed.
			if(laDate.isBefore(dateTime))
				continue ;

			logger.warn("Processing "+actionType+" for "+className+" at "+laDate);
			// Counted before dispatch. A class name that matches no branch below is logged and
			// counted but changes nothing, because the chain has no final else.
			count++;

			// Skips whitespace and other non-element children to reach the serialized object.
			Element actionObject = firstChildElement(actionNode) ;
			// The object element carries its concrete type in a "class" attribute. Renaming the
			// element to that type and dropping the attribute makes the element name itself name
			// the type XStream builds. This edits the shared DOM in place, so the action list is
			// walked only once.
			auditDoc.renameNode(actionObject, null, actionObject.getAttribute("class"));
			actionObject.removeAttribute("class");

			if(className.equals(Business.class.getName())) {

				// The renamed element is written back to markup, because XStream reads text here,
				// not DOM nodes.
				Business newData = (Business) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
				// Only the single root Business can be replayed, and its UUID must match the
				// loaded one. Any mismatch aborts the recovery.
				if(!newData.getUuid().equals(data.getUuid()))
					throw new Exception("Business reference is not found in the database "+nodeToString(actionObject)) ;

				if(actionType.equals(INSERT_ACTION))
					db.getDAOAccess().getBusinessDAO().persist(newData);
				else if(actionType.equals(UPDATE_ACTION)) {
					// On update, the logged state is copied into the live instance rather than
					// replacing it, so objects already holding this Business keep pointing at the
					// persisted one.
					data.copyFrom(newData);
					db.getDAOAccess().getBusinessDAO().persist(data) ;
				} else
					throw new Exception("Unexpected error: Business is deleted.\n"+nodeToString(actionObject)) ;	

			} else if(className.equals(TaskCategory.class.getName())) {
				// The following business-level types (TaskCategory, CatalogItem, TripRate,
				// ExpenseCategory, Tax) share one pattern. Insert adds the deserialized object
				// under the Business. Update looks up the live object by UUID and copies into it.
				// Anything else removes the live object. Update and remove use the lookup result
				// directly, so the object must already exist.
				TaskCategory newData = (TaskCategory) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
					
				if(actionType.equals(INSERT_ACTION))
					db.getDAOAccess().getTaskDAO().addTaskCategory(data, newData);
				else if(actionType.equals(UPDATE_ACTION)) {
					TaskCategory curData = data.getTaskCategory(newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getTaskDAO().persist(curData) ;
				} else {
					TaskCategory curData = data.getTaskCategory(newData.getUuid()) ;
					db.getDAOAccess().getTaskDAO().removeTaskCategory(curData);	
				}

			} else if(className.equals(CatalogItem.class.getName())) {
				CatalogItem newData = (CatalogItem) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
					
				if(actionType.equals(INSERT_ACTION))
					db.getDAOAccess().getItemDAO().addCatalogItem(data, newData);
				else if(actionType.equals(UPDATE_ACTION)) {
					CatalogItem curData = data.getCatalogItem(newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getItemDAO().persist(curData) ;
				} else {
					CatalogItem curData = data.getCatalogItem(newData.getUuid()) ;
					db.getDAOAccess().getItemDAO().removeCatalogItem(curData);	
				}

			} else if(className.equals(TripRate.class.getName())) {
				TripRate newData = (TripRate) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
					
				if(actionType.equals(INSERT_ACTION))
					db.getDAOAccess().getTripDAO().addTripRate(data, newData);
				else if(actionType.equals(UPDATE_ACTION)) {
					TripRate curData = data.getTripRate(newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getTripDAO().persist(curData) ;
				} else {
					TripRate curData = data.getTripRate(newData.getUuid()) ;
					db.getDAOAccess().getTripDAO().removeTripRate(curData);	
				}

			} else if(className.equals(ExpenseCategory.class.getName())) {
				ExpenseCategory newData = (ExpenseCategory) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
					
				if(actionType.equals(INSERT_ACTION))
					db.getDAOAccess().getExpenseDAO().addExpenseCategory(data, newData);
				else if(actionType.equals(UPDATE_ACTION)) {
					ExpenseCategory curData = data.getExpenseCategory(newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getExpenseDAO().persist(curData) ;
				} else {
					ExpenseCategory curData = data.getExpenseCategory(newData.getUuid()) ;
					db.getDAOAccess().getExpenseDAO().removeExpenseCategory(curData);	
				}

			} else if(className.equals(Tax.class.getName())) {
				Tax newData = (Tax) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
					
				if(actionType.equals(INSERT_ACTION))
					db.getDAOAccess().getTaxDAO().addTax(data, newData);
				else if(actionType.equals(UPDATE_ACTION)) {
					Tax curData = data.getTax(newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getTaxDAO().persist(curData) ;
				} else {
					Tax curData = data.getTax(newData.getUuid()) ;
					db.getDAOAccess().getTaxDAO().removeTax(curData);	
				}

			} else if(className.equals(TaxGroup.class.getName())) {
				TaxGroup newData = (TaxGroup) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
					
				if(actionType.equals(INSERT_ACTION)) {
					// re-creating the object instances
					Set<TaxRule> taxRules = new HashSet<TaxRule>(); 
					// Each rule's tax and cumulated tax are swapped for the live Tax with the same
					// UUID, so the stored group never points at deserialized copies. A rule with
					// no tax keeps null there. The rebuilt rules go into a HashSet, so rules that
					// TaxRule.equals treats as equal collapse into one.
					for (TaxRule taxRule : newData.getTaxRules()) {
						TaxRule newRule = new TaxRule() ;
						newRule.setAdditive(taxRule.isAdditive());
						if(taxRule.getTax() != null)
							newRule.setTax(data.getTax(taxRule.getTax().getUuid()));
						if(taxRule.getCumulatedTax() != null)
							newRule.setCumulatedTax(data.getTax(taxRule.getCumulatedTax().getUuid()));
						taxRules.add(newRule) ;
					}
					newData.setTaxRules(taxRules);	
					db.getDAOAccess().getTaxDAO().addTaxGroup(data, newData);
				} else if(actionType.equals(UPDATE_ACTION)) {
					// Update relies on copyFrom alone and does not rebuild the rules the way
					// insert does.
					TaxGroup curData = data.getTaxGroup(newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getTaxDAO().persist(curData) ;
				} else {
					TaxGroup curData = data.getTaxGroup(newData.getUuid()) ;
					db.getDAOAccess().getTaxDAO().removeTaxGroup(curData);	
				}

			} else if(className.equals(Client.class.getName())) {
				Client newData = (Client) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Business data = db.getData() ;
					
				if(actionType.equals(INSERT_ACTION)) {
					// A fresh Client filled by copyFrom is added, not the deserialized instance
					// itself.
					Client client = new Client() ;
					client.copyFrom(newData);
					db.getDAOAccess().getClientDAO().addClient(data, client);
				} else if(actionType.equals(UPDATE_ACTION)) {
					Client curData = data.getClient(newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getClientDAO().persist(curData) ;
				} else {
					Client curData = data.getClient(newData.getUuid()) ;
					db.getDAOAccess().getClientDAO().removeClient(curData);	
				}

			} else if(className.equals(Project.class.getName())) {
				Project newData = (Project) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Client newClient = newData.getClient() ;
				
				Business data = db.getData() ;
				// The parent client is resolved from the live Business by UUID. A project logged
				// without a client gives a null parent, which is passed to the DAO as is.
				Client curParent = newClient != null ? data.getClient(newClient.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Project project = new Project() ;
					project.copyFrom(newData);
					db.getDAOAccess().getProjectDAO().addProject(curParent, project);
				} else if(actionType.equals(UPDATE_ACTION)) {
					// Searches the resolved client first, then every client, so this still finds
					// the project when the log names a new client.
					Project curData = findProject(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getProjectDAO().persist(curData) ;
					// Client UUIDs are compared null-safely, and the project is moved only after
					// persist and only when the owner differs. Example: live project under client
					// A, logged under client B, so curParent is B and moveProject(curData, B)
					// runs. If both are null, nothing moves.
					if(!Objects.equals(curData.getClient() != null ? curData.getClient().getUuid() : null, newClient != null ? newClient.getUuid() : null))
						db.getDAOAccess().getProjectDAO().moveProject(curData, curParent);;
				} else {
					Project curData = findProject(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getProjectDAO().removeProject(curData);	
				}

			} else if(className.equals(Task.class.getName())) {
				Task newData = (Task) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Project newProject = newData.getProject() ;
				
				Business data = db.getData() ;
				// A null client forces findProject into a full scan of all clients' projects.
				Project curParent = newProject != null ? findProject(db, (Client) null,  newProject.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Task Task = new Task() ;
					Task.copyFrom(newData);
					// copyFrom may bring across deserialized category and tax group objects, so
					// both are re-pointed to the live instances with the same UUIDs. A null
					// reference in the log leaves whatever copyFrom set.
					if(newData.getCategory() != null)
						Task.setCategory(data.getTaskCategory(newData.getCategory().getUuid()));
					if(newData.getTaxGroup() != null)
						Task.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					db.getDAOAccess().getTaskDAO().addTask(curParent, Task);
				} else if(actionType.equals(UPDATE_ACTION)) {
					Task curData = findTask(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					if(newData.getCategory() != null)
						curData.setCategory(data.getTaskCategory(newData.getCategory().getUuid()));
					if(newData.getTaxGroup() != null)
						curData.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					db.getDAOAccess().getTaskDAO().persist(curData) ;
					// Compares the live task's project with the logged project and moves the task
					// under curParent when they differ. Both tasks must have a project here.
					if(!curData.getProject().getUuid().equals(newProject.getUuid()))
						db.getDAOAccess().getTaskDAO().moveTask(curData, curParent);;
				} else {
					Task curData = findTask(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getTaskDAO().removeTask(curData);	
				}

			} else if(className.equals(TimeEntry.class.getName())) {
				TimeEntry newData = (TimeEntry) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Task newTask = newData.getTask() ;
				
				// The owning task is found by scanning every client's projects, because the log
				// gives only the task's UUID.
				Task curParent = newTask != null ? findTask(db, (Project) null,  newTask.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					TimeEntry timeEntry = new TimeEntry() ;
					timeEntry.copyFrom(newData);
					// The entry is added under its task first, and only then attached to the
					// invoice item. The item is found by scanning every invoice of every client.
					db.getDAOAccess().getTimeEntryDAO().addTimeEntry(curParent, timeEntry);
					if(newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getTimeEntryDAO().attachTimeEntry(item, timeEntry);
					}
				} else if(actionType.equals(UPDATE_ACTION)) {
					TimeEntry curData = findTimeEntry(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getTimeEntryDAO().persist(curData) ;
					if(!curData.getTask().getUuid().equals(newTask.getUuid()))
						db.getDAOAccess().getTimeEntryDAO().moveTimeEntry(curData, curParent);
					// These checks read curData after copyFrom. An item is attached only when the
					// live entry has none and the log has one, and the entry is detached when the
					// log has none. When both have an item, the link is left as it is.
					if(curData.getItem() == null && newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getTimeEntryDAO().attachTimeEntry(item, curData);
					}
					if(curData.getItem() != null && newData.getItem() == null)
						db.getDAOAccess().getTimeEntryDAO().detachTimeEntry(curData);;
				} else {
					TimeEntry curData = findTimeEntry(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getTimeEntryDAO().removeTimeEntry(curData);	
				}

			} else if(className.equals(Expense.class.getName())) {
				Expense newData = (Expense) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Project newProject = newData.getProject() ;
				
				Business data = db.getData() ;
				Project curParent = newProject != null ? findProject(db, (Client) null,  newProject.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Expense Expense = new Expense() ;
					Expense.copyFrom(newData);
					if(newData.getCategory() != null)
						Expense.setCategory(data.getExpenseCategory(newData.getCategory().getUuid()));
					if(newData.getTaxGroup() != null)
						Expense.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					if(newData.getTaxAmountsTaxGroup() != null)
						Expense.setTaxAmountsTaxGroup(data.getTaxGroup(newData.getTaxAmountsTaxGroup().getUuid()));
					// Tax amounts are rebuilt so each points at the live Tax with the logged UUID
					// and keeps the logged amount. The logged set must be non-null, and every
					// entry must name a tax.
					Set<TaxAmount> taxAmounts = new HashSet<TaxAmount>(); 
					for (TaxAmount taxAmt : newData.getTaxAmounts())
						taxAmounts.add(new TaxAmount(data.getTax(taxAmt.getTax().getUuid()), taxAmt.getAmount())) ;
					Expense.setTaxAmounts(taxAmounts);
					// Follows the same order as time entries: add under the project first, then
					// attach to an invoice item found anywhere.
					db.getDAOAccess().getExpenseDAO().addExpense(curParent, Expense);
					if(newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getExpenseDAO().attachExpense(item, Expense);
					}
				} else if(actionType.equals(UPDATE_ACTION)) {
					// Update re-links category, both tax groups and tax amounts, moves the expense
					// if its project changed, and then syncs the item link with the same attach
					// and detach rules as time entries.
					Expense curData = findExpense(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					if(newData.getCategory() != null)
						curData.setCategory(data.getExpenseCategory(newData.getCategory().getUuid()));
					if(newData.getTaxGroup() != null)
						curData.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					if(newData.getTaxAmountsTaxGroup() != null)
						curData.setTaxAmountsTaxGroup(data.getTaxGroup(newData.getTaxAmountsTaxGroup().getUuid()));
					Set<TaxAmount> taxAmounts = new HashSet<TaxAmount>(); 
					for (TaxAmount taxAmt : newData.getTaxAmounts())
						taxAmounts.add(new TaxAmount(data.getTax(taxAmt.getTax().getUuid()), taxAmt.getAmount())) ;
					curData.setTaxAmounts(taxAmounts);
					db.getDAOAccess().getExpenseDAO().persist(curData) ;
					if(!curData.getProject().getUuid().equals(newProject.getUuid()))
						db.getDAOAccess().getExpenseDAO().moveExpense(curData, curParent);
					if(curData.getItem() == null && newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getExpenseDAO().attachExpense(item, curData);
					}
					if(curData.getItem() != null && newData.getItem() == null)
						db.getDAOAccess().getExpenseDAO().detachExpense(curData);;
				} else {
					Expense curData = findExpense(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getExpenseDAO().removeExpense(curData);	
				}

			} else if(className.equals(Trip.class.getName())) {
				Trip newData = (Trip) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Project newProject = newData.getProject() ;
				
				Business data = db.getData() ;
				Project curParent = newProject != null ? findProject(db, (Client) null,  newProject.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Trip Trip = new Trip() ;
					Trip.copyFrom(newData);
					// The trip rate is re-pointed to the live TripRate by UUID. Project moves and
					// item links follow the same rules as expenses.
					if(newData.getRate() != null)
						Trip.setRate(data.getTripRate(newData.getRate().getUuid()));
					db.getDAOAccess().getTripDAO().addTrip(curParent, Trip);
					if(newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getTripDAO().attachTrip(item, Trip);
					}
				} else if(actionType.equals(UPDATE_ACTION)) {
					Trip curData = findTrip(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					if(newData.getRate() != null)
						curData.setRate(data.getTripRate(newData.getRate().getUuid()));
					db.getDAOAccess().getTripDAO().persist(curData) ;
					if(!curData.getProject().getUuid().equals(newProject.getUuid()))
						db.getDAOAccess().getTripDAO().moveTrip(curData, curParent);
					if(curData.getItem() == null && newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getTripDAO().attachTrip(item, curData);
					}
					if(curData.getItem() != null && newData.getItem() == null)
						db.getDAOAccess().getTripDAO().detachTrip(curData);;
				} else {
					Trip curData = findTrip(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getTripDAO().removeTrip(curData);	
				}

			} else if(className.equals(Product.class.getName())) {
				Product newData = (Product) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Project newProject = newData.getProject() ;
				
				Business data = db.getData() ;
				Project curParent = newProject != null ? findProject(db, (Client) null,  newProject.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Product Product = new Product() ;
					Product.copyFrom(newData);
					// The catalog item and tax group are re-pointed to live instances. Project
					// moves and item links follow the same rules as expenses.
					if(newData.getCatalogItem() != null)
						Product.setCatalogItem(data.getCatalogItem(newData.getCatalogItem().getUuid()));
					if(newData.getTaxGroup() != null)
						Product.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					db.getDAOAccess().getProductDAO().addProduct(curParent, Product);
					if(newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getProductDAO().attachProduct(item, Product);
					}
				} else if(actionType.equals(UPDATE_ACTION)) {
					Product curData = findProduct(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					if(newData.getCatalogItem() != null)
						curData.setCatalogItem(data.getCatalogItem(newData.getCatalogItem().getUuid()));
					if(newData.getTaxGroup() != null)
						curData.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					db.getDAOAccess().getProductDAO().persist(curData) ;
					if(!curData.getProject().getUuid().equals(newProject.getUuid()))
						db.getDAOAccess().getProductDAO().moveProduct(curData, curParent);
					if(curData.getItem() == null && newData.getItem() != null) {
						Item item = findItem(db, (Invoice) null,  newData.getItem().getUuid());
						db.getDAOAccess().getProductDAO().attachProduct(item, curData);
					}
					if(curData.getItem() != null && newData.getItem() == null)
						db.getDAOAccess().getProductDAO().detachProduct(curData);;
				} else {
					Product curData = findProduct(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getProductDAO().removeProduct(curData);	
				}

			} else if(className.equals(Invoice.class.getName())) {
				Invoice newData = (Invoice) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Client newClient = newData.getClient() ;
				
				Business data = db.getData() ;
				// The parent client comes from the same live Business as data.
				Client curParent = newClient != null ? db.getData().getClient(newClient.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Invoice invoice = new Invoice() ;
					invoice.copyFrom(newData);
					if(newData.getTaxGroup() != null)
						invoice.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					db.getDAOAccess().getInvoiceDAO().addInvoice(curParent, invoice);
				} else if(actionType.equals(UPDATE_ACTION)) {
					Invoice curData = findInvoice(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					if(newData.getTaxGroup() != null)
						curData.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					db.getDAOAccess().getInvoiceDAO().persist(curData) ;
				} else {
					Invoice curData = findInvoice(db, curParent, newData.getUuid()) ;
					// Removal tolerates an invoice that is already gone: it logs and continues
					// instead of failing the whole replay.
					if(curData != null)
						db.getDAOAccess().getInvoiceDAO().removeInvoice(curData);	
					else
						logger.warn("Couldn't find "+newData.getUuid()+". Skipping it ...") ;
				}

			} else if(className.equals(Item.class.getName())) {
				Item newData = (Item) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Invoice newInvoice = newData.getInvoice() ;
				
				Business data = db.getData() ;
				Invoice curParent = newInvoice != null ? findInvoice(db, (Client) null,  newData.getInvoice().getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Item Item = new Item() ;
					Item.copyFrom(newData);
					if(newData.getCatalogItem() != null)
						Item.setCatalogItem(data.getCatalogItem(newData.getCatalogItem().getUuid()));
					if(newData.getTaxGroup() != null)
						Item.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					// The linked expense and product are found by scanning every project of every
					// client, since the log gives no parent for them.
					if(newData.getExpense() != null)
						Item.setExpense(findExpense(db, null, newData.getExpense().getUuid()));
					if(newData.getProduct() != null)
						Item.setProduct(findProduct(db, (Project) null,  newData.getProduct().getUuid()));
					// The item is added under its invoice before it is attached to a task, so the
					// task link targets a stored item.
					db.getDAOAccess().getItemDAO().addItem(curParent, Item);
					if(newData.getTask() != null) {
						Task task = findTask(db, (Project) null,  newData.getTask().getUuid());
						db.getDAOAccess().getItemDAO().attachItem(task, Item);
					}
				} else if(actionType.equals(UPDATE_ACTION)) {
					Item curData = findItem(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					if(newData.getCatalogItem() != null)
						curData.setCatalogItem(data.getCatalogItem(newData.getCatalogItem().getUuid()));
					if(newData.getTaxGroup() != null)
						curData.setTaxGroup(data.getTaxGroup(newData.getTaxGroup().getUuid()));
					if(newData.getExpense() != null)
						curData.setExpense(findExpense(db, null, newData.getExpense().getUuid()));
					if(newData.getProduct() != null)
						curData.setProduct(findProduct(db, (Project) null,  newData.getProduct().getUuid()));
					db.getDAOAccess().getItemDAO().persist(curData) ;
					// Attach when only the log has a task, and detach when only the live item has
					// one. When both have a task, the link is left as it is.
					if(curData.getTask() == null && newData.getTask() != null) {
						Task task = findTask(db, (Project) null,  newData.getTask().getUuid());
						db.getDAOAccess().getItemDAO().attachItem(task, curData);
					} else if(curData.getTask() != null && newData.getTask() == null)
						db.getDAOAccess().getItemDAO().detachItem(curData);;
				} else {
					Item curData = findItem(db, curParent, newData.getUuid()) ;
					// Like invoices, a missing item on removal is logged and skipped.
					if(curData != null)
						db.getDAOAccess().getItemDAO().removeItem(curData);	
					else
						logger.warn("Couldn't find "+newData.getUuid()+". Skipping it ...") ;
				}

			} else if(className.equals(Deposit.class.getName())) {
				Deposit newData = (Deposit) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Client newClient = newData.getClient() ;
				
				Business data = db.getData() ;
				// The parent client is resolved by UUID. The deposit is added first and then
				// attached to its payment, which is found by scanning every invoice of every
				// client.
				Client curParent = newClient != null ? data.getClient(newClient.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Deposit deposit = new Deposit() ;
					deposit.copyFrom(newData);
					db.getDAOAccess().getDepositDAO().addDeposit(curParent, deposit);
					if(newData.getPayment() != null) {
						Payment payment = findPayment(db, (Invoice) null,  newData.getPayment().getUuid());
						db.getDAOAccess().getDepositDAO().attachDeposit(payment, deposit);
					}
				} else if(actionType.equals(UPDATE_ACTION)) {
					Deposit curData = findDeposit(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					db.getDAOAccess().getDepositDAO().persist(curData) ;
					// The payment link is synced like item links: attach when only the log has a
					// payment, and detach when only the live deposit has one.
					if(curData.getPayment() == null && newData.getPayment() != null) {
						Payment payment = findPayment(db, (Invoice) null,  newData.getPayment().getUuid());
						db.getDAOAccess().getDepositDAO().attachDeposit(payment, curData);
					}
					if(curData.getPayment() != null && newData.getPayment() == null)
						db.getDAOAccess().getDepositDAO().detachDeposit(curData);;
				} else {
					Deposit curData = findDeposit(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getDepositDAO().removeDeposit(curData);	
				}

			} else if(className.equals(Payment.class.getName())) {
				Payment newData = (Payment) XStreamFactory.getInstance().fromXML(nodeToString(actionObject)) ;
				Invoice newInvoice = newData.getInvoice() ;
				
				// The owning invoice is found by scanning every client's invoices.
				Invoice curParent = newInvoice != null ? findInvoice(db, (Client) null,  newInvoice.getUuid()) : null ;
					
				if(actionType.equals(INSERT_ACTION)) {
					Payment payment = new Payment() ;
					payment.copyFrom(newData);
					// The logged deposit is replaced by the live one, found by scanning every
					// client's deposits.
					if(newData.getDeposit() != null)
						payment.setDeposit(findDeposit(db, (Client) null,  newData.getDeposit().getUuid()));
					db.getDAOAccess().getPaymentDAO().addPayment(curParent, payment);
				} else if(actionType.equals(UPDATE_ACTION)) {
					Payment curData = findPayment(db, curParent,  newData.getUuid()) ;
					curData.copyFrom(newData);
					if(newData.getDeposit() != null)
						curData.setDeposit(findDeposit(db, (Client) null,  newData.getDeposit().getUuid()));
					db.getDAOAccess().getPaymentDAO().persist(curData) ;
				} else {
					Payment curData = findPayment(db, curParent,  newData.getUuid()) ;
					db.getDAOAccess().getPaymentDAO().removePayment(curData);	
				}

			} 

		}

		// The number of actions at or after the cutoff, including any whose class matched no
		// branch.
		return count ;
	}
	
	/**
	 * Looks first inside the given task, when there is one, then walks clients, projects, tasks
	 * and time entries and returns the first UUID match in iteration order. Returns null when
	 * nothing matches, and callers that update or remove use the result without a null check.
	 */
	private static TimeEntry findTimeEntry(Repository db, Task task, UUID elemUuid) {
		if(task != null) {
			TimeEntry TimeEntry = task.getTimeEntry(elemUuid) ;
			if(TimeEntry != null)
				return TimeEntry ;
		}
		for (Client client : db.getData().getClients()) 
			for (Project project : client.getProjects()) 
				for (Task tsk : project.getTasks()) 
					for (TimeEntry TimeEntry : tsk.getTimeEntries()) {
						if(TimeEntry.getUuid().equals(elemUuid))
							return TimeEntry ;
					}
				
		return null ;
	}

	/**
	 * Tries the given project first, then scans every task of every project of every client.
	 * Returns null when no task has the UUID.
	 */
	private static Task findTask(Repository db, Project project, UUID elemUuid) {
		if(project != null) {
			Task Task = project.getTask(elemUuid) ;
			if(Task != null)
				return Task ;
		}

		for (Client client : db.getData().getClients()) 
			for (Project project1 : client.getProjects()) 
				for (Task Task : project1.getTasks()) {
					if(Task.getUuid().equals(elemUuid))
						return Task ;
				}
				
		return null ;
	}

	/**
	 * Same two-step lookup as findTask, over each project's expenses.
	 */
	private static Expense findExpense(Repository db, Project project, UUID elemUuid) {
		if(project != null) {
			Expense Expense = project.getExpense(elemUuid) ;
			if(Expense != null)
				return Expense ;
		}

		for (Client client : db.getData().getClients()) 
			for (Project project1 : client.getProjects()) 
				for (Expense Expense : project1.getExpenses()) {
					if(Expense.getUuid().equals(elemUuid))
						return Expense ;
				}
				
		return null ;
	}

	/**
	 * Same two-step lookup as findTask, over each project's trips.
	 */
	private static Trip findTrip(Repository db, Project project, UUID elemUuid) {
		if(project != null) {
			Trip Trip = project.getTrip(elemUuid) ;
			if(Trip != null)
				return Trip ;
		}

		for (Client client : db.getData().getClients()) 
			for (Project project1 : client.getProjects()) 
				for (Trip Trip : project1.getTrips()) {
					if(Trip.getUuid().equals(elemUuid))
						return Trip ;
				}
				
		return null ;
	}

	/**
	 * Same two-step lookup as findTask, over each project's products.
	 */
	private static Product findProduct(Repository db, Project project, UUID elemUuid) {
		if(project != null) {
			Product Product = project.getProduct(elemUuid) ;
			if(Product != null)
				return Product ;
		}

		for (Client client : db.getData().getClients()) 
			for (Project project1 : client.getProjects()) 
				for (Product Product : project1.getProducts()) {
					if(Product.getUuid().equals(elemUuid))
						return Product ;
				}
				
		return null ;
	}

	/**
	 * Tries the given invoice first, then scans every payment of every invoice of every client.
	 * Returns null when there is no match.
	 */
	private static Payment findPayment(Repository db, Invoice invoice, UUID elemUuid) {
		if(invoice != null) {
			Payment Payment = invoice.getPayment(elemUuid) ;
			if(Payment != null)
				return Payment ;
		}

		for (Client client : db.getData().getClients()) 
			for (Invoice invoice1 : client.getInvoices()) 
				for (Payment payment : invoice1.getPayments()) {
					if(payment.getUuid().equals(elemUuid))
						return payment ;
				}
				
		return null ;
	}

	/**
	 * Tries the given client first, then scans every client's projects. This lets a project be
	 * found after it moved to another client.
	 */
	private static Project findProject(Repository db, Client client, UUID elemUuid) {
		if(client != null) {
			Project project = client.getProject(elemUuid) ;
			if(project != null)
				return project ;
		}

		for (Client cl : db.getData().getClients()) 
			for (Project project : cl.getProjects()) 
				if(project.getUuid().equals(elemUuid))
					return project ;
				
		return null ;
	}

	/**
	 * Tries the given client first, then every client's invoices. The null result is what lets the
	 * invoice removal branch skip a missing invoice.
	 */
	private static Invoice findInvoice(Repository db, Client client, UUID elemUuid) {
		if(client != null) {
			Invoice invoice = client.getInvoice(elemUuid) ;
			if(invoice != null)
				return invoice ;
		}

		for (Client cl : db.getData().getClients()) 
			for (Invoice invoice : cl.getInvoices()) 
				if(invoice.getUuid().equals(elemUuid))
					return invoice ;
				
		return null ;
	}

	/**
	 * Tries the given client first, then every client's deposits. Returns null when there is no
	 * match.
	 */
	private static Deposit findDeposit(Repository db, Client client, UUID elemUuid) {
		if(client != null) {
			Deposit deposit = client.getDeposit(elemUuid) ;
			if(deposit != null)
				return deposit ;
		}

		for (Client cl : db.getData().getClients()) 
			for (Deposit deposit : cl.getDeposits()) 
				if(deposit.getUuid().equals(elemUuid))
					return deposit ;
				
		return null ;
	}

	/**
	 * Tries the given invoice first, then every item of every invoice of every client. The null
	 * result lets the item removal branch skip a missing item.
	 */
	private static Item findItem(Repository db, Invoice invoice, UUID elemUuid) {
		if(invoice != null) {
			Item item = invoice.getItem(elemUuid) ;
			if(item != null)
				return item ;
		}
		for (Client client : db.getData().getClients()) 
			for (Invoice invoice1 : client.getInvoices()) 
				for (Item item : invoice1.getItems()) {
					if(item.getUuid().equals(elemUuid))
						return item ;
				}
				
		return null ;
	}


	private static Document parseXml(String xml) throws Exception {
		// The default factory is neither namespace-aware nor validating. The whole joined log is
		// parsed from memory at once.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder newDocumentBuilder = dbf.newDocumentBuilder();
		return newDocumentBuilder.parse(new InputSource(new StringReader(xml)));
	}
	
	/**
	 * Returns the first element child, skipping text and comment nodes, or null when the node has
	 * no element children.
	 */
	private static Element firstChildElement(Node parent) {
	    NodeList children = parent.getChildNodes();
	    for (int i = 0; i < children.getLength(); i++) {
	        Node child = children.item(i);
	        if (child instanceof Element) {
	            return (Element)child;
	        }
	    }
	    return null;
	}

	private static String nodeToString(Node node) throws Exception {
	    StringWriter sw = new StringWriter();
	    // An identity transform that writes the node and its subtree as markup. A new factory and
	    // transformer are created on every call.
	    Transformer t = TransformerFactory.newInstance().newTransformer();
	    // Leaves out the XML declaration, so the string holds only the element's own markup.
	    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	    t.transform(new DOMSource(node), new StreamResult(sw));
	    return sw.toString();
	}


}
