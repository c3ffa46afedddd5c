/*
 * Builds the shared form for entering one time entry: project and task pickers, a log date, start
 * and finish times, elapsed and paused durations, a description and tags. Start, finish and
 * elapsed are tied together: the selected input mode disables one of them, and recalculateTimes
 * derives that one from the others whenever an enabled value or the pause changes. loadEntry fills
 * the form from a TimeEntry, isInputValid checks it and may adjust and persist the task's dates,
 * doInputAction saves the chosen mode and commits pending edits, and saveEntry copies the values
 * back. Optional rows such as tags are shown or hidden from a JSON setting layered over static
 * defaults.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.DurationEditor;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.ui.tasks.TaskSelectorPanel;
import com.branolio.util.widgets.DateDialog;
import com.branolio.util.widgets.TagsPanel;
import com.branolio.util.widgets.UiFactory;
import com.branolio.common.swing.SelectAllDateField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Base dialog for entering a time entry.
 *
 */
abstract class TimeEntryDialog extends BaseDialog {

  /**
   * Setting a project here fires its "project" property, which updateProject uses to scope and
   * reveal the task chooser.
   */
  protected ProjectLinkLabel projectChooser;
  private JLabel taskLabel;
  protected TaskSelectorPanel taskChooser;
  protected JXTextArea descriptionArea;

  protected JLabel tagsLabel;
  protected TagsPanel tagsField;

  protected LocalizedDatePicker dateChooser;
  /**
   * Held in a field so recalculateTimes can detach it while it moves the log date itself;
   * otherwise that change would feed back into the start time.
   */
  private DateSelectionListener dateChangeListener;
  protected SelectAllDateField startDateChooser;
  protected SelectAllDateField finishDateChooser;
  protected JXLinkLabel finishDateLink;
  protected JPanel finishPanel;
  protected DurationEditor elapsedTimeField;
  protected DurationEditor pausedTimeField;
  /**
   * Shows or hides the input-mode radio panel; its state is restored from and saved to settings.
   */
  private JToggleButton optionalFieldsToggle;

  private JRadioButton relativeStartButton;
  private JRadioButton relativeFinishButton;
  private JRadioButton absoluteButton;

  /**
   * Passed in by the subclass and used to persist task date changes made during validation.
   */
  protected DAOAccess dao;
  /**
   * Stores optional field visibility for generic field access
   */
  private static final Map<String, Boolean> fieldVisibilityDefaults = new HashMap<String, Boolean>();
  static {
    // Tags start hidden unless the user setting says otherwise; every key placed here needs a
    // matching entry in fieldComponents, or applyFieldVisibility hits a null list.
    fieldVisibilityDefaults.put("timeentry.tags", false);
  }
  /**
   * Maps each optional-field key to the label and editor that are shown or hidden together.
   */
  private Map<String, List<JComponent>> fieldComponents;
  protected JButton configureButton;

  public TimeEntryDialog(Dialog owner, String title, boolean modal, DAOAccess dao) {
    super(owner, title, modal);
    this.dao = dao;
    // Reads components that createContentPanel assigns, so those must already exist when this
    // runs.
    initialize3();
  }

  public TimeEntryDialog(Frame owner, String title, boolean modal, DAOAccess dao) {
    super(owner, title, modal);
    this.dao = dao;
    initialize3();
  }

  public void setSelectorsEnabled(boolean enabled) {
    projectChooser.setEnabled(enabled);
    taskChooser.setEnabled(enabled);
  }

  /**
   * The date picker is set first and its listener rebuilds the start time from the old time of
   * day; the start and finish are then set explicitly, so the stored values win.
   */
  protected void loadEntry(TimeEntry spentTime) {
    descriptionArea.setText(spentTime.getDescription());
    tagsField.setTags(spentTime.getTags());
    dateChooser.setSelectedDate(spentTime.getDate());

    startDateChooser.setSelectedDate(spentTime.getDate());
    finishDateChooser.setSelectedDate(spentTime.getEndDate());
    // Durations are handled in seconds throughout, matching the plusSeconds arithmetic in
    // recalculateTimes.
    elapsedTimeField.setDuration(spentTime.getElapsedTime().longValue());
    pausedTimeField.setDuration(spentTime.getPausedTime().longValue());

    // The project is set before the task so the task is picked against the project that
    // updateProject has just passed to the task chooser.
    projectChooser.setProject(spentTime.getTask().getProject());
    taskChooser.setSelectedTask(spentTime.getTask());
  }

