/*
 * Orders projects by their client's lower-cased name, then by the project's own lower-cased name;
 * ids are never used to break ties.
 */
package com.branolio.util.sort;

import com.branolio.data.Project;

import java.util.Comparator;

public class ProjectClientNameComparator implements Comparator<Project> {

	@Override
	public int compare(Project project1, Project project2) {
		if ((project1 == null) || (project2 == null)) {
			return 0;
		}
		if ((project1 == null) && (project2 == null)) {
			return 0;
		} else if (project1 == null) {
			return 1;
		} else if (project2 == null) {
			return -1;
		}
		String name1 = project1.getClient().getName().toLowerCase();
		String name2 = project2.getClient().getName().toLowerCase();
		if (name1.equals(name2)) {
			// for the same client then sort by project name
			return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
		}
		return name1.compareTo(name2);
	}

}
