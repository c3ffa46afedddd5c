/*
 * Orders projects by name ignoring case, nulls last; projects with equal names are ordered by
 * BaseObject.ID_COMPARATOR.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Project;

import java.util.Comparator;

public class ProjectNameComparator implements Comparator<Project>
{
	@Override
	public int compare(Project project1, Project project2)
	{
		if (project1 == null && project2 == null)
			return 0;
		
		if (project1 == null && project2 == null)
			return 0;
		else if (project1 == null)
			return 1;
		else if (project2 == null)
			return -1;
		
		// Lowercasing uses the default locale, and both names must be non-null.
		String project1Name = project1.getName().toLowerCase();
		String project2Name = project2.getName().toLowerCase();
		if (project1Name.equals(project2Name))
			return BaseObject.ID_COMPARATOR.compare(project1, project2);
		
		return project1Name.compareTo(project2Name);
	}
}
