/*
 * Manages time entries in memory. An entry belongs to a task, may move to another task, and may be
 * attached to an item. Each operation changes the owners first and then calls the matching fire
 * method; getTags returns a new empty list.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.AbstractTimeEntryDAO;

import java.util.ArrayList;
import java.util.List;

public class TimeEntryDAOMemory extends AbstractTimeEntryDAO {

    public void persist(TimeEntry timeEntry) {
        fireTimeEntryChanged(timeEntry);
    }

    /**
     * The old task is read before the move and handed to fireTimeEntryMoved. Passing the entry's
     * current task removes the entry from that task and adds it back there.
     */
    public void moveTimeEntry(TimeEntry timeEntry, Task task) {
        Task old = timeEntry.getTask();
        old.removeTimeEntry(timeEntry);
        task.addTimeEntry(timeEntry);
        fireTimeEntryMoved(old, timeEntry);
    }

    public void addTimeEntry(Task task, TimeEntry timeEntry) {
        task.addTimeEntry(timeEntry);
        fireTimeEntryAdded(task, timeEntry);
    }

    public void removeTimeEntry(TimeEntry timeEntry) {
        Task task = timeEntry.getTask();
        task.removeTimeEntry(timeEntry);
        fireTimeEntryRemoved(task, timeEntry);
    }

    public List<String> getTags() {
        return new ArrayList<String>();
    }

    public void attachTimeEntry(Item item, TimeEntry timeEntry) {
        item.attachTimeEntry(timeEntry);
        fireTimeEntryAttached(item, timeEntry);
    }

    public void detachTimeEntry(TimeEntry timeEntry) {
        Item item = timeEntry.getItem();
        item.detachTimeEntry(timeEntry);
        fireTimeEntryDetached(item, timeEntry);
    }
}
