/*
 * Orders projects by lower-cased name; when two names are equal, the shared id comparator breaks
 * the tie, with null ids last.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Project;

import java.util.Comparator;

public class ProjectNameComparator implements Comparator<Project> {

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
		String name1 = project1.getName().toLowerCase();
		String name2 = project2.getName().toLowerCase();
		if (name1.equals(name2)) {
			// For example, "Website" and "website" are equal here, so the project with the lower
			// id sorts first.
			return BaseObject.ID_COMPARATOR.compare(project1, project2);
		}
		return name1.compareTo(name2);
	}

}
