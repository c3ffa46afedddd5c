/*
 * Builds the form shared by trip dialogs. It fills and reads a Trip, and checks input before OK is
 * accepted. The constructor sets defaults, then maps each optional-field key to its label and
 * control using the controls built by createContentPanel. It also applies the visibility saved as
 * JSON in the app settings. populateFields copies a trip into the controls and updateTrip writes
 * them back; isInputValid checks the entries and may move the end time forward a day. Picking a
 * project toggles the billing rows, a unit change reloads the rate list, and the configure button
 * rewrites which optional fields show.
 */
package com.branolio.ui.trips;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TimeField;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.ui.CheckBoxDialog;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.util.dialogs.DatePickerDialog;
import com.branolio.util.dialogs.DistanceField;
import com.branolio.util.dialogs.TagsPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * TripDialogBase is the base Trip dialog for the different implementations
 * 
 */
abstract class TripDialogBase extends OkCancelDialog {

	// Controls
	protected ProjectLabel projectPicker;
	/**
	 * Holds the trip's calendar day; its listener moves both time pickers onto the chosen day.
	 */
	protected LocalizedDatePicker startDatePicker;
	protected JLabel startTimeLabel;
	/**
	 * Carries the full start date and time; updateTrip reads the start from here, not from
	 * startDatePicker.
	 */
	protected TimeField startTimePicker;
	protected JLabel endTimeLabel;
	/**
	 * Carries the full end date and time, shown beside a link that displays and edits its date.
	 */
	protected TimeField endTimePicker;
	/**
	 * Groups endTimePicker with the end-date link so both hide together under the "trip.end.time"
	 * key.
	 */
	protected JPanel endDatePanel;
	protected JLabel startLocationLabel;
	protected LimitedTextField startLocationField;
	protected JLabel endLocationLabel;
	protected LimitedTextField endLocationField;
	protected DistanceField distanceField;
	protected JXTextArea descriptionArea;
	protected JScrollPane descriptionScroll;
	protected JLabel tagsLabel;
	protected TagsPanel tagsField;
	protected JCheckBox billableCheck;
	protected JLabel rateLabel;
	protected JPanel ratePanel;
	protected JComboBox rateCombo;	
	protected JXLinkLabel newRateLink;
	protected JButton configureButton;

	/**
	 * Each key is a settings key, a checkbox key for CheckBoxDialog and a key into
	 * fieldComponents, so each key needs an entry there. The value is the default visibility, and
	 * every default here is false, so these rows start hidden until the saved settings turn them
	 * on.
	 */
	private static final Map<String, Boolean> OPTIONAL_FIELDS = new HashMap<String, Boolean>();
	static {
		OPTIONAL_FIELDS.put("trip.start.location", false);
		OPTIONAL_FIELDS.put("trip.end.location", false);
		
		OPTIONAL_FIELDS.put("trip.start.time", false);		
		OPTIONAL_FIELDS.put("trip.end.time", false);

		OPTIONAL_FIELDS.put("trip.tags", false);
	}
	
	/**
	 * Returns the shared static map itself, so a change made by a caller affects every trip
	 * dialog.
	 */
	public static Map<String, Boolean> getOptionalFields() {
		return OPTIONAL_FIELDS;
	}
	
	/**
	 * Per-dialog map from optional-field key to the label and control that show or hide together.
	 */
	private Map<String, List<JComponent>> fieldComponents;
	
	public TripDialogBase(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		
		// All three steps use control fields that createContentPanel assigns, and
		// applyOptionalFieldVisibility needs the map that initFieldComponents builds, so this
		// order must hold.
		initDefaults();
		initFieldComponents();
		applyOptionalFieldVisibility();
	}
	
	/**
	 * The lists capture the control references present at this moment, so it must run after the
	 * controls exist; a null entry would fail when visibility is applied.
	 */
	private void initFieldComponents() {
		fieldComponents = new HashMap<String, List<JComponent>>();
		fieldComponents.put(
				"trip.start.location", 
				Arrays.<JComponent>asList(startLocationLabel, startLocationField));
		fieldComponents.put(
				"trip.start.time", 
				Arrays.<JComponent>asList(startTimeLabel, startTimePicker));
		fieldComponents.put(
				"trip.end.location", 
				Arrays.<JComponent>asList(endLocationLabel, endLocationField));
		// For the end time the hidden control is the whole endDatePanel, so the end-date link
		// disappears with the time.
		fieldComponents.put(
				"trip.end.time", 
				Arrays.<JComponent>asList(endTimeLabel, endDatePanel));
		fieldComponents.put(
				"trip.tags", 
				Arrays.<JComponent>asList(tagsLabel, tagsField));
	}	
	
