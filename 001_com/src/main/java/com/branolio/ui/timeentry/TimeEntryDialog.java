/*
 * An abstract Swing dialog for entering or editing a time entry: it lays out project, task, date,
 * start and finish times, elapsed and paused durations, units, description, tags, on-behalf-of and
 * billing controls. Subclasses fill it from an entry with populateFields and write it back with
 * applyTo. Start, finish and elapsed are kept consistent: the chosen time input mode disables one
 * of them, and syncDatesAndDuration recomputes that one from the other two plus the pause. Which
 * optional rows show comes from a static map of defaults, overlaid by a JSON setting that the
 * Configure button edits. Billable time comes from TimeEntry.calculateBillableTime unless the user
 * enters an explicit value.
 */
package com.branolio.ui.timeentry;

import com.explodingpixels.macwidgets.MacIcons;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TimeDurationPanel;
import com.branolio.common.swing.TimeField;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Item;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.TimeRoundingRule;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.CheckBoxDialog;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.RunMode;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.ui.tasks.TaskSelector;
import com.branolio.util.dialogs.DatePickerDialog;
import com.branolio.util.dialogs.TagsPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressWarnings("serial")
public abstract class TimeEntryDialog extends OkCancelDialog {
	
	protected ProjectLabel projectField;
	private JLabel taskLabel;
	protected TaskSelector taskField;
	protected JXTextArea descriptionArea;
	protected JScrollPane descriptionScroll;
	protected JLabel tagsLabel;
	protected TagsPanel tagsField;
	protected LocalizedDatePicker dateField;
	/**
	 * Kept in a field so syncDatesAndDuration can detach it while it moves the date picker, and so
	 * the picker's own reaction does not run.
	 */
	private DateSelectionListener dateSelectionListener;
	protected TimeField startDateField;
	protected TimeField endDateField;
	protected JXLinkLabel endDateLink;
	protected JPanel endDatePanel;
	protected TimeDurationPanel elapsedField;
	protected TimeDurationPanel pausedField;
	protected JLabel unitsLabel;
	protected JXSpinner unitsSpinner;
	protected JCheckBox billableCheckBox;
	protected JCheckBox billableTimeCheckBox;
	protected TimeDurationPanel billableTimeField;
	protected JLabel onBehalfOfLabel;
	protected JComboBox onBehalfOfCombo;
	protected DAOAccess daoAccess;
	protected JButton configureButton;
	/**
	 * Default visibility per optional field id, all false (hidden). The map is static, so every
	 * dialog shares it, and CheckBoxDialog and getOptionalFields receive this same map.
	 */
	private static final Map<String, Boolean> optionalFields = new HashMap<>();
	/**
	 * Maps each optional field id to its label and control. updateFieldVisibility looks up every
	 * key of optionalFields here, so both maps must be built with the same keys under the same
	 * run-mode condition.
	 */
	private Map<String, List<JComponent>> fieldGroups;
	