  /**
   * Only description, tags, durations and the start timestamp are written here; project, task and
   * finish time are left untouched on the entry.
   */
  protected void saveEntry(TimeEntry spentTime) {
    String description = descriptionArea.getText();
    Tags tags = tagsField.getTags();
    // The start chooser holds the full timestamp: the log date combined with the start time of
    // day.
    Date startDate = startDateChooser.getSelectedDate();
    Long elapsedTime = new Long(elapsedTimeField.getDuration());
    Long pausedTime = new Long(pausedTimeField.getDuration());

    spentTime.setDescription(description);
    spentTime.setTags(tags);
    spentTime.setElapsedTime(elapsedTime);
    spentTime.setPausedTime(pausedTime);
    spentTime.setDate(startDate);
  }

  /**
   * Order matters: the optional-field components must be registered before visibility is applied,
   * and the mode must be set so its listener enables the right fields before the first
   * recalculation.
   */
  private void initialize3() {
    initFieldComponents();
    applyFieldVisibility();

    FocusUtil.requestFocusWhenOpened(this, dateChooser);
    // The cast expects an AddTimeMethod to be stored; setInputMode calls equals on it, so a
    // missing value would fail there.
    setInputMode((AddTimeMethod) Settings.getInstance().getObject(PreferenceKeys.addTimeMethod));
    // With no project yet, the task label and selector stay hidden until one is picked.
    this.updateProject(null);
    this.optionalFieldsToggle.setSelected(Settings.getInstance().getBoolean(PreferenceKeys.addTimeMethodVisible));
  }

  /**
   * Returns the shared static map itself, so changes made through it affect every dialog of this
   * kind.
   */
  public static Map<String, Boolean> getFieldVisibilityDefaults() {
    return fieldVisibilityDefaults;
  }

  /**
   * Keys must match those in fieldVisibilityDefaults; the components exist only after
   * createContentPanel has run.
   */
  private void initFieldComponents() {
    fieldComponents = new HashMap<String, List<JComponent>>();
    fieldComponents.put("timeentry.tags", Arrays.asList(new JComponent[] { tagsLabel, tagsField }));
  }

  /**
   * Applies the actual field visibility setting based on the defaults and user settings.
   */
  void applyFieldVisibility() {
    // if there is no settings defined, use the defaults
    JSONObject fieldVisibility = new JSONObject();
    // The setting is a JSON object of field key to boolean, for example {"timeentry.tags":true},
    // which would show the tags row despite its hidden default.
    try {
      fieldVisibility = (JSONObject) new JSONParser().parse(Settings.getInstance().getString(
          PreferenceKeys.uiTimeentriesOptionalFields));
    } catch (Exception e) {
      // a missing or unparsable setting leaves the defaults in place
    }

    // Only keys present in the defaults are considered, so extra keys in the stored JSON are
    // ignored.
    for (String field : fieldVisibilityDefaults.keySet()) {
      boolean visible = fieldVisibilityDefaults.get(field);
      if (fieldVisibility.containsKey(field)) {
        visible = (Boolean) fieldVisibility.get(field);
      }
      // Label and editor are toggled together so no row is left half visible.
      for (JComponent c : fieldComponents.get(field)) {
        c.setVisible(visible);
      }
    }
  }

