/*
 * Carries a Project, optionally with its Client, to ProjectDAOListener callbacks; the source is
 * the Client when given, otherwise the Project.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Client;
import com.branolio.data.Project;

import java.util.EventObject;

public class ProjectDAOEvent extends EventObject {
	
	private Project project;
	private Client client;

	/**
	 * Client stays null here, so getClient returns null.
	 */
	public ProjectDAOEvent(Project project) {
		super(project);
		this.project = project;
	}
	
	/**
	 * A null client throws IllegalArgumentException, because it becomes the source.
	 */
	public ProjectDAOEvent(Client client, Project project) {
		super(client);
		this.client = client;
		this.project = project;
	}
	
	public Client getClient() {
		return client;
	}
	
	public Project getProject() {
		return project;
	}

}
