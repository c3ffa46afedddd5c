/*
 * Exchanges batches of repository changes (JournalChanges) between two repositories and applies
 * them. getJournalChanges reads the local journal after a given entry id, loads the current state
 * of each created or updated object and the UUIDs of deleted ones, and filters and copies them for
 * the requesting person. On versionable repositories it also adds or withdraws whole project and
 * task subtrees when that person's memberships or assignments changed. init and synchronize apply
 * an incoming batch under the instance lock: parents are inserted or merged before children,
 * deletions run from children up to parents, and conflicts are collected as strings in warning and
 * error lists. Both clear the static EntityCache at start and end and cache each inserted or
 * merged object, so later objects in the batch can resolve references to it.
 */
package com.branolio.repository.dao;

import com.branolio.common.money.Money;
import com.branolio.data.converter.XStreamFactory;
import com.branolio.data.BaseObject;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.JournalChanges;
import com.branolio.data.JournalChangesResult;
import com.branolio.data.JournalEntry;
import com.branolio.data.JournalOperation;
import com.branolio.data.Payment;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.EntityCache;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Synchronizes the local repository with the changes of a remote repository
//
// Conflicts handled for versionable repositories:
// - Remote create, update or delete not permitted for the user: the change is rejected
// - Remote update with a different version than the local object: the update is rejected
// - Remote update of a locally deleted object: the update is skipped
//
// Conflicts handled for non-versionable repositories:
// - Remote update older than the local object: the update is rejected
// - Remote update with the same version as the local object: the update is skipped
// - Remote update of a locally updated or deleted object: the local change is replaced
// - Remote delete of a locally updated object: the local update is discarded
// - Missing reference that was deleted locally: the referenced object is restored from local history
public class JournalChangesSynchronizer
{
	/**
	 * Shared by all instances. Every conflict is also logged here, in addition to being added to
	 * the warning or error lists returned to callers.
	 */
	private static Logger log = LoggerFactory.getLogger( JournalChangesSynchronizer.class.getName() );

	/**
	 * Single access point to the per-type DAOs, the journal, sync entries and the versionable
	 * flag. isVersionable() decides which set of conflict rules each method applies.
	 */
	private DAOAccess dao;

	/**
	 * The same DAOAccess serves the reads in getJournalChanges and the writes in init, synchronize
	 * and the post-sync journal cleanup.
	 */
	public JournalChangesSynchronizer( DAOAccess dao )
	{
		this.dao = dao;
	}

	// Creates a JournalChanges object that contains all the changes that occurred in the local repository after
	// the specified journal entry id
	public JournalChanges getJournalChanges( Person copyPermission, Long fromJournalEntryId )
	{
		// Filled in three passes: changed objects, then deleted UUIDs, then the membership-driven
		// additions and withdrawals, which write into the same lists again.
		JournalChanges journalChanges = new JournalChanges();

		// The full list is kept because getHiddenUpdatedUuids needs the first entry per object,
		// while most other steps use only the latest one.
		List<JournalEntry> journalEntries = dao.getJournalEntryDAO().getJournalEntries( fromJournalEntryId );
		// Later steps read the operation of each entry in this list to decide whether an object
		// counts as created, updated or deleted. For example, an object whose latest entry is
		// DELETE is reported only through the deleted lists.
		List<JournalEntry> lastJournalEntries = JournalEntry.findLastJournalEntryForEachObject( journalEntries );

		// Sent to the receiver with the changes and read from the journal DAO on its own,
		// independent of fromJournalEntryId.
		journalChanges.setCurrentJournalEntryId( dao.getJournalEntryDAO().getCurrentJournalEntryId() );

		// Get all changed objects

		List<Business> businessList = getChangedObjects( lastJournalEntries, Business.class, copyPermission );
		// JournalChanges carries a single business, so only the first element is used. The list is
		// empty when the business didn't change, when the person may not read the Business type,
		// or when makeCopyFor returned null.
		if (businessList.isEmpty() == false)
		{
			journalChanges.setBusiness( businessList.get( 0 ) );
		}
		// Every type below goes through the same getChangedObjects filter: entries whose latest
		// operation is CREATE or UPDATE, reloaded from the repository, checked per object and
		// copied for the person.
		journalChanges.setTaxes( getChangedObjects( lastJournalEntries, Tax.class, copyPermission ) );
		journalChanges.setTaxGroups( getChangedObjects( lastJournalEntries, TaxGroup.class, copyPermission ) );
		journalChanges.setPeople( getChangedObjects( lastJournalEntries, Person.class, copyPermission ) );
		journalChanges.setClients( getChangedObjects( lastJournalEntries, Client.class, copyPermission ) );
		journalChanges.setDeposits( getChangedObjects( lastJournalEntries, Deposit.class, copyPermission ) );
		journalChanges.setProjects( getChangedObjects( lastJournalEntries, Project.class, copyPermission ) );
		journalChanges.setProjectMemberships( getChangedObjects( lastJournalEntries, ProjectMembership.class, copyPermission ) );
		journalChanges.setTasks( getChangedObjects( lastJournalEntries, Task.class, copyPermission ) );
		journalChanges.setTaskAssignments( getChangedObjects( lastJournalEntries, TaskAssignment.class, copyPermission ) );
		journalChanges.setTaskCategories( getChangedObjects( lastJournalEntries, TaskCategory.class, copyPermission ) );
		journalChanges.setTimeEntries( getChangedObjects( lastJournalEntries, TimeEntry.class, copyPermission ) );
		journalChanges.setExpenses( getChangedObjects( lastJournalEntries, Expense.class, copyPermission ) );
		journalChanges.setExpenseCategories( getChangedObjects( lastJournalEntries, ExpenseCategory.class, copyPermission ) );
		journalChanges.setTrips( getChangedObjects( lastJournalEntries, Trip.class, copyPermission ) );
		journalChanges.setTripRates( getChangedObjects( lastJournalEntries, TripRate.class, copyPermission ) );
		journalChanges.setProducts( getChangedObjects( lastJournalEntries, Product.class, copyPermission ) );
		journalChanges.setCatalogItems( getChangedObjects( lastJournalEntries, CatalogItem.class, copyPermission ) );
		journalChanges.setRecurringInvoices( getChangedObjects( lastJournalEntries, RecurringInvoice.class, copyPermission ) );
		journalChanges
				.setRecurringInvoiceItems( getChangedObjects( lastJournalEntries, RecurringInvoiceItem.class, copyPermission ) );
		// Invoices, items and payments follow the same path. The order of these setters has no
		// effect on the result, because each list is computed independently.
		journalChanges.setInvoices( getChangedObjects( lastJournalEntries, Invoice.class, copyPermission ) );
		journalChanges.setItems( getChangedObjects( lastJournalEntries, Item.class, copyPermission ) );
		journalChanges.setPayments( getChangedObjects( lastJournalEntries, Payment.class, copyPermission ) );

		// Get UUIDs for all deleted objects

		// Versionable repositories report deleted objects only when starting from an existing journal entry
		if (dao.isVersionable() && fromJournalEntryId > 0 || !dao.isVersionable())
		{
			// The condition above reads as (versionable and fromJournalEntryId > 0) or
			// non-versionable, since && binds tighter than ||. A versionable request from 0 is the
			// only case that skips this block. fromJournalEntryId is unboxed there, so it has to
			// be non-null on a versionable repository.
			journalChanges.setDeletedTaxes( getDeletedUuids( lastJournalEntries, Tax.class, copyPermission ) );
			journalChanges.setDeletedTaxGroups( getDeletedUuids( lastJournalEntries, TaxGroup.class, copyPermission ) );
			journalChanges.setDeletedPeople( getDeletedUuids( lastJournalEntries, Person.class, copyPermission ) );
			journalChanges.setDeletedClients( getDeletedUuids( lastJournalEntries, Client.class, copyPermission ) );
			journalChanges.setDeletedDeposits( getDeletedUuids( lastJournalEntries, Deposit.class, copyPermission ) );
			journalChanges.setDeletedProjects( getDeletedUuids( lastJournalEntries, Project.class, copyPermission ) );
			journalChanges.setDeletedProjectMemberships( getDeletedUuids( lastJournalEntries, ProjectMembership.class,
					copyPermission ) );
			journalChanges.setDeletedTasks( getDeletedUuids( lastJournalEntries, Task.class, copyPermission ) );
			journalChanges.setDeletedTaskAssignments( getDeletedUuids( lastJournalEntries, TaskAssignment.class, copyPermission ) );
			journalChanges.setDeletedTaskCategories( getDeletedUuids( lastJournalEntries, TaskCategory.class, copyPermission ) );
			journalChanges.setDeletedTimeEntries( getDeletedUuids( lastJournalEntries, TimeEntry.class, copyPermission ) );
			journalChanges.setDeletedExpenses( getDeletedUuids( lastJournalEntries, Expense.class, copyPermission ) );
			journalChanges.setDeletedExpenseCategories( getDeletedUuids( lastJournalEntries, ExpenseCategory.class, copyPermission ) );
			journalChanges.setDeletedTrips( getDeletedUuids( lastJournalEntries, Trip.class, copyPermission ) );
			journalChanges.setDeletedTripRates( getDeletedUuids( lastJournalEntries, TripRate.class, copyPermission ) );
			journalChanges.setDeletedProducts( getDeletedUuids( lastJournalEntries, Product.class, copyPermission ) );
			journalChanges.setDeletedCatalogItems( getDeletedUuids( lastJournalEntries, CatalogItem.class, copyPermission ) );
			journalChanges.setDeletedRecurringInvoices( getDeletedUuids( lastJournalEntries, RecurringInvoice.class, copyPermission ) );
			journalChanges.setDeletedRecurringInvoiceItems( getDeletedUuids( lastJournalEntries, RecurringInvoiceItem.class,
					copyPermission ) );
			journalChanges.setDeletedInvoices( getDeletedUuids( lastJournalEntries, Invoice.class, copyPermission ) );
			journalChanges.setDeletedItems( getDeletedUuids( lastJournalEntries, Item.class, copyPermission ) );
			journalChanges.setDeletedPayments( getDeletedUuids( lastJournalEntries, Payment.class, copyPermission ) );
		}

		// Add objects referenced by membership

		if (dao.isVersionable() && !copyPermission.isAdmin() && fromJournalEntryId > 0)
		{
			// Find added projects

			List<UUID> addedProjectUuids = new ArrayList<UUID>();
			// For a non-admin on a versionable repository, the visible set of projects is derived
			// here from the person's own memberships. These two lists collect project UUIDs the
			// person lost and gained in the interval. Because this block needs fromJournalEntryId
			// > 0, the deleted lists above have always been filled before it runs.
			List<UUID> deletedProjectUuids = new ArrayList<UUID>();

			// A deleted membership no longer exists locally, so its person and project are read
			// from the old value stored in its last journal entry.
			for (UUID deletedMembershipUuid : journalChanges.getDeletedProjectMemberships())
			{
				JournalEntry journalEntry = JournalEntry.findLastJournalEntry( lastJournalEntries, ProjectMembership.class,
						deletedMembershipUuid );
				// A deserialization exception here is not caught and propagates out of
				// getJournalChanges, unlike in getHiddenUpdatedUuids, which logs and continues.
				ProjectMembership membership = (ProjectMembership) XStreamFactory.getInstance().fromXML( journalEntry.getOldValue() );
				// Deleted memberships of other people do not change what the requesting person
				// sees.
				if (membership.getPerson().getUuid().equals( copyPermission.getUuid() ))
				{
					deletedProjectUuids.add( membership.getProject().getUuid() );
				}
			}

			// Created or updated memberships of the person. Example: a membership for project P
			// that was deleted and recreated in the interval first puts P into
			// deletedProjectUuids, then removes it again here, so P ends up in neither list.
			for (ProjectMembership membership : journalChanges.getProjectMemberships())
			{
				if (membership.getPerson().getUuid().equals( copyPermission.getUuid() ))
				{
					// A membership that was deleted and added again doesn't change the visible projects
					if (deletedProjectUuids.contains( membership.getProject().getUuid() ))
					{
						// List.remove(Object) removes one occurrence. If P was recorded twice as
						// deleted, one occurrence stays.
						deletedProjectUuids.remove( membership.getProject().getUuid() );
					}
					else
					{
						// A membership that was only updated also lands here, so its project is
						// treated as newly visible and its subtree is sent again.
						addedProjectUuids.add( membership.getProject().getUuid() );
					}
				}
			}

			// For each newly visible project the whole subtree is sent: client, project,
			// memberships, tasks with their assignments and time entries, expenses and trips. Each
			// object is checked with isAllowedToRead and copied with makeCopyFor for the person.
			// Products are not part of this subtree.
			for (UUID projectUuid : addedProjectUuids)
			{
				// Looked up through the live business graph rather than through the EntityCache.
				Project project = dao.getBusinessDAO().getBusiness().getProject( projectUuid );
				Client client = project.getClient();

				// The client is sent so the receiver can resolve the project's parent. It is
				// filtered separately from the project, so either of the two may be left out.
				if (Permissions.isAllowedToRead( copyPermission, client ))
				{
					journalChanges.addClient( client.makeCopyFor( copyPermission ) );
				}
				if (Permissions.isAllowedToRead( copyPermission, project ))
				{
					journalChanges.addProject( project.makeCopyFor( copyPermission ) );
				}

				// Every membership of the project is offered, not only the person's own. Each one
				// still has to pass the read check.
				for (ProjectMembership membership : project.getMemberships())
				{
					if (Permissions.isAllowedToRead( copyPermission, membership ))
					{
						journalChanges.addProjectMembership( membership.makeCopyFor( copyPermission ) );
					}
				}
				// Time entries and assignments are nested under their task. A task the person
				// can't read can still contribute readable children.
				for (Task task : project.getTasks())
				{
					if (Permissions.isAllowedToRead( copyPermission, task ))
					{
						journalChanges.addTask( task.makeCopyFor( copyPermission ) );
					}

					for (TaskAssignment assignment : task.getAssignments())
					{
						if (Permissions.isAllowedToRead( copyPermission, assignment ))
						{
							journalChanges.addTaskAssignment( assignment.makeCopyFor( copyPermission ) );
						}
					}
					for (TimeEntry timeEntry : task.getTimeEntries())
					{
						if (Permissions.isAllowedToRead( copyPermission, timeEntry ))
						{
							journalChanges.addTimeEntry( timeEntry.makeCopyFor( copyPermission ) );
						}
					}
				}
				// Expenses and trips hang directly off the project, unlike time entries, which
				// hang off tasks.
				for (Expense expense : project.getExpenses())
				{
					if (Permissions.isAllowedToRead( copyPermission, expense ))
					{
						journalChanges.addExpense( expense.makeCopyFor( copyPermission ) );
					}
				}
				for (Trip trip : project.getTrips())
				{
					if (Permissions.isAllowedToRead( copyPermission, trip ))
					{
						journalChanges.addTrip( trip.makeCopyFor( copyPermission ) );
					}
				}
			}

			// Find deleted projects

			for (UUID deletedProjectUuid : deletedProjectUuids)
			{
				// A project the person lost access to is withdrawn by adding the UUIDs of its
				// whole subtree to the deleted lists. Each add is guarded by contains, so UUIDs
				// already reported by getDeletedUuids are not listed twice.
				Project project = dao.getBusinessDAO().getBusiness().getProject( deletedProjectUuid );

				// The project may no longer exist locally
				if (project != null)
				{
					Client client = project.getClient();
					// The client is withdrawn only when client.isMember reports no link to the
					// person and the client is not already listed.
					if (!client.isMember( copyPermission ) && !journalChanges.getDeletedClients().contains( client.getUuid() ))
					{
						journalChanges.getDeletedClients().add( client.getUuid() );
					}

					if (!journalChanges.getDeletedProjects().contains( project.getUuid() ))
					{
						journalChanges.getDeletedProjects().add( project.getUuid() );
					}
					// All memberships are withdrawn, including those of other people, because the
					// receiver no longer holds the project they belong to.
					for (ProjectMembership membership : project.getMemberships())
					{
						if (!journalChanges.getDeletedProjectMemberships().contains( membership.getUuid() ))
						{
							journalChanges.getDeletedProjectMemberships().add( membership.getUuid() );
						}
					}
					// Unlike the added-project path, no read check is made here. Every task,
					// assignment and time entry under the project is named for deletion.
					for (Task task : project.getTasks())
					{
						if (!journalChanges.getDeletedTasks().contains( task.getUuid() ))
						{
							journalChanges.getDeletedTasks().add( task.getUuid() );
						}

						for (TaskAssignment assignment : task.getAssignments())
						{
							if (!journalChanges.getDeletedTaskAssignments().contains( assignment.getUuid() ))
							{
								journalChanges.getDeletedTaskAssignments().add( assignment.getUuid() );
							}
						}
						for (TimeEntry timeEntry : task.getTimeEntries())
						{
							if (!journalChanges.getDeletedTimeEntries().contains( timeEntry.getUuid() ))
							{
								journalChanges.getDeletedTimeEntries().add( timeEntry.getUuid() );
							}
						}
					}
					// Expenses and trips of the withdrawn project follow the same contains-guarded
					// pattern. Products are not withdrawn here.
					for (Expense expense : project.getExpenses())
					{
						if (!journalChanges.getDeletedExpenses().contains( expense.getUuid() ))
						{
							journalChanges.getDeletedExpenses().add( expense.getUuid() );
						}
					}
					for (Trip trip : project.getTrips())
					{
						if (!journalChanges.getDeletedTrips().contains( trip.getUuid() ))
						{
							journalChanges.getDeletedTrips().add( trip.getUuid() );
						}
					}
				}
			}

			// Find hidden tasks, time entries, expenses and trips

			journalChanges.addDeletedTasks( getHiddenUpdatedUuids( lastJournalEntries, Task.class, copyPermission,
					journalEntries, fromJournalEntryId ) );
			// Each call reports objects of one type that the person can no longer read and whose
			// parent differs from the state before the interval. They are sent as deletions, so
			// the receiver drops copies it can no longer see.
			journalChanges.addDeletedTimeEntries( getHiddenUpdatedUuids( lastJournalEntries, TimeEntry.class, copyPermission,
					journalEntries, fromJournalEntryId ) );
			journalChanges.addDeletedExpenses( getHiddenUpdatedUuids( lastJournalEntries, Expense.class, copyPermission,
					journalEntries, fromJournalEntryId ) );
			journalChanges.addDeletedTrips( getHiddenUpdatedUuids( lastJournalEntries, Trip.class, copyPermission, journalEntries,
					fromJournalEntryId ) );

			// Find clients referenced by projects

			for (JournalEntry lastJournalEntry : lastJournalEntries)
			{
				// Only projects whose latest entry is UPDATE can have been moved between clients.
				// Created projects travel with their data through getChangedObjects, and deleted
				// ones are not relevant here.
				if (lastJournalEntry.getOperation().equals( JournalOperation.UPDATE ) &&
						lastJournalEntry.getType().equals( Project.class.getSimpleName() ))
				{
					// Skip projects that were created after the specified journal entry
					JournalEntry firstJournalEntry = dao.getJournalEntryDAO().getJournalEntries( Project.class,
							lastJournalEntry.getUuid(), fromJournalEntryId ).get( 0 );
					// Element 0 is used as the earliest entry for the project after
					// fromJournalEntryId. Its old value is the project as it stood before the
					// interval.
					if (!firstJournalEntry.getOperation().equals( JournalOperation.CREATE ))
					{
						// Nothing is sent for a project that no longer exists locally or that the
						// person is no longer a member of.
						Project project = EntityCache.getByUuid( Project.class, lastJournalEntry.getUuid(), dao );
						if (project != null && project.isMember( copyPermission ))
						{
							// The old value is deserialized only to read which client the project
							// had before the interval.
							Project oldProject = (Project) XStreamFactory.getInstance().fromXML( firstJournalEntry.getOldValue() );
							// Example: a project moved from client A to client B. B is sent if
							// readable, and A is reported deleted unless A.isMember still holds
							// for the person or A is already listed.
							if (!project.getClient().getUuid().equals( oldProject.getClient().getUuid() ))
							{
								// The old client may have been deleted locally since then, in
								// which case the lookup yields null and nothing is withdrawn for
								// it.
								Client oldClient = EntityCache.getByUuid( Client.class, oldProject.getClient().getUuid(), dao );
								// The project was moved to another client, add the new client
								if (Permissions.isAllowedToRead( copyPermission, project.getClient() ))
								{
									journalChanges.addClient( project.getClient().makeCopyFor( copyPermission ) );
								}

								if (oldClient != null && !oldClient.isMember( copyPermission ) &&
										!journalChanges.getDeletedClients().contains( oldClient.getUuid() ))
								{
									journalChanges.getDeletedClients().add( oldClient.getUuid() );
								}
							}
						}
					}
				}
			}

			// Find added and deleted tasks and time entries for individuals

			if (copyPermission.isIndividual())
			{
				// For an individual, task visibility is derived here from the person's task
				// assignments. The code repeats the membership bookkeeping one level down, with
				// task UUIDs in place of project UUIDs.
				List<UUID> deletedTaskUuids = new ArrayList<UUID>();

				// The deleted-assignment list holds both journal deletions and assignments added
				// by withdrawn projects above.
				for (UUID deletedAssignmentUuid : journalChanges.getDeletedTaskAssignments())
				{
					// Assignments added by withdrawn projects still exist locally, so the null
					// test skips them. Their tasks were already listed with the project.
					TaskAssignment assignment = EntityCache.getByUuid( TaskAssignment.class, deletedAssignmentUuid,
							dao );
					// Only assignments that no longer exist locally are read from the journal
					if (assignment == null)
					{
						JournalEntry journalEntry = JournalEntry.findLastJournalEntry( lastJournalEntries, TaskAssignment.class,
								deletedAssignmentUuid );
						// The old value of the last entry, which is the DELETE entry, is read back
						// as the assignment before deletion.
						assignment = (TaskAssignment) XStreamFactory.getInstance().fromXML( journalEntry.getOldValue() );
						if (assignment.getPerson().getUuid().equals( copyPermission.getUuid() ))
						{
							deletedTaskUuids.add( assignment.getTask().getUuid() );
						}
					}
				}

				List<UUID> addedTaskUuids = new ArrayList<UUID>();

				// Example: an assignment for task T that was deleted and recreated leaves T in
				// neither list, so T is neither resent nor withdrawn.
				for (TaskAssignment assignment : journalChanges.getTaskAssignments())
				{
					if (assignment.getPerson().getUuid().equals( copyPermission.getUuid() ))
					{
						// An assignment that was deleted and added again doesn't change the visible tasks
						if (deletedTaskUuids.contains( assignment.getTask().getUuid() ))
						{
							deletedTaskUuids.remove( assignment.getTask().getUuid() );
						}
						else
						{
							addedTaskUuids.add( assignment.getTask().getUuid() );
						}
					}
				}

				// Newly assigned tasks are looked up through the EntityCache and sent with their
				// readable time entries.
				for (UUID taskUuid : addedTaskUuids)
				{
					// Unlike the project path, the task itself is copied without an
					// isAllowedToRead check. Only its time entries are filtered one by one.
					Task task = EntityCache.getByUuid( Task.class, taskUuid, dao );
					journalChanges.addTask( task.makeCopyFor( copyPermission ) );

					for (TimeEntry timeEntry : task.getTimeEntries())
					{
						if (Permissions.isAllowedToRead( copyPermission, timeEntry ))
						{
							journalChanges.addTimeEntry( timeEntry.makeCopyFor( copyPermission ) );
						}
					}
				}

				// Withdrawn tasks are named for deletion together with the time entries the person
				// could read.
				for (UUID deletedTaskUuid : deletedTaskUuids)
				{
					// The EntityCache lookup returns null for a task deleted in the meantime. Its
					// UUID then arrives through getDeletedUuids instead.
					Task task = EntityCache.getByUuid( Task.class, deletedTaskUuid, dao );

					// The task may no longer exist locally
					if (task != null)
					{
						if (!journalChanges.getDeletedTasks().contains( task.getUuid() ))
						{
							journalChanges.getDeletedTasks().add( task.getUuid() );
						}

						for (TimeEntry timeEntry : task.getTimeEntries())
						{
							// Only readable time entries are named, so entries outside the
							// person's view do not appear in the deleted list.
							if (Permissions.isAllowedToRead( copyPermission, timeEntry ) &&
									!journalChanges.getDeletedTimeEntries().contains( timeEntry.getUuid() ))
							{
								journalChanges.getDeletedTimeEntries().add( timeEntry.getUuid() );
							}
						}
					}
				}
			}
		}

		// The deleted lists may now hold UUIDs from several sources. Duplicates from the
		// contains-free add* calls for hidden objects are not filtered here.
		return journalChanges;
	}

