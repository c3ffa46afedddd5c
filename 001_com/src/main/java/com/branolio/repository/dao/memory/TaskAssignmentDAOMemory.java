/*
 * Keeps task assignments in memory on their tasks. Add and remove change the task's assignments,
 * journal a CREATE or DELETE through DAOAccess, then fire the matching event. Persist journals an
 * UPDATE and fires a changed event.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.JournalOperation;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.repository.dao.AbstractTaskAssignmentDAO;
import com.branolio.repository.dao.DAOAccess;

public class TaskAssignmentDAOMemory extends AbstractTaskAssignmentDAO {

	public TaskAssignmentDAOMemory(DAOAccess dao) {
		super(dao);
	}
	
	public void persist(TaskAssignment assignment) {
		dao.addJournalEntryAndUpdateObject(assignment, JournalOperation.UPDATE);
		fireTaskAssignmentChanged(assignment);
	}

	public void addTaskAssignment(Task task, TaskAssignment assignment) {
		task.addAssignment(assignment);
		dao.addJournalEntryAndUpdateObject(assignment, JournalOperation.CREATE);
		fireTaskAssignmentAdded(task, assignment);
	}

	public void removeTaskAssignment(TaskAssignment assignment) {
		// The task is read before the assignment is removed so the removed event can still name
		// it.
		Task task = assignment.getTask();
		task.removeAssignment(assignment);
		dao.getJournalEntryDAO().addJournalEntry(assignment, JournalOperation.DELETE); 
		fireTaskAssignmentRemoved(task, assignment);
	}
}
