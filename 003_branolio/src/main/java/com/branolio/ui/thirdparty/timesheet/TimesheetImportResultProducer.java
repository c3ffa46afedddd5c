/*
 * Completes a timesheet import wizard by copying each time entry the user selected in the wizard's
 * table into the repository. For every entry it finds or creates, by name, a client, then an
 * unfinished project under that client, then a task under that project, and attaches the entry to
 * that task. The file and the table are read from the wizard settings map under the keys "file"
 * and "table". The repository is backed up first, and settings are saved on both finish and
 * cancel.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.settings.Settings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TimesheetImportResultProducer implements WizardPage.WizardResultProducer {
    
    private static Logger logger = LoggerFactory.getLogger(TimesheetImportResultProducer.class.getName());

	/**
	 * Names in these finders are compared exactly and with case sensitivity. The first match wins,
	 * and null means there was no match.
	 */
	private static Client findClientByName(List<Client> clientList, String name) {
		Client result = null;
		for (Client client : clientList) {
			if (client.getName().equals(name)) {
				result = client;
				break;
			}
		}
		return result;
	}

	private static Project findActiveProjectByName(List<Project> projectList, String name) {
		Project result = null;
		for (Project project : projectList) {
			// Finished projects are skipped, so a name that matches only finished projects leads
			// to a new project being created.
			if (project.getName().equals(name) && !project.isFinished()) {
				result = project;
				break;
			}
		}
		return result;
	}

	private static Task findTaskByName(List<Task> taskList, String name) {
		Task result = null;
		for (Task task : taskList) {
			if (task.getName().equals(name)) {
				result = task;
				break;
			}
		}
		return result;
	}

	@Override
	public Object finish(Map settings) throws WizardException {
		File file = (File) settings.get("file");
		// backup the repository before modifying it
        try {
            Repository.getInstance().backup();
        } catch (Exception e) {
            logger.error("Failed to create a backup before importing timesheet from " + file.getAbsolutePath(), e);
        }

		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();

		Business data = Repository.getInstance().getData();
		// A single timestamp is shared by every client, project, task and entry created in this
		// run.
		Date creationDate = new Date();

		TimeEntryTable tableModel = (TimeEntryTable) settings.get("table");
		for (TimeEntry entry : tableModel.getSelected()) {
			Task taskFromEntry = entry.getTask();
			Project projectFromEntry = taskFromEntry.getProject();
			Client clientFromEntry = projectFromEntry.getClient();
			
			/* check if there is a client with the same name */
			Client clientFromData = findClientByName(data.getClientsAsList(), clientFromEntry.getName());
			if (clientFromData == null) {
				clientFromData = Client.createDefaultClient(data);
				clientFromData.setName(clientFromEntry.getName());
				clientFromData.setCreated(creationDate);
				daoAccess.getClientDAO().addClient(data, clientFromData);
			}
			
			/* check if there is a matching unfinished project in the Client */
			Project projectFromData = findActiveProjectByName(clientFromData.getProjectsAsList(), projectFromEntry.getName());
			if (projectFromData == null) {
				projectFromData = Project.createDefaultProject(clientFromData);
				projectFromData.setName(projectFromEntry.getName());
				projectFromData.setCreated(creationDate);
				daoAccess.getProjectDAO().addProject(clientFromData, projectFromData);
			}
			
			/* check if there is a matching task in the Project */
			Task taskFromData = findTaskByName(new ArrayList<Task>(projectFromData.getTasks()), taskFromEntry.getName());
			if (taskFromData == null) {
				taskFromData = Task.createDefaultTask(projectFromData);
				taskFromData.setName(taskFromEntry.getName());
				taskFromData.setCreated(creationDate);
				daoAccess.getTaskDAO().addTask(projectFromData, taskFromData);
			}
			
			// The entry object from the table is stored itself, with its creation date replaced by
			// this run's time.
			entry.setCreated(creationDate);
			daoAccess.getTimeEntryDAO().addTimeEntry(taskFromData, entry);
		}
		
		Settings.getInstance().save();
		// The wizard receives no result object.
		return null;
	}

	@Override
	public boolean cancel(Map settings) {
		// Settings are saved even when the wizard is cancelled, and returning true lets the wizard
		// close.
		Settings.getInstance().save();
		return true;
	}

}
