package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.export.CsvReader;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.util.FileTypes;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Reads a CSV timesheet export with a header line and a fixed number of columns. Subclasses say
 * which column holds which value; the rows are gathered into new clients, projects and tasks
 * (the service), matched by name within the file.
 */
public abstract class AbstractTimesheetIOCSV extends TimesheetIO {

	private final char separator;
	private final char quote;
	private final int columnCount;

	protected AbstractTimesheetIOCSV(String name, char separator, char quote, int columnCount) {
		super(name);
		this.separator = separator;
		this.quote = quote;
		this.columnCount = columnCount;
	}

	@Override
	public FileFilter getFileFilter() {
		return FileTypes.csvType;
	}

	/**
	 * @throws IOException naming the line of a row with fewer columns than the format has, or
	 *         whose date or time can't be read
	 */
	@Override
	public List<Client> read(File file) throws Exception {
		List<Client> clients = new ArrayList<Client>();
		CsvReader reader = new CsvReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), separator, quote, true, true);
		try {
			// The first line holds the column titles.
			reader.readRecord();
			while (true) {
				String[] row = reader.readRecord();
				if (row.length < columnCount) {
					throw new IOException("Line " + reader.getLineNumber() + ": " + columnCount + " columns expected, " + row.length + " found");
				}
				TimeEntry timeEntry = new TimeEntry();
				try {
					timeEntry.setDate(getDate(row));
					timeEntry.setElapsedTime(getElapsedTime(row).intValue());
				} catch (Exception e) {
					throw new IOException("Line " + reader.getLineNumber() + ": " + e.getMessage(), e);
				}
				timeEntry.setDescription(getDescription(row));
				task(project(client(clients, getClientName(row)), getProjectName(row)), getServiceName(row)).addTimeEntry(timeEntry);
			}
		} catch (EOFException e) {
			// The end of the file ends the rows.
		} finally {
			reader.close();
		}
		return clients;
	}

	private static Client client(List<Client> clients, String name) {
		for (Client client : clients) {
			if (client.getName().equals(name)) {
				return client;
			}
		}
		Client client = new Client(name);
		clients.add(client);
		return client;
	}

	private static Project project(Client client, String name) {
		for (Project project : client.getProjects()) {
			if (project.getName().equals(name)) {
				return project;
			}
		}
		Project project = new Project();
		project.setName(name);
		client.addProject(project);
		return project;
	}

	private static Task task(Project project, String name) {
		for (Task task : project.getTasks()) {
			if (task.getName().equals(name)) {
				return task;
			}
		}
		Task task = new Task(name, "");
		project.addTask(task);
		return task;
	}

	protected abstract String getClientName(String[] row);

	protected abstract String getProjectName(String[] row);

	protected abstract String getServiceName(String[] row);

	protected abstract Date getDate(String[] row) throws Exception;

	protected abstract Long getElapsedTime(String[] row) throws Exception;

	protected abstract String getDescription(String[] row);
}
