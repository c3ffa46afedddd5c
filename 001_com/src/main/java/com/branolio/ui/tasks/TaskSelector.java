/*
 * Shows a searchable combo box of one project's tasks next to a link for creating a new task. The
 * project and person setters each rebuild the list. Only tasks that every chosen person may track
 * are kept. A null entry stands for "no task" and is always present, so the combo can show an
 * empty choice even when no project is set. Selection listeners are registered on the inner combo,
 * and a task created through the link is selected only if it passes the same project and person
 * checks.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.ui.timeentry.NewTimeEntryAction;
import com.branolio.util.sort.TaskNameComparator;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

public class TaskSelector extends JPanel {

	private Project project;

	/**
	 * Starts as every person the repository returns when the panel is built, so before any setter
	 * runs, a task must be trackable by all of them to be listed.
	 */
	private Collection<Person> people = Arrays.asList(Repository.getInstance()
			.getPerson());
	private JComboBox taskCombo;
	private JXLinkLabel newTaskLink;

	public TaskSelector() {
		super();
		buildUi();
		// With no project the list holds only the null entry.
		setProject(null);
	}

	public void setPerson(Person person) {
		people = Arrays.asList(person);
		refreshTaskList();
	}

	public void setPeople(Collection<Person> people) {
		this.people = people;
		refreshTaskList();
	}

	/**
	 * Sets the project whose tasks are listed. If null, no task is listed.
	 */
	public void setProject(Project project) {
		this.project = project;
		refreshTaskList();
	}

	public Task getSelectedTask() {
		return (Task) taskCombo.getSelectedItem();
	}

	/**
	 * A completed task is appended after the sorted entries so it can still be selected when the
	 * filtered list leaves it out.
	 */
	public void setSelectedTask(Task task) {
		if (task != null && task.isCompleted()) {
			taskCombo.addItem(task); // make sure it's available in the list
		}
		taskCombo.setSelectedItem(task);
	}

	/**
	 * Enables or disables the combo and the link together.
	 */
	public void setEnabled(boolean value) {
		taskCombo.setEnabled(value);
		newTaskLink.setEnabled(value);
	}

	public void addItemListener(ItemListener listener) {
		taskCombo.addItemListener(listener);
	}

	public void removeItemListener(ItemListener listener) {
		taskCombo.removeItemListener(listener);
	}

	private void buildUi() {
		taskCombo = new SearchableComboBox<Task>();
		SearchableComboBox.enableSearch(taskCombo);
		taskCombo.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value,
						index, isSelected, cellHasFocus);
				// Billable tasks show price and unit, e.g. name "Design", price 50, unit "hour"
				// gives "Design (50 / hour)"; the null entry shows the localized "none" text.
				if (value != null) {
					Task task = (Task) value;
					if (task.isBillable()) {
						setText(task.getName()
								+ " (" + task.getPrice() + " / " + task.getUnitOfMeasure() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					else {
						setText(task.getName());
					}
				}
				else {
					setText(I18nSupport.getString("task.selection.none")); //$NON-NLS-1$
				}
				return c;
			}

		});

		/*
		 * Add link to create a new task
		 */
		newTaskLink = new JXLinkLabel(
				I18nSupport.getString("common.action.new")); //$NON-NLS-1$
		newTaskLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Create new task
				Task task = NewTaskDialog.createTask(
						SwingUtils.findWindow(TaskSelector.this), project);

				// Activate the new task (if created)
				if (task != null && task.getProject().equals(project) && isTaskAllowed(task)) {
					// The list is rebuilt before selecting, so the new task is in the model when
					// it is chosen.
					refreshTaskList();
					setSelectedTask(task);
				}
			}
		});

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(taskCombo);
		add(Box.createHorizontalStrut(10));
		add(newTaskLink);
		// The create permission is checked once, while the panel is built.
		newTaskLink.setVisible(Permissions.isAllowedToCreate(Task.class));
	}

	private void refreshTaskList() {
		List<Task> taskList = new ArrayList<Task>();
		// The null entry is sorted along with the tasks, so the comparator receives it too.
		taskList.add(null);
		if (project != null) {
			for (Task task : project.getTasks()) {
				if (isTaskAllowed(task)) {
					taskList.add(task);
				}
			}
		}
		Collections.sort(taskList, new TaskNameComparator());
		// A new model replaces the old one, which drops the current selection.
		taskCombo.setModel(new DefaultComboBoxModel(taskList.toArray()));
	}

	/**
	 * With an empty person collection the loop never runs and every task is allowed.
	 */
	private boolean isTaskAllowed(Task task) {
		// Is the task allowed for all selected people?
		for (Person person : people) {
			if (!NewTimeEntryAction.canTrackTask(person, task)) {
				return false;
			}
		}
		return true;
	}

}