	// Finds updated objects that the person can no longer read and whose parent changed
	private <T extends BaseObject> List<UUID> getHiddenUpdatedUuids( List<JournalEntry> lastJournalEntries, Class<T> type,
			Person copyPermission, List<JournalEntry> allJournalEntries, Long fromJournalEntryId )
	{
		// Type-level gate. If the person may not read the type at all, no object of it was sent,
		// so nothing needs to be withdrawn.
		if (!Permissions.isAllowedToRead( copyPermission, type ))
			return new ArrayList<UUID>();

		// Maps each object of this type to its first journal entry after fromJournalEntryId. That
		// entry's old value is the state the receiver last had.
		Map<UUID, JournalEntry> firstJournalEntriesMap = JournalEntry.findFirstJournalEntryForEachObject( allJournalEntries, type,
				fromJournalEntryId );

		// A set, so an object appears at most once before the bulk load.
		Set<UUID> existingUpdatedObjectUuids = new HashSet<UUID>();

		for (JournalEntry lastJournalEntry : lastJournalEntries)
		{
			if (lastJournalEntry.getOperation().equals( JournalOperation.UPDATE ) &&
					lastJournalEntry.getType().equals( type.getSimpleName() ))
			{
				// Skip objects that were created after the specified journal entry
				JournalEntry firstJournalEntry = firstJournalEntriesMap.get( lastJournalEntry.getUuid() );
				// An object created inside the interval has CREATE as its first entry and was
				// never part of the receiver's earlier state.
				if (!firstJournalEntry.getOperation().equals( JournalOperation.CREATE ))
				{
					existingUpdatedObjectUuids.add( lastJournalEntry.getUuid() );
				}
			}
		}

		// Loads the current local objects. Their present parent is compared below with the parent
		// in the old value.
		List<T> existingUpdatedObjects = EntityCache.getAllByUuids( type, existingUpdatedObjectUuids, dao );

		// Check the hidden objects for changed parents
		List<UUID> hiddenObjectUuids = new ArrayList<UUID>();
		// Readable objects are skipped, because getChangedObjects already sends them as updates.
		for (T existingUpdatedObject : existingUpdatedObjects)
		{
			// Only objects that are hidden are relevant
			if (!Permissions.isAllowedToRead( copyPermission, existingUpdatedObject ) /* Hidden */)
			{
				// Example: a time entry moved from task T1 to T2 and now unreadable has old parent
				// T1 and new parent T2, so its UUID is reported. If it stayed under T1, it is left
				// out. A null parent on either side also counts as a change.
				JournalEntry firstJournalEntry = firstJournalEntriesMap.get( existingUpdatedObject.getUuid() );
				try
				{
					BaseObject oldObject = (BaseObject) XStreamFactory.getInstance().fromXML( firstJournalEntry.getOldValue() );
					BaseObject newParent = existingUpdatedObject.getParent();
					BaseObject oldParent = oldObject.getParent();
					if (oldParent != null && newParent != null && oldParent.getUuid().equals( newParent.getUuid() ))
					{
						// Same parent, the object is skipped
					}
					else
					{
						hiddenObjectUuids.add( existingUpdatedObject.getUuid() );
					}
				}
				catch( Exception e )
				{
					// A deserialization failure drops only this object from the result. The scan
					// then continues with the next one.
					log.warn( "Failed to deserialize the following object: " + firstJournalEntry.getOldValue(), e );
				}
			}
		}

		// Callers add these UUIDs to the deleted lists without checking for duplicates.
		return hiddenObjectUuids;
	}

	// Find all added and updated objects of the specified type
	private <T extends BaseObject> List<T> getChangedObjects( List<JournalEntry> lastJournalEntries, Class<T> type,
			Person copyPermission )
	{
		// If the person can't read the type, the list is empty, and so is the corresponding field
		// of the JournalChanges.
		if (!Permissions.isAllowedToRead( copyPermission, type ))
			return new ArrayList<T>();

		// A set, so a UUID listed twice is loaded once.
		Set<UUID> uuids = new HashSet<UUID>();
		for (JournalEntry lastJournalEntry : lastJournalEntries)
		{
			// DELETE entries are left to getDeletedUuids. The entry's type string is compared with
			// the class's simple name, so a class with the same simple name in another package
			// would match too.
			if ((lastJournalEntry.getOperation().equals( JournalOperation.CREATE ) || lastJournalEntry.getOperation().equals(
					JournalOperation.UPDATE )) && lastJournalEntry.getType().equals( type.getSimpleName() ))
			{
				uuids.add( lastJournalEntry.getUuid() );
			}
		}

		// Objects are read from the live repository, so the current state is sent, not the value
		// stored in the journal entry.
		List<T> objects = EntityCache.getAllByUuids( type, uuids, dao );

		List<T> objectCopies = new ArrayList<T>();
		for (T object : objects)
		{
			// A per-object permission check follows the type check. makeCopyFor may still return
			// null, and a null copy drops the object.
			if (Permissions.isAllowedToRead( copyPermission, object ))
			{
				// Unchecked cast. makeCopyFor is declared on the base type and is assumed to
				// return the same class.
				T copy = (T) object.makeCopyFor( copyPermission );
				if (copy != null)
				{
					objectCopies.add( copy );
				}
			}
		}

		return objectCopies;
	}

	// Find all deleted objects of the specified type
	private List<UUID> getDeletedUuids( List<JournalEntry> lastJournalEntries, Class type, Person copyPermission )
	{
		// Same type-level gate as getChangedObjects. Deleted objects no longer exist, so no
		// per-object check is possible.
		if (!Permissions.isAllowedToRead( copyPermission, type ))
			return new ArrayList<UUID>();

		// A list rather than a set. Each entry in lastJournalEntries contributes one UUID.
		List<UUID> uuids = new ArrayList<UUID>();
		for (JournalEntry lastJournalEntry : lastJournalEntries)
		{
			// Only entries whose latest operation is DELETE count. An object created and deleted
			// inside the interval is therefore reported as deleted too.
			if (lastJournalEntry.getOperation().equals( JournalOperation.DELETE ) &&
					lastJournalEntry.getType().equals( type.getSimpleName() ))
			{
				uuids.add( lastJournalEntry.getUuid() );
			}
		}
		return uuids;
	}

