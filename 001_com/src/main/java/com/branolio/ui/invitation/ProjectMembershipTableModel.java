/*
 * Table model that lists every project of every client, with an editable checkbox for one person's
 * membership. It keeps two views of the same state in step: membershipMap holds a flag per
 * project, and memberProjects holds the projects flagged true. Both are seeded from
 * findMemberProjects. Checkbox edits and the bulk add and remove methods change only these
 * in-memory collections; nothing is written to the repository here.
 */
package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.repository.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProjectMembershipTableModel extends FilteredTableModel {
	/**
	 * All projects, client by client, in the order the repository returns them; getAllObjects
	 * hands this list over as the full row set.
	 */
	private List<Project> allProjects = new ArrayList<Project>();
	private List<Project> memberProjects;
	private Map<Project, Boolean> membershipMap;

	public ProjectMembershipTableModel(Person person) {
		for (Client client : Repository.getInstance().getData().getClients()) {
			allProjects.addAll(client.getProjects());
		}

		// Membership is read from the repository once, at construction; later repository changes
		// are not reflected in this model.
		memberProjects = findMemberProjects(person);

		membershipMap = new HashMap<Project, Boolean>();
		for (Project project : allProjects) {
			// Every project gets an explicit true or false, so setMembership finds a flag for any
			// project taken from this list.
			membershipMap.put(project, memberProjects.contains(project));
		}
		refresh();
	}

	/**
	 * Static so that AssignProjectsDialog can read the stored memberships without a model; each
	 * call returns a new list.
	 */
	static List<Project> findMemberProjects(Person person) {
		List<Project> memberProjects = new ArrayList<Project>();
		for (Client client : Repository.getInstance().getData().getClients()) {
			for (Project project : client.getProjects()) {
				if (project.isMember(person)) {
					memberProjects.add(project);
				}
			}
		}
		return memberProjects;
	}

	@Override
	protected List getAllObjects() {
		return allProjects;
	}

	public List<Project> getMemberProjects() {
		return memberProjects;
	}

	public void addAllMembers() {
		// Iterates the rows held in objects rather than allProjects, then repaints the whole table
		// once.
		for (Project project : (List<Project>) objects) {
			setMembership(project, Boolean.TRUE);
		}
		fireTableDataChanged();
	}

	public void removeAllMembers() {
		for (Project project : (List<Project>) objects) {
			setMembership(project, Boolean.FALSE);
		}
		fireTableDataChanged();
	}

	private void setMembership(Project project, Boolean membership) {
		Boolean currentMembership = membershipMap.get(project);
		// Only transitions change memberProjects: setting true on an already true flag, or false
		// on an already false one, leaves the list alone, so it never gets duplicates. Example: A
		// going from false to true adds A; setting true again adds nothing.
		if (membership) {
			if (!currentMembership) {
				memberProjects.add(project);
			}
		} else {
			if (currentMembership) {
				memberProjects.remove(project);
			}
		}
		membershipMap.put(project, membership);
	}

	@Override
	protected String[] createColumnNames() {
		return new String[] { "", I18nSupport.getString("project"), I18nSupport.getString("project.status") };
	}

	@Override
	protected Class[] createColumnTypes() {
		return new Class[] { Boolean.class, String.class, ProjectStatus.class };
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Project project = (Project) getRowValue(rowIndex);
		switch (columnIndex) {
		case 0:
			return membershipMap.get(project);
		case 1:
			// Shown as the client, then " > ", then the project name, using the client's string
			// form.
			return project.getClient() + " > " + project.getName();
		case 2:
			return project.getStatus();
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Reads the row straight from objects by index; only column 0 changes the membership, and
		// only that row is repainted.
		Project project = (Project) objects.get(rowIndex);
		if (columnIndex == 0) {
			setMembership(project, (Boolean) aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

}
