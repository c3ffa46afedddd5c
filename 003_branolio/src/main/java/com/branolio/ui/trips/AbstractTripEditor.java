package com.branolio.ui.trips;

import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.TimeField;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Business;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.util.widgets.DateDialog;
import com.branolio.util.widgets.TagsPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.awt.Component;
import java.awt.Dialog;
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
import java.text.SimpleDateFormat;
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
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Base class for Trip editor UIs.
 */
abstract class AbstractTripEditor extends BaseDialog {

  protected ProjectLinkLabel projectSelector;
  protected LocalizedDatePicker tripDatePicker;
  protected JLabel startTimeLabel;
  protected TimeField startTimeField;
  protected JLabel endTimeLabel;
  protected TimeField endTimeField;
  protected JPanel endTimePanel;

  protected JLabel startLocationLabel;
  protected UndoableTextField startLocationField;
  protected JLabel endLocationLabel;
  protected UndoableTextField endLocationField;
  protected JXSpinner distanceSpinner;
  protected JComboBox distanceUnitCombo;

  /**
   * description of the trip.
   */
  protected JXTextArea descriptionArea;
  /**
   * tags attached to the trip.
   */
  protected JLabel tagsLabel;
  protected TagsPanel tagsField;
  /**
   * whether this trip is billable or not (a rate needs to be set).
   */
  protected JCheckBox billableCheckBox;
  /**
   * the rate to use for this trip, in case it's billable.
   */
  protected JLabel rateLabel;
  protected JPanel ratePanel;
  protected JComboBox rateCombo;
  protected JXLinkLabel newRateLink;

  protected JButton configureButton;

  /**
   * Default values for optional fields
   */
  private static final Map<String, Boolean> optionalFieldDefaults = new HashMap<String, Boolean>();

  static {
    optionalFieldDefaults.put("trip.start.location", false);
    optionalFieldDefaults.put("trip.end.location", false);
    optionalFieldDefaults.put("trip.start.time", false);
    optionalFieldDefaults.put("trip.end.time", false);
    optionalFieldDefaults.put("trip.tags", false);
  }

  /**
   * Map where we store field groups (label + field) mapped by optional fields model keys.
   */
  private Map<String, List<JComponent>> fieldGroups;


  /**
   * Creates a new instance of AbstractTripEditor.
   *
   * @param frame parent frame
   * @param title title of the dialog
   * @param modal true if you want a modal dialog
   */
  public AbstractTripEditor(Frame frame, String title, boolean modal) {
    // The fields used by initialize and initFieldGroups are assigned in createContentPanel, so
    // those calls must stay after super and must not run before the form exists.
    super(frame, title, modal);
    // finish setting up the UI elements created in createContentPanel
    initialize();
    // put related fields in the same group for easier manipulation
    initFieldGroups();
    // see which fields we need visible
    applyOptionalFieldVisibility();
  }

  /**
   * Returns the shared static map, not a copy, so a caller that changes it changes the defaults
   * for every trip editor.
   */
  public static Map<String, Boolean> getOptionalFieldDefaults() {
    return optionalFieldDefaults;
  }

  /**
   * Every key in optionalFieldDefaults needs a group here, because applyOptionalFieldVisibility
   * loops over its result with no null check. The end time group holds endTimePanel, so the end
   * date link is hidden along with the time.
   */
  private void initFieldGroups() {
    fieldGroups = new HashMap<String, List<JComponent>>();
    fieldGroups.put("trip.start.location", Arrays.asList(new JComponent[]{startLocationLabel, startLocationField}));
    fieldGroups.put("trip.start.time", Arrays.asList(new JComponent[]{startTimeLabel, startTimeField}));
    fieldGroups.put("trip.end.location", Arrays.asList(new JComponent[]{endLocationLabel, endLocationField}));
    fieldGroups.put("trip.end.time", Arrays.asList(new JComponent[]{endTimeLabel, endTimePanel}));
    fieldGroups.put("trip.tags", Arrays.asList(new JComponent[]{tagsLabel, tagsField}));
  }