	// Copies all objects from the journal changes object to the repository
	public synchronized JournalChangesResult init( String username, JournalChanges journalChanges )
	{
		// Problems are collected rather than thrown, so one failing object does not stop the
		// remaining inserts.
		List<String> syncWarnings = new ArrayList<String>();
		List<String> syncErrors = new ArrayList<String>();

		// Cleared first, so objects cached by an earlier run cannot satisfy references during this
		// import.
		EntityCache.clearCache();
		// Imported objects are written without journal entries, so they don't show up as local
		// changes in later syncs. Journaling is turned back on only after the last insert.
		dao.setJournalEnabled( false );

		Business business = journalChanges.getBusiness();

		if (business != null)
		{
			// The business has no parent and is inserted with a null person, because the person
			// lookup below needs the business to exist first.
			Business newBusiness = insertObject( business, syncWarnings, syncErrors, null );

			// Set the new currency lists
			if (newBusiness != null)
			{
				// Money keeps currency settings statically. They are replaced from the imported
				// business, and a new list copy is handed over.
				Money.setCurrencyList( new ArrayList<>( newBusiness.getCurrencies() ) );
				Money.setDefaultCurrency( newBusiness.getDefaultCurrency() );
			}
		}

		// People are inserted before the username lookup, since the person can only be found once
		// people exist. They are also inserted with a null person.
		insertObjects( journalChanges.getPeople(), syncWarnings, syncErrors, null );

		// Resolved through the local business, so it is the newly inserted Person object, not the
		// remote one.
		Person copyPermission = dao.getBusinessDAO().getBusiness().getPersonByUsername( username );

		// The order puts referenced objects first: catalog items, taxes and categories before
		// clients, clients before recurring invoices, projects and invoices, tasks before
		// assignments and time entries. Example: a TimeEntry whose task was not cached yet would
		// fail checkReferences and be skipped.
		insertObjects( journalChanges.getCatalogItems(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getTaxes(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getTaxGroups(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getTaskCategories(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getExpenseCategories(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getTripRates(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getClients(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getRecurringInvoices(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getRecurringInvoiceItems(), syncWarnings, syncErrors, copyPermission );
		// Projects follow clients because addNewObject casts the resolved parent to Client.
		// Memberships and tasks then follow projects.
		insertObjects( journalChanges.getProjects(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getProjectMemberships(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getTasks(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getInvoices(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getItems(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getPayments(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getDeposits(), syncWarnings, syncErrors, copyPermission );
		// Assignments, time entries, expenses, trips and products come after the invoice types, so
		// updateItemAttachment can resolve the items they link to.
		insertObjects( journalChanges.getTaskAssignments(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getTimeEntries(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getExpenses(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getTrips(), syncWarnings, syncErrors, copyPermission );
		insertObjects( journalChanges.getProducts(), syncWarnings, syncErrors, copyPermission );

		// Re-enabled before the sync entry is written, so later local edits are journaled again.
		dao.setJournalEnabled( true );

		// A sync entry is written only when there were no errors. Warnings do not block it.
		if (syncErrors.isEmpty())
		{
			dao.getSyncEntryDAO().addSyncEntry( journalChanges );
		}
		else
		{
			log.warn( "Synchronization finished with errors. No sync entry was added." );
		}

		// No JournalChanges is attached to the result of init, only warnings and errors.
		JournalChangesResult result = new JournalChangesResult();
		result.setWarnings( syncWarnings );
		result.setErrors( syncErrors );

		// Cleared again so imported instances don't linger for the next caller.
		EntityCache.clearCache();

		return result;
	}

	// Handles a sync request
	// Applies the remote changes to the repository and returns the applied changes with the warnings and errors
	// that occurred
	public synchronized JournalChangesResult synchronize( Person copyPermission, JournalChanges remoteJournalChanges )
	{
		// Collects only what was actually applied locally. It is returned as the accepted subset
		// of the remote changes, and the caller can feed it to
		// updateSlaveRepositoryOnSuccessfulSync.
		JournalChanges localJournalChanges = new JournalChanges();

		// Errors mark rejected changes. Warnings mark changes that were resolved, skipped or
		// overwritten.
		List<String> syncWarnings = new ArrayList<String>();
		List<String> syncErrors = new ArrayList<String>();

		// Cleared so each merged object cached below is the only cached state used during this
		// run.
		EntityCache.clearCache();

		// Merge the added and updated objects

		Business business = remoteJournalChanges.getBusiness();

		if (business != null)
		{
			// A non-null result is the local business after the merge. Only then are the currency
			// settings replaced.
			Business newBusiness = mergeObject( business, syncWarnings, syncErrors, copyPermission );
			if (newBusiness != null)
			{
				localJournalChanges.setBusiness( newBusiness );

				// Set the new currency lists
				Money.setCurrencyList( new ArrayList<>( newBusiness.getCurrencies() ) );
				Money.setDefaultCurrency( newBusiness.getDefaultCurrency() );
			}
		}

		// People come first so that creator and person references of the following types resolve.
		// mergeObjects caches each merged object for the types after it.
		localJournalChanges.setPeople( mergeObjects( remoteJournalChanges.getPeople(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges
				.setCatalogItems( mergeObjects( remoteJournalChanges.getCatalogItems(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setTaxes( mergeObjects( remoteJournalChanges.getTaxes(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges
				.setTaxGroups( mergeObjects( remoteJournalChanges.getTaxGroups(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges
				.setTaskCategories( mergeObjects( remoteJournalChanges.getTaskCategories(), syncWarnings, syncErrors,
						copyPermission ) );
		localJournalChanges
				.setExpenseCategories( mergeObjects( remoteJournalChanges.getExpenseCategories(), syncWarnings, syncErrors,
						copyPermission ) );
		localJournalChanges
				.setTripRates( mergeObjects( remoteJournalChanges.getTripRates(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges
				.setClients( mergeObjects( remoteJournalChanges.getClients(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setRecurringInvoices( mergeObjects( remoteJournalChanges.getRecurringInvoices(), syncWarnings,
				syncErrors, copyPermission ) );
		localJournalChanges.setRecurringInvoiceItems( mergeObjects( remoteJournalChanges.getRecurringInvoiceItems(), syncWarnings,
				syncErrors, copyPermission ) );

		// Projects follow clients, memberships and tasks follow projects, items and payments
		// follow invoices, deposits follow payments, and assignments and time entries follow
		// tasks. Reordering would make checkReferences report missing references for targets that
		// arrive later in the same batch.
		localJournalChanges
				.setProjects( mergeObjects( remoteJournalChanges.getProjects(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges
				.setProjectMemberships( mergeObjects( remoteJournalChanges.getProjectMemberships(), syncWarnings, syncErrors,
						copyPermission ) );
		localJournalChanges.setTasks( mergeObjects( remoteJournalChanges.getTasks(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges
				.setInvoices( mergeObjects( remoteJournalChanges.getInvoices(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setItems( mergeObjects( remoteJournalChanges.getItems(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setPayments( mergeObjects( remoteJournalChanges.getPayments(), syncWarnings, syncErrors,
				copyPermission ) );
		localJournalChanges
				.setDeposits( mergeObjects( remoteJournalChanges.getDeposits(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setTaskAssignments( mergeObjects( remoteJournalChanges.getTaskAssignments(), syncWarnings, syncErrors,
				copyPermission ) );
		localJournalChanges.setTimeEntries( mergeObjects( remoteJournalChanges.getTimeEntries(), syncWarnings, syncErrors,
				copyPermission ) );
		localJournalChanges.setExpenses( mergeObjects( remoteJournalChanges.getExpenses(), syncWarnings, syncErrors,
				copyPermission ) );
		localJournalChanges
				.setTrips( mergeObjects( remoteJournalChanges.getTrips(), syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setProducts( mergeObjects( remoteJournalChanges.getProducts(), syncWarnings, syncErrors,
				copyPermission ) );

		// Delete the removed objects, children before their parents

		localJournalChanges.setDeletedProducts( deleteObjects( Product.class, remoteJournalChanges.getDeletedProducts(),
				syncWarnings, syncErrors, copyPermission ) );
		// Deletions run from leaves upward. Each child type is deleted from three sources:
		// explicitly listed UUIDs, children of explicitly deleted parents, and children of deleted
		// clients. Parents are reloaded by loadDeletableObjects at each step because they are
		// deleted only later, which also means findReferencingObject and the DAO removals see
		// parents whose children are already gone.
		for (Project explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedProjects(), Project.class,
				copyPermission ))
		{
			// handleOrphanedObjects runs before deleteObjects, so local changes of these children
			// are first reverted or removed and reported as warnings. On versionable repositories
			// it returns at once.
			handleOrphanedObjects( new ArrayList<Product>( explicitlyDeletedProject.getProducts() ), syncWarnings, syncErrors,
					copyPermission );
			// The explicit list uses set and the cascaded ones use add, so the returned list
			// merges all three sources.
			localJournalChanges.addDeletedProducts( deleteObjects( Product.class,
					BaseObject.getUuids( explicitlyDeletedProject.getProducts() ), syncWarnings, syncErrors, copyPermission ) );
		}
		// Products hang under projects, so deleted clients are walked through their projects.
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the projects that were deleted for this client
			for (Project deletedProject : deletedClient.getProjects())
			{
				handleOrphanedObjects( new ArrayList<Product>( deletedProject.getProducts() ), syncWarnings, syncErrors,
						copyPermission );
				localJournalChanges.addDeletedProducts( deleteObjects( Product.class,
						BaseObject.getUuids( deletedProject.getProducts() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Trips follow the same three-source pattern as products.
		localJournalChanges.setDeletedTrips( deleteObjects( Trip.class, remoteJournalChanges.getDeletedTrips(), syncWarnings,
				syncErrors, copyPermission ) );
		for (Project explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedProjects(), Project.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Trip>( explicitlyDeletedProject.getTrips() ), syncWarnings, syncErrors,
					copyPermission );
			localJournalChanges.addDeletedTrips( deleteObjects( Trip.class,
					BaseObject.getUuids( explicitlyDeletedProject.getTrips() ), syncWarnings, syncErrors, copyPermission ) );
		}
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the projects that were deleted for this client
			for (Project deletedProject : deletedClient.getProjects())
			{
				handleOrphanedObjects( new ArrayList<Trip>( deletedProject.getTrips() ), syncWarnings, syncErrors, copyPermission );
				localJournalChanges.addDeletedTrips( deleteObjects( Trip.class,
						BaseObject.getUuids( deletedProject.getTrips() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Expenses follow the same three-source pattern as products and trips.
		localJournalChanges.setDeletedExpenses( deleteObjects( Expense.class, remoteJournalChanges.getDeletedExpenses(),
				syncWarnings, syncErrors, copyPermission ) );
		for (Project explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedProjects(), Project.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Expense>( explicitlyDeletedProject.getExpenses() ), syncWarnings, syncErrors,
					copyPermission );
			localJournalChanges.addDeletedExpenses( deleteObjects( Expense.class,
					BaseObject.getUuids( explicitlyDeletedProject.getExpenses() ), syncWarnings, syncErrors, copyPermission ) );
		}
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the projects that were deleted for this client
			for (Project deletedProject : deletedClient.getProjects())
			{
				handleOrphanedObjects( new ArrayList<Expense>( deletedProject.getExpenses() ), syncWarnings, syncErrors,
						copyPermission );
				localJournalChanges.addDeletedExpenses( deleteObjects( Expense.class,
						BaseObject.getUuids( deletedProject.getExpenses() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Time entries hang under tasks, so there are three parent paths: explicitly deleted
		// tasks, tasks of deleted projects, and tasks of projects of deleted clients.
		localJournalChanges.setDeletedTimeEntries( deleteObjects( TimeEntry.class, remoteJournalChanges.getDeletedTimeEntries(),
				syncWarnings, syncErrors, copyPermission ) );
		// loadDeletableObjects drops tasks that are missing or, on versionable repositories, not
		// deletable by the person, so their time entries stay.
		for (Task explicitlyDeletedTask : loadDeletableObjects( remoteJournalChanges.getDeletedTasks(), Task.class, copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<TimeEntry>( explicitlyDeletedTask.getTimeEntries() ), syncWarnings, syncErrors,
					copyPermission );
			localJournalChanges.addDeletedTimeEntries( deleteObjects( TimeEntry.class,
					BaseObject.getUuids( explicitlyDeletedTask.getTimeEntries() ), syncWarnings, syncErrors, copyPermission ) );
		}
		// A task under a deleted project is reached here even when the task itself was not in the
		// remote delete list.
		for (Project explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedProjects(), Project.class,
				copyPermission ))
		{
			// Find the tasks that were deleted for this project
			for (Task deletedTask : explicitlyDeletedProject.getTasks())
			{
				handleOrphanedObjects( new ArrayList<TimeEntry>( deletedTask.getTimeEntries() ), syncWarnings, syncErrors,
						copyPermission );
				localJournalChanges.addDeletedTimeEntries( deleteObjects( TimeEntry.class,
						BaseObject.getUuids( deletedTask.getTimeEntries() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Three levels of nesting: client, project, task.
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the projects that were deleted for this client
			for (Project deletedProject : deletedClient.getProjects())
			{
				// Find the tasks that were deleted for this project
				for (Task deletedTask : deletedProject.getTasks())
				{
					handleOrphanedObjects( new ArrayList<TimeEntry>( deletedTask.getTimeEntries() ), syncWarnings, syncErrors,
							copyPermission );
					localJournalChanges.addDeletedTimeEntries( deleteObjects( TimeEntry.class,
							BaseObject.getUuids( deletedTask.getTimeEntries() ), syncWarnings, syncErrors, copyPermission ) );
				}
			}
		}
		// Deposits hang directly under clients, so only the explicit list and deleted clients
		// contribute.
		localJournalChanges.setDeletedDeposits( deleteObjects( Deposit.class, remoteJournalChanges.getDeletedDeposits(),
				syncWarnings, syncErrors, copyPermission ) );
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Deposit>( deletedClient.getDeposits() ), syncWarnings, syncErrors, copyPermission );
			localJournalChanges.addDeletedDeposits( deleteObjects( Deposit.class,
					BaseObject.getUuids( deletedClient.getDeposits() ), syncWarnings, syncErrors, copyPermission ) );
		}
		// Payments are removed before items and invoices. An invoice explicitly deleted or owned
		// by a deleted client contributes its payments.
		localJournalChanges.setDeletedPayments( deleteObjects( Payment.class, remoteJournalChanges.getDeletedPayments(),
				syncWarnings, syncErrors, copyPermission ) );
		// Explicitly deleted invoices are loaded here and again further down, and each call reads
		// the current repository.
		for (Invoice explicitlyDeletedInvoice : loadDeletableObjects( remoteJournalChanges.getDeletedInvoices(), Invoice.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Payment>( explicitlyDeletedInvoice.getPayments() ), syncWarnings, syncErrors,
					copyPermission );
			localJournalChanges.addDeletedPayments( deleteObjects( Payment.class,
					BaseObject.getUuids( explicitlyDeletedInvoice.getPayments() ), syncWarnings, syncErrors, copyPermission ) );
		}
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the invoices that were deleted for this client
			for (Invoice deletedInvoice : deletedClient.getInvoices())
			{
				handleOrphanedObjects( new ArrayList<Payment>( deletedInvoice.getPayments() ), syncWarnings, syncErrors,
						copyPermission );
				localJournalChanges.addDeletedPayments( deleteObjects( Payment.class,
						BaseObject.getUuids( deletedInvoice.getPayments() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Items go before invoices, so removeInvoice meets an invoice whose items have already
		// been handled.
		localJournalChanges.setDeletedItems( deleteObjects( Item.class, remoteJournalChanges.getDeletedItems(), syncWarnings,
				syncErrors, copyPermission ) );
		for (Invoice explicitlyDeletedInvoice : loadDeletableObjects( remoteJournalChanges.getDeletedInvoices(), Invoice.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Item>( explicitlyDeletedInvoice.getItems() ), syncWarnings, syncErrors,
					copyPermission );
			localJournalChanges.addDeletedItems( deleteObjects( Item.class,
					BaseObject.getUuids( explicitlyDeletedInvoice.getItems() ), syncWarnings, syncErrors, copyPermission ) );
		}
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			for (Invoice deletedInvoice : deletedClient.getInvoices())
			{
				handleOrphanedObjects( new ArrayList<Item>( deletedInvoice.getItems() ), syncWarnings, syncErrors, copyPermission );
				localJournalChanges.addDeletedItems( deleteObjects( Item.class,
						BaseObject.getUuids( deletedInvoice.getItems() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Invoices are deleted after their payments and items, and before recurring invoices.
		localJournalChanges.setDeletedInvoices( deleteObjects( Invoice.class, remoteJournalChanges.getDeletedInvoices(),
				syncWarnings, syncErrors, copyPermission ) );
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Invoice>( deletedClient.getInvoices() ), syncWarnings, syncErrors, copyPermission );
			localJournalChanges.addDeletedInvoices( deleteObjects( Invoice.class,
					BaseObject.getUuids( deletedClient.getInvoices() ), syncWarnings, syncErrors, copyPermission ) );
		}
		// Recurring invoice items come before recurring invoices, with the same two cascading
		// sources as invoice items.
		localJournalChanges.setDeletedRecurringInvoiceItems( deleteObjects( RecurringInvoiceItem.class,
				remoteJournalChanges.getDeletedRecurringInvoiceItems(), syncWarnings, syncErrors, copyPermission ) );
		for (RecurringInvoice explicitlyDeletedRecurringInvoice : loadDeletableObjects(
				remoteJournalChanges.getDeletedRecurringInvoices(), RecurringInvoice.class, copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<RecurringInvoiceItem>( explicitlyDeletedRecurringInvoice.getRecurringInvoiceItems() ),
					syncWarnings, syncErrors, copyPermission );
			localJournalChanges.addDeletedRecurringInvoiceItems( deleteObjects( RecurringInvoiceItem.class,
					BaseObject.getUuids( explicitlyDeletedRecurringInvoice.getRecurringInvoiceItems() ), syncWarnings, syncErrors,
					copyPermission ) );
		}
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			for (RecurringInvoice deletedRecurringInvoice : deletedClient.getRecurringInvoices())
			{
				handleOrphanedObjects( new ArrayList<RecurringInvoiceItem>( deletedRecurringInvoice.getRecurringInvoiceItems() ),
						syncWarnings, syncErrors, copyPermission );
				localJournalChanges.addDeletedRecurringInvoiceItems( deleteObjects( RecurringInvoiceItem.class,
						BaseObject.getUuids( deletedRecurringInvoice.getRecurringInvoiceItems() ), syncWarnings, syncErrors,
						copyPermission ) );
			}
		}
		// Recurring invoices are removed after the invoices, which removeObject detaches from them
		// first.
		localJournalChanges.setDeletedRecurringInvoices( deleteObjects( RecurringInvoice.class,
				remoteJournalChanges.getDeletedRecurringInvoices(), syncWarnings, syncErrors, copyPermission ) );
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<RecurringInvoice>( deletedClient.getRecurringInvoices() ), syncWarnings,
					syncErrors, copyPermission );
			localJournalChanges.addDeletedRecurringInvoices( deleteObjects( RecurringInvoice.class,
					BaseObject.getUuids( deletedClient.getRecurringInvoices() ), syncWarnings, syncErrors, copyPermission ) );
		}
		// Assignments hang under tasks and use the same three parent paths as time entries.
		localJournalChanges.setDeletedTaskAssignments( deleteObjects( TaskAssignment.class,
				remoteJournalChanges.getDeletedTaskAssignments(), syncWarnings, syncErrors, copyPermission ) );
		for (Task explicitlyDeletedTask : loadDeletableObjects( remoteJournalChanges.getDeletedTasks(), Task.class, copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<TaskAssignment>( explicitlyDeletedTask.getAssignments() ), syncWarnings,
					syncErrors, copyPermission );
			localJournalChanges.addDeletedTaskAssignments( deleteObjects( TaskAssignment.class,
					BaseObject.getUuids( explicitlyDeletedTask.getAssignments() ), syncWarnings, syncErrors, copyPermission ) );
		}
		for (Project explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedProjects(), Project.class,
				copyPermission ))
		{
			// Find the tasks that were deleted for this project
			for (Task deletedTask : explicitlyDeletedProject.getTasks())
			{
				handleOrphanedObjects( new ArrayList<TaskAssignment>( deletedTask.getAssignments() ), syncWarnings, syncErrors,
						copyPermission );
				localJournalChanges.addDeletedTaskAssignments( deleteObjects( TaskAssignment.class,
						BaseObject.getUuids( deletedTask.getAssignments() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the projects that were deleted for this client
			for (Project deletedProject : deletedClient.getProjects())
			{
				// Find the tasks that were deleted for this project
				for (Task deletedTask : deletedProject.getTasks())
				{
					handleOrphanedObjects( new ArrayList<TaskAssignment>( deletedTask.getAssignments() ), syncWarnings, syncErrors,
							copyPermission );
					localJournalChanges.addDeletedTaskAssignments( deleteObjects( TaskAssignment.class,
							BaseObject.getUuids( deletedTask.getAssignments() ), syncWarnings, syncErrors, copyPermission ) );
				}
			}
		}
		// Tasks go after their time entries and assignments, and before memberships and projects.
		localJournalChanges.setDeletedTasks( deleteObjects( Task.class, remoteJournalChanges.getDeletedTasks(), syncWarnings,
				syncErrors, copyPermission ) );
		for (Project explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedProjects(), Project.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Task>( explicitlyDeletedProject.getTasks() ), syncWarnings, syncErrors,
					copyPermission );
			localJournalChanges.addDeletedTasks( deleteObjects( Task.class,
					BaseObject.getUuids( explicitlyDeletedProject.getTasks() ), syncWarnings, syncErrors, copyPermission ) );
		}
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the projects that were deleted for this client
			for (Project deletedProject : deletedClient.getProjects())
			{
				handleOrphanedObjects( new ArrayList<Task>( deletedProject.getTasks() ), syncWarnings, syncErrors, copyPermission );
				localJournalChanges.addDeletedTasks( deleteObjects( Task.class,
						BaseObject.getUuids( deletedProject.getTasks() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Memberships are removed before projects, from the explicit list, deleted projects, and
		// projects of deleted clients.
		localJournalChanges.setDeletedProjectMemberships( deleteObjects( ProjectMembership.class,
				remoteJournalChanges.getDeletedProjectMemberships(), syncWarnings, syncErrors, copyPermission ) );
		for (Project explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedProjects(), Project.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<ProjectMembership>( explicitlyDeletedProject.getMemberships() ), syncWarnings,
					syncErrors, copyPermission );
			localJournalChanges.addDeletedProjectMemberships( deleteObjects( ProjectMembership.class,
					BaseObject.getUuids( explicitlyDeletedProject.getMemberships() ), syncWarnings, syncErrors, copyPermission ) );
		}
		for (Client explicitlyDeletedProject : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			// Find the projects that were deleted for this client
			for (Project deletedProject : explicitlyDeletedProject.getProjects())
			{
				handleOrphanedObjects( new ArrayList<ProjectMembership>( deletedProject.getMemberships() ), syncWarnings,
						syncErrors, copyPermission );
				localJournalChanges.addDeletedProjectMemberships( deleteObjects( ProjectMembership.class,
						BaseObject.getUuids( deletedProject.getMemberships() ), syncWarnings, syncErrors, copyPermission ) );
			}
		}
		// Projects are removed after all their children, and deleted clients add their projects
		// here.
		localJournalChanges.setDeletedProjects( deleteObjects( Project.class, remoteJournalChanges.getDeletedProjects(),
				syncWarnings, syncErrors, copyPermission ) );
		for (Client deletedClient : loadDeletableObjects( remoteJournalChanges.getDeletedClients(), Client.class,
				copyPermission ))
		{
			handleOrphanedObjects( new ArrayList<Project>( deletedClient.getProjects() ), syncWarnings, syncErrors, copyPermission );
			localJournalChanges.addDeletedProjects( deleteObjects( Project.class,
					BaseObject.getUuids( deletedClient.getProjects() ), syncWarnings, syncErrors, copyPermission ) );
		}
		// Clients are deleted last among the client tree, after their projects, invoices,
		// recurring invoices and deposits.
		localJournalChanges.setDeletedClients( deleteObjects( Client.class, remoteJournalChanges.getDeletedClients(), syncWarnings,
				syncErrors, copyPermission ) );
		// Lookup types come after the objects that point at them. findReferencingObject still
		// rejects the delete while any remaining task, expense, trip, product, item, invoice or
		// recurring item refers to one.
		localJournalChanges.setDeletedTripRates( deleteObjects( TripRate.class, remoteJournalChanges.getDeletedTripRates(),
				syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setDeletedExpenseCategories( deleteObjects( ExpenseCategory.class,
				remoteJournalChanges.getDeletedExpenseCategories(), syncWarnings, syncErrors, copyPermission ) );

		localJournalChanges.setDeletedTaskCategories( deleteObjects( TaskCategory.class,
				remoteJournalChanges.getDeletedTaskCategories(), syncWarnings, syncErrors, copyPermission ) );

		localJournalChanges.setDeletedTaxGroups( deleteObjects( TaxGroup.class, remoteJournalChanges.getDeletedTaxGroups(),
				syncWarnings, syncErrors, copyPermission ) );
		localJournalChanges.setDeletedTaxes( deleteObjects( Tax.class, remoteJournalChanges.getDeletedTaxes(), syncWarnings,
				syncErrors, copyPermission ) );
		localJournalChanges.setDeletedCatalogItems( deleteObjects( CatalogItem.class,
				remoteJournalChanges.getDeletedCatalogItems(), syncWarnings, syncErrors, copyPermission ) );

		// People go last, because findReferencingObject checks the creator and person fields of
		// nearly every type against them.
		localJournalChanges.setDeletedPeople( deleteObjects( Person.class, remoteJournalChanges.getDeletedPeople(), syncWarnings,
				syncErrors, copyPermission ) );

		// Only non-versionable repositories write a sync entry here, and only when no error
		// occurred.
		if (!dao.isVersionable())
		{
			if (syncErrors.isEmpty())
			{
				dao.getSyncEntryDAO().addSyncEntry( remoteJournalChanges );
			}
			else
			{
				log.warn( "Synchronization finished with errors. No sync entry was added." );
			}
		}

		// The JournalChanges attached here lists what was applied, not what was requested.
		JournalChangesResult result = new JournalChangesResult();
		result.setJournalChanges( localJournalChanges );
		result.setWarnings( syncWarnings );
		result.setErrors( syncErrors );

		// Cleared at the end so merged instances aren't reused by the next call.
		EntityCache.clearCache();

		return result;
	}

	// Validates the object references
	private boolean checkReferences( BaseObject object, Person copyPermission, List<String> syncWarnings, List<String> syncErrors )
	{
		// Reflection finds every field whose type is BaseObject or a subclass, across the class
		// hierarchy. Collection fields do not match, so child lists are not checked.
		List<Field> relationships = getFieldsOfType( object.getClass(), BaseObject.class );

		for (Field relationship : relationships)
		{
			// Lets private fields be read through reflection.
			relationship.setAccessible( true );
			BaseObject referencedObject = null;

			try
			{
				// The referenced object is still the instance from the incoming data, which
				// usually exists only as a deserialized copy.
				referencedObject = (BaseObject) relationship.get( object );
			}
			catch( Exception e )
			{
				log.warn( "Failed to get field " + relationship.getName() + " for object " + object, e );
				// A field that can't be read fails the whole check, so the caller skips the
				// object.
				return false;
			}

			if (referencedObject != null)
			{
				// A null result is treated as the target being absent from the local repository.
				BaseObject localObject = EntityCache.resolve( referencedObject, dao );
				if (localObject == null)
				{
					// Referenced object doesn't exist locally, check whether it has local history
					boolean hasJournalEntries = !dao.getJournalEntryDAO().getJournalEntries( referencedObject.getClass(),
							referencedObject.getUuid() ).isEmpty();

					// Versionable
					if (dao.isVersionable())
					{
						// On versionable repositories any missing reference is an error. The two
						// branches differ only in the message, depending on whether local history
						// exists.
						if (hasJournalEntries)
						{
							// Referenced object was deleted locally
							String syncError = "Conflict (Missing Reference) for object " + object.getClass().getSimpleName() +
									" [uuid=" + object.getUuid() + ". The referenced object " +
									referencedObject.getClass().getSimpleName() + " [uuid=" + referencedObject.getUuid() +
									"] doesn't exist locally because it was deleted.";
							log.warn( syncError );
							syncErrors.add( syncError );
							return false;
						}
						else
						{
							// Referenced object has no local history
							String syncError = "Conflict (Missing Reference) for object " + object.getClass().getSimpleName() +
									" [uuid=" + object.getUuid() + ". The referenced object " +
									referencedObject.getClass().getSimpleName() + " [uuid=" + referencedObject.getUuid() +
									"] doesn't exist locally.";
							log.warn( syncError );
							syncErrors.add( syncError );
							return false;
						}
					}
					// Non-versionable
					else
					{
						// Restoring can recurse, because restoreFromJournal calls checkReferences
						// on the restored old value. Example: a time entry that references a
						// locally deleted task restores the task, and a locally deleted project of
						// that task is restored in turn.
						if (hasJournalEntries)
						{
							// Referenced object was deleted locally
							// - Try restoring the object from local history. If that works, the sync can continue.
							// - If that doesn't work, the repository is broken and has to be reset.
							if (restoreFromJournal( referencedObject.getClass(), referencedObject.getUuid(), copyPermission,
									syncWarnings, syncErrors ))
							{
								String syncError = "Conflict (Deleted Reference) for object " + object.getClass().getSimpleName() +
										" [uuid=" + object.getUuid() + ". The referenced object " +
										referencedObject.getClass().getSimpleName() + " [uuid=" + referencedObject.getUuid() +
										"] was restored from local history.";
								log.warn( syncError );
								// A successful restore is only a warning, so the loop moves on to
								// the next field.
								syncWarnings.add( syncError );
							}
							else
							{
								String syncError = "Conflict (Deleted Reference) for object " + object.getClass().getSimpleName() +
										" [uuid=" + object.getUuid() + ". The referenced object " +
										referencedObject.getClass().getSimpleName() + " [uuid=" + referencedObject.getUuid() +
										"] couldn't be restored from local history. This is an unexpected situation that indicates a broken repository. Reset the repository to fix it.";
								log.warn( syncError );
								// Any error ends the check at the first failing field. Later
								// fields are not inspected.
								syncErrors.add( syncError );
								return false;
							}
						}
						else
						{
							// Missing reference without local history, the repository has to be reset
							String syncError = "Conflict (Missing Reference) for object " + object.getClass().getSimpleName() +
									" [uuid=" + object.getUuid() + ". The referenced object " +
									referencedObject.getClass().getSimpleName() + " [uuid=" + referencedObject.getUuid() +
									"] doesn't exist locally. This is an unexpected situation that indicates a broken repository. Reset the repository to fix it.";
							log.warn( syncError );
							syncErrors.add( syncError );
							return false;
						}
					}
				}
			}
		}

		// Reached when every non-null reference resolved locally or was restored.
		return true;
	}

	// Gets all fields of the specified type from the specified class and all superclasses
	private static List<Field> getFieldsOfType( Class<?> objectType, Class<?> fieldType )
	{
		// getDeclaredFields returns only the class's own fields, including private and static
		// ones. Inherited fields come from the recursion below.
		List<Field> result = new ArrayList<Field>();
		for (Field field : objectType.getDeclaredFields())
		{
			// isAssignableFrom matches subtypes, so a field declared as Task matches BaseObject.
			if (fieldType.isAssignableFrom( field.getType() ))
			{
				result.add( field );
			}
		}
		// Add fields from superclasses
		if (objectType.getSuperclass() != null)
		{
			// Recursion stops at Object, whose superclass is null.
			result.addAll( getFieldsOfType( objectType.getSuperclass(), fieldType ) );
		}
		return result;
	}

	// Discards the local changes of objects whose parent was deleted remotely
	// Applies to non-versionable databases
	private <T extends BaseObject> void handleOrphanedObjects( List<T> objects, List<String> syncWarnings, List<String> syncErrors,
			Person copyPermission )
	{
		// On versionable repositories, local changes are not reverted for remote parent deletes.
		if (dao.isVersionable())
			return;

		// The list passed in is a copy, so restoring or removing objects here does not change the
		// collection being iterated.
		for (T object : objects)
		{
			// Check if the object was changed locally
			List<JournalEntry> journalEntries = dao.getJournalEntryDAO().getJournalEntries( object.getClass(), object.getUuid() );
			// Journal entries mark a local change since the last successful sync. Objects without
			// entries need nothing and are removed by deleteObjects afterwards.
			if (!journalEntries.isEmpty())
			{
				// Entry 0 is read as the first local change. CREATE means the object exists only
				// locally.
				if (journalEntries.get( 0 ).getOperation().equals( JournalOperation.CREATE ))
				{
					String syncWarning = "Conflict (New Local Object - Parent Deleted Remotely) for object " +
							object.getClass().getSimpleName() + "[uuid=" + object.getUuid() +
							"]. Deleting the local object because its parent was deleted remotely. Local object:\n" +
							XStreamFactory.getInstance().toXML( object );
					log.warn( syncWarning );
					syncWarnings.add( syncWarning );
				}
				else
				{
					String syncWarning = "Conflict (Local Update - Parent Deleted Remotely) for object " +
							object.getClass().getSimpleName() + "[uuid=" + object.getUuid() +
							"]. Discarding the local update because its parent was deleted remotely. Local object:\n" +
							XStreamFactory.getInstance().toXML( object );
					log.warn( syncWarning );
					syncWarnings.add( syncWarning );
				}

				// Reverts the local change and deletes the object's journal entries, so the later
				// deleteObject on it finds no history and reports no second conflict. The boolean
				// result is not checked here.
				restoreFromJournal( object.getClass(), object.getUuid(), copyPermission, syncWarnings, syncErrors );
			}
		}
	}

	// Restores an object to its state before the local changes recorded in the journal
	private <T extends BaseObject> boolean restoreFromJournal( Class<T> type, UUID uuid, Person copyPermission,
			List<String> syncWarnings, List<String> syncErrors )
	{
		// The full local history of this object, with element 0 read as the first local change.
		List<JournalEntry> journalEntries = dao.getJournalEntryDAO().getJournalEntries( type, uuid );

		if (journalEntries.isEmpty())
		{
			// Nothing to restore if the object doesn't exist in the journal
			return true;
		}

		// Its old value is the state before any local change, which is the state restored below.
		JournalEntry firstJournalEntry = journalEntries.get( 0 );

		// There is no earlier state to return to, so undoing means removing the object and
		// forgetting its history.
		if (firstJournalEntry.getOperation().equals( JournalOperation.CREATE ))
		{
			// Object was created locally
			BaseObject existingObject = EntityCache.getByUuid( type, uuid, dao );

			// Object already deleted
			if (existingObject == null)
			{
				// Delete the journal entries
				dao.getJournalEntryDAO().deleteJournalEntry( type, uuid );

				// Entries are deleted by type and UUID, because no object instance exists.
				return true;
			}

			// Remove the locally created object
			removeObject( existingObject );
			// Journaling is not switched off here, so it depends on the journal DAO whether
			// removeObject records a new entry before this deletion.
			dao.getJournalEntryDAO().deleteJournalEntry( existingObject );

			return true;
		}
		else
		{
			// Restore the object from its state before the local changes
			BaseObject oldObject = (BaseObject) XStreamFactory.getInstance().fromXML( firstJournalEntry.getOldValue() );
			// A null old value makes the restore fail. In checkReferences that turns into an
			// error.
			if (oldObject == null)
				return false;

			// Check the references, restoring deleted ones if necessary
			if (!checkReferences( oldObject, copyPermission, syncWarnings, syncErrors ))
				return false;

			// Find the local parent object
			BaseObject parent = EntityCache.resolve( oldObject.getParent(), dao );

			// Looked up after checkReferences, because that call may already have restored other
			// objects.
			BaseObject existingObject = EntityCache.getByUuid( type, uuid, dao );

			// Object was deleted
			if (existingObject == null)
			{
				// Create a new object and copy the values from the old object
				existingObject = createInstance( oldObject.getClass() );
				// A new instance receives the old values, and addNewObject may set billing fields
				// on it for non-admins.
				existingObject.copyFrom( oldObject, copyPermission, dao );

				// Add the object
				addNewObject( parent, existingObject, copyPermission );

				// Attach or detach items
				updateItemAttachment( oldObject );
			}
			// Object was updated locally
			else
			{
				// Update the object and copy the values from the old object
				existingObject.copyFrom( oldObject, copyPermission, dao );

				// Save the object
				persistObject( existingObject );

				// Check if the parent needs to be updated
				BaseObject newParent = existingObject.getParent();
				// Example: a task moved locally from project P1 to P2 has P2 as its current parent
				// and P1 from the old value, so it is moved back to P1. Nothing is moved if either
				// parent is unknown.
				if (newParent != null && parent != null && !newParent.getUuid().equals( parent.getUuid() ))
				{
					// Move the object to the new parent
					moveObject( existingObject, parent );
				}

				// Attach or detach items
				updateItemAttachment( oldObject );
			}

			// Delete the journal entries of the restored object
			dao.getJournalEntryDAO().deleteJournalEntry( existingObject );

			// With its journal entries gone, the object no longer counts as locally changed for
			// the rest of the sync.
			return true;
		}
	}

	// Adds all new objects in the journal changes object to the repository
	private <T extends BaseObject> List<T> insertObjects( List<T> objects, List<String> syncWarnings, List<String> syncErrors,
			Person copyPermission )
	{
		// A null list, for example a section missing from the incoming data, is treated as empty.
		if (objects == null)
			return new ArrayList<T>();
		
		List<T> resultObjects = new ArrayList<T>();

		for (T object : objects)
		{
			// Objects are inserted in list order, so an object can reference an earlier one of the
			// same type once it is cached.
			T newObject = insertObject( object, syncWarnings, syncErrors, copyPermission );
			if (newObject != null)
			{
				resultObjects.add( newObject );

				// Cache the new object for resolution by UUID
				EntityCache.cache( newObject );
			}
		}

		// Holds the new local instances, not the incoming objects.
		return resultObjects;
	}

	// Adds a copy of the object to the repository if its references exist locally
	private <T extends BaseObject> T insertObject( T object, List<String> syncWarnings, List<String> syncErrors,
			Person copyPermission )
	{
		// Check object references

		if (!checkReferences( object, copyPermission, syncWarnings, syncErrors ))
		{
			// checkReferences has already recorded why the object was skipped.
			return null;
		}

		// Find the parent object
		BaseObject parent = object.getParent();
		// The incoming parent is swapped for its local counterpart. It is null for Business.
		parent = EntityCache.resolve( parent, dao );

		// Create a new object and copy the values from the other object
		T newObject = (T) createInstance( object.getClass() );
		// The incoming object itself is not handed to the DAO. Its values are copied into a fresh
		// instance of the same class.
		newObject.copyFrom( object, copyPermission, dao );

		// Add the object to its new parent
		addNewObject( parent, newObject, copyPermission );

		// Check if the object should be attached to another object, for example a time entry should be attached to
		// its corresponding item
		updateItemAttachment( object );

		// The caller caches this instance so later objects resolve references to it.
		return newObject;
	}

	// Merges all objects in the journal changes object with the repository
	private <T extends BaseObject> List<T> mergeObjects( List<T> objects, List<String> syncWarnings, List<String> syncErrors,
			Person copyPermission )
	{
		// A null list is treated as empty, so missing sections of the remote changes are
		// tolerated.
		if (objects == null)
			return new ArrayList<T>();
		
		List<T> resultObjects = new ArrayList<T>();

		for (T object : objects)
		{
			// A null result means the object was rejected or skipped, and the reason is already in
			// the lists.
			T newObject = mergeObject( object, syncWarnings, syncErrors, copyPermission );
			if (newObject != null)
			{
				resultObjects.add( newObject );

				// Cache the merged object for resolution by UUID
				EntityCache.cache( newObject );
			}
		}

		return resultObjects;
	}

	// Merges the object if it exists or adds it if it doesn't exist to the repository
	private <T extends BaseObject> T mergeObject( T object, List<String> syncWarnings, List<String> syncErrors,
			Person copyPermission )
	{
		// Resolved once up front. Null leads to the create path and non-null to the update path.
		BaseObject localObject = EntityCache.resolve( object, dao );

		// Validate the user's permissions
		if (dao.isVersionable())
		{
			// Permissions are enforced only on versionable repositories. Non-versionable ones
			// accept any change that passes the conflict rules.
			if (localObject == null)
			{
				// Creation is validated against the incoming object alone, since no local version
				// exists.
				Permissions.ValidationResult validationResult = Permissions.isAllowedToCreate( copyPermission, object );
				if (!validationResult.isValid())
				{
					String syncError = "The user '" + copyPermission.getUsername() + "' is not allowed to create the object " +
							object.getClass().getSimpleName() + " [uuid=" + object.getUuid() +
							"]. Reason: " + validationResult.getError();
					log.warn( syncError );
					syncErrors.add( syncError );
					return null;
				}
			}
			else
			{
				// Both versions are passed, so the check can compare what changed.
				Permissions.ValidationResult validationResult = Permissions.isAllowedToUpdate( copyPermission, localObject, object );
				if (!validationResult.isValid())
				{
					String syncError = "The user '" + copyPermission.getUsername() + "' is not allowed to update the object " +
							object.getClass().getSimpleName() + " [uuid=" + object.getUuid() +
							"]. Reason: " + validationResult.getError();
					log.warn( syncError );
					syncErrors.add( syncError );
					return null;
				}
			}
		}

		// The parent as named by the incoming object. It is resolved locally only where needed.
		BaseObject parent = object.getParent();
		BaseObject existingParent = EntityCache.resolve( parent, dao );

		// Check if a local delete needs to be resolved (the object doesn't exist but has local history)

		if (localObject == null &&
				!dao.getJournalEntryDAO().getJournalEntries( object.getClass(), object.getUuid() ).isEmpty())
		{
			// Local delete - Remote update conflict

			// Versionable
			if (dao.isVersionable())
			{
				// Versionable repositories keep the local delete. The result is a warning, not an
				// error.
				String syncWarning = "Conflict (Local Delete - Remote Update) for object " +
						object.getClass().getSimpleName() + "[uuid=" + object.getUuid() +
						"]. Skipping the remote update because the object was already deleted locally.";
				log.warn( syncWarning );
				syncWarnings.add( syncWarning );

				return null;
			}
			// Non-versionable
			else
			{
				// Non-versionable repositories fall through, and because localObject is still null
				// the object is recreated by the insert path below.
				String syncWarning = "Conflict (Local Delete - Remote Update) for object " +
						object.getClass().getSimpleName() + "[uuid=" + object.getUuid() +
						"]. Replacing the deleted object with the remote update.";
				log.warn( syncWarning );
				syncWarnings.add( syncWarning );
			}
		}

		// Validate the parent

		if (parent == null && !(object instanceof Business))
		{
			// Business is the only type accepted without a parent.
			String syncError = "Conflict (Missing Parent) for object " + object.getClass().getSimpleName() + "[uuid=" +
					object.getUuid() + "]. Skipping update because the remote object doesn't have a parent object. " +
					"Remote update:\n" +
					XStreamFactory.getInstance().toXML( object );
			log.warn( syncError );
			syncErrors.add( syncError );
			return null; // No parent
		}

		// Check object references

		if (!checkReferences( object, copyPermission, syncWarnings, syncErrors ))
			return null;

		// Update the existing object or add the new object if it doesn't exist

		if (localObject == null)
		{
			// Insert object
			T newObject = (T) createInstance( object.getClass() );
			// Same fresh-instance copy as insertObject.
			newObject.copyFrom( object, copyPermission, dao );

			// Resolved again at this point because checkReferences may just have restored the
			// parent from local history.
			addNewObject( EntityCache.resolve( parent, dao ), newObject, copyPermission );
			updateItemAttachment( object );

			// Callers cache this new instance.
			return newObject;
		}
		else
		{
			// Versionable repositories require the incoming object to carry the exact local
			// version.
			if (dao.isVersionable())
			{
				// Versionable

				// Reject the remote update if it doesn't have a version
				if (object.getJournalEntryId() == null)
				{
					// With no version, an existing UUID can't be told apart from a new object that
					// collides with it, so the change is refused.
					String syncError = "Conflict (UUID or version) for object " + object.getUuid() +
							". The remote update is skipped because it has the same uuid as an existing object and no versioning information. " +
							"It's either a new object with a conflicting uuid or an existing object without versioning information. " +
							"Remote update:\n" + XStreamFactory.getInstance().toXML( object );
					log.warn( syncError );
					syncErrors.add( syncError );

					return null;
				}

				// Reject the remote update if its version differs from the local version
				if (!object.getJournalEntryId().equals( localObject.getJournalEntryId() ))
				{
					// Example: the sender based its change on version 40, but the local object is
					// now at 42 after another change, so the update is rejected as an error.
					String syncError = "Conflict (Incorect Version) for object " + object.getUuid() +
							". The remote update is rejected because it doesn't have the same version as the local object. " +
							"Remote update:\n" +
							XStreamFactory.getInstance().toXML( object );
					log.warn( syncError );
					syncErrors.add( syncError );

					return null;
				}
			}
			else if (localObject.getJournalEntryId() != null)
			{
				// Non-versionable with a local version

				int comparison = object.getJournalEntryId().compareTo( localObject.getJournalEntryId() );

				// Reject the update if the remote version is older than the local version
				if (comparison == -1)
				{
					// Reached only when the local object has an id. A local object without one
					// takes the remote values with no comparison. Example: remote 45 against local
					// 50 is rejected, 50 against 50 is skipped, and 55 against 50 is accepted.
					String syncError = "Conflict (Incorect Version) for object " + object.getUuid() +
							". The remote update is rejected because it's older than the local object. " +
							"Remote update:\n" +
							XStreamFactory.getInstance().toXML( object );
					log.warn( syncError );
					syncErrors.add( syncError );

					return null;
				}
				// Both versions are the same
				else if (comparison == 0)
				{
					// Same version means nothing new. It is reported as a warning and the object
					// is not returned as applied.
					String syncWarning = "The remote update " + object.getClass().getSimpleName() + "[uuid=" +
							object.getUuid() + "] is skipped. " +
							"It has the same version as the local object, version = " + object.getJournalEntryId() + ".";
					// Logged at info level but still added to the warnings list.
					log.info( syncWarning );
					syncWarnings.add( syncWarning );
					return null;
				}
				else
				{
					// The remote update is newer, accept the change
				}

				// Object updated locally
				boolean hasJournalEntries = !dao.getJournalEntryDAO().getJournalEntries( localObject.getClass(),
						localObject.getUuid() ).isEmpty();

				// The remote version wins over a local edit. Both versions are kept in the warning
				// as XML so the lost local values can be seen.
				if (hasJournalEntries)
				{
					// Local update - Remote update conflict
					String syncWarning = "Conflict (Local Update - Remote Update) for object " + localObject.getUuid() +
							". Replacing local object with the remote update. " +
							"Local object:\n" +
							XStreamFactory.getInstance().toXML( localObject ) + "\n" +
							"Remote update:\n" +
							XStreamFactory.getInstance().toXML( object );
					log.warn( syncWarning );
					syncWarnings.add( syncWarning );
				}
			}

			// Apply the changes from the remote update and update the object in the database
			
			localObject.copyFrom( object, copyPermission, dao );
			// Remote values overwrite the local instance in place, so references to that instance
			// stay valid, and the result is then saved.
			persistObject( localObject );

			// Check if the object needs to be moved to another parent

			BaseObject newParent = localObject.getParent();
			existingParent = EntityCache.resolve( parent, dao );
			// getParent is read after copyFrom. The object is moved only when both parents are
			// known and their UUIDs differ. The remote parent is resolved again here, because
			// checkReferences may just have restored it from local history.
			if (newParent != null && existingParent != null && !newParent.getUuid().equals( existingParent.getUuid() ))
			{
				// Move the object to the new parent
				moveObject( localObject, existingParent );
			}

			// Check if an item should be attached or detached

			updateItemAttachment( object );

			// The updated local instance is returned and cached by mergeObjects.
			return (T) localObject;
		}
	}

	// Deletes the objects from the repository
	private <T extends BaseObject> List<UUID> deleteObjects( Class<T> type, List<UUID> uuids, List<String> syncWarnings,
			List<String> syncErrors, Person copyPermission )
	{
		// A null list means nothing to delete.
		if (uuids == null)
			return new ArrayList<UUID>();
		
		List<UUID> deletedObjects = new ArrayList<UUID>();
		// Only UUIDs that deleteObject reports as done are returned, so the result lists effective
		// deletions.
		for (UUID uuid : uuids)
		{
			if (deleteObject( type, uuid, syncWarnings, syncErrors, copyPermission ))
			{
				deletedObjects.add( uuid );
			}
		}
		// On non-versionable repositories this also includes objects that were already deleted
		// locally.
		return deletedObjects;
	}

	// Deletes the object from the repository unless it is referenced by other objects or doesn't exist locally
	private <T extends BaseObject> boolean deleteObject( Class<T> type, UUID uuid, List<String> syncWarnings, List<String> syncErrors,
			Person copyPermission )
	{
		// A missing object leads to one of four outcomes, depending on the repository kind and
		// whether local history exists.
		BaseObject object = EntityCache.getByUuid( type, uuid, dao );
		// Check if the object doesn't exist
		if (object == null)
		{
			boolean hasJournalEntries = !dao.getJournalEntryDAO().getJournalEntries( type, uuid ).isEmpty();

			// Versionable
			if (dao.isVersionable())
			{
				// Versionable: an earlier local delete is a warning, and an object that never
				// existed locally is an error. Both return false.
				if (hasJournalEntries)
				{
					// Object was already deleted
					String syncWarning = "Can't delete " + type.getSimpleName() + "[uuid=" + uuid +
							"]. This object was already deleted.";
					log.info( syncWarning );
					syncWarnings.add( syncWarning );
				}
				else
				{
					// Object never existed locally
					String syncError = "Can't delete " + type.getSimpleName() + "[uuid=" + uuid +
							"]. This object doesn't exist in the database.";
					log.info( syncError );
					syncErrors.add( syncError );
				}
			}
			// Non-versionable
			else
			{
				// Non-versionable: an object already deleted locally counts as done, so its UUID
				// appears in the result and its journal entries are later cleared.
				if (hasJournalEntries)
				{
					// Object was already deleted
					String syncWarning = "Can't delete " + type.getSimpleName() + "[uuid=" + uuid +
							"]. This object was already deleted.";
					log.info( syncWarning );
					syncWarnings.add( syncWarning );

					// Return true = success
					return true;
				}
				else
				{
					// Object never existed locally, reported as a warning
					String syncWarning = "Can't delete " + type.getSimpleName() + "[uuid=" + uuid +
							"]. This object doesn't exist in the database.";
					log.info( syncWarning );
					syncWarnings.add( syncWarning );
				}
			}

			// Both versionable outcomes and the non-versionable never-existed case end here.
			return false;
		}

		// Validate the user's permissions

		if (dao.isVersionable())
		{
			// Delete permission is checked only on versionable repositories, like the create and
			// update checks.
			Permissions.ValidationResult validationResult = Permissions.isAllowedToDelete( copyPermission, object );
			if (!validationResult.isValid())
			{
				String syncError = "The user '" + copyPermission.getUsername() + "' is not allowed to delete the object " +
						type.getSimpleName() + " [uuid=" + uuid + "]. Reason: " + validationResult.getError();
				log.info( syncError );
				syncErrors.add( syncError );
				return false;
			}
		}

		// Check if the object is referenced by other objects

		BaseObject referencingObject = findReferencingObject( object );
		// Lookup types and people are refused while anything still points at them. Other types get
		// null from the search and pass.
		if (referencingObject != null)
		{
			String syncError = "Can't delete " + type.getSimpleName() + "[uuid=" + uuid + "]. " +
					"This object is referenced by " + referencingObject.getClass().getSimpleName() + "[uuid=" +
					referencingObject.getUuid() + "] " +
					referencingObject.toString();
			log.info( syncError );
			syncErrors.add( syncError );

			return false;
		}

		// Remove the object
		if (dao.isVersionable())
		{
			// On versionable repositories the object is removed without looking at its journal.
			removeObject( object );
		}
		else
		{
			// Check if the object was updated locally
			boolean hasJournalEntries = !dao.getJournalEntryDAO().getJournalEntries( type, uuid ).isEmpty();

			// Local update - Remote delete conflict
			if (hasJournalEntries)
			{
				String syncWarning = "Conflict (Local Update - Remote Delete) for object " + type.getSimpleName() + "[uuid=" + uuid +
						"]. Discarding local update because the object was deleted remotely. " +
						"Local update:\n" +
						XStreamFactory.getInstance().toXML( object );
				log.warn( syncWarning );
				syncWarnings.add( syncWarning );
			}

			// The object is removed even when it was changed locally. The warning holds the lost
			// local state as XML.
			removeObject( object );
		}

		// True means the object was removed locally.
		return true;
	}

	// Updates the journal entry id property of the local objects that were successfully synchronized
	// Applies to non-versionable databases
	public synchronized void updateSlaveRepositoryOnSuccessfulSync( JournalChangesResult result )
	{
		// On versionable repositories no local journal bookkeeping is kept, so nothing needs
		// updating.
		if (dao.isVersionable())
		{
			return;
		}

		// Only objects listed in the result are touched. Anything rejected keeps its journal
		// entries and is part of the next outgoing changes.
		JournalChanges successfulJournalChanges = result.getJournalChanges();

		// The server's journal entry id becomes the local version of each accepted object, which
		// mergeObject compares against on the next sync.
		updateJournalEntryId( successfulJournalChanges.getBusiness() );
		updateJournalEntryIds( successfulJournalChanges.getCatalogItems() );
		updateJournalEntryIds( successfulJournalChanges.getClients() );
		updateJournalEntryIds( successfulJournalChanges.getDeposits() );
		updateJournalEntryIds( successfulJournalChanges.getExpenseCategories() );
		updateJournalEntryIds( successfulJournalChanges.getExpenses() );
		updateJournalEntryIds( successfulJournalChanges.getRecurringInvoices() );
		updateJournalEntryIds( successfulJournalChanges.getRecurringInvoiceItems() );
		updateJournalEntryIds( successfulJournalChanges.getInvoices() );
		updateJournalEntryIds( successfulJournalChanges.getItems() );
		updateJournalEntryIds( successfulJournalChanges.getPayments() );
		updateJournalEntryIds( successfulJournalChanges.getPeople() );
		// Products are included here and in deleteJournalEntries, like the other types.
		updateJournalEntryIds( successfulJournalChanges.getProducts() );
		updateJournalEntryIds( successfulJournalChanges.getProjects() );
		updateJournalEntryIds( successfulJournalChanges.getProjectMemberships() );
		updateJournalEntryIds( successfulJournalChanges.getTaskCategories() );
		updateJournalEntryIds( successfulJournalChanges.getTasks() );
		updateJournalEntryIds( successfulJournalChanges.getTaskAssignments() );
		updateJournalEntryIds( successfulJournalChanges.getTaxes() );
		updateJournalEntryIds( successfulJournalChanges.getTaxGroups() );
		updateJournalEntryIds( successfulJournalChanges.getTimeEntries() );
		updateJournalEntryIds( successfulJournalChanges.getTripRates() );
		updateJournalEntryIds( successfulJournalChanges.getTrips() );

		// Delete the journal entries of the successfully synchronized objects
		deleteJournalEntries( result );
	}

	// Updates the journal entry id property of the local object based on the specified object from
	// the server (the UUIDs must be identical)
	// Applies to non-versionable databases
	private <T extends BaseObject> void updateJournalEntryId( T serverObject )
	{
		if (serverObject == null)
			return;

		// Resolved by UUID. The local object has to exist, because the result is used without a
		// null check.
		BaseObject sourceObject = EntityCache.resolve( serverObject, dao );

		// Only the id is copied. Other values of the server object are ignored.
		sourceObject.setJournalEntryId( serverObject.getJournalEntryId() );
		persistObject( sourceObject );
	}

	// Updates the journal entry id property of the local objects that were successfully synchronized
	// Applies to non-versionable databases
	private <T extends BaseObject> void updateJournalEntryIds( List<T> successfulObjects )
	{
		// A null list, for example a section absent from the result, is skipped.
		if (successfulObjects == null)
			return;

		for (T successfulObject : successfulObjects)
		{
			// The objects are saved one at a time.
			updateJournalEntryId( successfulObject );
		}
	}

	// Deletes the journal entries of the objects in the specified sync result
	// Applies to non-versionable databases
	public void deleteJournalEntries( JournalChangesResult result )
	{
		// On versionable repositories no journal entries are cleared this way.
		if (dao.isVersionable())
		{
			return;
		}

		// Holds both the accepted changed objects and the accepted deleted UUIDs.
		JournalChanges successfulJournalChanges = result.getJournalChanges();

		// The business is cleared by instance, while other types are cleared by type and UUID.
		if (successfulJournalChanges.getBusiness() != null)
		{
			dao.getJournalEntryDAO().deleteJournalEntry( successfulJournalChanges.getBusiness() );
		}

		// Entries of accepted updates are cleared, so the next getJournalChanges no longer sees
		// them as local changes.
		removeJournalEntries( CatalogItem.class, BaseObject.getUuids( successfulJournalChanges.getCatalogItems() ) );
		removeJournalEntries( Client.class, BaseObject.getUuids( successfulJournalChanges.getClients() ) );
		removeJournalEntries( Deposit.class, BaseObject.getUuids( successfulJournalChanges.getDeposits() ) );
		removeJournalEntries( ExpenseCategory.class,
				BaseObject.getUuids( successfulJournalChanges.getExpenseCategories() ) );
		removeJournalEntries( Expense.class, BaseObject.getUuids( successfulJournalChanges.getExpenses() ) );
		removeJournalEntries( RecurringInvoice.class,
				BaseObject.getUuids( successfulJournalChanges.getRecurringInvoices() ) );
		removeJournalEntries( RecurringInvoiceItem.class,
				BaseObject.getUuids( successfulJournalChanges.getRecurringInvoiceItems() ) );
		removeJournalEntries( Invoice.class, BaseObject.getUuids( successfulJournalChanges.getInvoices() ) );
		removeJournalEntries( Item.class, BaseObject.getUuids( successfulJournalChanges.getItems() ) );
		removeJournalEntries( Payment.class, BaseObject.getUuids( successfulJournalChanges.getPayments() ) );
		removeJournalEntries( Person.class, BaseObject.getUuids( successfulJournalChanges.getPeople() ) );
		removeJournalEntries( Product.class, BaseObject.getUuids( successfulJournalChanges.getProducts() ) );
		removeJournalEntries( ProjectMembership.class,
				BaseObject.getUuids( successfulJournalChanges.getProjectMemberships() ) );
		removeJournalEntries( Project.class, BaseObject.getUuids( successfulJournalChanges.getProjects() ) );
		removeJournalEntries( TaskCategory.class,
				BaseObject.getUuids( successfulJournalChanges.getTaskCategories() ) );
		removeJournalEntries( Task.class, BaseObject.getUuids( successfulJournalChanges.getTasks() ) );
		removeJournalEntries( TaskAssignment.class,
				BaseObject.getUuids( successfulJournalChanges.getTaskAssignments() ) );
		removeJournalEntries( Tax.class, BaseObject.getUuids( successfulJournalChanges.getTaxes() ) );
		removeJournalEntries( TaxGroup.class, BaseObject.getUuids( successfulJournalChanges.getTaxGroups() ) );
		removeJournalEntries( TimeEntry.class, BaseObject.getUuids( successfulJournalChanges.getTimeEntries() ) );
		removeJournalEntries( TripRate.class, BaseObject.getUuids( successfulJournalChanges.getTripRates() ) );
		removeJournalEntries( Trip.class, BaseObject.getUuids( successfulJournalChanges.getTrips() ) );

		// Entries of accepted deletes are cleared too, so the deletes are not sent again.
		removeJournalEntries( CatalogItem.class, successfulJournalChanges.getDeletedCatalogItems() );
		removeJournalEntries( Client.class, successfulJournalChanges.getDeletedClients() );
		removeJournalEntries( Deposit.class, successfulJournalChanges.getDeletedDeposits() );
		removeJournalEntries( ExpenseCategory.class, successfulJournalChanges.getDeletedExpenseCategories() );
		removeJournalEntries( Expense.class, successfulJournalChanges.getDeletedExpenses() );
		removeJournalEntries( RecurringInvoice.class, successfulJournalChanges.getDeletedRecurringInvoices() );
		removeJournalEntries( RecurringInvoiceItem.class, successfulJournalChanges.getDeletedRecurringInvoiceItems() );
		removeJournalEntries( Invoice.class, successfulJournalChanges.getDeletedInvoices() );
		removeJournalEntries( Item.class, successfulJournalChanges.getDeletedItems() );
		removeJournalEntries( Payment.class, successfulJournalChanges.getDeletedPayments() );
		removeJournalEntries( Person.class, successfulJournalChanges.getDeletedPeople() );
		removeJournalEntries( Product.class, successfulJournalChanges.getDeletedProducts() );
		removeJournalEntries( ProjectMembership.class, successfulJournalChanges.getDeletedProjectMemberships() );
		removeJournalEntries( Project.class, successfulJournalChanges.getDeletedProjects() );
		removeJournalEntries( TaskCategory.class, successfulJournalChanges.getDeletedTaskCategories() );
		removeJournalEntries( Task.class, successfulJournalChanges.getDeletedTasks() );
		removeJournalEntries( TaskAssignment.class, successfulJournalChanges.getDeletedTaskAssignments() );
		removeJournalEntries( Tax.class, successfulJournalChanges.getDeletedTaxes() );
		removeJournalEntries( TaxGroup.class, successfulJournalChanges.getDeletedTaxGroups() );
		removeJournalEntries( TimeEntry.class, successfulJournalChanges.getDeletedTimeEntries() );
		removeJournalEntries( TripRate.class, successfulJournalChanges.getDeletedTripRates() );
		removeJournalEntries( Trip.class, successfulJournalChanges.getDeletedTrips() );
	}

	// Deletes journal entries for a list of objects
	// Applies to non-versionable databases
	private void removeJournalEntries( Class type, List<UUID> uuids )
	{
		// A null list, for example a missing section, is skipped.
		if (uuids == null)
			return;

		for (UUID uuid : uuids)
		{
			// Entries are deleted by type and UUID, which works for objects that no longer exist.
			dao.getJournalEntryDAO().deleteJournalEntry( type, uuid );
		}
	}

	// Creates a new instance of the specified type
	private <T extends BaseObject> T createInstance( Class<T> type )
	{
		try
		{
			// Class.newInstance needs an accessible no-argument constructor.
			return type.newInstance();
		}
		catch( Exception e )
		{
			// Any failure returns null after logging.
			log.warn( "Failed to create new object", e );
			return null;
		}
	}

	// Checks if the local object has an attached item that should be changed
	private void updateItemAttachment( BaseObject object )
	{
		// Runs after the local object exists, with the incoming object as input. For linkable
		// types it compares the local and incoming item link. Same item: nothing happens.
		// Different items: detach then attach. Incoming unlinked: detach. Only incoming linked:
		// attach.
		if (object instanceof TimeEntry)
		{
			TimeEntry remoteObject = (TimeEntry) object;
			// Resolves the local counterpart, which the caller has just added or updated.
			TimeEntry localObject = EntityCache.resolve( remoteObject, dao );

			if (localObject.getItem() != null)
			{
				if (remoteObject.getItem() != null)
				{
					// Links are compared by UUID, because the incoming item is a different
					// instance from the local one.
					if (!localObject.getItem().getUuid().equals( remoteObject.getItem().getUuid() ))
					{
						Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
						dao.getTimeEntryDAO().detachTimeEntry( localObject );
						dao.getTimeEntryDAO().attachTimeEntry( newItem, localObject );
					}
				}
				else
				{
					// The incoming time entry is no longer linked, so the local link is dropped.
					dao.getTimeEntryDAO().detachTimeEntry( localObject );
				}
			}
			else
			{
				if (remoteObject.getItem() != null)
				{
					// The target item is resolved locally. Items are merged before time entries in
					// both init and synchronize.
					Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
					dao.getTimeEntryDAO().attachTimeEntry( newItem, localObject );
				}
			}
		}
		else if (object instanceof Expense)
		{
			// Expenses follow the same four cases as time entries, through the expense DAO.
			Expense remoteObject = (Expense) object;
			Expense localObject = EntityCache.resolve( remoteObject, dao );

			if (localObject.getItem() != null)
			{
				if (remoteObject.getItem() != null)
				{
					if (!localObject.getItem().getUuid().equals( remoteObject.getItem().getUuid() ))
					{
						Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
						dao.getExpenseDAO().detachExpense( localObject );
						dao.getExpenseDAO().attachExpense( newItem, localObject );
					}
				}
				else
				{
					dao.getExpenseDAO().detachExpense( localObject );
				}
			}
			else
			{
				if (remoteObject.getItem() != null)
				{
					Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
					dao.getExpenseDAO().attachExpense( newItem, localObject );
				}
			}
		}
		else if (object instanceof Trip)
		{
			// Trips follow the same four cases, through the trip DAO.
			Trip remoteObject = (Trip) object;
			Trip localObject = EntityCache.resolve( remoteObject, dao );

			if (localObject.getItem() != null)
			{
				if (remoteObject.getItem() != null)
				{
					if (!localObject.getItem().getUuid().equals( remoteObject.getItem().getUuid() ))
					{
						Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
						dao.getTripDAO().detachTrip( localObject );
						dao.getTripDAO().attachTrip( newItem, localObject );
					}
				}
				else
				{
					dao.getTripDAO().detachTrip( localObject );
				}
			}
			else
			{
				if (remoteObject.getItem() != null)
				{
					Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
					dao.getTripDAO().attachTrip( newItem, localObject );
				}
			}
		}
		else if (object instanceof Product)
		{
			// Products follow the same four cases, through the product DAO.
			Product remoteObject = (Product) object;
			Product localObject = EntityCache.resolve( remoteObject, dao );

			if (localObject.getItem() != null)
			{
				if (remoteObject.getItem() != null)
				{
					if (!localObject.getItem().getUuid().equals( remoteObject.getItem().getUuid() ))
					{
						Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
						dao.getProductDAO().detachProduct( localObject );
						dao.getProductDAO().attachProduct( newItem, localObject );
					}
				}
				else
				{
					dao.getProductDAO().detachProduct( localObject );
				}
			}
			else
			{
				if (remoteObject.getItem() != null)
				{
					Item newItem = EntityCache.resolve( remoteObject.getItem(), dao );
					dao.getProductDAO().attachProduct( newItem, localObject );
				}
			}
		}
		else if (object instanceof Item)
		{
			Item remoteObject = (Item) object;
			Item localObject = EntityCache.resolve( remoteObject, dao );

			// For items only the attach direction is handled. A service item in the incoming copy
			// is attached to its task when the local one isn't a service item. No detach happens
			// here.
			if (!localObject.isServiceItem() && remoteObject.isServiceItem())
			{
				Task newTask = EntityCache.resolve( remoteObject.getTask(), dao );
				dao.getItemDAO().attachItem( newTask, localObject );
			}
		}
		else if (object instanceof Invoice)
		{
			Invoice remoteObject = (Invoice) object;
			Invoice localObject = EntityCache.resolve( remoteObject, dao );

			// An invoice is attached to its recurring invoice only when the local one has none
			// yet.
			if (localObject.getRecurringInvoice() == null && remoteObject.getRecurringInvoice() != null)
			{
				RecurringInvoice newRecurringInvoice = EntityCache.resolve( remoteObject.getRecurringInvoice(), dao );
				dao.getInvoiceDAO().attachInvoice( newRecurringInvoice, localObject );
			}
		}
		else if (object instanceof Deposit)
		{
			Deposit remoteObject = (Deposit) object;
			Deposit localObject = EntityCache.resolve( remoteObject, dao );

			// A deposit that became an invoice deposit is attached to its payment. The reverse is
			// not handled.
			if (!localObject.isInvoiceDeposit() && remoteObject.isInvoiceDeposit())
			{
				Payment newPayment = EntityCache.resolve( remoteObject.getPayment(), dao );
				dao.getDepositDAO().attachDeposit( newPayment, localObject );
			}
		}
	}

	// Adds a new object to the repository
	// Objects added by non-administrators to billable projects or tasks are made billable
	private void addNewObject( BaseObject parent, BaseObject newObject, Person copyPermission )
	{
		// Dispatches on the object's class to the matching DAO add method. The parent is cast to
		// the type that DAO expects, so a parent of the wrong class throws ClassCastException.
		if (newObject instanceof Business)
		{
			dao.getBusinessDAO().addBusiness( (Business) newObject );
		}
		else if (newObject instanceof CatalogItem)
		{
			// Catalog items, categories, taxes, trip rates, clients and people all hang directly
			// under the business.
			dao.getItemDAO().addCatalogItem( (Business) parent, (CatalogItem) newObject );
		}
		else if (newObject instanceof Client)
		{
			dao.getClientDAO().addClient( (Business) parent, (Client) newObject );
		}
		else if (newObject instanceof Deposit)
		{
			dao.getDepositDAO().addDeposit( (Client) parent, (Deposit) newObject );
		}
		else if (newObject instanceof ExpenseCategory)
		{
			dao.getExpenseDAO().addExpenseCategory( (Business) parent, (ExpenseCategory) newObject );
		}
		else if (newObject instanceof Expense)
		{
			// The rules below apply only to non-admins.
			Project project = (Project) parent;
			Expense expense = (Expense) newObject;
			// Example: a non-admin adds a 25.00 expense to a project that is billable with
			// billable expenses, so the expense becomes billable with total 25.00. An admin's
			// expense keeps the values it arrived with.
			if (!copyPermission.isAdmin() && project.isBillable() && project.getExpenseBillable())
			{
				expense.setBillable( true );

				// Billable expenses have the total set to the amount
				expense.setTotal( expense.getAmount() );
			}
			// Added after the billing fields are set, so the stored expense already carries them.
			dao.getExpenseDAO().addExpense( project, expense );
		}
		else if (newObject instanceof Invoice)
		{
			dao.getInvoiceDAO().addInvoice( (Client) parent, (Invoice) newObject );
		}
		else if (newObject instanceof Item)
		{
			dao.getItemDAO().addItem( (Invoice) parent, (Item) newObject );
		}
		else if (newObject instanceof RecurringInvoice)
		{
			dao.getRecurringInvoiceDAO().addRecurringInvoice( (Client) parent, (RecurringInvoice) newObject );
		}
		else if (newObject instanceof RecurringInvoiceItem)
		{
			dao.getRecurringInvoiceItemDAO().addRecurringInvoiceItem( (RecurringInvoice) parent,
					(RecurringInvoiceItem) newObject );
		}
		else if (newObject instanceof Payment)
		{
			dao.getPaymentDAO().addPayment( (Invoice) parent, (Payment) newObject );
		}
		else if (newObject instanceof Person)
		{
			dao.getPersonDAO().addPerson( (Business) parent, (Person) newObject );
		}
		else if (newObject instanceof Product)
		{
			dao.getProductDAO().addProduct( (Project) parent, (Product) newObject );
		}
		else if (newObject instanceof Project)
		{
			dao.getProjectDAO().addProject( (Client) parent, (Project) newObject );
		}
		else if (newObject instanceof ProjectMembership)
		{
			dao.getProjectMembershipDAO().addProjectMembership( (Project) parent, (ProjectMembership) newObject );
		}
		else if (newObject instanceof TaskCategory)
		{
			dao.getTaskDAO().addTaskCategory( (Business) parent, (TaskCategory) newObject );
		}
		else if (newObject instanceof Task)
		{
			// Tasks get their billing setup from their category or their project.
			Project project = (Project) parent;
			Task task = (Task) newObject;
			// The task becomes billable only when the project is billable and bills tasks.
			if (!copyPermission.isAdmin() && project.isBillable() && project.getTaskBillable())
			{
				task.setBillable( true );

				// Get the task billing configuration from the category or project
				TaskCategory category = task.getCategory();
				// A billable category overrides the project defaults, copying quantity type,
				// rounding rule, price and unit.
				if (category != null && category.getBillable())
				{
					task.setQuantityType( category.getQuantityType() );
					task.setTimeRoundingRule( category.getTimeRoundingRule() );
					task.setRegularPrice( category.getPrice() );
					task.setUnitOfMeasure( category.getUnitOfMeasure() );
				}
				else
				{
					// Without a billable category the project's task defaults are used.
					task.setQuantityType( project.getTaskQuantityType() );
					task.setTimeRoundingRule( project.getTaskTimeRoundingRule() );
					task.setRegularPrice( project.getTaskPrice() );
					task.setUnitOfMeasure( project.getTaskUnitOfMeasure() );
				}
			}
			dao.getTaskDAO().addTask( project, task );
		}
		else if (newObject instanceof TaskAssignment)
		{
			dao.getTaskAssignmentDAO().addTaskAssignment( (Task) parent, (TaskAssignment) newObject );
		}
		else if (newObject instanceof Tax)
		{
			dao.getTaxDAO().addTax( (Business) parent, (Tax) newObject );
		}
		else if (newObject instanceof TaxGroup)
		{
			dao.getTaxDAO().addTaxGroup( (Business) parent, (TaxGroup) newObject );
		}
		else if (newObject instanceof TimeEntry)
		{
			// Time entries hang under tasks, not projects.
			Task task = (Task) parent;
			TimeEntry timeEntry = (TimeEntry) newObject;
			// A time entry is made billable based only on its task's flag, not the project's.
			if (!copyPermission.isAdmin() && task.isBillable())
			{
				timeEntry.setBillable( true );
			}
			dao.getTimeEntryDAO().addTimeEntry( task, timeEntry );
		}
		else if (newObject instanceof TripRate)
		{
			dao.getTripDAO().addTripRate( (Business) parent, (TripRate) newObject );
		}
		else if (newObject instanceof Trip)
		{
			// Trips hang under projects and take their rate from the project.
			Project project = (Project) parent;
			Trip trip = (Trip) newObject;
			if (!copyPermission.isAdmin() && project.isBillable() && project.getTripBillable())
			{
				// The rate is chosen by the trip's distance unit.
				TripRate tripRate = project.getTripRate( trip.getDistance().getUnit() );
				// If a trip rate for this distance unit doesn't exist, leave the trip non-billable
				if (tripRate != null)
				{
					trip.setBillable( true );
					trip.setRate( tripRate );
				}
			}
			dao.getTripDAO().addTrip( project, trip );
		}
	}

	// Updates the data for an existing object in the repository
	private void persistObject( BaseObject object )
	{
		// Dispatches to the matching DAO persist method. An object of a type without a branch is
		// not saved.
		if (object instanceof Business)
		{
			dao.getBusinessDAO().persist( (Business) object );
		}
		else if (object instanceof CatalogItem)
		{
			dao.getItemDAO().persist( (CatalogItem) object );
		}
		else if (object instanceof Client)
		{
			dao.getClientDAO().persist( (Client) object );
		}
		else if (object instanceof Deposit)
		{
			dao.getDepositDAO().persist( (Deposit) object );
		}
		else if (object instanceof ExpenseCategory)
		{
			dao.getExpenseDAO().persist( (ExpenseCategory) object );
		}
		else if (object instanceof Expense)
		{
			dao.getExpenseDAO().persist( (Expense) object );
		}
		else if (object instanceof Invoice)
		{
			dao.getInvoiceDAO().persist( (Invoice) object );
		}
		else if (object instanceof Item)
		{
			dao.getItemDAO().persist( (Item) object );
		}
		else if (object instanceof RecurringInvoice)
		{
			dao.getRecurringInvoiceDAO().persist( (RecurringInvoice) object );
		}
		else if (object instanceof RecurringInvoiceItem)
		{
			dao.getRecurringInvoiceItemDAO().persist( (RecurringInvoiceItem) object );
		}
		else if (object instanceof Payment)
		{
			dao.getPaymentDAO().persist( (Payment) object );
		}
		else if (object instanceof Person)
		{
			dao.getPersonDAO().persist( (Person) object );
		}
		else if (object instanceof Product)
		{
			dao.getProductDAO().persist( (Product) object );
		}
		else if (object instanceof Project)
		{
			dao.getProjectDAO().persist( (Project) object );
		}
		else if (object instanceof ProjectMembership)
		{
			dao.getProjectMembershipDAO().persist( (ProjectMembership) object );
		}
		else if (object instanceof TaskCategory)
		{
			dao.getTaskDAO().persist( (TaskCategory) object );
		}
		else if (object instanceof Task)
		{
			dao.getTaskDAO().persist( (Task) object );
		}
		else if (object instanceof TaskAssignment)
		{
			dao.getTaskAssignmentDAO().persist( (TaskAssignment) object );
		}
		else if (object instanceof Tax)
		{
			dao.getTaxDAO().persist( (Tax) object );
		}
		else if (object instanceof TaxGroup)
		{
			dao.getTaxDAO().persist( (TaxGroup) object );
		}
		else if (object instanceof TimeEntry)
		{
			dao.getTimeEntryDAO().persist( (TimeEntry) object );
		}
		else if (object instanceof TripRate)
		{
			dao.getTripDAO().persist( (TripRate) object );
		}
		else if (object instanceof Trip)
		{
			dao.getTripDAO().persist( (Trip) object );
		}
	}

	// Deletes the object from the repository
	private void removeObject( BaseObject object )
	{
		// There is no Business branch, so a business is not removed here.
		if (object instanceof CatalogItem)
		{
			dao.getItemDAO().removeCatalogItem( (CatalogItem) object );
		}
		else if (object instanceof Client)
		{
			dao.getClientDAO().removeClient( (Client) object );
		}
		else if (object instanceof Deposit)
		{
			// Deposits, expenses, invoices, items, products, time entries and trips are detached
			// before removal, each from the object it is linked to.
			Deposit deposit = (Deposit) object;
			// Detach the deposit from its payment before removing it
			if (deposit.isInvoiceDeposit())
			{
				dao.getDepositDAO().detachDeposit( deposit );
			}
			dao.getDepositDAO().removeDeposit( (Deposit) object );
		}
		else if (object instanceof ExpenseCategory)
		{
			dao.getExpenseDAO().removeExpenseCategory( (ExpenseCategory) object );
		}
		else if (object instanceof Expense)
		{
			Expense expense = (Expense) object;
			// Detach the expense from its item before removing it
			if (expense.getItem() != null)
			{
				dao.getExpenseDAO().detachExpense( expense );
			}
			dao.getExpenseDAO().removeExpense( (Expense) object );
		}
		else if (object instanceof Invoice)
		{
			Invoice invoice = (Invoice) object;
			// Detach the invoice from its recurring invoice before removing it
			if (invoice.getRecurringInvoice() != null)
			{
				dao.getInvoiceDAO().detachInvoice( invoice );
			}
			dao.getInvoiceDAO().removeInvoice( invoice );
		}
		else if (object instanceof Item)
		{
			Item item = (Item) object;
			// Detach the service item from its task before removing it
			if (item.isServiceItem())
			{
				dao.getItemDAO().detachItem( item );
			}
			dao.getItemDAO().removeItem( (Item) object );
		}
		else if (object instanceof RecurringInvoice)
		{
			// Recurring invoices are removed directly. Their invoices were detached when those
			// invoices were removed.
			dao.getRecurringInvoiceDAO().removeRecurringInvoice( (RecurringInvoice) object );
		}
		else if (object instanceof RecurringInvoiceItem)
		{
			dao.getRecurringInvoiceItemDAO().removeRecurringInvoiceItem( (RecurringInvoiceItem) object );
		}
		else if (object instanceof Payment)
		{
			dao.getPaymentDAO().removePayment( (Payment) object );
		}
		else if (object instanceof Person)
		{
			dao.getPersonDAO().removePerson( (Person) object );
		}
		else if (object instanceof Product)
		{
			Product product = (Product) object;
			// Detach the product from its item before removing it
			if (product.getItem() != null)
			{
				dao.getProductDAO().detachProduct( product );
			}
			dao.getProductDAO().removeProduct( (Product) object );
		}
		else if (object instanceof Project)
		{
			// Projects, tasks, memberships and the lookup types are removed without detaching
			// anything first.
			dao.getProjectDAO().removeProject( (Project) object );
		}
		else if (object instanceof ProjectMembership)
		{
			dao.getProjectMembershipDAO().removeProjectMembership( (ProjectMembership) object );
		}
		else if (object instanceof TaskCategory)
		{
			dao.getTaskDAO().removeTaskCategory( (TaskCategory) object );
		}
		else if (object instanceof Task)
		{
			dao.getTaskDAO().removeTask( (Task) object );
		}
		else if (object instanceof TaskAssignment)
		{
			dao.getTaskAssignmentDAO().removeTaskAssignment( (TaskAssignment) object );
		}
		else if (object instanceof Tax)
		{
			dao.getTaxDAO().removeTax( (Tax) object );
		}
		else if (object instanceof TaxGroup)
		{
			dao.getTaxDAO().removeTaxGroup( (TaxGroup) object );
		}
		else if (object instanceof TimeEntry)
		{
			TimeEntry timeEntry = (TimeEntry) object;
			// Detach the time entry from its item before removing it
			if (timeEntry.getItem() != null)
			{
				dao.getTimeEntryDAO().detachTimeEntry( timeEntry );
			}
			dao.getTimeEntryDAO().removeTimeEntry( (TimeEntry) object );
		}
		else if (object instanceof TripRate)
		{
			dao.getTripDAO().removeTripRate( (TripRate) object );
		}
		else if (object instanceof Trip)
		{
			Trip trip = (Trip) object;
			// Detach the trip from its item before removing it
			if (trip.getItem() != null)
			{
				dao.getTripDAO().detachTrip( trip );
			}
			dao.getTripDAO().removeTrip( (Trip) object );
		}
	}

	// Moves an object to another parent and saves the object
	private void moveObject( BaseObject existingObject, BaseObject parent )
	{
		// Moves through the DAO and, if the new parent isn't billable, clears billing on the moved
		// object and saves it. Project, Expense, Product, Task, TimeEntry and Trip are handled,
		// and other types are not moved.
		if (existingObject instanceof Project)
		{
			Client newClient = (Client) parent;
			Project project = (Project) existingObject;

			// The move happens before the billing check, so it also applies when billing is
			// untouched.
			dao.getProjectDAO().moveProject( project, newClient );

			// Disable the billing for the project and its sub-items if the new client isn't billable
			if (!newClient.isBillable() && project.isBillable())
			{
				project.setBillable( false );
				project.setTaskBillable( false );
				// A new Money in the task price's currency, built the same way the code resets
				// expense totals and task prices.
				project.setTaskPrice( Money.valueOf( project.getTaskPrice().getCurrency() ) );
				project.setExpenseBillable( false );
				project.setTripBillable( false );
				project.setUpdated( new Date() );
				dao.getProjectDAO().persist( project );

				// Update all tasks and time entries
				for (Task task : project.getTasks())
				{
					// Time entries are reset only under tasks that were billable. Entries under
					// other tasks keep their flag.
					if (task.isBillable())
					{
						task.setBillable( false );
						dao.getTaskDAO().persist( task );

						// All time entries of a reset task are cleared, whether or not each was
						// billable.
						for (TimeEntry timeEntry : task.getTimeEntries())
						{
							timeEntry.setBillable( false );
							timeEntry.setUpdated( new Date() );
							dao.getTimeEntryDAO().persist( timeEntry );
						}
					}
				}

				// Update all expenses
				for (Expense expense : project.getExpenses())
				{
					// Unlike a direct expense move, expense totals are not reset in this cascade.
					if (expense.isBillable())
					{
						expense.setBillable( false );
						dao.getExpenseDAO().persist( expense );
					}
				}

				// Update all trips
				for (Trip trip : project.getTrips())
				{
					if (trip.isBillable())
					{
						trip.setBillable( false );
						dao.getTripDAO().persist( trip );
					}
				}
			}
		}
		else if (existingObject instanceof Expense)
		{
			Project newProject = (Project) parent;
			Expense expense = (Expense) existingObject;

			// The expense moves to the new project first.
			dao.getExpenseDAO().moveExpense( expense, newProject );

			// Disable billing if the project isn't billable
			if (!newProject.isBillable() && expense.isBillable())
			{
				// Billing is cleared and the total reset, as the existing comment notes.
				expense.setBillable( false );

				// Set the total amount to zero
				expense.setTotal( Money.valueOf( expense.getAmount().getCurrency() ) );
				expense.setUpdated( new Date() );
				dao.getExpenseDAO().persist( expense );
			}
		}
		else if (existingObject instanceof Product)
		{
			// Products keep their billing values when moved.
			dao.getProductDAO().moveProduct( (Product) existingObject, (Project) parent );
		}
		else if (existingObject instanceof Task)
		{
			Project newProject = (Project) parent;
			Task task = (Task) existingObject;

			// The task moves first, and billing is then checked against the new project.
			dao.getTaskDAO().moveTask( task, newProject );

			// Example: a billable task moved into a non-billable project loses its billing, gets
			// its price reset and units set to zero, and its billable time entries are made
			// non-billable.
			if (!newProject.isBillable() && task.isBillable())
			{
				task.setBillable( false );

				// Set the price and units to zero
				task.setRegularPrice( Money.valueOf( task.getRegularPrice().getCurrency() ) );
				// BigDecimal.ZERO has scale 0, so the stored units lose any earlier scale.
				task.setUnits( BigDecimal.ZERO );
				task.setUpdated( new Date() );
				dao.getTaskDAO().persist( task );

				// Disable the billing for all time entries
				for (TimeEntry timeEntry : task.getTimeEntries())
				{
					if (timeEntry.isBillable())
					{
						timeEntry.setBillable( false );
						timeEntry.setUpdated( new Date() );
						dao.getTimeEntryDAO().persist( timeEntry );
					}
				}
			}
		}
		else if (existingObject instanceof TimeEntry)
		{
			Task task = (Task) parent;
			TimeEntry timeEntry = (TimeEntry) existingObject;

			// A time entry is checked against the new task's flag, not the project's.
			dao.getTimeEntryDAO().moveTimeEntry( timeEntry, task );

			// Disable the billing if the task isn't billable
			if (!task.isBillable() && timeEntry.isBillable())
			{
				timeEntry.setBillable( false );
				timeEntry.setUpdated( new Date() );
				dao.getTimeEntryDAO().persist( timeEntry );
			}
		}
		else if (existingObject instanceof Trip)
		{
			Project newProject = (Project) parent;
			Trip trip = (Trip) existingObject;

			// The trip moves first, and billing is then checked against the new project.
			dao.getTripDAO().moveTrip( trip, newProject );

			// Disable the billing if the project isn't billable
			if (!newProject.isBillable() && trip.isBillable())
			{
				trip.setBillable( false );
				// The rate link is dropped along with the billable flag.
				trip.setRate( null );
				trip.setUpdated( new Date() );
				dao.getTripDAO().persist( trip );
			}
		}
	}

	// Finds an object that references the specified object, or null if there is none
	private BaseObject findReferencingObject( BaseObject object )
	{
		// Walks the business graph from its clients and returns the first object found that points
		// at the given one. Each deleted lookup object or person triggers a full scan.
		if (object instanceof TaskCategory)
		{
			// Only tasks under projects under clients are searched.
			for (Client client : dao.getBusinessDAO().getBusiness().getClients())
			{
				for (Project project : client.getProjects())
				{
					for (Task task : project.getTasks())
					{
						// The category is compared by UUID, so a cached or restored instance of
						// the same category still matches.
						if (task.getCategory() != null && task.getCategory().getUuid().equals( object.getUuid() ))
						{
							return task;
						}
					}
				}
			}
		}
		else if (object instanceof ExpenseCategory)
		{
			for (Client client : dao.getBusinessDAO().getBusiness().getClients())
			{
				for (Project project : client.getProjects())
				{
					for (Expense expense : project.getExpenses())
					{
						if (expense.getCategory() != null && expense.getCategory().getUuid().equals( object.getUuid() ))
						{
							return expense;
						}
					}
				}
			}
		}
		else if (object instanceof TripRate)
		{
			for (Client client : dao.getBusinessDAO().getBusiness().getClients())
			{
				for (Project project : client.getProjects())
				{
					for (Trip trip : project.getTrips())
					{
						if (trip.getRate() != null && trip.getRate().getUuid().equals( object.getUuid() ))
						{
							return trip;
						}
					}
				}
			}
		}
		else if (object instanceof CatalogItem)
		{
			// Catalog items are referenced from products, invoice items and recurring invoice
			// items.
			for (Client client : dao.getBusinessDAO().getBusiness().getClients())
			{
				for (Project project : client.getProjects())
				{
					for (Product product : project.getProducts())
					{
						if (product.getCatalogItem() != null && product.getCatalogItem().getUuid().equals( object.getUuid() ))
						{
							return product;
						}
					}
				}
				// Invoice items are checked after products, so a product is reported first when
				// both refer to the catalog item.
				for (Invoice invoice : client.getInvoices())
				{
					for (Item item : invoice.getItems())
					{
						if (item.getCatalogItem() != null && item.getCatalogItem().getUuid().equals( object.getUuid() ))
						{
							return item;
						}
					}
				}
				for (RecurringInvoice recurringInvoice : client.getRecurringInvoices())
				{
					for (RecurringInvoiceItem recurringInvoiceItem : recurringInvoice.getRecurringInvoiceItems())
					{
						if (recurringInvoiceItem.getCatalogItem() != null &&
								recurringInvoiceItem.getCatalogItem().getUuid().equals( object.getUuid() ))
						{
							return recurringInvoiceItem;
						}
					}
				}
			}
		}
		else if (object instanceof TaxGroup)
		{
			// Tax groups are searched on invoices, invoice items, recurring items, tasks,
			// expenses, including their tax-amount group, and products.
			for (Client client : dao.getBusinessDAO().getBusiness().getClients())
			{
				for (Invoice invoice : client.getInvoices())
				{
					// An invoice's own tax group is checked before its items.
					if (invoice.getTaxGroup() != null && invoice.getTaxGroup().getUuid().equals( object.getUuid() ))
					{
						return invoice;
					}
					for (Item item : invoice.getItems())
					{
						if (item.getTaxGroup() != null && item.getTaxGroup().getUuid().equals( object.getUuid() ))
						{
							return item;
						}
					}
				}
				for (RecurringInvoice recurringInvoice : client.getRecurringInvoices())
				{
					for (RecurringInvoiceItem recurringInvoiceItem : recurringInvoice.getRecurringInvoiceItems())
					{
						if (recurringInvoiceItem.getTaxGroup() != null &&
								recurringInvoiceItem.getTaxGroup().getUuid().equals( object.getUuid() ))
						{
							return recurringInvoiceItem;
						}
					}
				}
				for (Project project : client.getProjects())
				{
					for (Task task : project.getTasks())
					{
						if (task.getTaxGroup() != null && task.getTaxGroup().getUuid().equals( object.getUuid() ))
						{
							return task;
						}
					}
					for (Expense expense : project.getExpenses())
					{
						if (expense.getTaxGroup() != null && expense.getTaxGroup().getUuid().equals( object.getUuid() ))
						{
							return expense;
						}
						if (expense.getTaxAmountsTaxGroup() != null &&
								expense.getTaxAmountsTaxGroup().getUuid().equals( object.getUuid() ))
						{
							return expense;
						}
					}
					for (Product product : project.getProducts())
					{
						if (product.getTaxGroup() != null && product.getTaxGroup().getUuid().equals( object.getUuid() ))
						{
							return product;
						}
					}
				}
			}
		}
		else if (object instanceof Tax)
		{
			// A tax counts as referenced when any tax group lists it. Nothing else is searched for
			// taxes.
			for (TaxGroup taxGroup : dao.getBusinessDAO().getBusiness().getTaxGroups())
			{
				for (Tax tax : taxGroup.getTaxes())
				{
					if (tax.getUuid().equals( object.getUuid() ))
					{
						return taxGroup;
					}
				}
			}
		}
		else if (object instanceof Person)
		{
			// A person is referenced as creator of nearly any object, as the person of a
			// membership or assignment, and as on-behalf-of of a time entry. getCreator() is
			// dereferenced without a null check, so every object searched is expected to have a
			// creator.
			for (TaskCategory taskCategory : dao.getBusinessDAO().getBusiness().getTaskCategories())
			{
				if (taskCategory.getCreator().getUuid().equals( object.getUuid() ))
				{
					return taskCategory;
				}
			}
			for (ExpenseCategory expenseCategory : dao.getBusinessDAO().getBusiness().getExpenseCategories())
			{
				if (expenseCategory.getCreator().getUuid().equals( object.getUuid() ))
				{
					return expenseCategory;
				}
			}
			for (TripRate tripRate : dao.getBusinessDAO().getBusiness().getTripRates())
			{
				if (tripRate.getCreator().getUuid().equals( object.getUuid() ))
				{
					return tripRate;
				}
			}
			for (CatalogItem catalogItem : dao.getBusinessDAO().getBusiness().getCatalogItems())
			{
				if (catalogItem.getCreator().getUuid().equals( object.getUuid() ))
				{
					return catalogItem;
				}
			}
			// Everything under clients is searched in one pass: deposits, invoices with items and
			// payments, recurring invoices with items, and projects.
			for (Client client : dao.getBusinessDAO().getBusiness().getClients())
			{
				if (client.getCreator().getUuid().equals( object.getUuid() ))
				{
					return client;
				}
				for (Deposit deposit : client.getDeposits())
				{
					if (deposit.getCreator().getUuid().equals( object.getUuid() ))
					{
						return deposit;
					}
				}
				for (Invoice invoice : client.getInvoices())
				{
					if (invoice.getCreator().getUuid().equals( object.getUuid() ))
					{
						return invoice;
					}
					for (Item item : invoice.getItems())
					{
						if (item.getCreator().getUuid().equals( object.getUuid() ))
						{
							return item;
						}
					}
					for (Payment payment : invoice.getPayments())
					{
						if (payment.getCreator().getUuid().equals( object.getUuid() ))
						{
							return payment;
						}
					}
				}
				for (RecurringInvoice recurringInvoice : client.getRecurringInvoices())
				{
					if (recurringInvoice.getCreator().getUuid().equals( object.getUuid() ))
					{
						return recurringInvoice;
					}
					for (RecurringInvoiceItem recurringInvoiceItem : recurringInvoice.getRecurringInvoiceItems())
					{
						if (recurringInvoiceItem.getCreator().getUuid().equals( object.getUuid() ))
						{
							return recurringInvoiceItem;
						}
					}
				}
				for (Project project : client.getProjects())
				{
					if (project.getCreator().getUuid().equals( object.getUuid() ))
					{
						return project;
					}
					for (ProjectMembership projectMembership : project.getMemberships())
					{
						if (projectMembership.getCreator().getUuid().equals( object.getUuid() ))
						{
							return projectMembership;
						}
						// Besides the creator, the membership's person counts, so a person can't
						// be deleted while still a project member.
						if (projectMembership.getPerson().getUuid().equals( object.getUuid() ))
						{
							return projectMembership;
						}
					}
					for (Task task : project.getTasks())
					{
						if (task.getCreator().getUuid().equals( object.getUuid() ))
						{
							return task;
						}
						for (TaskAssignment taskAssignment : task.getAssignments())
						{
							if (taskAssignment.getCreator().getUuid().equals( object.getUuid() ))
							{
								return taskAssignment;
							}
							if (taskAssignment.getPerson().getUuid().equals( object.getUuid() ))
							{
								return taskAssignment;
							}
						}
						for (TimeEntry timeEntry : task.getTimeEntries())
						{
							if (timeEntry.getCreator().getUuid().equals( object.getUuid() ))
							{
								return timeEntry;
							}
							// The on-behalf-of field is optional, so it is checked for null first.
							if (timeEntry.getOnBehalfOf() != null &&
									timeEntry.getOnBehalfOf().getUuid().equals( object.getUuid() ))
							{
								return timeEntry;
							}
						}
					}
					for (Expense expense : project.getExpenses())
					{
						if (expense.getCreator().getUuid().equals( object.getUuid() ))
						{
							return expense;
						}
					}
					for (Trip trip : project.getTrips())
					{
						if (trip.getCreator().getUuid().equals( object.getUuid() ))
						{
							return trip;
						}
					}
					for (Product product : project.getProducts())
					{
						if (product.getCreator().getUuid().equals( object.getUuid() ))
						{
							return product;
						}
					}
				}
			}
		}

		// Null means nothing refers to the object, and deleteObject may proceed.
		return null;
	}

	// Gets the specified objects from the repository that exist and may be deleted
	private <T extends BaseObject> List<T> loadDeletableObjects( List<UUID> uuids, Class<T> type, Person copyPermission )
	{
		// Used only to find parents whose children must be deleted. The parents themselves are
		// deleted later through deleteObjects.
		List<T> result = new ArrayList<T>();
		
		// A null list gives no parents, so no cascading happens.
		if (uuids == null)
			return result;
		
		for (UUID uuid : uuids)
		{
			// UUIDs that don't resolve locally are skipped without a message. deleteObjects
			// reports them later.
			T object = EntityCache.getByUuid( type, uuid, dao );

			if (object != null)
			{
				// On non-versionable repositories every existing object is returned.
				if (dao.isVersionable())
				{
					// Validate the delete permission
					Permissions.ValidationResult validationResult = Permissions.isAllowedToDelete( copyPermission, object );
					// On versionable repositories a parent the person may not delete contributes
					// no children, so its subtree stays intact.
					if (validationResult.isValid())
					{
						result.add( object );
					}
				}
				else
				{
					result.add( object );
				}
			}
		}

		return result;
	}
}
