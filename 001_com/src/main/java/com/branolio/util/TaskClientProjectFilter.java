/*
 * Matches tasks whose client name and project name contain the two parts of a 'client;project'
 * search text, ignoring case; every other object fails.
 */
package com.branolio.util;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;

/**
 * Filter tasks by client / project.
 * The text is in the format: 'client;project'.
 */
class TaskClientProjectFilter extends AbstractSearchFilter {
	
	/**
	 * Constructor.
	 * @param id the filter id
	 */
	public TaskClientProjectFilter(Integer id) {
		super(id);
	}

	@Override
	public boolean matches(Object obj) {
		if (obj instanceof Task) {
			Task task = (Task) obj;
			Project project = task.getProject();
			Client client = project.getClient();
			String text = getText();
			// Both checks must pass, and an empty part always matches, so "acme" alone filters by
			// client only.
			String[] strings = splitTwoParts(text);
			String clientText = strings[0];
			String projectText = strings[1];
			if (!client.getName().toLowerCase().contains(clientText.toLowerCase())) return false;
			if (!project.getName().toLowerCase().contains(projectText.toLowerCase())) return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Splits on ';' and trims into exactly two strings: " Acme ; Web " gives ["Acme","Web"],
	 * "a;b;c" drops "c", and ";" gives ["",""] because String.split discards trailing empty
	 * strings.
	 */
	static String[] splitTwoParts(String str) {
		String part1 = "";
		String part2 = "";
		String[] strings = str.split(";");
		if (strings.length >= 2) part2 = strings[1];
		if (strings.length >= 1) part1 = strings[0];
		return new String[]{
				part1.trim(),
				part2.trim()
		};
	}

}