  @Override
  protected JComponent createButtonsPanel() {
    configureButton = new JButton(I18nSupport.getString("common.action.configure"));
    configureButton.setToolTipText(I18nSupport.getString("timeentry.action.configureoptionalfields"));
    // Opens a settings dialog over this one; its effect on field visibility depends on
    // applyFieldVisibility being run again.
    configureButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OtherSettingsDialog dialog = new OtherSettingsDialog(TimeEntryDialog.this);
        dialog.pack();
        dialog.setLocationRelativeTo(TimeEntryDialog.this);
        dialog.setVisible(true);
      }
    });

    JPanel okCancelPane = new JPanel();
    okCancelPane.setLayout(new GridLayout(1, 2, 5, 0));
    // When getCancelButtonPosition returns 4, OK is placed before cancel; for any other value the
    // order is reversed.
    if (getCancelButtonPosition() == 4) {
      okCancelPane.add(okButton);
      okCancelPane.add(cancelButton);
    } else {
      okCancelPane.add(cancelButton);
      okCancelPane.add(okButton);
    }

    // The configure button sits at the left, the growing gap column pushes the OK and cancel pair
    // to the right edge.
    JPanel buttonsPane = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", // columns
        "center:pref:grow")); // rows
    CellConstraints cc = new CellConstraints();
    buttonsPane.add(configureButton, cc.xy(1, 1));
    buttonsPane.add(okCancelPane, cc.xy(3, 1));

    return buttonsPane;
  }

  /**
   * Hides the task row when no project is chosen; pack resizes the dialog so the hidden or
   * revealed row does not leave a gap.
   */
  private void updateProject(Project p) {
    taskChooser.setProject(p);
    taskLabel.setVisible(p != null);
    taskChooser.setVisible(p != null);
    pack();
  }

  @Override
  protected JPanel createContentPanel() {
    JPanel contentPane = new JPanel();
    JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
    taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
    JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
    tagsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.tags"));
    JLabel timeLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.time"));
    JLabel pausedTimeLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.pause"));
    JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.date"));
    JLabel startDateLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.start"));
    JLabel finishDateLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.finish"));

    relativeStartButton = new JRadioButton(I18nSupport.getString("timeentry.input.relativelystart"));
    relativeFinishButton = new JRadioButton(I18nSupport.getString("timeentry.input.relativelyfinish"));
    absoluteButton = new JRadioButton(I18nSupport.getString("timeentry.input.absolutely"));

    // The group keeps exactly one mode selected once any is chosen; deselecting the old button
    // fires its listener before the new one fires, so the newly selected button's listener sets
    // the final enabled states.
    ButtonGroup group = new ButtonGroup();
    group.add(relativeStartButton);
    group.add(relativeFinishButton);
    group.add(absoluteButton);

    // Start mode: start, elapsed and pause are editable and the finish time is derived from them.
    relativeStartButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        startDateChooser.setEnabled(relativeStartButton.isSelected());
        elapsedTimeField.setEnabled(relativeStartButton.isSelected());
        pausedTimeField.setEnabled(relativeStartButton.isSelected());
        finishDateChooser.setEnabled(!relativeStartButton.isSelected());
      }
    });

    // Finish mode: finish, elapsed and pause are editable and the start time is derived backwards
    // from the finish.
    relativeFinishButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        startDateChooser.setEnabled(!relativeFinishButton.isSelected());
        elapsedTimeField.setEnabled(relativeFinishButton.isSelected());
        pausedTimeField.setEnabled(relativeFinishButton.isSelected());
        finishDateChooser.setEnabled(relativeFinishButton.isSelected());
      }
    });

    // Absolute mode: start, finish and pause are editable and the elapsed time is derived from
    // their difference.
    absoluteButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        elapsedTimeField.setEnabled(!absoluteButton.isSelected());
        startDateChooser.setEnabled(absoluteButton.isSelected());
        pausedTimeField.setEnabled(absoluteButton.isSelected());
        finishDateChooser.setEnabled(absoluteButton.isSelected());
      }
    });

    descriptionArea = new JXTextArea();
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setRows(10);
    descriptionArea.setColumns(40);

    projectChooser = new ProjectLinkLabel();
    // Any project change rescopes the task chooser and shows or hides the task row.
    projectChooser.addPropertyChangeListener("project",
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            updateProject(projectChooser.getProject());
          }
        });
    taskChooser = new TaskSelectorPanel();

    // Date to log + time
    this.dateChooser = new LocalizedDatePicker();
    dateChooser.setEditable(true);
    try {
      // The log date must always have a value, since the date listener and loadEntry build times
      // from it; the exception is ignored.
      this.dateChooser.setEmptySelectionAllowed(false);
    } catch (DateSelectionException e) {
      ;
    }

    // if the log date (dateChooser/date) changes, keep the start time of the
    // entry on the new date; the relative-start mode is used temporarily so
    // that the finish time is recalculated, then the previous mode is restored
    dateChangeListener = new DateSelectionAdapter() {
      @Override
      public void dateSelectionChanged(DateSelectionEvent event) {
        // Example: picking a new date of the 5th while the start reads the 3rd at 09:30 gives the
        // 5th at 09:30.
        LocalDateTime startDate = new LocalDate(dateChooser.getSelectedDate())
            .toLocalDateTime(new LocalTime(startDateChooser.getSelectedDate()));
        AddTimeMethod currentMethod = getInputMode();
        // Switching to start mode enables the start field and disables the finish field, so the
        // start listener recomputes the finish from the moved start; the previous mode is restored
        // afterwards.
        setInputMode(AddTimeMethod.RELATIVE_START);
        startDateChooser.setSelectedDate(startDate.toDate());
        setInputMode(currentMethod);
      }
    };
    dateChooser.addDateSelectionListener(dateChangeListener);

    // Start time
    this.startDateChooser = new SelectAllDateField();
    startDateChooser.setDateFormat(Settings.getInstance().getTimeFormat(PreferenceKeys.timeFormat));

    // Finish time
    this.finishDateChooser = new SelectAllDateField();
    finishDateChooser.setDateFormat(Settings.getInstance().getTimeFormat(PreferenceKeys.timeFormat));

    finishDateLink = new JXLinkLabel();
    // Keeps the short month-and-day label in step with the finish timestamp, so an entry ending
    // after midnight shows its other day.
    finishDateChooser.addDateSelectionListener(new DateSelectionAdapter() {
      @Override
      public void dateSelectionChanged(DateSelectionEvent event) {
        finishDateLink.setText(new SimpleDateFormat("MMM dd").format(finishDateChooser.getSelectedDate()));
      }
    });
    finishDateLink.setText(new SimpleDateFormat("MMM dd").format(finishDateChooser.getSelectedDate()));
    // The day link is only usable and visible while the finish time is editable.
    finishDateChooser.addPropertyChangeListener("enabled", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        finishDateLink.setEnabled(finishDateChooser.isEnabled());
        finishDateLink.setVisible(finishDateChooser.isEnabled());
      }
    });
    // Clicking the day opens a date dialog bound to the finish chooser so the finish day can be
    // changed, not just its time.
    finishDateLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        DateDialog dateDialog = new DateDialog(TimeEntryDialog.this, finishDateChooser);
        dateDialog.pack();
        dateDialog.setLocationRelativeTo(TimeEntryDialog.this);
        dateDialog.setVisible(true);
      }
    });
    finishPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    finishPanel.add(finishDateChooser);
    finishPanel.add(Box.createHorizontalStrut(5));
    finishPanel.add(finishDateLink);

    // Elapsed time
    this.elapsedTimeField = new DurationEditor();

    // Paused time
    this.pausedTimeField = new DurationEditor();

    // Each date and duration listener runs only while its own field is enabled, because
    // recalculateTimes writes into the one disabled field; the guard stops that write from
    // recalculating again.
    startDateChooser.addDateSelectionListener(new DateSelectionAdapter() {
      @Override
      public void dateSelectionChanged(DateSelectionEvent event) {
        if (startDateChooser.isEnabled()) {
          recalculateTimes();
        }
      }
    });

    finishDateChooser.addDateSelectionListener(new DateSelectionAdapter() {
      @Override
      public void dateSelectionChanged(DateSelectionEvent event) {
        if (finishDateChooser.isEnabled()) {
          recalculateTimes();
        }
      }
    });

    // In absolute mode the elapsed field is disabled and written by recalculateTimes, so this
    // guard skips that programmatic change.
    elapsedTimeField.addPropertyChangeListener("duration",
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            if (elapsedTimeField.isEnabled()) {
              recalculateTimes();
            }
          }
        });

    // The pause is editable in every mode, so any change to it always triggers a recalculation.
    pausedTimeField.addPropertyChangeListener("duration",
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            recalculateTimes();
          }
        });

    final JPanel inputModePanel = UiFactory.createFormPanel("timeentry.input", new JComponent[] {
        absoluteButton, relativeStartButton, relativeFinishButton });

    // Initially selected here; initialize3 then applies the stored preference.
    optionalFieldsToggle = new JToggleButton();
    optionalFieldsToggle.setToolTipText(I18nSupport.getString("timeentry.input.toggle"));
    optionalFieldsToggle.setSelected(true);
    optionalFieldsToggle.setIcon(IconCache.getInstance().loadIcon(
        ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/ui-button-toggle-on.png")));
    optionalFieldsToggle.setSelectedIcon(IconCache.getInstance().loadIcon(
        ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/ui-button-toggle-off.png")));
    optionalFieldsToggle.setBorder(BorderFactory.createEmptyBorder());
    optionalFieldsToggle.setFocusable(false);
    optionalFieldsToggle.setContentAreaFilled(false);
    // Showing or hiding the mode panel changes the dialog height, hence the pack.
    optionalFieldsToggle.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        inputModePanel.setVisible(optionalFieldsToggle.isSelected());
        pack();
      }
    });

    // this panel holds the toggle, and the existing datechooser
    JPanel dateChooserPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    dateChooserPanel.add(dateChooser);
    dateChooserPanel.add(Box.createHorizontalStrut(10));
    dateChooserPanel.add(optionalFieldsToggle);

    // The tag editor is seeded with the tags already used by time entries, read through the
    // repository's own DAO access rather than the dao field.
    tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getTimeEntryDAO().getTags());

    // Panel layout
    contentPane.setLayout(new GridBagLayout());
    // Rows by gridy: 0 project, 1 task, 2 date with toggle, 3 mode panel, 4 start, 5 elapsed and
    // pause, 6 finish, 7 description, 8 tags; add order does not affect placement.
    contentPane.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    contentPane.add(projectChooser, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

    contentPane.add(taskLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPane.add(taskChooser, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

    contentPane.add(dateLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(15, 0, 5, 5), 0, 0));
    contentPane.add(dateChooserPanel, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(15, 5, 5, 0), 0, 0));

    contentPane.add(inputModePanel, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));

    contentPane.add(startDateLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPane.add(startDateChooser, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

    contentPane.add(finishDateLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPane.add(finishPanel, new GridBagConstraints(1, 6, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    contentPane.add(timeLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    contentPane.add(elapsedTimeField, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));

    contentPane.add(pausedTimeLabel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    contentPane.add(pausedTimeField, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

    contentPane.add(descriptionLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
        GridBagConstraints.NONE, new Insets(15, 0, 5, 5), 0, 0));
    // The description is the only cell with vertical weight, so it takes any extra height when the
    // dialog is resized.
    contentPane.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 7, 3, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(15, 5, 5, 0), 0, 0));

    contentPane.add(tagsLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
        GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    contentPane.add(tagsField, new GridBagConstraints(1, 8, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

    return contentPane;
  }

  /**
   * Whichever of finish, elapsed or start is disabled is the one computed, tested in that order,
   * which matches start, absolute and finish mode.
   */
  private void recalculateTimes() {
    Date startDate = startDateChooser.getSelectedDate();
    Date finishDate = finishDateChooser.getSelectedDate();
    long elapsedTime = elapsedTimeField.getDuration();
    long pausedTime = pausedTimeField.getDuration();

    if (!finishDateChooser.isEnabled()) {
      // Example: start 09:00, elapsed 3600 s and pause 600 s give a finish of 10:10.
      LocalDateTime finishDateTime = new LocalDateTime(startDate).plusSeconds((int) (elapsedTime + pausedTime));
      finishDateChooser.setSelectedDate(finishDateTime.toDate());
    } else {
      if (!elapsedTimeField.isEnabled()) {
        // Whole minutes are used: 09:00 to 10:10 is 70 minutes, minus a 600 s pause as 10 minutes,
        // gives 60 minutes stored as 3600 s; a 90 s pause counts as 1 minute.
        long elapsedMinutes = new Duration(new DateTime(startDate), new DateTime(finishDate))
          .getStandardMinutes()
          - pausedTime / 60;
        elapsedTimeField.setDuration(elapsedMinutes * 60);
      } else if (!startDateChooser.isEnabled()) {
        // Example: finish 10:10, elapsed 3600 s and pause 600 s give a start of 09:00.
        LocalDateTime startDateTime = new LocalDateTime(finishDate).minusSeconds((int) (elapsedTime + pausedTime));
        startDateChooser.setSelectedDate(startDateTime.toDate());

        // The log date follows the derived start, which may fall on the previous day; the listener
        // is detached so this update does not rebuild the start time again.
        dateChooser.removeDateSelectionListener(dateChangeListener);
        dateChooser.setSelectedDate(startDateTime.toDate());
        dateChooser.addDateSelectionListener(dateChangeListener);
      }
    }
  }

  @Override
  protected boolean isInputValid() {
    // Checks run in order and the first failure shows a warning and stops, so later checks assume
    // a project and task exist.
    if (projectChooser.getProject() == null) {
      // no project selected
      JOptionPane.showMessageDialog(this, I18nSupport.getString("timeentry.message.noprojectwarning"),
          getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }

    Task task = taskChooser.getSelectedTask();
    if (task == null) {
      // no task selected
      JOptionPane.showMessageDialog(this, I18nSupport.getString("timeentry.message.notaskwarning"),
          getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }

    // Negative elapsed time is refused outright, while under 60 s only asks; for example 30 s
    // prompts and only an explicit No cancels.
    if (elapsedTimeField.getDuration() < 0) {
      JOptionPane.showMessageDialog(this, I18nSupport.getString("timeentry.message.negativetimewarning"),
          getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }

    if (elapsedTimeField.getDuration() < 60) {
      if (JOptionPane.showConfirmDialog(this, I18nSupport.getString("timeentry.message.notimequestion"),
          getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
        return false;
      }
    }

    // The entry day is the start truncated to midnight, so the comparison with the task start date
    // ignores the time of day.
    Date timeEntryDate = new DateMidnight(startDateChooser.getSelectedDate().getTime()).toDate();
    Date endDate = finishDateChooser.getSelectedDate();

    DateFormat df = Settings.getInstance().getDateFormat(PreferenceKeys.dateFormat);
    // Only an explicit Yes continues; it moves the task start back to the entry's day and persists
    // the task right away, before the entry itself is saved.
    if (timeEntryDate.before(task.getStartDate())) {
      if (JOptionPane.showConfirmDialog(this, I18nSupport.getStringWithFormat(
          "timeentry.message.timebeforestartdatequestion",
          new Object[] { df.format(timeEntryDate), df.format(task.getStartDate()) }), getTitle(),
          JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return false;
      } else {
        // update task start date
        task.setStartDate(timeEntryDate);
        task.setUpdated(new Date());
        dao.getTaskDAO().persist(task);
      }
    }

    // Only an explicit No cancels here; any other answer moves the task's completed date to the
    // entry's finish and persists the task immediately.
    if (task.isCompleted() && endDate.after(task.getCompletedDate())) {
      if (JOptionPane.showConfirmDialog(this, I18nSupport.getStringWithFormat(
          "timeentry.message.timeaftercompleteddatequestion",
          new Object[] { df.format(endDate), df.format(task.getCompletedDate()) }), getTitle(),
          JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
        return false;
      } else {
        // update task completed date
        task.setCompletedDate(endDate);
        task.setUpdated(new Date());
        dao.getTaskDAO().persist(task);
      }
    }

    return true;
  }

  /**
   * When no button is selected, absolute mode is reported.
   */
  private AddTimeMethod getInputMode() {
    AddTimeMethod method = AddTimeMethod.ABSOLUTE;

    if (relativeStartButton.isSelected()) {
      method = AddTimeMethod.RELATIVE_START;

    } else if (relativeFinishButton.isSelected()) {
      method = AddTimeMethod.RELATIVE_FINISH;
    }

    return method;
  }

  /**
   * Selecting a button fires the mode listeners that enable and disable fields; an unmatched value
   * changes nothing.
   */
  private void setInputMode(AddTimeMethod method) {
    if (method.equals(AddTimeMethod.ABSOLUTE)) {
      absoluteButton.setSelected(true);

    } else if (method.equals(AddTimeMethod.RELATIVE_START)) {
      relativeStartButton.setSelected(true);

    } else if (method.equals(AddTimeMethod.RELATIVE_FINISH)) {
      relativeFinishButton.setSelected(true);
    }
  }

  @Override
  protected void doInputAction() {
    // remember the data-entry method, so that the next time this dialog is loaded, it will be
    // in the current state
    AddTimeMethod method = getInputMode();
    // The mode and toggle state are saved so the next dialog opens the same way.
    Settings s = Settings.getInstance();
    s.setValue(PreferenceKeys.addTimeMethod, method);
    s.setValue(PreferenceKeys.addTimeMethodVisible, Boolean.valueOf(optionalFieldsToggle.isSelected()));
    s.save();

    // in case date entry commit pending changes
    if (startDateChooser.isEnabled()) {
      // Only enabled fields can hold typed, uncommitted text; disabled ones already carry values
      // set by recalculateTimes.
      startDateChooser.commitEdit();
    }
    if (finishDateChooser.isEnabled()) {
      finishDateChooser.commitEdit();
    }
    if (elapsedTimeField.isEnabled()) {
      elapsedTimeField.commitText();
    }
    // The pause field is editable in every mode, so its text is always committed.
    pausedTimeField.commitText();
  }
}
