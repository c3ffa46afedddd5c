/*
 * Carries a TimeEntry with at most one related Item or Task to TimeEntryDAOListener callbacks;
 * getSource returns the Item or Task when given, otherwise the TimeEntry.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Item;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.util.EventObject;

public class TimeEntryDAOEvent extends EventObject {
	
	private Item item;
	private Task task;
	private TimeEntry timeEntry;
	
	/**
	 * Item and task both stay null, so getItem and getTask return null.
	 */
	public TimeEntryDAOEvent(TimeEntry timeEntry) {
		super(timeEntry);
		this.timeEntry = timeEntry;
	}
	
	/**
	 * The item is the source, so a null item throws IllegalArgumentException.
	 */
	public TimeEntryDAOEvent(Item item, TimeEntry timeEntry) {
		super(item);
		this.item = item;
		this.timeEntry = timeEntry;
	}
	
	public TimeEntryDAOEvent(Task task, TimeEntry timeEntry) {
		super(task);
		this.task = task;
		this.timeEntry = timeEntry;
	}
	
	public Item getItem() {
		return item;
	}
	
	public Task getTask() {
		return task;
	}
	
	public TimeEntry getTimeEntry() {
		return timeEntry;
	}

}