	static {
		// The on-behalf-of field is optional only outside standalone mode; buildFieldGroups and
		// createContentPanel test the same condition.
		if (!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE))
			optionalFields.put("timeentry.onbehalfof", false);
		optionalFields.put("timeentry.units", false);
		optionalFields.put("timeentry.tags", false);
	}
	
	public TimeEntryDialog(Window owner, String title, boolean modal, DAOAccess daoAccess) {
		super(owner, title, modal);
		this.daoAccess = daoAccess;
		// initialize reads the components created in createContentPanel, so they must already
		// exist when the constructor body runs.
		initialize();
	}
	
	public void setProjectTaskEnabled(boolean enabled) {
		projectField.setEnabled(enabled);
		taskField.setEnabled(enabled);
	}
	
	/**
	 * Copies an entry into the controls. The task is set before the billable box because selecting
	 * a task resets that box to the task's billable flag; setting it afterwards lets the entry's
	 * own flag win. While the time fields are set, their listeners re-derive whichever field is
	 * calculated.
	 */
	protected void populateFields(TimeEntry timeEntry) {
		descriptionArea.setText(timeEntry.getDescription());
		tagsField.setTags(timeEntry.getTags());
		dateField.setSelectedDate(timeEntry.getDate());
		startDateField.setSelectedDate(timeEntry.getDate());
		endDateField.setSelectedDate(timeEntry.getEndDate());
		elapsedField.setDuration(timeEntry.getElapsedTime());
		pausedField.setDuration(timeEntry.getPausedTime());
		unitsSpinner.setValue(timeEntry.getUnits());
		projectField.setProject(timeEntry.getTask().getProject());
		taskField.setSelectedTask(timeEntry.getTask());
		onBehalfOfCombo.setSelectedItem(timeEntry.getOnBehalfOf());
		billableCheckBox.setSelected(timeEntry.isBillable());
		billableTimeCheckBox.setSelected(timeEntry.getExplicitBillableTime() != null);
		// With no explicit billable time, the field keeps the value computed by the task listener
		// through refreshBillableTime.
		if (timeEntry.getExplicitBillableTime() != null)
			billableTimeField.setDuration(timeEntry.getBillableTime());
	}

	/**
	 * Writes the controls back into the entry. The date comes from startDateField, which holds
	 * both day and time, not from the date picker. The end date, project and task are not written
	 * here.
	 */
	protected void applyTo(TimeEntry timeEntry) {
		String description = descriptionArea.getText();
		Tags tags = tagsField.getTags();
		Date date = startDateField.getSelectedDate();
		int elapsedTime = elapsedField.getDuration();
		int pausedTime = pausedField.getDuration();
		Integer units = (Integer)unitsSpinner.getValue();
		Person onBehalfOf = (Person)onBehalfOfCombo.getSelectedItem();
		boolean billable = billableCheckBox.isSelected();
		// Null means no explicit billable time; the entry then has none set.
		Integer billableTime = billableTimeCheckBox.isSelected() ? billableTimeField.getDuration() : null;
		
		timeEntry.setDescription(description);
		timeEntry.setTags(tags);
		timeEntry.setElapsedTime(elapsedTime);
		timeEntry.setPausedTime(pausedTime);
		timeEntry.setDate(date);
		timeEntry.setUnits(units);
		timeEntry.setOnBehalfOf(onBehalfOf);
		timeEntry.setBillable(billable);
		timeEntry.setExplicitBillableTime(billableTime);
	}

	/**
	 * Order matters here. The field groups need the labels already built, the time input mode then
	 * decides which time field is calculated, and onProjectChanged(null) hides the task row until
	 * a project is chosen.
	 */
	private void initialize() {
		buildFieldGroups();
		updateFieldVisibility();
		
		WindowFocuser.attachFocusListener(this, dateField);
		setTimeInputMode((AddTimeMethod)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.addTimeMethod));
		onProjectChanged(null);
		
		// The duration panels show seconds only when the configured time format has a seconds
		// field.
		boolean showSeconds = TimeFormats.hasSecondsField(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat));
		elapsedField.setShowSeconds(showSeconds);
		pausedField.setShowSeconds(showSeconds);
		billableTimeField.setShowSeconds(showSeconds);
	}

	public static Map<String, Boolean> getOptionalFields() {
		return optionalFields;
	}
	
	/**
	 * Builds the id-to-components groups that updateFieldVisibility toggles together.
	 */
	private void buildFieldGroups() {
		fieldGroups = new HashMap<>();
		
		if (!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE))
			fieldGroups.put("timeentry.onbehalfof", Arrays.asList(new JComponent[]{onBehalfOfLabel, onBehalfOfCombo}));
		fieldGroups.put("timeentry.tags", Arrays.asList(new JComponent[]{tagsLabel, tagsField}));
		fieldGroups.put("timeentry.units", Arrays.asList(new JComponent[]{unitsLabel, unitsSpinner}));
	}
	
	/**
	 * Shows or hides each optional group. The saved JSON value overrides the default for that id.
	 * For example, {"timeentry.units":true} shows units while tags stay at their default, hidden.
	 * If parsing throws, the empty object is kept and all defaults apply.
	 */
	void updateFieldVisibility() {
		JSONObject ht = new JSONObject();
		try {
			JSONParser parser = new JSONParser();
			ht = (JSONObject)parser.parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.timeEntriesOptionalFields));
		} catch (Exception ex) {
			// ignore
		}
		Iterator<String> i = optionalFields.keySet().iterator();
		while (i.hasNext()) {
			String fieldId = i.next();
			boolean visible = optionalFields.get(fieldId);
			if (ht.containsKey(fieldId))
				visible = (Boolean)ht.get(fieldId);
			for (JComponent component : fieldGroups.get(fieldId))
				component.setVisible(visible);
		}
	}
	
	/**
	 * Same lookup as updateFieldVisibility, restricted to units, so it works without a dialog
	 * instance. The local JSON object shadows the static map of the same name.
	 */
	public static boolean isUnitsFieldVisible() {
		boolean visible = optionalFields.get("timeentry.units");
		try {
			JSONParser parser = new JSONParser();
			JSONObject optionalFields = (JSONObject)parser.parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.timeEntriesOptionalFields));
			if (optionalFields.containsKey("timeentry.units"))
				visible = (Boolean)optionalFields.get("timeentry.units");
		} catch (Exception ex) {
			// ignore
		}
		return visible;
	}
	
	@Override
	protected JComponent createButtonsPanel() {
		
		configureButton = new JButton(I18nSupport.getString("common.action.configure"));
		configureButton.setToolTipText(I18nSupport.getString("timeentry.action.configureoptionalfields"));
		configureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				String title = I18nSupport.getString("timeentry.action.configureoptionalfields");
				String selectedOptions = AppSettings.getInstance().getString(com.branolio.config.AppSettings.timeEntriesOptionalFields);
				
				// A null result means there is nothing to store. Otherwise the returned string
				// replaces the setting, is saved, and the dialog re-applies visibility and repacks
				// to fit the changed rows.
				String result = CheckBoxDialog.showDialog(TimeEntryDialog.this, title, selectedOptions, optionalFields);
				if (result != null) {
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntriesOptionalFields, result);
					AppSettings.getInstance().save();
					updateFieldVisibility();
					pack();
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 0));
		// The order of OK and Cancel follows getCancelButtonPosition, so the cancel button sits on
		// the side it names.
		if (getCancelButtonPosition() == SwingConstants.RIGHT) {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		} else {
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		}
		
		// Configure sits in the left column and OK/Cancel in the right, with a growing gap between
		// them.
		JPanel panel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		panel.add(configureButton, cc.xy(1, 1));
		panel.add(buttonPanel, cc.xy(3, 1));
		return panel;
	}
	
	/**
	 * The task row is shown only while a project is set. setProject on the selector runs even for
	 * null, and pack resizes the dialog for the changed rows.
	 */
	protected void onProjectChanged(Project project) {
		taskField.setProject(project);
		taskLabel.setVisible(project != null);
		taskField.setVisible(project != null);
		pack();
	}
	
	/**
	 * Builds a fresh popup each time the time label is pressed. Choosing an item switches the mode
	 * through setTimeInputMode, which also stores it in the settings.
	 */
	private JPopupMenu createTimeInputMenu() {
		final JRadioButtonMenuItem relativeStartItem = new JRadioButtonMenuItem(I18nSupport.getString("timeentry.time.input.relativelystart"));
		relativeStartItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (relativeStartItem.isSelected())
					setTimeInputMode(AddTimeMethod.DEFAULT);
			}
		});
		final JRadioButtonMenuItem relativeFinishItem = new JRadioButtonMenuItem(I18nSupport.getString("timeentry.time.input.relativelyfinish"));
		relativeFinishItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (relativeFinishItem.isSelected())
					setTimeInputMode(AddTimeMethod.RANGE);
			}
		});
		final JRadioButtonMenuItem absoluteItem = new JRadioButtonMenuItem(I18nSupport.getString("timeentry.time.input.absolutely"));
		absoluteItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (absoluteItem.isSelected())
					setTimeInputMode(AddTimeMethod.DURATION);
			}
		});

		ButtonGroup group = new ButtonGroup();
		group.add(relativeStartItem);
		group.add(relativeFinishItem);
		group.add(absoluteItem);

		JPopupMenu menu = new JPopupMenu();
		menu.add(relativeStartItem);
		menu.add(relativeFinishItem);
		menu.add(absoluteItem);
		
		// init
		AddTimeMethod addTimeMethod = (AddTimeMethod)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.addTimeMethod);
		if (addTimeMethod.equals(AddTimeMethod.DURATION))
			absoluteItem.setSelected(true);
		else if (addTimeMethod.equals(AddTimeMethod.DEFAULT))
			relativeStartItem.setSelected(true);
		else if (addTimeMethod.equals(AddTimeMethod.RANGE))
			relativeFinishItem.setSelected(true);
		
		return menu;
	}
	
	@Override
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		
		JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
		tagsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.tags"));
		// The gear-icon label is the trigger for the time input menu.
		final JLabel timeLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.time"), MacIcons.GEAR, JLabel.CENTER);
		JLabel pausedLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.pause"));
		JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.date"));
		JLabel startLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.start"));
		JLabel endLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.finish"));
		
		timeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				createTimeInputMenu().show(timeLabel, -1, timeLabel.getHeight());
			}
		});
		
		unitsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.units"));
		
		// Units range from 0 to 1,000,000 in steps of 1, starting at 0.
		unitsSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 1000000, 1));
		unitsSpinner.setColumns(5);
		
		descriptionArea = new JXTextArea();
		descriptionArea.setName("timeentry.description");
		// isInputValid enforces this limit through TextComponentSupport before the dialog accepts.
		descriptionArea.setCharactersLimit(4000);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setRows(10);
		descriptionArea.setColumns(40);
		descriptionScroll = new JScrollPane(descriptionArea);
		
		projectField = new ProjectLabel();
		projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				onProjectChanged(projectField.getProject());
			}
		});
		
		taskField = new TaskSelector();
		// A new task decides billing. The billable controls appear, and the box is ticked, only
		// for a billable task; then the derived billable time is recomputed.
		taskField.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Task task = taskField.getSelectedTask();
				billableCheckBox.setVisible(task != null && task.isBillable());
				billableCheckBox.setSelected(task != null && task.isBillable());
				billableTimeCheckBox.setVisible(task != null && task.isBillable());
				billableTimeField.setVisible(task != null && task.isBillable());
				refreshBillableTime();
				pack();
			}
		});
				
		dateField = new LocalizedDatePicker();
		dateField.setEditable(true);
		try {
			// With an empty selection disallowed, getLocalDate always has a day for the listener
			// below. The checked exception is ignored.
			dateField.setEmptySelectionAllowed(false);
		} catch (DateSelectionException ex) {
			// ignore
		}
		
		// Moves the start to the new day while keeping its time of day. The mode is switched to
		// DEFAULT for a moment so the start is an input and the end is recalculated, then the
		// saved mode is restored. Example: start Monday 09:00 with 2 h elapsed; picking Wednesday
		// gives start Wednesday 09:00 and end Wednesday 11:00.
		dateSelectionListener = new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent evt) {
				ZonedDateTime zonedDateTime = ZonedDateTime.of(dateField.getLocalDate(), startDateField.getSelectedTime(), ZoneId.systemDefault());
				
				AddTimeMethod addTimeMethod = (AddTimeMethod)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.addTimeMethod);
				setTimeInputMode(AddTimeMethod.DEFAULT);
				
				startDateField.setSelectedDate(Date.from(zonedDateTime.toInstant()));
				
				setTimeInputMode(addTimeMethod);
			}
		};
		dateField.addDateSelectionListener(dateSelectionListener);
		
		startDateField = new TimeField();
		startDateField.setDateFormat(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat));

		endDateField = new TimeField();
		endDateField.setDateFormat(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat));
		endDateLink = new JXLinkLabel();
		// The link shows the end's calendar day, since the end can fall on a different day than
		// the start.
		endDateField.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent evt) {
				endDateLink.setText(AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat).format(endDateField.getSelectedDate()));
			}
		});
		endDateLink.setText(AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat).format(endDateField.getSelectedDate()));
		// When the end field is the calculated one, it is disabled and its date link is hidden and
		// disabled with it.
		endDateField.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				endDateLink.setEnabled(endDateField.isEnabled());
				endDateLink.setVisible(endDateField.isEnabled());
			}
		});
		endDateLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// Opens a date picker bound to endDateField, so the user can change the finish
				// day.
				Dialog dialog = new DatePickerDialog(TimeEntryDialog.this, endDateField);
				dialog.pack();
				dialog.setLocationRelativeTo(TimeEntryDialog.this);
				dialog.setVisible(true);
			}
		});
		endDatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		endDatePanel.add(endDateField);
		endDatePanel.add(Box.createHorizontalStrut(5));
		endDatePanel.add(endDateLink);
		
		elapsedField = new TimeDurationPanel();
		
		pausedField = new TimeDurationPanel();
		
		// Only an enabled (input) field triggers a sync. The calculated field is disabled when
		// sync sets it, so its listener does nothing and there is no loop.
		startDateField.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent evt) {
				if (startDateField.isEnabled())
					syncDatesAndDuration();
			}
		});
		endDateField.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent evt) {
				if (endDateField.isEnabled())
					syncDatesAndDuration();
			}
		});
		
		// Billable time derives from the elapsed duration, so it is refreshed on every change,
		// even when elapsed is the calculated field.
		elapsedField.addPropertyChangeListener("duration", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (elapsedField.isEnabled())
					syncDatesAndDuration();
				refreshBillableTime();
			}
		});
		// Pause is never disabled by a mode, so a change to it always syncs.
		pausedField.addPropertyChangeListener("duration", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				syncDatesAndDuration();
			}
		});

		// Tag suggestions come from the tags the time entry DAO returns; the tag text is limited
		// to 255 characters.
		tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getTimeEntryDAO().getTags());
		tagsField.getTagsField().setName("timeentry.tags");
		tagsField.getTagsField().setCharactersLimit(255);

		billableCheckBox = new JCheckBox(I18nSupport.getString("timeentry.billing.billable"));
		billableCheckBox.setVisible(false);
		// Unticking billable also drops any explicit billable time. The override controls are
		// shown only while billable is ticked.
		billableCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!billableCheckBox.isSelected())
					billableTimeCheckBox.setSelected(false);
				billableTimeCheckBox.setVisible(billableCheckBox.isSelected());
				billableTimeField.setVisible(billableCheckBox.isSelected());
				refreshBillableTime();
				pack();
			}
		});
		
		billableTimeCheckBox = new JCheckBox(I18nSupport.getStringWithColon("timeentry.billabletime"));
		billableTimeCheckBox.setVisible(false);
		billableTimeCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
    			// The billable time field is editable only while an explicit override is chosen;
    			// otherwise it shows the calculated value.
    			billableTimeField.setEnabled(billableTimeCheckBox.isSelected());
				refreshBillableTime();
				if (billableTimeCheckBox.isSelected())
					billableTimeField.requestFocus();
			}
		});
		
		billableTimeField = new TimeDurationPanel();
        billableTimeField.setVisible(false);
        billableTimeField.setEnabled(false);
		
		onBehalfOfLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.onbehalfof"));
		// The list starts with a single null entry, which the renderer shows as the "none" text.
		onBehalfOfCombo = new JComboBox(new Object[]{null});
		onBehalfOfCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				if (value != null)
					component.setText(((Person)value).getName());
				else
					component.setText(I18nSupport.getString("timeentry.onbehalfof.none"));
				
				return component;
			}
		});
		
		// This sets the initial visibility. Outside standalone mode, updateFieldVisibility later
		// applies the configured value.
		onBehalfOfLabel.setVisible(!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
		onBehalfOfCombo.setVisible(!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
		
		// assemble
		panel.setLayout(new GridBagLayout());
		panel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		panel.add(projectField, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(taskLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(taskField, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(dateLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 5, 5), 0, 0));
		panel.add(dateField, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 0), 0, 0));
		panel.add(startLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(startDateField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(endLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(endDatePanel, new GridBagConstraints(1, 6, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(timeLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(elapsedField, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
		panel.add(pausedLabel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(pausedField, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(unitsLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 0, 5, 5), 0, 0));
		panel.add(unitsSpinner, new GridBagConstraints(1, 7, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 0), 0, 0));
		panel.add(descriptionLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 0, 5, 5), 0, 0));
		panel.add(descriptionScroll, new GridBagConstraints(1, 8, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(15, 5, 5, 0), 0, 0));
		panel.add(tagsLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(tagsField, new GridBagConstraints(1, 9, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(onBehalfOfLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(onBehalfOfCombo, new GridBagConstraints(1, 10, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(billableCheckBox, new GridBagConstraints(1, 11, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(billableTimeCheckBox, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(billableTimeField, new GridBagConstraints(1, 12, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		return panel;
	}
	
	/**
	 * Recomputes for the selected task with no item and no uuid.
	 */
	protected void refreshBillableTime() {
        updateBillableTime(taskField.getSelectedTask(), null, null);
	}
	
	/**
	 * An item, when given, decides instead of the task. An hourly quantity whose rounding rule is
	 * enabled with ALL calculation clears and locks the explicit override. Unless an override is
	 * ticked, a temporary entry holding the current elapsed time, billable flag and optional uuid
	 * is passed to calculateBillableTime. With neither task nor item, the field is left unchanged.
	 */
	protected void updateBillableTime(Task task, Item item, UUID uuid) {
        if (item == null) {
            if (task != null && task.getQuantityType().equals(QuantityType.HOUR) && task.getTimeRoundingRule().isEnabled() &&
            		task.getTimeRoundingRule().getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
        		billableTimeCheckBox.setSelected(false);
        		billableTimeCheckBox.setEnabled(false);
        	} else
        		billableTimeCheckBox.setEnabled(true);
        } else {
        	if (item.getQuantityType().equals(QuantityType.HOUR) && item.getTimeRoundingRule().isEnabled() && item.getTimeRoundingRule().getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
        		billableTimeCheckBox.setSelected(false);
        		billableTimeCheckBox.setEnabled(false);
        	} else
        		billableTimeCheckBox.setEnabled(true);
        }
		if (!billableTimeCheckBox.isSelected() && (task != null || item != null)) {
			TimeEntry tempTimeEntry = new TimeEntry(new Date(), elapsedField.getDuration());
            if (uuid != null)
                tempTimeEntry.setUuid(uuid);
			tempTimeEntry.setBillable(billableCheckBox.isSelected());
			billableTimeField.setDuration(TimeEntry.calculateBillableTime(tempTimeEntry, task, item));
		}
	}
	
	/**
	 * Recomputes whichever time field the current mode disabled. Example with start 09:00, elapsed
	 * 7200 s and paused 900 s: the end becomes 11:15; with end 11:15 instead, elapsed becomes 8100
	 * − 900 = 7200; with only the end known, the start goes back 8100 s to 09:00. With all three
	 * enabled, nothing changes.
	 */
	private void syncDatesAndDuration() {
		Date start = startDateField.getSelectedDate();
		Date end = endDateField.getSelectedDate();
		int elapsed = elapsedField.getDuration();
		int paused = pausedField.getDuration();

		if (!endDateField.isEnabled()) { // end date is the calculated field
			Instant endInstant = start.toInstant().plusSeconds(elapsed + paused);
			endDateField.setSelectedDate(Date.from(endInstant));
		} else if (!elapsedField.isEnabled()) { // elapsed time is the calculated field
			Duration duration = Duration.between(start.toInstant(), end.toInstant()).minusSeconds(paused);
			// The result is negative when the end comes before start plus pause; isInputValid then
			// asks the user to confirm it.
			elapsedField.setDuration((int)duration.getSeconds());
		} else if (!startDateField.isEnabled()) { // start date is the calculated field
			Instant startInstant = end.toInstant().minusSeconds(elapsed + paused);
			startDateField.setSelectedDate(Date.from(startInstant));
			// The picker is updated to the start's day without its listener, which would otherwise
			// rebuild the start from the picker and switch modes.
			dateField.removeDateSelectionListener(dateSelectionListener);
			dateField.setSelectedDate(Date.from(startInstant));
			dateField.addDateSelectionListener(dateSelectionListener);
		}
	}	
	
	/**
	 * Restores the saved size of the description area; dispose stores the current size under the
	 * same setting.
	 */
	protected void restoreDescriptionSize() {
		descriptionScroll.setPreferredSize(AppSettings.getInstance().getDimension(com.branolio.config.AppSettings.timeDescriptionSize));
	}

	@Override
	public void dispose() {
		// Stores the size before super.dispose runs.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeDescriptionSize, descriptionScroll.getSize());
		super.dispose();
	}
	
	@Override
	protected boolean isInputValid() {
		
		// check if a project has been selected
   		if (projectField.getProject() == null) {
   			JOptionPane.showMessageDialog(this, I18nSupport.getString("timeentry.message.noprojectwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
   			return false;
		}

		// check if a task has been selected
		Task selectedTask = taskField.getSelectedTask();
		if (selectedTask == null) {
			String warning = I18nSupport.getString("timeentry.message.notaskwarning");
			// Uses a different text when the user may not create tasks.
			if (!Permissions.isAllowedToCreate(Task.class))
				warning = I18nSupport.getString("timeentry.message.notaskselectwarning");
   			JOptionPane.showMessageDialog(this, warning, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// check if elapsed time is 0 or if it is negative
		if (elapsedField.getDuration() < 0) {
			int response = JOptionPane.showConfirmDialog(this, I18nSupport.getString("timeentry.message.negativetimequestion"), getTitle(), JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION) {
				elapsedField.requestFocus();
				return false;
			}
		} else if (elapsedField.getDuration() == 0) {
			int response = JOptionPane.showConfirmDialog(this, I18nSupport.getString("timeentry.message.notimequestion"), getTitle(), JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION) {
				elapsedField.requestFocus();
				return false;
			}
		}
		
		// check if should add an entry with units equal to 0
		Integer units = (Integer)unitsSpinner.getValue();
		// The zero-units question is asked only while the units row is visible.
		if (unitsSpinner.isVisible() && units == 0) {
			int response = JOptionPane.showConfirmDialog(this, I18nSupport.getString("timeentry.message.nounitsquestion"), getTitle(), JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		
		// check if date is before start date
		Date startDate = Date.from(startDateField.getSelectedDate().toInstant().atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).toInstant());
		if (startDate.before(selectedTask.getStartDate())) {
			int response = JOptionPane.showConfirmDialog(this, 
					I18nSupport.getStringWithFormat("timeentry.message.timebeforestartdatequestion", new Object[]{AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat).format(selectedTask.getStartDate())}), getTitle(), JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION)
				return false;
		}
		
		// check if date is after completed date
		Date endDate = endDateField.getSelectedDate();
		// Applies only to completed tasks and compares the full end timestamp with the completed
		// date.
		if (selectedTask.isCompleted() && endDate.after(selectedTask.getCompletedDate())) {
			int response = JOptionPane.showConfirmDialog(this, 
					I18nSupport.getStringWithFormat("timeentry.message.timeaftercompleteddatequestion", new Object[]{AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat).format(selectedTask.getCompletedDate())}), getTitle(), JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION)
				return false;
		}

		// check if a field has exceeded the max number of characters
		JTextComponent component = TextComponentSupport.findExceededComponent(this);
		if (component != null) {
			String message = TextComponentSupport.getCharactersLimitMessage(component);
			JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Enables all four time fields, then disables the one the mode makes calculated: elapsed for
	 * DURATION, end for DEFAULT, start for RANGE. Pause is always left enabled. The mode is only
	 * stored in memory here; doInputAction saves it to disk.
	 */
	private void setTimeInputMode(AddTimeMethod timeInputMode) {
		startDateField.setEnabled(true);
		elapsedField.setEnabled(true);
		pausedField.setEnabled(true);
		endDateField.setEnabled(true);
		
		if (timeInputMode.equals(AddTimeMethod.DURATION))
			elapsedField.setEnabled(false);
		else if (timeInputMode.equals(AddTimeMethod.DEFAULT))
			endDateField.setEnabled(false);
		else if (timeInputMode.equals(AddTimeMethod.RANGE))
			startDateField.setEnabled(false);
		
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.addTimeMethod, timeInputMode);
	}

	/**
	 * Saves settings, including the time input mode, then commits any typed but uncommitted text
	 * in the input fields. Disabled, calculated fields are skipped because their values come from
	 * sync.
	 */
	@Override
	protected void doInputAction() {
		AppSettings.getInstance().save();
		
		// commit pending edits of the enabled time fields
		if (startDateField.isEnabled())
			startDateField.commitEdit();
		if (endDateField.isEnabled())
			endDateField.commitEdit();
		if (elapsedField.isEnabled())
			elapsedField.commitText();
		pausedField.commitText();
	}
}