  /**
   * Use the Settings to see whether we should show certain fields or not.
   * This method will set visibility for all optional fields.
   */
  void applyOptionalFieldVisibility() {
    // Starts empty so that a missing or unparsable setting, or one that is not a JSON object,
    // leaves every field at its default.
    JSONObject optionalFields = new JSONObject();
    try {
      JSONParser parser = new JSONParser();
      optionalFields = (JSONObject) parser.parse(Settings.getInstance().getString(PreferenceKeys.uiTripsOptionalFields));
    } catch (Exception e) {
      // ignore, the defaults are used
    }
    // Only known keys are read, so extra keys in the stored setting are ignored.
    for (String modelKey : optionalFieldDefaults.keySet()) {
      // lookup setting for this modelKey
      boolean visible = optionalFieldDefaults.get(modelKey);
      // A key missing from the setting keeps its default. A stored value must be a JSON boolean,
      // because the cast below runs outside the try.
      if (optionalFields.containsKey(modelKey))
        visible = ((Boolean) optionalFields.get(modelKey)).booleanValue();
      // groups are important because it allows better relocation when fields are shown/hidden.
      for (JComponent field : fieldGroups.get(modelKey)) {
        // Label and field are hidden together so that GridBagLayout collapses the whole row.
        field.setVisible(visible);
      }
    }
  }

