/*
 * Lets a user pick which projects a person belongs to. On OK, it turns the difference between the
 * repository's current memberships and the picked set into membership additions and removals.
 * createContentPanel builds the selection table and an All/Active view filter, and
 * createButtonsPanel adds select-all and select-none buttons beside OK and Cancel. The constructor
 * then binds the table to the person. doInputAction reads the old memberships through
 * ProjectMembershipTableModel.findMemberProjects and the new ones from the table, so the table
 * must already hold the person before OK is pressed.
 */
package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class AssignProjectsDialog extends OkCancelDialog {
	/**
	 * Assigned in createContentPanel, not in the constructor; the listeners and doInputAction all
	 * reach the table through this field.
	 */
	private ProjectSelectionTable projectSelectionTable;
	private Person person;

	public AssignProjectsDialog(Dialog parent, Person person) {
		super(parent, person.getName() + " (" + person.getUsername() + ") - " + I18nSupport.getString("person.action.assignprojects"), true);
		this.person = person;
		// Runs only after super returns and needs projectSelectionTable to have been assigned by
		// createContentPanel by then; without that, there is no table to bind the person to.
		projectSelectionTable.setPerson(person);
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		// Old state comes from the repository, not from the table, so the diff below compares the
		// stored memberships with what the user left selected.
		List<Project> oldMemberProjects = ProjectMembershipTableModel.findMemberProjects(person);
		List<Project> selectedMemberProjects = projectSelectionTable.getSelectedProjects();

		// add new project membership entries
		List<Project> missingMemberProjects = new ArrayList<Project>(selectedMemberProjects);
		// Set difference of selected minus old. With old {A, B} and selected {B, C}, only C is
		// added here and only A is removed in the second loop, while B is left untouched.
		missingMemberProjects.removeAll(oldMemberProjects);
		for (Project project : missingMemberProjects) {
			// Prevents a second membership for a project that already counts the person as a
			// member.
			if (!project.isMember(person)) {
				ProjectMembership membership = new ProjectMembership();
				membership.setPerson(person);
				membership.setCreated(new Date());
				// The creator is the logged-in person from the repository, not the person being
				// assigned.
				membership.setCreator(Repository.getInstance().getPerson());

				Repository.getInstance().getDAOAccess().getProjectMembershipDAO().addProjectMembership(project, membership);
			}
		}

		// remove old project membership entries
		List<Project> unselectedProjectMembership = new ArrayList<Project>(oldMemberProjects);
		unselectedProjectMembership.removeAll(selectedMemberProjects);
		for (Project project : unselectedProjectMembership) {
			// Only projects that still report the person as a member have a membership to fetch
			// and remove.
			if (project.isMember(person)) {
				ProjectMembership membership = project.getMembership(person);
				Repository.getInstance().getDAOAccess().getProjectMembershipDAO().removeProjectMembership(membership);
			}
		}
	}

	@Override
	protected JPanel createContentPanel() {
		projectSelectionTable = new ProjectSelectionTable();

		JLabel viewLabel = new JLabel(I18nSupport.getStringWithColon("person.action.assignprojects.view"));

		JRadioButton allRadio = new JRadioButton(I18nSupport.getString("person.action.assignprojects.view.all"));
		JRadioButton activeRadio = new JRadioButton(I18nSupport.getString("person.action.assignprojects.view.active"));

		allRadio.setSelected(true);

		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(allRadio);
		radioGroup.add(activeRadio);

		allRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				projectSelectionTable.setFilter(Filter.ANY);
			}
		});

		activeRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Matches only projects that are active and whose client is also active, so an
				// active project of an inactive client is hidden.
				projectSelectionTable.setFilter(new Filter(Integer.valueOf(2), "person.action.assignprojects.view.active") {
					@Override
					public boolean matches(Object object) {
						Project project = (Project) object;
						return project.isActive() && project.getClient().isActive();
					}
				});
			}
		});

		JScrollPane scrollPane = StripedTable.createStripedScrollPane(projectSelectionTable);

		// Six columns: label, gap, first radio, gap, second radio, then a growing column. The
		// scroll pane in row 4 spans all six, so the table takes the full width.
		FormLayout formLayout = new FormLayout("pref, 4dlu, pref, 4dlu, pref, fill:max(200dlu;pref):grow", // cols
				"2dlu, pref, 6dlu, fill:max(150dlu;pref):grow" // rows
		);
		JPanel contentPanel = new JPanel(formLayout);
		CellConstraints constraints = new CellConstraints();

		contentPanel.add(viewLabel, constraints.xy(1, 2));
		contentPanel.add(allRadio, constraints.xy(3, 2));
		contentPanel.add(activeRadio, constraints.xy(5, 2));
		contentPanel.add(scrollPane, constraints.xyw(1, 4, 6));

		return contentPanel;
	}

	@Override
	protected JComponent createButtonsPanel() {
		JButton selectAllButton = new JButton(I18nSupport.getString("common.action.select_all"));
		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				projectSelectionTable.selectAll();
			}
		});

		JButton selectNoneButton = new JButton(I18nSupport.getString("common.action.select_none"));
		selectNoneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears memberships through the table rather than through a plain row-selection
				// clear; nothing is stored until OK runs doInputAction.
				projectSelectionTable.removeAllMembers();
			}
		});

		JPanel selectButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		selectButtonsPanel.add(selectAllButton);
		selectButtonsPanel.add(Box.createHorizontalStrut(5));
		selectButtonsPanel.add(selectNoneButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 0));
		// When getCancelButtonPosition() returns RIGHT, OK comes before Cancel; any other value puts
		// Cancel first.
		if (getCancelButtonPosition() == SwingConstants.RIGHT) {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		} else {
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		}

		// Selection buttons sit at the left and OK/Cancel at the right, with the growing 4dlu
		// column between them taking any extra width.
		FormLayout layout = new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow");
		JPanel panel = new JPanel(layout);
		panel.add(selectButtonsPanel, "1, 1");
		panel.add(buttonPanel, "3, 1");
		return panel;
	}

}