	/**
	 * Reads the saved JSON object of key to boolean. If it can't be read or parsed, the empty
	 * object stays and every field falls back to its default in OPTIONAL_FIELDS. A saved value
	 * overrides the default for its key; saved keys not in OPTIONAL_FIELDS are ignored. Example:
	 * saved {"trip.tags":true} shows the tags row and leaves the other four hidden.
	 */
	void applyOptionalFieldVisibility() {
		JSONObject savedFields = new JSONObject();
		try {
			savedFields = (JSONObject)new JSONParser().parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.tripsOptionalFields));
		} catch (Exception e) {
			//Can't parse settings - applying default behavior
		}
					
		for(String key : OPTIONAL_FIELDS.keySet()) {
			
			boolean visible = OPTIONAL_FIELDS.get(key);
			if (savedFields.containsKey(key)) {
				visible = (boolean)savedFields.get(key);
			}			
			
			for(JComponent comp : fieldComponents.get(key)) {
				comp.setVisible(visible);
			}
		}
	}
	
	/**
	 * Puts the configure button at the left and OK and Cancel at the right, ordered by
	 * getCancelButtonPosition.
	 */
	@Override
	protected JComponent createButtonsPanel() {
		
		//Add configure button
		configureButton = new JButton(I18nSupport.getString("common.action.configure"));
		configureButton.setToolTipText(I18nSupport.getString("trip.action.configureoptionalfields"));
		configureButton.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				String title = I18nSupport.getString("trip.action.configureoptionalfields");
				String settings = AppSettings.getInstance().getString(com.branolio.config.AppSettings.tripsOptionalFields);
				
				// The current JSON and the defaults seed the checkboxes; a null result leaves the
				// settings and visibility unchanged.
				String newSettings = CheckBoxDialog.showDialog(TripDialogBase.this, title, settings, OPTIONAL_FIELDS);
				if (newSettings != null) {
					// The new JSON is saved before it is re-applied, because
					// applyOptionalFieldVisibility reads it back from the settings.
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripsOptionalFields, newSettings);
					AppSettings.getInstance().save();
					
					applyOptionalFieldVisibility();
					// Repacking resizes the dialog to fit rows that were just shown or hidden.
					pack();
				}
			}
		});
		
		JPanel buttonsPanel = new JPanel();
		// A one-row GridLayout gives OK and Cancel equal widths.
		buttonsPanel.setLayout(new GridLayout(1, 2, 5, 0));
		if (getCancelButtonPosition() == SwingConstants.RIGHT) {
			buttonsPanel.add(okButton);
			buttonsPanel.add(cancelButton);
		} else {
			buttonsPanel.add(cancelButton);
			buttonsPanel.add(okButton);
		}			
		
		// The growing middle gap column pushes the configure button left and the OK/Cancel pair
		// right.
		JPanel decoratedPanel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		decoratedPanel.add(configureButton, cc.xy(1, 1));
		decoratedPanel.add(buttonsPanel, cc.xy(3, 1));
		
		return decoratedPanel;
	}

	protected void populateFields(Trip trip) {
		// A trip with no project leaves the picker's current project in place.
		if (trip.getProject() != null) {
			projectPicker.setProject(trip.getProject());
		}
		// The date picker and the start time picker both take the full start time; the end picker
		// alone carries the end date.
		startDatePicker.setSelectedDate(trip.getStartTime());
		startTimePicker.setSelectedDate(trip.getStartTime());
		endTimePicker.setSelectedDate(trip.getEndTime());
		startLocationField.setText(trip.getStartLocation());
		endLocationField.setText(trip.getEndLocation());
		distanceField.setDistance(trip.getDistance());
		descriptionArea.setText(trip.getDescription());
		tagsField.setTags(trip.getTags());
		billableCheck.setSelected(trip.isBillable());
		// The combo lists only rates returned by getTripRatesActive, so a disabled rate already on
		// the trip is appended so it can still show as selected.
		if (trip.getRate() != null && !trip.getRate().getEnabled()) {
			rateCombo.addItem(trip.getRate());
		}
		rateCombo.setSelectedItem(trip.getRate());
	}

	/**
	 * The start date picker isn't read; startTimePicker already holds the chosen day because of
	 * the date listener. The project isn't written here. A rate is kept only while the billable
	 * box is ticked, so unticking it discards the rate.
	 */
	protected void updateTrip(Trip trip) {
		String description = descriptionArea.getText();
		Tags tags = tagsField.getTags();
		Date startTime = startTimePicker.getSelectedDate();
		Date endTime = endTimePicker.getSelectedDate();
		String startLocation = startLocationField.getText();
		String endLocation = endLocationField.getText();
		Distance distance = distanceField.getDistance();
		boolean billable = billableCheck.isSelected();
		TripRate rate = (TripRate) rateCombo.getSelectedItem();

		trip.setStartTime(startTime);
		trip.setEndTime(endTime);
		trip.setStartLocation(startLocation);
		trip.setEndLocation(endLocation);
		trip.setDistance(distance);
		trip.setDescription(description);
		trip.setTags(tags);
		trip.setBillable(billable);
		if (billable) {
			trip.setRate(rate);
		} else {
			trip.setRate(null);
		}
	}

	private void initDefaults() {
		// Use the distance field as the first focused field
		WindowFocuser.attachFocusListener(this, distanceField);

		// Billing controls stay hidden until a project is selected.
		updateBillingVisibility(null);

		// Load trip rates
		loadTripRates(distanceField.getUnit());
	}

	/**
	 * Builds the combo model as a leading null (rendered as "none") followed by the active rates
	 * for the unit, sorted. Replacing the model drops any earlier choice. With exactly one rate
	 * that rate is preselected; with two or more the null entry stays selected.
	 */
	private void loadTripRates(DistanceUnit unit) {
		Business data = Repository.getInstance().getData();
		
		List<TripRate> rates = data.getTripRatesActive(unit);
		Collections.sort(rates);
		
		List<Object> values = new ArrayList<Object>();				
		values.add(null);
		values.addAll(rates);
		
		// Load trip rates
		rateCombo.setModel(new DefaultComboBoxModel(values.toArray()));
		if (rates.size() == 1) {
			rateCombo.setSelectedItem(rates.get(0));
		}
	}
	
	/**
	 * Resets every billing control to hidden and unticked, then re-derives them from the project.
	 * The box is shown only for a billable project and ticked when trip billing is also on. The
	 * rate row follows the box. With a null project all of them stay hidden.
	 */
	private void updateBillingVisibility(Project project) {
		billableCheck.setVisible(false);
		billableCheck.setSelected(false);
		rateLabel.setVisible(false);
		ratePanel.setVisible(false);
		
		if (project != null) {
			billableCheck.setVisible(project.isBillable());
			billableCheck.setSelected(project.isBillable() && project.getTripBillable());
			rateLabel.setVisible(billableCheck.isSelected());
			ratePanel.setVisible(billableCheck.isSelected());			
		}
		
		// Repacking makes the dialog grow or shrink with the billing rows.
		pack();
	}
	
	/**
	 * Labels go in grid column 0 and controls span columns 1 and 2. Rows 2, 5 and 8 hold nothing,
	 * so they collapse. Only the description has vertical weight, so it takes any extra height.
	 */
	@Override
	protected JPanel createContentPanel() {
		
		JPanel decoratedPanel = new JPanel();
		
		
		JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("trip.date"));
		startTimeLabel = new JLabel(I18nSupport.getStringWithColon("trip.start.time"));
		endTimeLabel = new JLabel(I18nSupport.getStringWithColon("trip.end.time"));
		startLocationLabel = new JLabel(I18nSupport.getStringWithColon("trip.start.location"));
		endLocationLabel = new JLabel(I18nSupport.getStringWithColon("trip.end.location"));
		tagsLabel = new JLabel(I18nSupport.getStringWithColon("trip.tags"));
				
		JLabel distanceLabel = new JLabel(I18nSupport.getStringWithColon("trip.distance"));
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("trip.description"));
		rateLabel = new JLabel(I18nSupport.getStringWithColon("trip.rate"));

		
		// Trip components
		startDatePicker = new LocalizedDatePicker();
		startDatePicker.setEditable(true);
		// If the picker rejects this setting the exception is ignored and the dialog is still
		// built.
		try {
			startDatePicker.setEmptySelectionAllowed(false);
		} catch (Exception ex) {
			// Ignore
		}
		// Combines the new day with each time picker's time of day in the system zone. Example:
		// start 08:00 and end 17:30 both move onto the newly picked day with those clock times
		// kept.
		startDatePicker.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
				LocalDate date = startDatePicker.getLocalDate();
				LocalTime startTime = startTimePicker.getSelectedTime();
				LocalTime endTime = endTimePicker.getSelectedTime();
				
				Date startDate = Date.from(ZonedDateTime.of(date, startTime,ZoneId.systemDefault()).toInstant());
				Date endDate = Date.from(ZonedDateTime.of(date, endTime, ZoneId.systemDefault()).toInstant());
				
				DefaultDateSelectionModel endDateModel = (DefaultDateSelectionModel)endTimePicker.getDateSelectionModel();
				// Stops the end date from being set before the new start.
				endDateModel.setMinimumAllowed(startDate);
				
				// Move both times onto the newly selected date
				startTimePicker.setSelectedDate(startDate);
				endTimePicker.setSelectedDate(endDate);
			}
		});

		startTimePicker = new TimeField();
		startTimePicker.setDateFormat(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat));

		endTimePicker = new TimeField();
		endTimePicker.setDateFormat(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat));
		JXLinkLabel endDateLink = new JXLinkLabel();
		
		endTimePicker.addDateSelectionListener(new DateSelectionAdapter() {
			@Override
			public void dateSelectionChanged(DateSelectionEvent e) {
				// Keeps the link text equal to the end picker's date, using the date format
				// setting.
				String dateString = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat).format(endTimePicker.getSelectedDate());
				endDateLink.setText(dateString);
			}
		});
		
		// Sets the first link text now, because the listener only runs on later changes.
		endDateLink.setText(AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat).format(endTimePicker.getSelectedDate()));
		endDateLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The picker dialog edits endTimePicker directly, and the listener above then
				// updates the link text.
				Dialog dialog = new DatePickerDialog(TripDialogBase.this, endTimePicker);
				dialog.pack();
				dialog.setLocationRelativeTo(TripDialogBase.this);
				dialog.setVisible(true);
			}
		});
		
		endDatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		endDatePanel.add(endTimePicker);
		endDatePanel.add(Box.createHorizontalStrut(5));
		endDatePanel.add(endDateLink);
		
		startLocationField = new LimitedTextField();
		startLocationField.setName("trip.start.location");
		// The 255-character limits are enforced at OK by findExceededComponent in isInputValid.
		startLocationField.setCharactersLimit(255);

		endLocationField = new LimitedTextField();
		endLocationField.setName("trip.end.location");
		endLocationField.setCharactersLimit(255);
		
		distanceField = new DistanceField();
		// Rates depend on the distance unit, so a unit change reloads the list and clears the
		// chosen rate unless only one fits.
		distanceField.addPropertyChangeListener("unit", new PropertyChangeListener() {			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				DistanceUnit unit = distanceField.getUnit();
				loadTripRates(unit);
			}
		});
	
		descriptionArea = new JXTextArea();
		descriptionArea.setName("trip.description");
		descriptionArea.setCharactersLimit(4000);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setRows(10);
		descriptionArea.setColumns(40);

		descriptionScroll = new JScrollPane(descriptionArea);
		

		tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getTripDAO().getTags());
		tagsField.getTagsField().setName("trip.tags");
		tagsField.getTagsField().setCharactersLimit(255);

		projectPicker = new ProjectLabel();
		// Picking a project re-derives the billing controls from that project.
		projectPicker.addPropertyChangeListener("project", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Project project = projectPicker.getProject();
				updateBillingVisibility(project);
			}
		});

		billableCheck= new JCheckBox(I18nSupport.getString("trip.billing.billable"));
		// Ticking or unticking shows or hides the rate row and repacks the dialog.
		billableCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				rateLabel.setVisible(billableCheck.isSelected());
				ratePanel.setVisible(billableCheck.isSelected());				
				pack();
			}
		});
		
		rateCombo = new SearchableComboBox<TripRate>();
		SearchableComboBox.<TripRate>enableSearch(rateCombo);
		rateCombo.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				// The leading null entry in the model is shown as the localized "none" text.
				if (value == null) {
					label.setText(I18nSupport.getString("trip.rate.none"));
				}
				
				return label;
			}			
		});
		
		newRateLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
		newRateLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				DistanceUnit unit = distanceField.getUnit();
				// The new rate is always stored through the trip DAO. It is added to the combo and
				// selected only if it is enabled and uses the current unit, matching what
				// loadTripRates would list.
				TripRate rate = NewRateDialog.createRate(TripDialogBase.this, unit);
				if (rate != null) {
					Business data = Repository.getInstance().getData();
					Repository.getInstance().getDAOAccess().getTripDAO().addTripRate(data, rate);
					
					if (rate.getEnabled() && rate.getDistanceUnit().equals(unit)) {
						rateCombo.addItem(rate);
						rateCombo.setSelectedItem(rate);
					}
				}
			}
		});
				
		ratePanel = new JPanel();
		ratePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		ratePanel.add(rateCombo);
		ratePanel.add(Box.createHorizontalStrut(10));
		ratePanel.add(newRateLink);

		decoratedPanel.setLayout(new GridBagLayout());

		decoratedPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(0, 0, 10, 5), 0, 0));
		decoratedPanel.add(projectPicker, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 10, 0), 0, 0));
		
		decoratedPanel.add(dateLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		decoratedPanel.add(startDatePicker, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 10, 0), 0, 0));
		
		decoratedPanel.add(startLocationLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		decoratedPanel.add(startLocationField, new GridBagConstraints(1, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 0), 0, 0));

		decoratedPanel.add(startTimeLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 10, 5), 0, 0));
		decoratedPanel.add(startTimePicker, new GridBagConstraints(1, 4, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 10, 0), 0, 0));
		
		decoratedPanel.add(endLocationLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		decoratedPanel.add(endLocationField, new GridBagConstraints(1, 6, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 0), 0, 0));
		
		decoratedPanel.add(endTimeLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 10, 5), 0, 0));
		// Horizontal weight lets the end time and date link row take spare width.
		decoratedPanel.add(endDatePanel, new GridBagConstraints(1, 7, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 10, 0), 0, 0));

		decoratedPanel.add(distanceLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		decoratedPanel.add(distanceField, new GridBagConstraints(1, 9, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 0), 0, 0));
				
		decoratedPanel.add(descriptionLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		// Weight in both directions with BOTH fill makes the description area absorb resizing.
		decoratedPanel.add(descriptionScroll, new GridBagConstraints(1, 10, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 
				new Insets(5, 5, 5, 0), 0, 0));
		
		decoratedPanel.add(tagsLabel, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		decoratedPanel.add(tagsField, new GridBagConstraints(1, 11, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));

		decoratedPanel.add(billableCheck, new GridBagConstraints(1, 12, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 0, 0), 0, 0));

		decoratedPanel.add(rateLabel, new GridBagConstraints(0, 13, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		decoratedPanel.add(ratePanel, new GridBagConstraints(1, 13, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 0), 0, 0));
		
		
		return decoratedPanel;
	}

	/**
	 * Applies the size that dispose saved, so the description area reopens at its last size.
	 */
	protected void restoreDescriptionSize() {
		Dimension descriptionSize = AppSettings.getInstance().getDimension(com.branolio.config.AppSettings.tripDescriptionSize);
		descriptionScroll.setPreferredSize(descriptionSize);
	}

	@Override
	public void dispose() {
		// The scroll pane's current size is stored before disposal for restoreDescriptionSize to
		// use next time.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripDescriptionSize, descriptionScroll.getSize());
		super.dispose();
	}

	/**
	 * Checks run in this order, and the first that fails returns false. A project is required. An
	 * end before the start, if confirmed, moves forward one day. A zero distance must be
	 * confirmed. A ticked billable box needs a rate. No text control may exceed its character
	 * limit.
	 */
	@Override
	protected boolean isInputValid() {

		// Commit time fields
		if (startTimePicker.isEnabled())
			startTimePicker.commitEdit();
		// Committing first makes typed but uncommitted times count in the checks below.
		if (endTimePicker.isEnabled())
			endTimePicker.commitEdit();
		
		Project project = projectPicker.getProject();
		if (project == null) {
			String message = I18nSupport.getString("trip.message.noprojectwarning");
			JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		Date startTime = startTimePicker.getSelectedDate();
		Date endTime = endTimePicker.getSelectedDate();
		// Example: start 22:00 and end 06:00 on the same day; if the user agrees, the end becomes
		// 06:00 the next day.
		if (endTime.before(startTime)) {
			String message = I18nSupport.getStringWithFormat("trip.message.endtimewarning", new Object[]{endTime, startTime});
			if (JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return false;
			}
			
			// Move the end time to the following day
			Date newEndTime = Date.from(endTime.toInstant().atZone(ZoneId.systemDefault()).plusDays(1).toInstant());			
			endTimePicker.setSelectedDate(newEndTime);
		}

		// Display the warning prompt if there is no distance is entered
		Distance distance = distanceField.getDistance();
		if (distance.isZero()) {
			String message = I18nSupport.getString("trip.message.nodistancequestion");
			if (JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				// Declining returns focus to the distance field so a value can be entered.
				distanceField.requestFocus();
				return false;
			}
		}

		TripRate rate = (TripRate)rateCombo.getSelectedItem();
		if (billableCheck.isSelected() && rate == null) {
			String message = I18nSupport.getString("trip.message.noratewarning");
			JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// Finds any text control over its character limit and reports that limit's message.
		JTextComponent invalidComponent = TextComponentSupport.findExceededComponent(this);
		if (invalidComponent != null) {
			String message = TextComponentSupport.getCharactersLimitMessage(invalidComponent);
			JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
}
