/*
 * A modal dialog that collects a project, a task, a start time and a description, then starts a
 * new stopwatch session. The start time can be set three ways: typed into a TimeField, given as
 * minutes ago in a spinner, or picked from a popup of preset offsets. Listeners keep the field and
 * the spinner in step. Choosing a project shows the task row and repacks the dialog. On confirm,
 * the values are read on the event thread and the session is started on a separate thread.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.TimeField;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.StopWatch;
import com.branolio.timing.StopWatch.State;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.ui.tasks.TaskSelectorPanel;
import com.branolio.util.widgets.UiFactory;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

import org.joda.time.DateTime;

public class StartSessionDialog extends BaseDialog {
	private StopWatch watch;

	protected ProjectLinkLabel projectPicker;
	private JLabel taskLabel;
	protected TaskSelectorPanel taskPicker;
	private JXTextArea descriptionArea;
	private TimeField datePicker;
	protected JSpinner minutesAgoSpinner;
	private JPopupMenu timePopup;

	public StartSessionDialog(Frame owner, StopWatch watch, Task task) {
		super(owner, I18nSupport.getString("timer.action.start"), true);
		this.watch = watch;
		okButton.setText(I18nSupport.getString("timer.action.start.confirm"));

		// With a preset task, the task picker receives the task's project before the task is
		// selected in it, and the project label shows that project.
		if (task != null) {
			setProject(task.getProject());
			projectPicker.setProject(task.getProject());
			taskPicker.setSelectedTask(task);
		} else {
			// With no task, the task label and the task picker stay hidden until a project is
			// chosen.
			setProject((Project) null);
		}

		// In any state except STOPPED, the date model sets the active session's last start date as
		// the earliest allowed start.
		if (!watch.getState().equals(State.STOPPED)) {
			// restrict date
			RestrictedDateSelectionModel selModel = new RestrictedDateSelectionModel();
			selModel.setMinimumAllowed(watch.getActiveSession().getLastStartDate());
			datePicker.setDateSelectionModel(selModel);
		}

	}

	protected void doInputAction() {
		final Task task = taskPicker.getSelectedTask();

		if (datePicker.isEnabled()) {
			// Pending edits are committed first so that the date read just below reflects what was
			// typed.
			datePicker.commitEdit();
		}

		// The task, date and description are read on the event thread; the session starts on the
		// new thread.
		final Date startDate = datePicker.getSelectedDate();
		final String description = descriptionArea.getText();
		new Thread(new Runnable() {
			public void run() {
				watch.startNewSession(startDate, Integer.valueOf(0), task, description);
			}
		}).start();
	}


	/**
	 * Accepts null. The task row is shown only for a non-null project, and pack() resizes the
	 * dialog to fit the row that appeared or vanished.
	 */
	private void setProject(Project project) {
		taskPicker.setProject(project);
		taskLabel.setVisible(project != null);
		taskPicker.setVisible(project != null);
		pack();
	}

	protected JPanel createContentPanel() {
		JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));

		projectPicker = new ProjectLinkLabel();
		// Picking a project in the link label fires "project", which drives setProject, so the
		// task picker follows the chosen project.
		projectPicker.addPropertyChangeListener("project", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setProject(projectPicker.getProject());
			}
		});

		taskPicker = new TaskSelectorPanel();

		datePicker = new TimeField();
		datePicker.setDateFormat(Settings.getInstance().getDateTimeFormat(PreferenceKeys.dateformat, PreferenceKeys.timeFormat));

		// The spinner covers 0 to 1440 minutes (24 × 60), in steps of 1.
		SpinnerModel spinnerModel = new SpinnerNumberModel(0, 0, 24 * 60, 1);
		minutesAgoSpinner = createMinutesSpinner(spinnerModel);

		// This listener and the date listener below feed each other. Setting 20 puts the date at
		// now − 20 min; the date listener computes 20 again and sets the spinner to it.
		// SpinnerNumberModel fires no change for an equal value, so the cycle ends there.
		minutesAgoSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				int minutes = ((Integer) minutesAgoSpinner.getValue()).intValue();

				DateTime date = new DateTime().minusMinutes(minutes);
				datePicker.setSelectedDate(date.toDate());
			}
		});

		datePicker.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
				Date date = datePicker.getSelectedDate();
				// Truncates to whole minutes. For example, a date 90 min 30 s ago is 5,430,000 ms,
				// which gives 90.
				int minutes = (int) ((System.currentTimeMillis() - date.getTime()) / (60 * 1000));
				minutesAgoSpinner.setValue(minutes);
			}
		});

		final JLabel dropdownLabel = new JLabel(new TriangleIcon(7, 4, Color.BLACK));
		dropdownLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dropdownLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				int x = 0;
				// The popup opens left-aligned, 2 px below the bottom edge of the triangle label.
				int y = dropdownLabel.getHeight() + 2;
				timePopup.show(dropdownLabel, x, y);
			}
		});

		timePopup = new JPopupMenu();
		timePopup
				.add(new RelativeTimeAction(I18nSupport.getString("time.now"), datePicker, new Integer(0)));
		timePopup.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[] { new Integer(5) }), datePicker, new Integer(5)));
		timePopup.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[] { new Integer(10) }), datePicker, new Integer(10)));
		timePopup.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[] { new Integer(15) }), datePicker, new Integer(15)));
		timePopup.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[] { new Integer(30) }), datePicker, new Integer(30)));
		timePopup.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[] { new Integer(45) }), datePicker, new Integer(45)));
		timePopup.add(new RelativeTimeAction(I18nSupport.getStringWithFormat("time.minutesago", new Object[] { new Integer(60) }), datePicker, new Integer(60)));

		JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		startPanel.add(datePicker);
		startPanel.add(Box.createHorizontalStrut(1));
		startPanel.add(dropdownLabel);
		startPanel.add(Box.createHorizontalStrut(10));
		startPanel.add(UiFactory.keyedLabeledField("time.minutesago", minutesAgoSpinner));

		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
		descriptionArea = new JXTextArea();
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setRows(10);
		descriptionArea.setColumns(40);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		contentPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		// The project picker spans three columns and fills them horizontally.
		contentPanel.add(projectPicker, new GridBagConstraints(1, 0, 3, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		contentPanel.add(taskLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(taskPicker, new GridBagConstraints(1, 1, 3, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		contentPanel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.start")), new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		contentPanel.add(startPanel, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		contentPanel.add(descriptionLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		// The description scroll pane is the only cell with weight on both axes, so it takes any
		// extra space when the dialog grows.
		contentPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));

		return contentPanel;
	}

	/**
	 * Builds a spinner whose three-column text field accepts only valid numbers. The casts rely on
	 * the spinner's default editor and number formatter, which a SpinnerNumberModel provides.
	 */
	protected JSpinner createMinutesSpinner(SpinnerModel model) {
		JSpinner spinner = new JSpinner(model);
		JSpinner.DefaultEditor editor = ((JSpinner.DefaultEditor) spinner.getEditor());
		final JFormattedTextField ftf = editor.getTextField();
		ftf.setColumns(3);
		NumberFormatter nf = ((NumberFormatter) ftf.getFormatter());
		// allowsInvalid false rejects keystrokes that would not parse; overwrite mode replaces
		// digits instead of inserting them.
		nf.setAllowsInvalid(false);
		nf.setOverwriteMode(true);
		// Each valid edit goes to the model at once, so the change listener moves the date while
		// the user types.
		nf.setCommitsOnValidEdit(true);

		ftf.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				ftf.requestFocus();
				// The select-all is deferred until the current focus event has been handled, so
				// later processing of that event does not undo the selection.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ftf.selectAll();
					}
				});
			}
		});
		return spinner;
	}

}
