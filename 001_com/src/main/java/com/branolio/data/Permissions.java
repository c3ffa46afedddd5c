/*
 * Decides whether a user may create, read, update or delete domain objects, based on the user's
 * role (admin, manager or other) and on links such as project membership, task assignment and who
 * created the object. Create, update and delete checks return a ValidationResult with a message,
 * an optional ValidationCode and the object at fault; read checks return a plain boolean.
 * Overloads without a caller take the current user from the Repository singleton. Linked entities
 * named only by reference are looked up through EntityCache.resolve with the repository's DAO
 * access. Each check runs a fixed sequence of tests and returns the first failure it meets.
 */
package com.branolio.data;

import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Every member is static and the class keeps no state of its own; each call reads the current
 * user, master flag and data access from the Repository singleton.
 */
public class Permissions {
    /**
     * Checks by type alone, for the current repository user. Admins may create every type except
     * Person, and Person only when the repository is master. Non-admins get a whitelist:
     * TimeEntry, Expense and Trip, plus Task, TaskAssignment and ProjectMembership for managers.
     * For example, a manager asking for Task.class gets true and an individual gets false.
     */
    public static boolean isAllowedToCreate(Class objectType) {
        Person caller = Repository.getInstance().getPerson();
        if (caller.isAdmin()) {
            // Admins may create people only on the master repository; elsewhere Person creation is
            // refused even for admins.
            if (!Repository.getInstance().isMaster() && objectType.equals(Person.class)) {
                return false;
            }

            return true;
        }
        else {
            // List.contains uses Class.equals, so only the exact listed classes match and a
            // subclass of a listed type is not accepted.
            List<Class> available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class);
            if (caller.isManager())
                available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class, Task.class, TaskAssignment.class, ProjectMembership.class);
            return available.contains(objectType);
        }
    }

    /**
     * Checks a concrete object against a caller. The order is: required uuid, created and creator
     * fields, then the creator must be the caller, then rules that depend on role and type. The
     * first failing test returns INVALID; if none fails, VALID is returned at the end.
     */
    public static ValidationResult isAllowedToCreate(Person caller, BaseObject object) {
        if (object.getUuid() == null) {
            return ValidationResult.INVALID("Missing 'uuid' field.");
        }
        if (object.getCreated() == null) {
            return ValidationResult.INVALID("Missing 'created' field.");
        }
        if (object.getCreator() == null) {
            return ValidationResult.INVALID("Missing 'creator' field.");
        }
        // Runs after the null checks, so isCreator never sees an object with no creator; nobody,
        // not even an admin, may create objects on behalf of another user.
        if (!object.isCreator(caller)) {
            return ValidationResult.INVALID("Can't create objects for other users.");
        }
        // Admins may create every type except Person, but a TimeEntry still needs a task that
        // exists and that the admin is assigned to.
        if (caller.isAdmin()) {
            if (object instanceof Person)
                return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create other users remotely, they can only do it on the server.");
            else if (object instanceof TimeEntry) {
                TimeEntry entry = (TimeEntry)object;
                if (entry.getTask() == null)
                    return ValidationResult.INVALID("No task is specified for time entry [uuid=" + entry.getUuid() + "].");
                // A null result means the referenced task could not be found; the INVALID result
                // then carries the reference, so the caller can see which uuid was missing.
                Task task = EntityCache.resolve(entry.getTask(), Repository.getInstance().getDAOAccess());
                if (task == null)
                    return ValidationResult.INVALID("Missing task [uuid=" + entry.getTask().getUuid() + "].", entry.getTask());
                else if (!task.isAssignee(caller))
                    return ValidationResult.INVALID("Not assigned to task [uuid=" + task.getUuid() + "].", task);
            }
        } else {
            // Same whitelist as the type-level check, applied to object.getClass(), so the runtime
            // class must match exactly.
            List<Class> available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class);
            if (caller.isManager())
                available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class, Task.class, TaskAssignment.class, ProjectMembership.class);
            if (!available.contains(object.getClass())) {
                return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create " + object.getClass().getSimpleName() + " objects.");
            }
            // A manager may add members only to a project they belong to, and may never add
            // themselves.
            if (object instanceof ProjectMembership) {
                ProjectMembership membership = (ProjectMembership) object;
                Project project = EntityCache.resolve(membership.getProject(), Repository.getInstance().getDAOAccess());
                if (project == null)
                    return ValidationResult.INVALID("Missing project [uuid=" + membership.getProject().getUuid() + "].", membership.getProject());
                if (!project.isMember(caller)) {
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].");
                }
                // People are compared by uuid rather than by object identity, so a separate copy
                // of the caller's own record still counts as the caller.
                if (membership.getPerson().getUuid().equals(caller.getUuid())) {
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to assign themselves to projects.");
                }
            }
            if (object instanceof Task) {
                Task task = (Task) object;
                Project project = EntityCache.resolve(task.getProject(), Repository.getInstance().getDAOAccess());
                if (project == null)
                    return ValidationResult.INVALID("Missing project [uuid=" + task.getProject().getUuid() + "].", task.getProject());
                if (!project.isMember(caller)) {
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].");
                }
                // A task may not be created already flagged as invoiced; only admins can do that.
                if (task.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create objects that are already marked as invoiced.");
            }
            if (object instanceof TaskAssignment) {
                TaskAssignment assignment = (TaskAssignment) object;

                // The task must exist and belong to a project the caller is a member of. The
                // duplicate test runs only when the assigned person can be resolved; if that
                // lookup returns null, the duplicate test is skipped.
                Task task = EntityCache.resolve(assignment.getTask(), Repository.getInstance().getDAOAccess());
                if (task == null)
                    return ValidationResult.INVALID("Missing task [uuid=" + assignment.getTask().getUuid() + "].", assignment.getTask());
                if (!task.getProject().isMember(caller))
                    return ValidationResult.INVALID("Task [uuid=" + task.getUuid() + "] is not part of an assigned project.");
                Person assignedTo = EntityCache.resolve(assignment.getPerson(), Repository.getInstance().getDAOAccess());
                if (task != null && assignedTo != null && task.isAssignee(assignedTo)) {
                    return ValidationResult.INVALID("Person [uuid=" + assignedTo.getUuid() + "] is already assigned to task [uuid=" + task.getUuid() + "].");
                }
            }
            // A non-admin time entry needs a task that resolves, whose project includes the caller
            // and to which the caller is assigned, and it must not be invoiced or linked to an
            // invoice item. Membership is tested first, and only for a resolved task; a missing
            // task is reported by the next test.
            if (object instanceof TimeEntry) {
                TimeEntry time = (TimeEntry) object;
                if (time.getTask() == null)
                    return ValidationResult.INVALID("No task is specified for time entry [uuid=" + time.getUuid() + "].");
                Task task = EntityCache.resolve(time.getTask(), Repository.getInstance().getDAOAccess());
                if (task != null && !task.getProject().isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + task.getProject().getUuid() + "].", task.getProject());
                if (task == null)
                    return ValidationResult.INVALID("Missing task [uuid=" + time.getTask().getUuid() + "].", time.getTask());
                if (!task.isAssignee(caller))
                    return ValidationResult.INVALID("Not assigned to task [uuid=" + task.getUuid() + "].", task);
                if (time.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create objects that are already marked as invoiced.");
                if (time.getItem() != null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create objects that reference an invoice item.");
            }
            // An expense needs a resolvable project that includes the caller; a category is
            // optional but must resolve if given. For example, status SUBMITTED with no
            // reimbursement date passes, while any other status or any reimbursement date is
            // refused.
            if (object instanceof Expense) {
                Expense expense = (Expense) object;
                Project project = EntityCache.resolve(expense.getProject(), Repository.getInstance().getDAOAccess());
                if (project == null)
                    return ValidationResult.INVALID("Missing project [uuid=" + expense.getProject().getUuid() + "].", expense.getProject());
                if (project != null && !project.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].", project);
                if (expense.getCategory() != null) {
                    ExpenseCategory category = EntityCache.resolve(expense.getCategory(), Repository.getInstance().getDAOAccess());
                    if (category == null)
                        return ValidationResult.INVALID("Missing expense category [uuid=" + expense.getCategory().getUuid() + "].", expense.getCategory());
                }
                if (expense.getReimbursementDate() != null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create expenses with a reimbursement date.");
                // A null status is allowed here and means a non-reimbursable expense; a non-null
                // status must be SUBMITTED.
                if (expense.getReimbursementStatus() != null && !expense.getReimbursementStatus().equals(ExpenseReimbursementStatus.SUBMITTED))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create reimbursable expenses with a status other than Submitted.");
                if (expense.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create objects that are already marked as invoiced.");
                if (expense.getItem() != null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create objects that reference an invoice item.");
            }

            // Trips follow the same project, invoiced and invoice-item rules as expenses, with no
            // reimbursement fields.
            if (object instanceof Trip) {
                Trip trip = (Trip) object;
                Project project = EntityCache.resolve(trip.getProject(), Repository.getInstance().getDAOAccess());
                if (project == null)
                    return ValidationResult.INVALID("Missing project [uuid=" + trip.getProject().getUuid() + "].", trip.getProject());
                if (project != null && !project.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].", project);
                if (trip.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create objects that are already marked as invoiced.");
                if (trip.getItem() != null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to create objects that reference an invoice item.");
            }
        }

        // Reached only when no test above returned a failure, including for admin-created types
        // that have no rules of their own.
        return ValidationResult.VALID();
    }

    /**
     * Admins read everything. Other users first pass a whitelist by exact class, then a rule based
     * on relations for some types. Types that pass the whitelist and have no branch below, such as
     * Business, Tax, Person or ExpenseCategory, are readable by every non-admin.
     */
    public static boolean isAllowedToRead(Person caller, BaseObject object) {
        if (caller.isAdmin())
            return true;

        // Non-admin users can only read these types
        if (!Arrays.asList(Business.class, Tax.class, TaxGroup.class, Person.class, Client.class, Project.class, ProjectMembership.class, Task.class, TaskAssignment.class, TaskCategory.class, TimeEntry.class, Expense.class, ExpenseCategory.class, Trip.class).contains(object.getClass()))
            return false;

        // Clients and projects use membership alone, whatever the caller's role.
        if (object instanceof Client)
            return ((Client) object).isMember(caller);
        else if (object instanceof Project)
            return ((Project) object).isMember(caller);
        else if (object instanceof ProjectMembership) {
            // Managers and coworkers see every membership of their projects; individuals see only
            // memberships that name themselves.
            if (caller.isManager() || caller.isCoworker())
                return ((ProjectMembership) object).getProject().isMember(caller);
            else if (caller.isIndividual())
                return ((ProjectMembership)object).getPerson().getUuid().equals(caller.getUuid());
        }
        else if (object instanceof Task) {
            // Individuals see only tasks they are assigned to, even inside projects they belong
            // to.
            if (caller.isManager() || caller.isCoworker())
                return ((Task) object).getProject().isMember(caller);
            else if (caller.isIndividual())
                return ((Task) object).isAssignee(caller);
        }
        else if (object instanceof TaskAssignment) {
            if (caller.isManager() || caller.isCoworker())
                return ((TaskAssignment) object).getTask().getProject().isMember(caller);
            else if (caller.isIndividual())
                return ((TaskAssignment) object).getPerson().getUuid().equals(caller.getUuid());
        }
        else if (object instanceof TimeEntry) {
            // For example, a coworker sees a colleague's time entries in a shared project, but an
            // individual sees only entries they created in a project they belong to.
            if (caller.isManager() || caller.isCoworker())
                return ((TimeEntry) object).getTask().getProject().isMember(caller);
            else if (caller.isIndividual())
                return ((TimeEntry) object).getTask().getProject().isMember(caller) && object.isCreator(caller);
        }
        else if (object instanceof Expense) {
            if (caller.isManager() || caller.isCoworker())
                return ((Expense) object).getProject().isMember(caller);
            else if (caller.isIndividual())
                return ((Expense) object).getProject().isMember(caller) && object.isCreator(caller);
        }
        else if (object instanceof Trip) {
            if (caller.isManager() || caller.isCoworker())
                return ((Trip) object).getProject().isMember(caller);
            else if (caller.isIndividual())
                return ((Trip) object).getProject().isMember(caller) && object.isCreator(caller);
        }

        return true;
    }

    /**
     * Uses the same whitelist as the object check but skips the relation rules, so true here does
     * not mean every object of that type is readable.
     */
    public static boolean isAllowedToRead(Person caller, Class objectType) {
        if (caller.isAdmin())
            return true;

        return Arrays.asList(Business.class, Tax.class, TaxGroup.class, Person.class, Client.class, Project.class, ProjectMembership.class, Task.class, TaskAssignment.class, TaskCategory.class, TimeEntry.class, Expense.class, ExpenseCategory.class, Trip.class).contains(objectType);
    }

    /**
     * Passes the same object as both local and remote, so comparisons between old and new values
     * cannot fail, and only role, membership, creator and invoiced rules decide the result. A null
     * created field still fails. The message is dropped and only the boolean is returned.
     */
    public static <T extends BaseObject> boolean isAllowedToUpdate(T local) {
        return isAllowedToUpdate(Repository.getInstance().getPerson(), local, local).isValid();
    }

    /**
     * Stops at the first object that fails; an empty list returns true.
     */
    public static <T extends BaseObject> boolean isAllowedToUpdate(List<T> objects) {
        for (BaseObject object : objects)
            if (!isAllowedToUpdate(object))
                return false;
        return true;
    }

    /**
     * Compares the stored object (local) with the incoming one (remote). The created timestamp and
     * creator must not change. Person updates are handled first for every role, admins are limited
     * only on TimeEntry, and other users face a whitelist and then per-type rules.
     */
    public static <T extends BaseObject> ValidationResult isAllowedToUpdate(Person caller, T local, T remote) {
        // Local created must be present and equal to remote created; a null remote created against
        // a non-null local one also fails here.
        if (local.getCreated() == null || !local.getCreated().equals(remote.getCreated()))
            return ValidationResult.INVALID("The 'created' field is different for [uuid=" + remote.getUuid() + "]. Local = " + local.getCreated() + " vs remote = " + remote.getCreated(), remote);

        // Creator uuids must match when the local object has a creator. For example, local creator
        // A with remote creator null fails, but local null with remote B passes.
        if (local.getCreator() != null && (remote.getCreator() == null || !local.getCreator().getUuid().equals(remote.getCreator().getUuid())))
            return ValidationResult.INVALID("The 'creator' field is different [uuid=" + remote.getUuid() + "]. Local 'creator' is uuid = " + local.getCreator().getUuid(), remote);

        // This branch comes before the admin check, so admins too may update only their own Person
        // record remotely.
        if (remote instanceof Person) {
            Person remotePerson = (Person)remote;
            if (remotePerson.getUuid().equals(caller.getUuid())) {
                // Active flag and role are compared with the caller object passed in, not with the
                // local copy.
                if (remotePerson.getActive() != caller.getActive())
                    return ValidationResult.INVALID("Users can't disable themselves.");
                else if (!remotePerson.getRole().equals(caller.getRole()))
                    return ValidationResult.INVALID("Users can't change their role.");
                else if (!remotePerson.getEmail().equals(caller.getEmail()) && !EmailValidator.getInstance().isValid(remotePerson.getEmail()))
                    return ValidationResult.INVALID("The email address is not valid.");
                // Uniqueness is checked on every self update: a person found by this email with a
                // different uuid causes a failure.
                String email = remotePerson.getEmail();
                Person other = Repository.getInstance().getData().getPersonByEmail(email);
                if (other != null && !other.getUuid().equals(remotePerson.getUuid()))
                    return ValidationResult.INVALID("The email address is not unique, it is already used by someone else.");
            }
            else
                return ValidationResult.INVALID("Users can't update the details of other users remotely.");
        }
        else if (caller.isAdmin()) {
            // An admin may move a time entry only to a task that resolves and to which the entry's
            // original creator (taken from local) is assigned.
            if (local instanceof TimeEntry) {
                TimeEntry localEntry = (TimeEntry)local;
                TimeEntry remoteEntry = (TimeEntry)remote;
                Task task = remoteEntry.getTask() == null ? null : EntityCache.resolve(remoteEntry.getTask(), Repository.getInstance().getDAOAccess());
                if (task == null)
                    return ValidationResult.INVALID("Missing task for time entry [uuid=" + remoteEntry.getUuid() + "].", remoteEntry);
                // The entry's creator must be assigned to the new task
                if (!task.isAssignee(localEntry.getCreator()))
                    return ValidationResult.INVALID("Not assigned to task [uuid=" + task.getUuid() + "].", remoteEntry);
            }
        } else {
            // Non-managers may update TimeEntry, Expense, Trip and Person; managers may also
            // update Task and Project. The exact runtime class of local is tested.
            List<Class> available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class, Person.class);
            if (caller.isManager())
                available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class, Person.class, Task.class, Project.class);
            if (!available.contains(local.getClass()))
                return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update " + local.getClass().getSimpleName() + " objects.");

            // The caller must belong to the stored project, and the client may not change,
            // compared by uuid.
            if (local instanceof Project) {
                Project localProject = (Project)local;
                Project remoteProject = (Project)remote;
                if (!localProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + localProject.getUuid() + "].");

                if (!remoteProject.getClient().getUuid().equals(localProject.getClient().getUuid())) {
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to move projects.");
                }
            }

            // The caller must belong to both the old project and the new one, which is resolved
            // through the cache; the invoiced flag may not change.
            if (local instanceof Task) {
                Task localTask = (Task)local;
                Task remoteTask = (Task)remote;
                Project localProject = localTask.getProject();
                if (!localProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + localProject.getUuid() + "].");
                Project remoteProject = EntityCache.resolve(remoteTask.getProject(), Repository.getInstance().getDAOAccess());
                if (remoteProject == null)
                    return ValidationResult.INVALID("Missing project for task [uuid=" + remoteTask.getUuid() + "].", remoteTask.getProject());
                if (!remoteProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + remoteProject.getUuid() + "].");

                if (localTask.isInvoiced() != remoteTask.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change the invoiced status of an object.");
            }

            // Checks run in this order: old project membership, new task resolves, new project
            // membership, original creator assigned to the new task, caller is the creator, entry
            // not invoiced, flag unchanged, no invoice item.
            if (local instanceof TimeEntry) {
                TimeEntry localEntry = (TimeEntry)local;
                TimeEntry remoteEntry = (TimeEntry)remote;
                Project localProject = localEntry.getTask().getProject();
                if (!localProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + localProject.getUuid() + "].");
                Task remoteTask = EntityCache.resolve(remoteEntry.getTask(), Repository.getInstance().getDAOAccess());
                if (remoteTask == null)
                    return ValidationResult.INVALID("Missing task for time entry [uuid=" + remoteEntry.getUuid() + "].", remoteEntry.getTask());
                Project remoteProject = remoteTask.getProject();
                if (!remoteProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + remoteProject.getUuid() + "].");
                if (!remoteTask.isAssignee(localEntry.getCreator()))
                    return ValidationResult.INVALID("Not assigned to task [uuid=" + remoteTask.getUuid() + "].", remoteEntry);
                if (!local.isCreator(caller))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update " +  local.getClass().getSimpleName() + " objects created by other users.");
                if (localEntry.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update invoiced objects.");
                // Since an invoiced local entry has already been refused, this test only catches a
                // change from not invoiced to invoiced.
                if (localEntry.isInvoiced() != remoteEntry.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change the invoiced status of an object.");
                if (remoteEntry.getItem() != null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update objects to reference an invoice item.");
            }
            // Same membership, creator and invoice rules as time entries, with the project
            // resolved from remote, plus reimbursement rules. The date must stay the same. The
            // status may go from none to SUBMITTED, from SUBMITTED to none, or stay the same.
            if (local instanceof Expense) {
                Expense localExpense = (Expense)local;
                Expense remoteExpense = (Expense)remote;
                Project localProject = localExpense.getProject();
                if (!localProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + localProject.getUuid() + "].");
                Project remoteProject = EntityCache.resolve(remoteExpense.getProject(), Repository.getInstance().getDAOAccess());
                if (!remoteProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + remoteProject.getUuid() + "].");
                if (!local.isCreator(caller))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update " + local.getClass().getSimpleName() + " objects created by other users.");
                if (localExpense.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update invoiced objects.");
                if (localExpense.isInvoiced() != remoteExpense.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change the invoiced status of an object.");
                if (remoteExpense.getItem() != null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update objects to reference an invoice item.");
                // The three clauses cover a date being added, removed or changed, while keeping
                // equals away from null dates.
                if ((localExpense.getReimbursementDate() == null && remoteExpense.getReimbursementDate() != null)
                        || (localExpense.getReimbursementDate() != null && remoteExpense.getReimbursementDate() == null)
                        || (localExpense.getReimbursementDate() != null && remoteExpense.getReimbursementDate() != null && !localExpense.getReimbursementDate().equals(remoteExpense.getReimbursementDate())))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change the reimbursement date for reimbursable expenses.");
                // For example, null to APPROVED-like values other than SUBMITTED fails here, while
                // null to SUBMITTED passes.
                if (localExpense.getReimbursementStatus() == null && remoteExpense.getReimbursementStatus() != null && !remoteExpense.getReimbursementStatus().equals(ExpenseReimbursementStatus.SUBMITTED))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change non-reimbursable expenses to reimbursable with a status different from Submitted.");
                if (localExpense.getReimbursementStatus() != null && !localExpense.getReimbursementStatus().equals(ExpenseReimbursementStatus.SUBMITTED) && remoteExpense.getReimbursementStatus() == null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change reimbursable expenses with a status different from Submitted to non-reimbursable.");
                // Any change between two non-null statuses fails, including SUBMITTED to another
                // status.
                if (localExpense.getReimbursementStatus() != null && remoteExpense.getReimbursementStatus() != null && !localExpense.getReimbursementStatus().equals(remoteExpense.getReimbursementStatus()))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change the reimbursement status.");
            }

            // Trips follow the same old and new project, creator and invoice rules as expenses,
            // with no reimbursement fields.
            if (local instanceof Trip) {
                Trip localTrip = (Trip)local;
                Trip remoteTrip = (Trip)remote;
                Project localProject = localTrip.getProject();
                if (!localProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + localProject.getUuid() + "].");
                Project remoteProject = EntityCache.resolve(remoteTrip.getProject(), Repository.getInstance().getDAOAccess());
                if (!remoteProject.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + remoteProject.getUuid() + "].");
                if (!local.isCreator(caller))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update " + local.getClass().getSimpleName() + " objects created by other users.");
                if (localTrip.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update invoiced objects.");
                if (localTrip.isInvoiced() != remoteTrip.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to change the invoiced status of an object.");
                if (remoteTrip.getItem() != null)
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to update objects to reference an invoice item.");
            }
        }

        // Reached when every applicable test passed, including admin updates of types other than
        // TimeEntry.
        return ValidationResult.VALID();
    }

    /**
     * Uses the current repository user as caller.
     */
    public static <T extends BaseObject> ValidationResult isAllowedToDelete(T object) {
        return Permissions.isAllowedToDelete(Repository.getInstance().getPerson(), object);
    }

    /**
     * Reads the caller once, checks each object in order and returns the first failure unchanged;
     * an empty list is VALID.
     */
    public static <T extends BaseObject> ValidationResult isAllowedToDelete(List<T> objects) {
        Person caller = Repository.getInstance().getPerson();
        for (BaseObject object : objects) {
            ValidationResult result = isAllowedToDelete(caller, object);
            if (!result.isValid())
                return result;
        }

        return ValidationResult.VALID();
    }
 
    /**
     * Admins may not delete people or invoiced tasks, entries, expenses or trips, nor task
     * assignments that hasCreatedBy reports against the task's time entries; everything else is
     * allowed. Non-admins get the same whitelist as for creation, then checks per type.
     */
    public static ValidationResult isAllowedToDelete(Person caller, BaseObject object) {
        if (caller.isAdmin()) {
            if (object instanceof Person) {
                return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete other users remotely.");
            }
            else if (object instanceof Task) {
                Task task = (Task) object;
                if (task.isInvoiced())
                    return ValidationResult.INVALID(ValidationCode.TASK_DELETE_TASK_INVOICED, caller.getRole() + " users are not allowed to delete invoiced objects.");
            }
            else if (object instanceof TimeEntry) {
                TimeEntry entry = (TimeEntry)object;
                if (entry.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete invoiced objects.");
            }
            else if (object instanceof Expense) {
                Expense expense = (Expense)object;
                if (expense.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete invoiced objects.");
            }
            else if (object instanceof Trip) {
                Trip trip = (Trip)object;
                if (trip.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete invoiced objects.");
            }
            else if (object instanceof TaskAssignment) {
                TaskAssignment assignment = (TaskAssignment)object;
                // The assigned person is checked against the time entries of the assignment's
                // task, and the failure carries its own code.
                if (BaseObject.hasCreatedBy(assignment.getPerson(), assignment.getTask().getTimeEntries()))
                    return ValidationResult.INVALID(ValidationCode.TASK_ASSIGNMENT_DELETE_PERSON_HAS_TIME_ENTRIES, caller.getRole() + " users are not allowed to delete task assignments for people who recorded time on their tasks.");
            }
        }
        else {
            List<Class> available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class);
            if (caller.isManager())
                available = Arrays.asList(TimeEntry.class, Expense.class, Trip.class, Task.class, TaskAssignment.class, ProjectMembership.class);
            if (!available.contains(object.getClass())) {
                return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete " + object.getClass().getSimpleName() + " objects.");
            }

            // Managers may remove members only from their own projects and may not remove
            // themselves.
            if (object instanceof ProjectMembership) {
                ProjectMembership membership = (ProjectMembership) object;
                Project project = membership.getProject();
                if (!project.isMember(caller)) {
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].");
                }
                if (membership.getPerson().getUuid().equals(caller.getUuid())) {
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to revoke themselves from projects.");
                }
            }
            // Each task failure has its own code: not a project member, invoiced, or time entries
            // created by others, checked in that order.
            if (object instanceof Task) {
                Task task = (Task) object;
                Project project = task.getProject();
                if (!project.isMember(caller))
                    return ValidationResult.INVALID(ValidationCode.TASK_DELETE_USER_IS_NOT_PROJECT_MEMBER, "Not a member of project [uuid=" + project.getUuid() + "].");
                if (task.isInvoiced())
                    return ValidationResult.INVALID(ValidationCode.TASK_DELETE_TASK_INVOICED, caller.getRole() + " users are not allowed to delete invoiced objects.");
                if (BaseObject.hasCreatedByOthers(caller, task.getTimeEntries()))
                    return ValidationResult.INVALID(ValidationCode.TASK_DELETE_TIME_ENTRIES_USER_IS_NOT_CREATOR, caller.getRole() + " users are not allowed to delete tasks with time entries created by others.");
            }
            // A manager must belong to the task's project, and the same time-entry test as for
            // admins applies.
            if (object instanceof TaskAssignment) {
                TaskAssignment assignment = (TaskAssignment)object;
                Project project = assignment.getTask().getProject();
                if (!project.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].");
                if (BaseObject.hasCreatedBy(assignment.getPerson(), assignment.getTask().getTimeEntries()))
                    return ValidationResult.INVALID(ValidationCode.TASK_ASSIGNMENT_DELETE_PERSON_HAS_TIME_ENTRIES, caller.getRole() + " users are not allowed to delete task assignments for people who recorded time on their tasks.");
            }
            // For time entries, expenses and trips the creator test comes first, then project
            // membership, then the invoiced flag.
            if (object instanceof TimeEntry) {
                TimeEntry entry = (TimeEntry)object;
                if (!object.isCreator(caller))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete " +  object.getClass().getSimpleName() + " objects created by other users.");

                Project project = entry.getTask().getProject();
                if (!project.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].");
                if (entry.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete invoiced objects.");
            }
            if (object instanceof Expense) {
                Expense expense = (Expense)object;
                if (!object.isCreator(caller))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete " +  object.getClass().getSimpleName() + " objects created by other users.");

                Project project = expense.getProject();
                if (!project.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].");
                if (expense.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete invoiced objects.");
            }
            if (object instanceof Trip) {
                Trip trip = (Trip)object;
                if (!object.isCreator(caller))
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete " +  object.getClass().getSimpleName() + " objects created by other users.");

                Project project = trip.getProject();
                if (!project.isMember(caller))
                    return ValidationResult.INVALID("Not a member of project [uuid=" + project.getUuid() + "].");
                if (trip.isInvoiced())
                    return ValidationResult.INVALID(caller.getRole() + " users are not allowed to delete invoiced objects.");
            }
        }

        // Reached when no rule refused the deletion.
        return ValidationResult.VALID();
    }

    /**
     * UNDEFINED marks both valid results and failures without a specific code.
     */
    public enum ValidationCode {
        UNDEFINED,
        TASK_ASSIGNMENT_DELETE_PERSON_HAS_TIME_ENTRIES,
        TASK_DELETE_USER_IS_NOT_PROJECT_MEMBER,
        TASK_DELETE_TASK_INVOICED,
        TASK_DELETE_TIME_ENTRIES_USER_IS_NOT_CREATOR
    }

    /**
     * Validity depends only on whether error is null; code and object only add detail.
     */
    public static class ValidationResult {
        private ValidationCode code;
        private String error;
        private Object object;

        /**
         * Private, so results come only from the factory methods, and those are package-private,
         * so code outside the package can only read results.
         */
        private ValidationResult(ValidationCode code, String error, Object object) {
            this.code = code;
            this.error = error;
            this.object = object;
        }

        /**
         * Builds a new instance on each call, with no error and no object.
         */
        static ValidationResult VALID() {
            return new ValidationResult(ValidationCode.UNDEFINED, null, null);
        }

        static ValidationResult INVALID(String error) {
            return INVALID(ValidationCode.UNDEFINED, error, null);
        }

        static ValidationResult INVALID(ValidationCode code, String error) {
            return INVALID(code, error, null);
        }

        /**
         * The object is the entity or reference the failure concerns, such as an unresolved task
         * reference.
         */
        static ValidationResult INVALID(String error, Object object) {
            return INVALID(ValidationCode.UNDEFINED, error, object);
        }

        /**
         * A null error becomes an empty string so that an INVALID result never reports isValid as
         * true; for example, INVALID(code, null) gives error "" and isValid false.
         */
        static ValidationResult INVALID(ValidationCode code, String error, Object object) {
            if (error == null)
                return new ValidationResult(code, "", object);
            return new ValidationResult(code, error, object);
        }

        public boolean isValid() {
            return error == null;
        }

        public ValidationCode getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public Object getObject() {
            return object;
        }
    }
}
