/*
 * Orders projects by client name, then by project name, both ignoring case, with nulls last; each
 * project must have a client with a name.
 */
package com.branolio.util.sort;

import com.branolio.data.Project;

import java.util.Comparator;

public class ProjectClientComparator implements Comparator<Project>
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
		
		String project1ClientName = project1.getClient().getName().toLowerCase();
		String project2ClientName = project2.getClient().getName().toLowerCase();
		
		// There is no id fallback: same client name and same project name compare as 0.
		if (project1ClientName.equals(project2ClientName))
			return project1.getName().toLowerCase().compareTo(project2.getName().toLowerCase());
		
		return project1ClientName.compareTo(project2ClientName);
	}
}