  @Override
  protected JComponent createButtonsPanel() {
    // create the configure button
    configureButton = new JButton(I18nSupport.getString("common.action.configure"));
    configureButton.setToolTipText(I18nSupport.getString("trip.action.configureoptionalfields"));
    configureButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        OptionalFieldsDialog optionsDialog = new OptionalFieldsDialog(AbstractTripEditor.this);
        optionsDialog.pack();
        optionsDialog.setLocationRelativeTo(AbstractTripEditor.this);
        optionsDialog.setVisible(true);
      }
    });

    final JPanel okCancelPanel = new JPanel();
    // One row with two equal cells and a 5px gap, so OK and Cancel get the same width.
    okCancelPanel.setLayout(new GridLayout(1, 2, 5, 0));

    if (getCancelButtonPosition() == SwingConstants.RIGHT) {
      okCancelPanel.add(okButton);
      okCancelPanel.add(cancelButton);
    } else {
      okCancelPanel.add(cancelButton);
      okCancelPanel.add(okButton);
    }

    // The growing middle column keeps Configure at the left and pushes OK and Cancel to the right
    // edge.
    JPanel buttonsPanel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
    CellConstraints cc = new CellConstraints();
    buttonsPanel.add(configureButton, cc.xy(1, 1));
    buttonsPanel.add(okCancelPanel, cc.xy(3, 1));
    return buttonsPanel;
  }

  /**
   * Load the entry in the form elements related.
   *
   * @param trip the trip to load
   */
  protected void loadTrip(Trip trip) {
    projectSelector.setProject(trip.getProject());
    // This comes before the times because the picker's listener rewrites both time fields onto the
    // picked date. The exact start and end, including an end on a later day, are set afterwards so
    // they win.
    tripDatePicker.setSelectedDate(trip.getStartTime());
    startTimeField.setSelectedDate(trip.getStartTime());
    endTimeField.setSelectedDate(trip.getEndTime());
    startLocationField.setText(trip.getStartLocation());
    endLocationField.setText(trip.getEndLocation());
    // The value must be a Long, because saveTrip and isInputValid cast the spinner value to Long.
    distanceSpinner.setValue(trip.getDistance().getValue());
    // When the unit changes, the item listener reloads rateCombo for that unit. The rate is
    // therefore loaded after the unit, or the reload would drop it.
    distanceUnitCombo.setSelectedItem(trip.getDistance().getUnit());
    descriptionArea.setText(trip.getDescription());
    tagsField.setTags(trip.getTags());
    // Kept after setProject. If setProject fires the "project" listener, updateBillingVisibility
    // resets this checkbox to the project's default, and the trip's own flag must override that.
    billableCheckBox.setSelected(trip.isBillable());
    // a disabled rate is not in the list of active rates, so add it to keep it selectable for this trip
    if (trip.getRate() != null && !trip.getRate().getEnabled()) {
      rateCombo.addItem(trip.getRate());
    }
    // A null rate selects the leading "none" entry that reloadRates puts in the list.
    rateCombo.setSelectedItem(trip.getRate());
  }

  /**
   * Saves data stored in the form elements related in the trip.
   *
   * @param trip the trip to save
   */
  protected void saveTrip(Trip trip) {
    String description = descriptionArea.getText();
    Tags tags = tagsField.getTags();
    Date startTime;
    Date endTime;

    // The trip date picker is not read. Its listener has already moved both time fields onto the
    // picked date, so these dates carry the day.
    startTime = startTimeField.getSelectedDate();
    endTime = endTimeField.getSelectedDate();

    String startLocation = startLocationField.getText();
    String endLocation = endLocationField.getText();
    Long distance = (Long) distanceSpinner.getValue();
    DistanceUnit distanceUnit = (DistanceUnit) distanceUnitCombo.getSelectedItem();
    boolean billable = billableCheckBox.isSelected();
    TripRate rate = (TripRate) rateCombo.getSelectedItem();

    trip.setStartTime(startTime);
    trip.setEndTime(endTime);
    trip.setStartLocation(startLocation);
    trip.setEndLocation(endLocation);
    trip.setDistance(new Distance(distance, distanceUnit));
    trip.setDescription(description);
    trip.setTags(tags);
    trip.setBillable(billable);
    // A trip that is not billable never keeps a rate, even if one is still selected in the hidden
    // combo.
    if (billable) {
      trip.setRate(rate);
    } else {
      trip.setRate(null);
    }
  }

  /**
   * Called from the constructor, once the UI elements have been created.
   */
  private void initialize() {
    FocusUtil.requestFocusWhenOpened(this, distanceSpinner);
    // With no project, the billing controls start hidden and unchecked.
    updateBillingVisibility(null);
    // The item listener only fires when the unit changes, so the combo is filled once here for the
    // initial unit.
    reloadRates((DistanceUnit) distanceUnitCombo.getSelectedItem());
  }

  private void reloadRates(DistanceUnit selectedUnit) {
    // reload all rates for the specified unit
    List<TripRate> rates = Repository.getInstance().getData().getTripRatesActive(selectedUnit);
    Collections.sort(rates);
    List<TripRate> rateList = new ArrayList<TripRate>();
    // The leading null is the "no rate" entry, which the rateCombo renderer shows as
    // trip.rate.none.
    rateList.add(null);
    rateList.addAll(rates);
    // A new model drops any rate added by hand, such as a disabled rate from loadTrip or one from
    // the New link. DefaultComboBoxModel then selects its first item, which is null.
    rateCombo.setModel(new DefaultComboBoxModel<Object>(rateList.toArray()));
    // With no rates or with several, the selection stays at "none". With exactly one, that rate is
    // preselected.
    if (rates.size() == 1) {
      // no need for the user to select the only available rate
      rateCombo.setSelectedItem(rates.get(0));
    }
  }

  private void updateBillingVisibility(Project project) {
    // Everything is reset first so that a null project leaves the billing controls hidden and
    // unchecked.
    billableCheckBox.setVisible(false);
    billableCheckBox.setSelected(false);
    rateLabel.setVisible(false);
    ratePanel.setVisible(false);
    if (project != null) {
      billableCheckBox.setVisible(project.isBillable());
      // Pre-checked only when the project is billable and also bills trips.
      billableCheckBox.setSelected(project.isBillable() && project.getTripBillable());
      rateLabel.setVisible(billableCheckBox.isSelected());
      ratePanel.setVisible(billableCheckBox.isSelected());
    }
    // need to resize dialog
    pack();
  }


  /**
   * Creates the trip form.
   *
   * @return the content pane for the dialog.
   */
  @Override
  protected JPanel createContentPanel() {
    JPanel contentPanel = new JPanel();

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

    // date/time in local format
    tripDatePicker = new LocalizedDatePicker();
    tripDatePicker.setEditable(true);
    try {
      tripDatePicker.setEmptySelectionAllowed(false);
    } catch (Exception ex) {
      // OK no empty selection allowed
    }
    tripDatePicker.addDateSelectionListener(new DateSelectionAdapter() {
      public void dateSelectionChanged(DateSelectionEvent dateSelectionEvent) {
        // Combines the picked date with each field's current time of day. For example, picking 12
        // Mar with 09:00 to 17:30 gives 12 Mar 09:00 to 12 Mar 17:30, and an end that was on the
        // following day is pulled back to the same day. This listener uses startTimeField and
        // endTimeField, which are created below, so it must not fire before they exist.
        LocalDate date = new LocalDate(tripDatePicker.getSelectedDate());
        LocalTime startTime = new LocalTime(startTimeField.getSelectedDate());
        LocalTime endTime = new LocalTime(endTimeField.getSelectedDate());
        LocalDateTime start = date.toLocalDateTime(startTime);
        LocalDateTime end = date.toLocalDateTime(endTime);

        // move both times to the selected date; the end time may not be before the new start time
        ((DefaultDateSelectionModel) endTimeField.getDateSelectionModel()).setMinimumAllowed(start.toDate());
        startTimeField.setSelectedDate(start.toDate());
        endTimeField.setSelectedDate(end.toDate());

      }
    });

    startTimeField = new TimeField();
    startTimeField.setDateFormat(Settings.getInstance().getTimeFormat(PreferenceKeys.timeFormat));
    endTimeField = new TimeField();
    endTimeField.setDateFormat(Settings.getInstance().getTimeFormat(PreferenceKeys.timeFormat));
    final JXLinkLabel endDateLink = new JXLinkLabel();
    endTimeField.addDateSelectionListener(new DateSelectionAdapter() {
      public void dateSelectionChanged(DateSelectionEvent event) {
        // Shown as "MMM dd" (for example "Mar 12") in the default locale, so an end on a different
        // day from the trip date is visible.
        endDateLink.setText(new SimpleDateFormat("MMM dd").format(endTimeField.getSelectedDate()));
      }
    });
    // The listener only covers later changes, so the initial text is set here.
    endDateLink.setText(new SimpleDateFormat("MMM dd").format(endTimeField.getSelectedDate()));
    endDateLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        Dialog dateDialog = new DateDialog(AbstractTripEditor.this, endTimeField);
        dateDialog.pack();
        dateDialog.setLocationRelativeTo(AbstractTripEditor.this);
        dateDialog.setVisible(true);
      }
    });
    endTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    endTimePanel.add(endTimeField);
    endTimePanel.add(Box.createHorizontalStrut(5));
    endTimePanel.add(endDateLink);

    startLocationField = new UndoableTextField();
    endLocationField = new UndoableTextField();

    // Whole units from 0 to Long.MAX_VALUE. The model must hold Long values, because saveTrip and
    // isInputValid cast to Long.
    distanceSpinner = new JXSpinner(new SpinnerNumberModel(new Long(0), new Long(0), new Long(Long.MAX_VALUE), new Long(1)));
    distanceSpinner.setColumns(4);
    distanceUnitCombo = new JComboBox();
    // populate
    distanceUnitCombo.setModel(new DefaultComboBoxModel<DistanceUnit>(DistanceUnit.UNITS));
    // Kilometer and mile show a localized name with the code, as "name (code)". Any other unit
    // shows only its code.
    distanceUnitCombo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
          DistanceUnit unit = (DistanceUnit) value;
          if (unit.equals(DistanceUnit.KILOMETER)) {
            c.setText(I18nSupport.getString("trip.distance.unit.kilometer") + " (" + unit.getCode() + ")");
          } else if (unit.equals(DistanceUnit.MILE)) {
            c.setText(I18nSupport.getString("trip.distance.unit.mile") + " (" + unit.getCode() + ")");
          } else {
            c.setText(unit.getCode());
          }
        }
        return c;
      }
    });
    // Swing fires this for both the deselect and the select, so the rates are reloaded twice for
    // the unit now selected. Each reload clears the chosen rate.
    distanceUnitCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        DistanceUnit newUnit = (DistanceUnit) distanceUnitCombo.getSelectedItem();
        reloadRates(newUnit);
      }
    });
    JPanel distancePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    distancePanel.add(distanceSpinner);
    distancePanel.add(Box.createHorizontalStrut(5));
    distancePanel.add(distanceUnitCombo);

    descriptionArea = new JXTextArea();
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setRows(10);
    descriptionArea.setColumns(40);

    tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getTripDAO().getTags());

    projectSelector = new ProjectLinkLabel();
    // Choosing another project resets the billable checkbox to that project's defaults, which
    // overrides a manual choice.
    projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        updateBillingVisibility(projectSelector.getProject());
      }
    });
    billableCheckBox = new JCheckBox(I18nSupport.getString("trip.billing.billable"));
    // A ChangeListener on a checkbox also fires on press and rollover, not only on selection, so
    // the visibility is reapplied and the dialog repacked then too.
    billableCheckBox.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        rateLabel.setVisible(billableCheckBox.isSelected());
        ratePanel.setVisible(billableCheckBox.isSelected());
        pack();
      }
    });
    rateCombo = new JComboBox();
    rateCombo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value == null) {
          c.setText(I18nSupport.getString("trip.rate.none"));
        }
        return c;
      }
    });
    newRateLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
    newRateLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        // get selected unit
        DistanceUnit selectedDistanceUnit = (DistanceUnit) distanceUnitCombo.getSelectedItem();
        // create rate. It will have the correct distanceUnit.
        TripRate rate = NewTripRateDialog.showDialog(AbstractTripEditor.this, selectedDistanceUnit);
        // if not null, add it to business
        if (rate != null) {
          Business data = Repository.getInstance().getData();
          // The rate is stored in the business whatever its unit or enabled state. Only the combo
          // entry depends on the check below.
          Repository.getInstance().getDAOAccess().getTripDAO().addTripRate(data, rate);
          // check: if rate enabled AND the new rate has the same distance unit as the selected one,
          // then we add it and select it.
          if (rate.getEnabled() && rate.getDistanceUnit().equals(selectedDistanceUnit)) {
            // Appended at the end, unsorted. The next reloadRates puts it back in sorted order.
            rateCombo.addItem(rate);
            rateCombo.setSelectedItem(rate);
          }
        }
        // we can't be sure the user actually added at least one rate. This is handled in isInputValid().
      }
    });
    // add rate fields.
    ratePanel = new JPanel();
    ratePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    ratePanel.add(rateCombo);
    ratePanel.add(Box.createHorizontalStrut(10));
    ratePanel.add(newRateLink);

    // The row numbers skip 2, 5 and 8. Empty GridBag rows take no space. The description area
    // alone has a vertical weight, so it takes any extra height.
    contentPanel.setLayout(new GridBagLayout());
    // row 0
    contentPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 5), 0, 0));
    contentPanel.add(projectSelector, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 0), 0, 0));

    // row 1. date
    contentPanel.add(dateLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPanel.add(tripDatePicker, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));

    // row 3. start location
    contentPanel.add(startLocationLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPanel.add(startLocationField, new GridBagConstraints(1, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

    // row 4. start time
    contentPanel.add(startTimeLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 10, 5), 0, 0));
    contentPanel.add(startTimeField, new GridBagConstraints(1, 4, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));

    // row 6. end location
    contentPanel.add(endLocationLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPanel.add(endLocationField, new GridBagConstraints(1, 6, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

    // row 7. end time
    contentPanel.add(endTimeLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 10, 5), 0, 0));
    contentPanel.add(endTimePanel, new GridBagConstraints(1, 7, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 0), 0, 0));

    // row 9 : distance
    contentPanel.add(distanceLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPanel.add(distancePanel, new GridBagConstraints(1, 9, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

    // row 10 : description
    contentPanel.add(descriptionLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 10, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
    // row 11 : tags
    contentPanel.add(tagsLabel, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    contentPanel.add(tagsField, new GridBagConstraints(1, 11, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // row 12 : billing
    contentPanel.add(billableCheckBox, new GridBagConstraints(1, 12, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    // row 13 : rate
    contentPanel.add(rateLabel, new GridBagConstraints(0, 13, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPanel.add(ratePanel, new GridBagConstraints(1, 13, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

    return contentPanel;
  }

  /**
   * Checks whether all the user input is valid. Remember to call super.isInputValid if you override this method.
   *
   * @return true if the input is valid
   */
  @Override
  protected boolean isInputValid() {
    // ensure values are commit edited.
    if (startTimeField.isEnabled())
      startTimeField.commitEdit();
    // Commits typed text that has not been committed yet, so that getSelectedDate below sees it.
    // Disabled fields are left as they are.
    if (endTimeField.isEnabled())
      endTimeField.commitEdit();

    // #1: ensure project is not null
    if (projectSelector.getProject() == null) {
      JOptionPane.showMessageDialog(this, I18nSupport.getString("trip.message.noprojectwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }

    Date startTime = startTimeField.getSelectedDate();
    Date endTime = endTimeField.getSelectedDate();
    // #2: endTime should be after startTime
    if (endTime.before(startTime)) {
      // Equal times pass. If the user confirms, the end moves one day later: with start 22:00 and
      // end 01:30 on the same date, the end becomes 01:30 on the next day. The field keeps this
      // change even when a later check fails.
      if (JOptionPane.showConfirmDialog(this, I18nSupport.getStringWithFormat("trip.message.endtimewarning", new Object[]{endTime, startTime}), getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return false;
      }
      // move the end time to the next day
      LocalDateTime end = new LocalDateTime(endTime);
      end = end.plusDays(1);
      endTime = end.toDate();
      endTimeField.setSelectedDate(endTime);
    }
    // #3: distance is not mandatory, but let's ask if it's empty
    if ((Long) distanceSpinner.getValue() == 0 && JOptionPane.showConfirmDialog(AbstractTripEditor.this, I18nSupport.getString("trip.message.nodistancequestion"), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
      return false;
    }

    // #4: billing rate must be set if trip is billable
    TripRate rate = (TripRate) rateCombo.getSelectedItem();
    // A rate is required only for billable trips. Each check returns at once, so the user sees at
    // most one warning per attempt.
    if (billableCheckBox.isSelected() && rate == null) {
      JOptionPane.showMessageDialog(this, I18nSupport.getString("trip.message.noratewarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }
    return true;
  }
}
