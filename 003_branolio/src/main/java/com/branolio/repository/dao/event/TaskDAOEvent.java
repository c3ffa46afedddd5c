/*
 * Carries a Task, optionally with its Project, to TaskDAOListener callbacks; getSource returns the
 * Task in both constructors.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Project;
import com.branolio.data.Task;

import java.util.EventObject;

public class TaskDAOEvent extends EventObject {
	
	private Project project;
	private Task task;

	public TaskDAOEvent(Task task) {
		super(task);
		this.task = task;
	}
	
	/**
	 * The project is stored but not used as source, so a null project is accepted while a null
	 * task throws.
	 */
	public TaskDAOEvent(Project project, Task task) {
		super(task);
		this.task = task;
		this.project = project;
	}
	
	public Project getProject() {
		return project;
	}
	
	public Task getTask() {
		return task;
	}

}
