/*
 * Keeps project memberships in memory on their projects. Add and remove change the project's
 * membership set, journal a CREATE or DELETE, then notify listeners. Persist journals an UPDATE
 * and fires a changed event, with the journal write always before the event.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.JournalOperation;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.repository.dao.AbstractProjectMembershipDAO;
import com.branolio.repository.dao.DAOAccess;

public class ProjectMembershipDAOMemory extends AbstractProjectMembershipDAO {

	public ProjectMembershipDAOMemory(DAOAccess dao) {
		super(dao);
	}
	
	public void persist(ProjectMembership membership) {
		dao.addJournalEntryAndUpdateObject(membership, JournalOperation.UPDATE);
		fireProjectMembershipChanged(membership);
	}

	public void addProjectMembership(Project project, ProjectMembership membership) {
		project.addMembership(membership);
		dao.addJournalEntryAndUpdateObject(membership, JournalOperation.CREATE);
		fireProjectMembershipAdded(project, membership);
	}

	public void removeProjectMembership(ProjectMembership membership) {
		// The project is read before the membership is removed so the removed event can be given
		// it.
		Project project = membership.getProject();
		project.removeMembership(membership);
		// Only a DELETE journal entry is written here, with no object update.
		dao.getJournalEntryDAO().addJournalEntry(membership, JournalOperation.DELETE); 
		fireProjectMembershipRemoved(project, membership);
		
	}
}
