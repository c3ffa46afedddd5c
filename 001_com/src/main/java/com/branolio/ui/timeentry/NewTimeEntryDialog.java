/*
 * Collects the fields for a new time entry and, on confirmation, creates it under the chosen task
 * through the DAO. Construction preselects project, task and dates, and copies values from an
 * optional initial entry. Changing the project rebuilds the on-behalf-of choices. Validation adds
 * the rule that the current person must be assigned to the task, and a dialog opened with a timing
 * session offers to resume it on cancel.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.timing.Session;
import com.branolio.timing.TimingContext;
import com.branolio.util.sort.PersonNameComparator;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/**
 * Dialog for creating a new time entry.
 */
public class NewTimeEntryDialog extends TimeEntryDialog {
	/**
	 * Set only by the session constructor; when non-null, cancelling asks whether to resume or
	 * discard the session.
	 */
	private Session session;

	public NewTimeEntryDialog(Window parent, Project project, Task task,
			TimeEntry initialEntry, DAOAccess daoAccess) {
		super(parent, I18nSupport.getString("timeentry.action.new"), true,
				daoAccess);

		initialize(project, task, initialEntry, daoAccess);
	}

	public NewTimeEntryDialog(Frame parent, Project project, Task task,
			TimeEntry initialEntry) {
		this(parent, project, task, initialEntry,
				Repository.getInstance().getDAOAccess());
	}

	/**
	 * The session is assigned after delegation, so it is still null while initialize runs and only
	 * matters later in cancelHandler.
	 */
	public NewTimeEntryDialog(Frame parent, Project project, Task task,
			TimeEntry initialEntry, Session session) {
		this(parent, project, task, initialEntry,
				Repository.getInstance().getDAOAccess());
		this.session = session;
	}

	private void initialize(Project project, Task task,
			TimeEntry initialEntry, DAOAccess daoAccess) {
		if (project != null) {
			projectField.setProject(project);
		}
		// A task replaces any given project with its own, so project and task stay consistent.
		if (task != null) {
			projectField.setProject(task.getProject());
			taskField.setSelectedTask(task);
		}

		// Date
		Date date = new Date();
		// Defaults to today; a task without entries and without an initial entry starts at the
		// task's start date instead.
		if (task != null && task.getTimeEntries().isEmpty() &&
				initialEntry == null) {
			date = task.getStartDate();
		}
		dateField.setSelectedDate(date);
		startDateField.setSelectedDate(date);
		endDateField.setSelectedDate(date);

		// Initial entry
		if (initialEntry != null) {
			descriptionArea.setText(initialEntry.getDescription());
			// The initial entry's date replaces the default and also seeds the start field, while
			// the finish field takes its end date.
			dateField.setSelectedDate(initialEntry.getDate());
			startDateField.setSelectedDate(initialEntry.getDate());
			endDateField.setSelectedDate(initialEntry.getEndDate());
			elapsedField.setDuration(initialEntry.getElapsedTime());
			pausedField.setDuration(initialEntry.getPausedTime());
			unitsSpinner.setValue(initialEntry.getUnits());
			tagsField.setTags(initialEntry.getTags());
		}

		okButton.setText(I18nSupport.getString("common.action.create"));

		// Restore preferred size
		restoreDescriptionSize();
	}

	@Override
	protected void onProjectChanged(Project project) {
		// On Behalf Of
		List<Person> possibleProxies = new ArrayList<Person>();
		possibleProxies.add(null);
		if (project != null) {
			// Members are always allowed
			possibleProxies.addAll(project.getMembers());
			// Admins are allowed if not member
			for (Person person : project.getClient().getBusiness()
					.getPeopleActive()) {
				if (person.isAdmin() && !possibleProxies.contains(person)) {
					possibleProxies.add(person);
				}
			}
			// The current person is removed, so they are never offered as their own proxy.
			possibleProxies.remove(Repository.getInstance().getPerson());
		}
		Collections.sort(possibleProxies, new PersonNameComparator());
		// The previous selection is read before the model is replaced and then set again, so an
		// earlier choice carries over to the new project's list.
		Person selectedProxy = (Person) onBehalfOfCombo.getSelectedItem();
		onBehalfOfCombo.setModel(new DefaultComboBoxModel<Person>(
				possibleProxies.toArray(new Person[0])));
		onBehalfOfCombo.setSelectedItem(selectedProxy);

		super.onProjectChanged(project);
	}

	@Override
	protected void cancelHandler() {
		if (session != null) {
			Object[] options = { I18nSupport.getString("timer.action.resume"),
					I18nSupport.getString("timer.action.discard"),
					I18nSupport.getString("common.action.cancel") };
			int answer = JOptionPane.showOptionDialog(this, I18nSupport
					.getString("timeentry.message.cancelquestion"), getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// Resume closes the dialog and restarts the stop watch with the stored session from
			// now; Discard only closes it; Cancel or dismissing the prompt keeps the dialog open.
			if (answer == JOptionPane.YES_OPTION) {
				super.cancelHandler();
				// Resume session
				TimingContext.getInstance().getStopWatch()
						.startNewSession(session, new Date());
			} else if (answer == JOptionPane.NO_OPTION) {
				super.cancelHandler();
			}
		} else {
			super.cancelHandler();
		}
	}

	@Override
	protected boolean isInputValid() {
		if (!super.isInputValid()) {
			return false;
		}
		Task task = taskField.getSelectedTask();
		// Current person must be assigned to the task
		Person person = Repository.getInstance().getPerson();
		// The base checks run first; an entry is then refused, with a warning naming the person,
		// when they are not an assignee of the selected task.
		if (!task.isAssignee(person)) {
			JOptionPane.showMessageDialog(this, I18nSupport
					.getStringWithFormat("timeentry.message.notassignedwarning",
							new String[] { person.getName() }), getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}

	@Override
	protected void doInputAction() {
		super.doInputAction();

		// Create time entry
		TimeEntry entry = new TimeEntry();
		// applyTo fills the fresh entry from the dialog, then the creation date and creator are
		// stamped, and addTimeEntry attaches it to the selected task.
		applyTo(entry);
		Task task = taskField.getSelectedTask();
		entry.setCreated(new Date());
		entry.setCreator(Repository.getInstance().getPerson());
		daoAccess.getTimeEntryDAO().addTimeEntry(task, entry);
	}
}
