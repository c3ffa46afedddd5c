/*
 * Keeps time entries in memory on their tasks, and can also attach them to or detach them from an
 * item. Each mutator changes the object links, journals the change through DAOAccess, then fires a
 * listener event. Attach and detach are journaled as UPDATEs, not CREATE or DELETE, since the
 * entry itself stays in place under its task.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Item;
import com.branolio.data.JournalOperation;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.AbstractTimeEntryDAO;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.List;

public class TimeEntryDAOMemory extends AbstractTimeEntryDAO {

	public TimeEntryDAOMemory(DAOAccess dao) {
		super(dao);
	}
	
	public void persist(TimeEntry timeEntry) {
		dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
		fireTimeEntryChanged(timeEntry);
	}

	public void moveTimeEntry(TimeEntry timeEntry, Task task) {
		// The old task is captured first so the moved event reports where the entry came from.
		Task oldTask = timeEntry.getTask();
		oldTask.removeTimeEntry(timeEntry);
		task.addTimeEntry(timeEntry);
		dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
		fireTimeEntryMoved(oldTask, timeEntry);
	}

	public void addTimeEntry(Task task, TimeEntry timeEntry) {
		task.addTimeEntry(timeEntry);
		dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.CREATE);
		fireTimeEntryAdded(task, timeEntry);
	}

	public void removeTimeEntry(TimeEntry timeEntry) {
		Task task = timeEntry.getTask();
		task.removeTimeEntry(timeEntry);
		dao.getJournalEntryDAO().addJournalEntry(timeEntry, JournalOperation.DELETE); 
		fireTimeEntryRemoved(task, timeEntry);
	}

	/**
	 * Returns a new empty list on every call.
	 */
	@Override
	public List<String> getTags() {
		return new ArrayList<String>();
	}

	public void attachTimeEntry(Item item, TimeEntry timeEntry) {
		// The entry stays under its task; only the item link changes, so this is journaled as an
		// update.
		item.attachTimeEntry(timeEntry);
		dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
		fireTimeEntryAttached(item, timeEntry);
	}

	public void detachTimeEntry(TimeEntry timeEntry) {
		// The item is read from the entry before detaching so the detached event can name it.
		Item item = timeEntry.getItem();
		item.detachTimeEntry(timeEntry);
		dao.addJournalEntryAndUpdateObject(timeEntry, JournalOperation.UPDATE);
		fireTimeEntryDetached(item, timeEntry);
	}
}
