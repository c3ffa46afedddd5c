/*
 * Keeps tasks in memory under projects and task categories under businesses. Task mutators change
 * the parent links, journal the change through DAOAccess and then fire a listener event. Category
 * methods only link and journal, firing no events. The query methods getLatestTasks, getTags and
 * getTaskUnitsOfMeasure return new empty lists, so this store answers none of them.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.JournalOperation;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.repository.dao.AbstractTaskDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.List;

public class TaskDAOMemory extends AbstractTaskDAO {

	public TaskDAOMemory(DAOAccess dao) {
		super(dao);
	}
	
	public void persist(Task task) {
		dao.addJournalEntryAndUpdateObject(task, JournalOperation.UPDATE);
		fireTaskChanged(task);
	}

	public void addTask(Project project, Task task) {
		project.addTask(task);
		dao.addJournalEntryAndUpdateObject(task, JournalOperation.CREATE);
		fireTaskAdded(project, task);
	}

	public void removeTask(Task task) {
		// The project is captured first so the removed event names the project the task left.
		Project project = task.getProject();
		project.removeTask(task);
		dao.getJournalEntryDAO().addJournalEntry(task, JournalOperation.DELETE); 
		fireTaskRemoved(project, task);
	}

	public void moveTask(Task task, Project project) {
		// Both projects are touched, but the moved event is given only the old one.
		Project oldProject = task.getProject();
		oldProject.removeTask(task);
		project.addTask(task);
		dao.addJournalEntryAndUpdateObject(task, JournalOperation.UPDATE);
		fireTaskMoved(oldProject, task);
	}

	@Override
	public List<Task> getLatestTasks(Business business, int maxCount,
			Person person) {
		// Ignores business, maxCount and person; every call returns a new empty list.
		return new ArrayList<Task>(); 
	}

	@Override
	public List<String> getTags() {
		return new ArrayList<String>();
	}
	
	@Override
	public List<String> getTaskUnitsOfMeasure() {
		return new ArrayList<String>();
	}
	
	@Override
	public void persist(TaskCategory taskCategory) {
		// Unlike persist(Task), this journals the update but notifies no listener.
		dao.addJournalEntryAndUpdateObject(taskCategory, JournalOperation.UPDATE);
	}

	@Override
	public void addTaskCategory(Business business, TaskCategory taskCategory) {
		business.addTaskCategory(taskCategory);
		dao.addJournalEntryAndUpdateObject(taskCategory, JournalOperation.CREATE);
	}

	@Override
	public void removeTaskCategory(TaskCategory taskCategory) {
		// The business is read from the category before unlinking, then a DELETE is journaled.
		Business business = taskCategory.getBusiness();
		business.removeTaskCategory(taskCategory);
		dao.getJournalEntryDAO().addJournalEntry(taskCategory, JournalOperation.DELETE);
	}
}
