/*
 * Modal dialog for editing the stopwatch's active session while it runs. The constructor builds
 * the form, fills it from the session, then makes Close the default button. Start time, elapsed
 * and paused durations are shown disabled, so only task, units and description can be changed.
 * Choosing a project in the project label fires a property change that shows or hides the task row
 * and re-packs the dialog. Closing writes the edits back to the session, saves storage state and
 * the window bounds, then disposes.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.swing.TimeDurationPanel;
import com.branolio.common.swing.TimeField;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.timing.Session;
import com.branolio.timing.TimingContext;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.ui.tasks.TaskSelector;
import com.branolio.ui.timeentry.TimeEntryDialog;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;

public class EditSessionDialog extends StandardDialog {
	
	protected ProjectLabel projectLabel;
	private JLabel taskLabel;
	protected TaskSelector taskField;
	private TimeField startDateChooser;
	private TimeDurationPanel elapsedField;
	private TimeDurationPanel pausedField;
	protected JLabel unitsLabel;
	private JXSpinner unitsSpinner;
	private JXTextArea descriptionArea;
	private JButton closeButton;

	public EditSessionDialog(Frame frame) {
		super(frame,I18nSupport.getString("timer.action.edit"),true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER,buildContentPanel());
		// Runs after the panel is built because every field it fills is created in
		// buildContentPanel.
		loadSession();
		getRootPane().setDefaultButton(closeButton);
	}
	
	private void loadSession(){
		// Durations show seconds only when the configured time format has a seconds field.
		boolean formatWithSeconds = TimeFormats.hasSecondsField(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat));
		elapsedField.setShowSeconds(formatWithSeconds);
		pausedField.setShowSeconds(formatWithSeconds);
		Session session = TimingContext.getInstance().getStopWatch().getActiveSession();
		startDateChooser.setSelectedDate(session.getStartDate());
		unitsSpinner.setValue(session.getUnits());
		descriptionArea.setText(session.getDescription());
		// The session holds milliseconds and the panels take whole seconds; e.g. 90500 ms
		// truncates to 90.
		elapsedField.setDuration((int)(session.getElapsedTime()/1000));
		pausedField.setDuration((int)(session.getPausedTime()/1000));
		Task task = session.getTask();
		// With no task the project is treated as unset, which hides the task row.
		if (task!=null){
			updateProjectSection(task.getProject());
			projectLabel.setProject(task.getProject());
			taskField.setSelectedTask(task);
		}else{
			updateProjectSection(null);
		}
		// Units row visibility follows the same setting as the time entry dialog.
		boolean unitsVisible = TimeEntryDialog.isUnitsFieldVisible();
		unitsLabel.setVisible(unitsVisible);
		unitsSpinner.setVisible(unitsVisible);
	}

	/**
	 * Only description, task and units are written back; start, elapsed and paused fields are
	 * display-only and are not read. Storage state is saved after the session changes so the edits
	 * are persisted, and bounds are stored before dispose releases the window.
	 */
	protected void closeHandler() {
		Task task = taskField.getSelectedTask();
		Session session = TimingContext.getInstance().getStopWatch().getActiveSession();
		session.setDescription(descriptionArea.getText());
		session.setTask(task);
		// The spinner's integer model yields Integer values, so this cast holds.
		session.setUnits((Integer)unitsSpinner.getValue());
		TimingContext.getInstance().getStorage().saveState();
		WindowBounds.saveBounds(this,com.branolio.config.AppSettings.timerInfoBounds);
		dispose();
	}
	
	/**
	 * Shows the task label and selector only when a project is set, then re-packs so the dialog
	 * resizes to the visible rows.
	 */
	private void updateProjectSection(Project project) {
		taskField.setProject(project);
		taskLabel.setVisible(project!=null);
		taskField.setVisible(project!=null);
		pack();
	}
	
	protected JPanel buildContentPanel(){
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		JLabel projectLabelKey = new JLabel(I18nSupport.getStringWithColon("project"));
		taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
		projectLabel = new ProjectLabel();
		// Keeps the task selector scoped to whatever project the label now holds.
		projectLabel.addPropertyChangeListener("project",new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent event) {
				updateProjectSection(projectLabel.getProject());
			}
		});
		taskField = new TaskSelector();
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
		descriptionArea = new JXTextArea();
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setRows(10);
		descriptionArea.setColumns(40);
		unitsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.units"));
		// Units range from 0 to 1000000 in steps of 1.
		unitsSpinner = new JXSpinner(new SpinnerNumberModel(0,0,1000000,1));
		unitsSpinner.setColumns(5);
		startDateChooser = new TimeField();
		// Start, elapsed and paused are shown for reference only and cannot be edited here.
		startDateChooser.setEnabled(false);
		startDateChooser.setDateFormat(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat));
		elapsedField = new TimeDurationPanel();
		elapsedField.setEnabled(false);
		pausedField = new TimeDurationPanel();
		pausedField.setEnabled(false);
		JLabel messageLabel = new JLabel();
		messageLabel.setText(I18nSupport.getString("timer.action.edit.message"));
		messageLabel.setForeground(Color.GRAY);
		Font messageFont = messageLabel.getFont();
		// The hint text is drawn one point smaller than the default label font.
		messageLabel.setFont(messageFont.deriveFont(messageFont.getSize()-1f));
		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				closeHandler();
			}
		});
		// Column 0 holds labels and columns 1 to 3 hold fields; only the time row splits them,
		// with elapsed in column 1 and the pause label and field in columns 2 and 3.
		int row = 0;
		contentPanel.add(projectLabelKey,new GridBagConstraints(0,row,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,0,5,5),0,0));
		contentPanel.add(projectLabel,new GridBagConstraints(1,row,3,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,0),0,0));
		row++;
		contentPanel.add(taskLabel,new GridBagConstraints(0,row,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,0,5,5),0,0));
		contentPanel.add(taskField,new GridBagConstraints(1,row,3,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));
		row++;
		contentPanel.add(messageLabel,new GridBagConstraints(1,row,3,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
		row++;
		contentPanel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.start")),new GridBagConstraints(0,row,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		contentPanel.add(startDateChooser,new GridBagConstraints(1,row,3,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));
		row++;
		contentPanel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.time")),new GridBagConstraints(0,row,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		contentPanel.add(elapsedField,new GridBagConstraints(1,row,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,10),0,0));
		contentPanel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.pause")),new GridBagConstraints(2,row,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		contentPanel.add(pausedField,new GridBagConstraints(3,row,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		row++;
		contentPanel.add(unitsLabel,new GridBagConstraints(0,row,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,0,5,5),0,0));
		contentPanel.add(unitsSpinner,new GridBagConstraints(1,row,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));
		row++;
		contentPanel.add(descriptionLabel,new GridBagConstraints(0,row,1,1,0.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		// The description scroll pane carries all the weight, so it absorbs extra space when the
		// dialog is resized.
		contentPanel.add(new JScrollPane(descriptionArea),new GridBagConstraints(1,row,3,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
		row++;
		contentPanel.add(closeButton,new GridBagConstraints(1,row,3,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		return contentPanel;
	}

}
