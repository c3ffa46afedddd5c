/*
 * A modal dialog that moves a set of tasks to a project the user chooses. The project picker
 * starts on the project the tasks share, or on none if they differ. When the user confirms,
 * isInputValid rejects an empty choice and doInputAction moves, updates and persists each task
 * that is not already in the destination. Each project change in the picker repacks the dialog so
 * it fits the new label.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MoveTaskDialog extends BaseDialog {

	private ProjectLinkLabel projectSelector;
	private List<Task> tasks;
	private DAOAccess daoAccess;
	
	public MoveTaskDialog(Frame owner, List<Task> tasks, DAOAccess daoAccess) {
		super(owner, I18nSupport.getString("task.action.move"), true);
		this.tasks = tasks;
		this.daoAccess = daoAccess;
		
		okButton.setText(I18nSupport.getString("common.action.move"));
		applyProject(commonProject(tasks));
	}

	/**
	 * Starts from the first task's project and returns null as soon as any later task's project is
	 * not equal to it. For example, the projects A, A, B give null and A, A give A. The list must
	 * contain at least one task, because get(0) is called unconditionally.
	 */
	private static Project commonProject(List<Task> tasks) {
		Project result = tasks.get(0).getProject();
		for (int i = 1; i < tasks.size(); i++) {
			if (!result.equals(tasks.get(i).getProject())) {
				return null;
			}
		}
		return result;
	}
	
	private void applyProject(Project p) {
		// projectSelector is assigned in createContentPanel, so this method can only run after the
		// content panel has been built. Repacking lets the dialog resize to the width of the new
		// project label.
		projectSelector.setProject(p);
		pack();
	}

	@Override
	protected JPanel createContentPanel() {
		JLabel lblProject =new JLabel(I18nSupport.getStringWithColon("project"));
		
		projectSelector = new ProjectLinkLabel();
		// Every change of the selected project goes back through applyProject, keeping the dialog
		// sized to the label's current text.
		projectSelector.addPropertyChangeListener("project",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						Project project = projectSelector.getProject();
						applyProject(project);
					}
				});
		
		JPanel panel = new JPanel();
		
		FormLayout layout = new FormLayout(
				"right:pref, 4dlu, fill:pref",
				"pref, fill:pref");
		
		panel.setLayout(layout);
		
		CellConstraints cc = new CellConstraints();
		
		panel.add(lblProject, cc.xy(1,1));
		panel.add(projectSelector, cc.xy(3,1));		

		return panel;
	}

	@Override
	protected boolean isInputValid() {
		if (projectSelector.getProject() == null) {
			JOptionPane.showMessageDialog(this,
				I18nSupport.getString("task.message.noprojectwarning"),
				getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		} 		
		return true;
	}
	
	@Override
	protected void doInputAction() {
		Project destinationProject = projectSelector.getProject();
		for (Task task : tasks) {
			// Tasks already in the destination project are skipped entirely, so their updated
			// timestamp and billable flag stay as they are.
			if (!destinationProject.equals(task.getProject())) {
				daoAccess.getTaskDAO().moveTask(task, destinationProject);
				// Moving into a non-billable project clears a task's billable flag, while moving
				// into a billable project never sets it.
				if (!destinationProject.isBillable() && task.isBillable()) {
					task.setBillable(false);
				}
                task.setUpdated(new Date());
                // The task is persisted after the move, after any billable change and after the
                // new updated timestamp, so all three reach storage together.
                daoAccess.getTaskDAO().persist(task);
			}
		}
	}
	

}
