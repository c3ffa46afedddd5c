/*
 * Matches time entries whose task, that task's project and that project's client all have names
 * containing the matching part of a 'client;project;task' text, ignoring case.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

/**
 * Filter time entries by client / project / task.
 * The text is in the format: 'client;project;task'.
 */
class TimeEntryClientProjectTaskFilter extends AbstractSearchFilter {
	
	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public TimeEntryClientProjectTaskFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof TimeEntry) {
			TimeEntry timeEntry = (TimeEntry) obj;
			// The chain assumes each entry has a task, a project and a client; any null link
			// throws NullPointerException.
			Task task = timeEntry.getTask();
			Project project = task.getProject();
			Client client = project.getClient();
			String text = getText();
			String[] strings = splitThreeParts(text);
			String clientText = strings[0];
			String projectText = strings[1];
			String taskText = strings[2];
			// All three checks must pass; an empty part matches any name, so ";;design" filters by
			// task alone.
			if (!client.getName().toLowerCase().contains(clientText.toLowerCase())) return false;
			if (!project.getName().toLowerCase().contains(projectText.toLowerCase())) return false;
			if (!task.getName().toLowerCase().contains(taskText.toLowerCase())) return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Like splitTwoParts but into three trimmed strings; missing pieces become empty, so "Acme;
	 * Web" yields ["Acme","Web",""].
	 */
	static String[] splitThreeParts(String str) {
		String part1 = "";
		String part2 = "";
		String part3 = "";
		String[] strings = str.split(";");
		if (strings.length >= 3) part3 = strings[2];
		if (strings.length >= 2) part2 = strings[1];
		if (strings.length >= 1) part1 = strings[0];
		return new String[]{
				part1.trim(),
				part2.trim(),
				part3.trim()
		};
	}

}
