/*
 * Links a person to a task and reports the task as its parent. Each copy method starts from the
 * base-object copy and then sets the remaining fields differently. makeCopy takes the same person
 * and also gives the copy a new identity. makeCopyFor also carries the task, and the DAO-based
 * copy looks person and creator up through the entity cache.
 */
package com.branolio.data;

import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

public class TaskAssignment extends BaseObject {

	private Person person;
	private Task task;

	public TaskAssignment() {
	}

	public TaskAssignment(Person person, Task task) {
		this.person = person;
		this.task = task;
	}

	/**
	 * copyFrom does not set the task, so this copy starts without one; it also gets a fresh UUID,
	 * a current creation time and no update time.
	 */
	public TaskAssignment makeCopy() {
		TaskAssignment result = new TaskAssignment();
		result.copyFrom(this);
		result.setUuid(UUID.randomUUID());
		result.setCreated(new Date());
		result.setUpdated(null);
		return result;
	}

	@Override
	public TaskAssignment makeCopyFor(Person person) {
		TaskAssignment taskAssignment = new TaskAssignment();
		taskAssignment.copyFrom(this);
		// parent is shallow copied
		taskAssignment.setTask(getTask());
		taskAssignment.setPerson(getPerson());
		return taskAssignment;
	}

	public void copyFrom(TaskAssignment taskAssignment) {
		super.copyFrom(taskAssignment);
		setPerson(taskAssignment.getPerson());
	}

	@Override
	public void copyFrom(BaseObject baseObject, Person person, DAOAccess daoAccess) {
		// The cast throws ClassCastException for any other BaseObject subtype; the task field is
		// left as it was.
		TaskAssignment taskAssignment = (TaskAssignment) baseObject;
		super.copyFrom(taskAssignment);
		setCreator(EntityCache.resolve(taskAssignment.getCreator(), daoAccess));
		setPerson(EntityCache.resolve(taskAssignment.getPerson(), daoAccess));
	}

	@Override
	public BaseObject getParent() {
		return task;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}
}
