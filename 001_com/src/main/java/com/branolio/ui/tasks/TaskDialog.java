/*
 * Edits a task in a tabbed dialog: a main form with project, name, category, dates, estimated
 * time, billing and tax fields, plus tabs for time entries, billing history, assignees and notes.
 * When a project is first chosen, onProjectChanged builds a copy of the task, with its project,
 * client, business, items, assignments and time entries, inside the dialog's own in-memory
 * daoAccess, and setTask binds that copy to the tables. Time entries and assignments are then
 * changed through daoAccess, and DAO listeners refresh the tables and summary labels in response.
 * loadTask copies a Task's values into the widgets and storeTask copies them back; the new, edit
 * and add-assignee actions call storeTask before opening their dialogs. Which optional rows show
 * is kept in a JSON setting that the Configure button edits.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.PriceDiscountField;
import com.branolio.util.dialogs.QuantityDiscountLabel;
import com.branolio.util.dialogs.QuantityTypePanel;
import com.branolio.util.dialogs.TagsPanel;
import com.branolio.util.dialogs.TaxGroupPanel;
import com.branolio.util.dialogs.TimeRoundingLabel;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TimeDurationPanel;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.QuantityType;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TaskCategory;
import com.branolio.data.TaxGroup;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.TaskAssignmentDAOEvent;
import com.branolio.repository.dao.event.TaskAssignmentDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.repository.dao.memory.DAOAccessMemory;
import com.branolio.ui.CheckBoxDialog;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.invitation.PeopleLinkLabel;
import com.branolio.ui.invitation.PeopleSelectionDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.ui.timeentry.EditTimeEntryDialog;
import com.branolio.ui.timeentry.NewTimeEntryDialog;
import com.branolio.ui.timeentry.TimeEntryViewDialog;
import com.branolio.util.sort.TimeEntryDateComparator;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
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
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Most component fields below are assigned only inside createContentPanel and createButtonsPanel,
 * which must already have run when the constructor body uses them; giving any of these fields an
 * initializer would overwrite the assigned value once super() returns.
 */
abstract class TaskDialog extends OkCancelDialog {
   /**
    * Tabs start as task, assignees (only with more than one person) and notes; the time tab is
    * inserted at index 1 once a project is set, and the billing history at index 2 when loadTask
    * receives a task that has items.
    */
   private TransparentTabbedPane tabPane;
   protected LimitedTextField nameField;
   protected JLabel referenceLabel;
   protected LimitedTextField referenceField;
   protected ProjectLabel projectField;
   protected JXTextArea descriptionArea;
   protected JScrollPane descriptionScroll;
   protected JLabel tagsLabel;
   protected TagsPanel tagsField;
   protected JXTextArea notesArea;
   protected JLabel startDateLabel;
   protected LocalizedDatePicker startDateField;
   protected JLabel dueDateLabel;
   protected LocalizedDatePicker dueDateField;
   protected JCheckBox completedCheckBox;
   protected JLabel completedDateLabel;
   protected LocalizedDatePicker completedDateField;
   /**
    * Read-only display of the task's elapsed time, rewritten by updateTimeSummary.
    */
   protected JTextField elapsedTimeField;
   protected JXLinkLabel newTimeEntryLink;
   protected JLabel estimatedTimeLabel;
   protected TimeDurationPanel estimatedTimeField;
   protected JCheckBox billableCheckBox;
   protected TimeEntryTable timeEntryTable;
   protected JButton newTimeEntryButton;
   protected JButton duplicateButton;
   protected JButton editButton;
   protected JButton deleteButton;
   private JLabel timeSummaryLabel;
   /**
    * Built together with the content panel but shown only after onProjectChanged inserts it as a
    * tab.
    */
   private JPanel timePanel;
   /**
    * Inserted as a tab only by loadTask, for tasks that already have items.
    */
   private JPanel billingPanel;
   private ItemTable itemTable;
   private JLabel billingTotalLabel;
   private JPanel assignmentsPanel;
   protected TaskSummaryTable assignmentTable;
   protected JButton addAssigneeButton;
   protected JButton removeAssigneeButton;
   protected JLabel categoryLabel;
   protected JPanel categoryPanel;
   protected JComboBox categoryComboBox;
   protected JXLinkLabel newCategoryLink;
   /**
    * These labels share visibility with their field rows in onProjectChanged and
    * setBillableFieldsVisible.
    */
   private JLabel pricingLabel, uninvoicedQuantityLabel, priceLabel;
   private JPanel quantityTypePanel;
   private JPanel uninvoicedPanel;
   private JPanel pricePanel;
   protected MoneyField priceField;
   protected AmountField uninvoicedUnitsField;
   protected SearchableComboBox unitOfMeasureComboBox;
   /**
    * Shown for HOUR pricing while uninvoicedUnitsField is shown for UNIT; the time value is
    * computed from the task's time entries and cannot be edited.
    */
   protected AmountField uninvoicedTimeField;
   protected TimeRoundingLabel timeRoundingField;
   protected QuantityDiscountLabel quantityDiscountField;
   protected PriceDiscountField priceDiscountField;
   protected QuantityTypePanel quantityTypeField;
   protected JCheckBox taxableCheckBox;
   protected TaxGroupPanel taxGroupField;
   /**
    * In-memory store created first thing in createContentPanel; the copied task, its time entries
    * and assignments live here, the nested time entry dialogs are given it, and the listeners
    * registered in createTimeEntriesPanel and createAssignmentsPanel react to changes made through
    * it.
    */
   protected DAOAccess daoAccess;
   /**
    * Copy of the task held in daoAccess; null until setTask runs, which is why the update methods
    * and several listeners check it before use.
    */
   protected Task task;
   protected JButton configureButton;
   /**
    * Setting key to default visibility for each optional row; static and shared by every dialog,
    * and handed to CheckBoxDialog, so its keys decide which rows can be configured at all.
    */
   private static final Map<String, Boolean> optionalFieldDefaults = new HashMap<>();
   /**
    * The same keys mapped to the label and field each one hides or shows; filled per instance by
    * initOptionalFields.
    */
   private Map<String, List<JComponent>> optionalFieldComponents;

   static {
      // Reference and tags start hidden, while category, due date and estimated time start shown,
      // until the user's setting says otherwise.
      optionalFieldDefaults.put("task.reference", false);
      optionalFieldDefaults.put("task.tags", false);
      optionalFieldDefaults.put("task.category", true);
      optionalFieldDefaults.put("task.duedate", true);
      optionalFieldDefaults.put("task.estimatedTime", true);
   }

   /**
    * Builds the dialog, then prepares the category list, applies the no-project state and shows
    * the optional rows the setting asks for.
    */
   public TaskDialog(Window parent, String title, boolean modal) {
      super(parent, title, modal);

      // The components used from here on are assigned only in createContentPanel and
      // createButtonsPanel, so those have run by this point.
      initCategories();
      // With no project this hides the billable checkbox, the pricing rows and the tax fields and
      // creates no task copy; the copy is only made when a project is later set.
      onProjectChanged(null, null);
      // initOptionalFields has to come first, because updateOptionalFieldsVisibility looks up the
      // component lists it fills.
      initOptionalFields();
      updateOptionalFieldsVisibility();


      // Whether the estimate input shows seconds follows whether the configured time format has a
      // seconds field.
      boolean showSeconds = TimeFormats.hasSecondsField(AppSettings.getInstance().getTimeFormat(
         com.branolio.config.AppSettings.timeFormat));
      estimatedTimeField.setShowSeconds(showSeconds);

      WindowFocuser.attachFocusListener(this, nameField);
      // Only enabled tax groups are offered.
      taxGroupField.setTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
      // The New category link shows only for users allowed to create task categories.
      newCategoryLink.setVisible(Permissions.isAllowedToCreate(TaskCategory.class));
   }

   /**
    * Returns the shared map itself, not a copy, so a caller that changes it changes the defaults
    * for every dialog.
    */
   public static Map<String, Boolean> getOptionalFieldDefaults() {
      return optionalFieldDefaults;
   }

   private void initOptionalFields() {
      optionalFieldComponents = new HashMap<>();
      optionalFieldComponents.put("task.reference", Arrays.asList(referenceLabel, referenceField));
      optionalFieldComponents.put("task.tags", Arrays.asList(tagsLabel, tagsField));
      optionalFieldComponents.put("task.category", Arrays.asList(categoryLabel, categoryPanel));
      optionalFieldComponents.put("task.duedate", Arrays.asList(dueDateLabel, dueDateField));
      optionalFieldComponents.put("task.estimatedTime", Arrays.asList(estimatedTimeLabel, estimatedTimeField));
   }

   /**
    * Shows or hides each optional row from the JSON setting, falling back to the defaults. For
    * example a setting of {"task.tags": true} shows tags, while reference stays hidden and
    * category, due date and estimated time stay shown by default.
    */
   void updateOptionalFieldsVisibility() {
      JSONObject optionalFieldsConfig = new JSONObject();
      // If parsing or the cast to JSONObject throws, the exception is swallowed and the empty
      // object created above stays, so every row takes its default.
      try {
         optionalFieldsConfig = (JSONObject) new JSONParser().parse(
            AppSettings.getInstance().getString(com.branolio.config.AppSettings.tasksOptionalFields));
      } catch (Exception e) {
      }

      // Iterates the defaults' keys rather than the setting's, so extra keys in the setting are
      // ignored and a key missing from it keeps its default.
      for (String optionalField : optionalFieldDefaults.keySet()) {
         boolean isVisible = optionalFieldDefaults.get(optionalField);
         if (optionalFieldsConfig.containsKey(optionalField)) {
            isVisible = (Boolean) optionalFieldsConfig.get(optionalField);
         }
         List<JComponent> components = optionalFieldComponents.get(optionalField);
         for (JComponent component : components) {
            component.setVisible(isVisible);
         }
      }
   }

   /**
    * Places a Configure button at the left edge and the OK and Cancel pair at the right.
    */
   @Override
   protected JComponent createButtonsPanel() {

      configureButton = new JButton(I18nSupport.getString("common.action.configure"));
      configureButton.setToolTipText(I18nSupport.getString("task.action.configureoptionalfields"));
      // Configure opens a checkbox dialog seeded with the current setting and the defaults; a null
      // result leaves everything as it was. Otherwise the new JSON is stored, saved at once,
      // applied, and the dialog repacked because rows may have appeared or vanished.
      configureButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            String title = I18nSupport.getString("task.action.configureoptionalfields");
            String originalValue = AppSettings.getInstance().getString(
               com.branolio.config.AppSettings.tasksOptionalFields);
            String newValue = CheckBoxDialog.showDialog(TaskDialog.this, title, originalValue, optionalFieldDefaults);
            if (newValue != null) {
               AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tasksOptionalFields, newValue);
               AppSettings.getInstance().save();
               updateOptionalFieldsVisibility();
               pack();
            }

         }
      });

      JPanel okCancelPanel = new JPanel();
      okCancelPanel.setLayout(new GridLayout(1, 2, 5, 0));

      // Cancel goes last when getCancelButtonPosition reports RIGHT and first otherwise.
      if (getCancelButtonPosition() == SwingConstants.RIGHT) {
         okCancelPanel.add(okButton);
         okCancelPanel.add(cancelButton);
      } else {
         okCancelPanel.add(cancelButton);
         okCancelPanel.add(okButton);
      }

      // Three columns: the configure button, a growing gap, then the OK/Cancel pair, which pushes
      // the two groups to opposite edges.
      JPanel panel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
      CellConstraints cc = new CellConstraints();
      panel.add(configureButton, cc.xy(1, 1));
      panel.add(okCancelPanel, cc.xy(3, 1));
      return panel;
   }

   /**
    * Fills the category combo with the active categories plus a leading null entry, which
    * storeTask saves as no category.
    */
   private void initCategories() {
      Business business = Repository.getInstance().getData();
      List<TaskCategory> categories = business.getTaskCategoriesActive();
      Collections.sort(categories);
      List<TaskCategory> categoryList = new ArrayList<>();
      categoryList.add(null);
      categoryList.addAll(categories);
      // Sort by name ignoring case, the empty entry first; equal names are ordered by id
      Collections.sort(categoryList, new Comparator<TaskCategory>() {

         @Override
         public int compare(TaskCategory o1, TaskCategory o2) {
            if ((o1 == null) && (o2 == null)) {
               return 0;
            } else if (o1 == null) {
               return -1;
            } else if (o2 == null) {
               return 1;
            } else {
               // For example null, "beta" and "Alpha" end up as null, "Alpha", "beta"; the final
               // order comes from this comparator, whatever order the earlier sort left.
               String string1 = o1.getName().toLowerCase();
               String string2 = o2.getName().toLowerCase();
               if (string1.equals(string2)) {
                  return o1.getId().compareTo(o2.getId());
               } else {
                  return string1.compareTo(string2);
               }
            }
         }
      });
      // The model is built from an array, so categories added later go in through addItem at the
      // end and are not re-sorted.
      categoryComboBox.setModel(new DefaultComboBoxModel<>(categoryList.toArray()));
   }

   /**
    * Copies a task's values into the widgets; storeTask is the reverse.
    */
   protected void loadTask(Task task) {
      nameField.setText(task.getName());
      referenceField.setText(task.getReference());
      descriptionArea.setText(task.getDescription());
      tagsField.setTags(task.getTags());
      startDateField.setSelectedDate(task.getStartDate());
      dueDateField.setSelectedDate(task.getDueDate());
      notesArea.setText(task.getNotes());
      // The completed checkbox's listener fills in a default completion date, so the task's own
      // date has to be set after it, as the next line does.
      completedCheckBox.setSelected(task.isCompleted());
      completedDateField.setSelectedDate(task.getCompletedDate());
      estimatedTimeField.setDuration(task.getEstimatedTime());
      billableCheckBox.setSelected(task.isBillable());
      // Only active categories are in the list, so a disabled category the task still uses is
      // appended to make it selectable and visible.
      if ((task.getCategory() != null) && !task.getCategory().getEnabled()) {
         categoryComboBox.addItem(task.getCategory());
      }
      categoryComboBox.setSelectedItem(task.getCategory());
      priceField.setMoney(task.getRegularPrice());
      priceField.setQuantityType(task.getQuantityType());
      uninvoicedUnitsField.setAmount(task.getUninvoicedUnits());
      unitOfMeasureComboBox.setSelectedItem(task.getUnitOfMeasure());
      uninvoicedTimeField.setAmount(task.getUninvoicedTimeAsDecimal());
      timeRoundingField.setRule(task.getTimeRoundingRule());
      quantityTypeField.setQuantityType(task.getQuantityType());
      // The discount fields get the regular price and quantity they are computed against before
      // the discounts themselves are set.
      priceDiscountField.setRegularPrice(task.getRegularPrice());
      priceDiscountField.setPriceDiscount(task.getPriceDiscount());
      quantityDiscountField.setAmount(task.getRegularUninvoicedQuantity());
      quantityDiscountField.setDiscount(task.getQuantityDiscount());
      taxGroupField.setSelectedTaxGroup(task.getTaxGroup());
      taxableCheckBox.setSelected(task.isTaxable());
      // A task that already has items is locked: project, billable, quantity type, unit and
      // category can no longer change, and the billing history tab is inserted at index 2.
      if ((task.getItems() != null) && !task.getItems().isEmpty()) {
         projectField.setEnabled(false);
         billableCheckBox.setEnabled(false);
         quantityTypeField.setEnabled(false);
         unitOfMeasureComboBox.setEnabled(false);
         categoryComboBox.setEnabled(false);
         newCategoryLink.setEnabled(false);
         tabPane.insertTab(I18nSupport.getString("task.billinghistory"), null, billingPanel, null, 2);
      }
      updateAssignmentButtons();
   }


   /**
    * Writes the widget values into the given task, either the dialog's copy or the throwaway task
    * onProjectChanged builds. Project, items, time entries and assignments are not touched here;
    * they live in daoAccess.
    */
   protected void storeTask(Task task) {
      String name = nameField.getText();
      String reference = referenceField.getText();
      String description = descriptionArea.getText();
      Tags tags = tagsField.getTags();
      // The start date is saved at midnight and the completion date at the end of its day; see the
      // two helpers below.
      Date startDate = startOfDay();
      Date dueDate = dueDateField.getSelectedDate();
      String notes = notesArea.getText();
      boolean completed = completedCheckBox.isSelected();
      Date completedDate = completedDateEndOfDay();
      // The value read here is the estimate, which is stored with setEstimatedTime below.
      int elapsedTime = estimatedTimeField.getDuration();
      boolean billable = billableCheckBox.isSelected();
      TaskCategory category = (TaskCategory) categoryComboBox.getSelectedItem();
      QuantityType quantityType = quantityTypeField.getQuantityType();
      Money price = priceField.getMoney();
      BigDecimal uninvoicedUnits = uninvoicedUnitsField.getAmount();
      // An empty combo selection is saved as an empty unit name rather than null.
      String unitOfMeasure = (unitOfMeasureComboBox.getSelectedItem() != null) ? unitOfMeasureComboBox
         .getSelectedItem().toString() : "";
      TaxGroup taxGroup = taxGroupField.getSelectedTaxGroup();
      boolean taxable = taxableCheckBox.isSelected();
      task.setName(name);
      task.setReference(reference);
      task.setDescription(description);
      task.setTags(tags);
      task.setStartDate(startDate);
      task.setDueDate(dueDate);
      task.setNotes(notes);
      task.setCompleted(completed);
      task.setCompletedDate(completedDate);
      task.setEstimatedTime(elapsedTime);
      task.setBillable(billable);
      task.setCategory(category);
      task.setQuantityType(quantityType);
      task.setRegularPrice(price);
      // The tax group counts as enabled unless taxable is checked with no group chosen: taxable
      // with a group gives true, taxable without one gives false, not taxable gives true.
      task.setTaxGroupEnabled((taxable && (taxGroup != null)) || !taxable);
      task.setTaxGroup(taxGroup);
      task.setUninvoicedUnits(uninvoicedUnits);
      task.setUnitOfMeasure(unitOfMeasure);
      task.setTimeRoundingRule(timeRoundingField.getRule());
      task.setQuantityDiscount(quantityDiscountField.getDiscount());
      task.setPriceDiscount(priceDiscountField.getPriceDiscount());
   }

   /**
    * Truncates the selected start date to midnight in the system zone, so 14:30 on a day becomes
    * 00:00 that day. The selected date is dereferenced without a check, and the start picker is
    * set to forbid an empty selection.
    */
   private Date startOfDay() {
      return Date.from(startDateField.getSelectedDate().toInstant().atZone(ZoneId.systemDefault())
         .truncatedTo(ChronoUnit.DAYS).toInstant());
   }

   /**
    * Moves the completion date to the last instant of its day in the system zone: midnight plus
    * one day minus one nanosecond. Date keeps only milliseconds, so a pick at 09:00 becomes
    * 23:59:59.999 the same day. Returns null when no date is selected.
    */
   private Date completedDateEndOfDay() {
      Date completedDate = completedDateField.getSelectedDate();
      if (completedDate != null) {
         return Date.from(completedDate.toInstant().atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS)
            .plusDays(1).minusNanos(1).toInstant());
      }
      return null;
   }

   /**
    * Tax controls show only with a project whose business has taxes enabled and whose client is
    * not tax exempt, and only while billable is checked; without a project they are hidden. The
    * dialog is repacked for the changed rows.
    */
   protected void updateTaxVisibility(Project project) {
      if (project != null) {
         Client client = project.getClient();
         Business business = client.getBusiness();
         taxableCheckBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt() && billableCheckBox.isSelected());
         taxGroupField
            .setVisible(business.isTaxesEnabled() && !client.isTaxExempt() && billableCheckBox.isSelected());
      } else {
         taxableCheckBox.setVisible(false);
         taxGroupField.setVisible(false);
      }
      pack();
   }

   /**
    * Builds the tab pane that forms the dialog body, plus the billing and time panels kept aside
    * for later.
    */
   @Override
   protected JPanel createContentPanel() {
      // Created before the panels below, because createAssignmentsPanel and createTimeEntriesPanel
      // register DAO listeners on it.
      daoAccess = new DAOAccessMemory(false);
      tabPane = new TransparentTabbedPane();
      tabPane.addTab(I18nSupport.getString("task"), createTaskPanel());
      // The assignments panel is always built, because setTask and updateAssignmentButtons use its
      // table and buttons, but it only becomes a tab when the business has more than one person.
      assignmentsPanel = createAssignmentsPanel();
      Repository repo = Repository.getInstance();
      Business b = repo.getData();
      if (b.getPeople().size() > 1) {
         tabPane.addTab(I18nSupport.getString("task.assignment.assignees"), assignmentsPanel);
      }
      tabPane.addTab(I18nSupport.getString("task.notes"), createNotesPanel());

      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.add(tabPane, BorderLayout.CENTER);

      // These panels are inserted as tabs later, when they apply
      billingPanel = createBillingPanel();
      timePanel = createTimeEntriesPanel();

      return panel;
   }

   /**
    * Builds the main form: creates each widget, wires the listeners that keep related fields in
    * step, and lays everything out in a GridBag of nineteen rows.
    */
   protected JPanel createTaskPanel() {
      JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
      JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("task.name"));
      JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("task.description"));
      JLabel timeLabel = new JLabel(I18nSupport.getStringWithColon("task.time"));
      taxableCheckBox = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
      // Taxable starts checked for a task that has not been loaded yet.
      taxableCheckBox.setSelected(true);
      completedDateLabel = new JLabel(I18nSupport.getStringWithColon("task.completeddate"));
      completedDateLabel.setVisible(false);
      pricingLabel = new JLabel(I18nSupport.getStringWithColon("task.pricing"));
      uninvoicedQuantityLabel = new JLabel(I18nSupport.getStringWithColon("task.uninvoicedquantity.short"));
      priceLabel = new JLabel(I18nSupport.getStringWithColon("task.price"));

      nameField = new LimitedTextField();
      nameField.setName("task.name");
      nameField.setCharactersLimit(255);
      // Every edit of the name re-evaluates the OK button, which stays disabled while the name is
      // empty.
      nameField.getDocument().addDocumentListener(new DocumentListener() {

         @Override
         public void changedUpdate(DocumentEvent e) {
            updateOkButton();
         }

         @Override
         public void removeUpdate(DocumentEvent e) {
            updateOkButton();
         }

         @Override
         public void insertUpdate(DocumentEvent e) {
            updateOkButton();
         }
      });
      // Sets the initial state, since the listener fires only on later edits.
      updateOkButton();

      referenceLabel = new JLabel(I18nSupport.getStringWithColon("task.reference"));
      referenceField = new LimitedTextField();
      referenceField.setName("task.reference");
      referenceField.setCharactersLimit(100);

      projectField = new ProjectLabel();
      // A project chosen through the project label drives onProjectChanged with the old and new
      // values; the first choice creates the task copy.
      projectField.addPropertyChangeListener("project", new PropertyChangeListener() {

         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            Project oldProject = (Project) evt.getOldValue();
            Project project = projectField.getProject();
            onProjectChanged(oldProject, project);
         }
      });

      descriptionArea = new JXTextArea(9, 50);
      descriptionArea.setName("task.description");
      descriptionArea.setCharactersLimit(4000);
      descriptionArea.setLineWrap(true);
      descriptionArea.setWrapStyleWord(true);

      descriptionScroll = new JScrollPane(descriptionArea);

      startDateLabel = new JLabel(I18nSupport.getStringWithColon("task.startdate"));
      startDateField = new LocalizedDatePicker();
      startDateField.setEditable(true);
      // The start date may never be empty, which startOfDay depends on; the exception this call
      // declares is ignored.
      try {
         startDateField.setEmptySelectionAllowed(false);
      } catch (DateSelectionException e1) {
      }

      dueDateLabel = new JLabel(I18nSupport.getStringWithColon("task.duedate"));
      dueDateField = new LocalizedDatePicker();
      // The due date starts empty and may stay empty.
      dueDateField.setSelectedDate(null);

      // The completion date is hidden and empty until Completed is checked.
      completedDateField = new LocalizedDatePicker();
      completedDateField.setSelectedDate(null);
      completedDateField.setVisible(false);
      completedDateField.setEditable(true);

      completedCheckBox = new JCheckBox(I18nSupport.getString("task.status.completed"));
      // Toggling Completed shows the date row and picks a default date, or hides the row and
      // clears the date.
      completedCheckBox.addItemListener(new ItemListener() {

         @Override
         public void itemStateChanged(ItemEvent e) {
            boolean selected = completedCheckBox.isSelected();
            setCompletedFieldsVisible(selected);
         }
      });

      elapsedTimeField = new JTextField("00:00");
      elapsedTimeField.setEnabled(false);
      elapsedTimeField.setColumns(6);
      elapsedTimeField.setHorizontalAlignment(JTextField.RIGHT);

      newTimeEntryLink = new JXLinkLabel(I18nSupport.getString("timeentry.action.new"));
      // Disabled until a project is chosen and the time tab exists; a click runs the same action
      // as the time tab's New button.
      newTimeEntryLink.setEnabled(false);
      newTimeEntryLink.addMouseListener(new MouseAdapter() {

         @Override
         public void mouseClicked(MouseEvent e) {
            newTimeEntryButton.doClick();
         }
      });

      // Local panel for the time row; it shadows the timePanel field, which holds the time entries
      // tab.
      JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      timePanel.add(elapsedTimeField);
      timePanel.add(Box.createHorizontalStrut(10));
      timePanel.add(newTimeEntryLink);

      estimatedTimeLabel = new JLabel(I18nSupport.getStringWithColon("task.estimatedTime"));
      estimatedTimeField = new TimeDurationPanel();

      categoryLabel = new JLabel(I18nSupport.getStringWithColon("task.category"));
      categoryComboBox = new SearchableComboBox<>();
      SearchableComboBox.enableSearch(categoryComboBox);
      categoryComboBox.setRenderer(new TaskCategoryCellRenderer());
      // Switching categories raises DESELECTED for the old one and then SELECTED for the new one.
      // A name still equal to the old category's name is cleared first so onCategoryChanged can
      // fill in the new one, while a name the user typed stays. With Design selected and named
      // Design, picking Testing sets the name to Testing; a name of Design review is kept.
      categoryComboBox.addItemListener(new ItemListener() {

         @Override
         public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
               TaskCategory deselected = (TaskCategory) e.getItem();
               String name = nameField.getText();
               if ((deselected != null) && name.equals(deselected.getName())) {
                  nameField.setText("");
               }
            } else {
               TaskCategory category = (TaskCategory) categoryComboBox.getSelectedItem();
               onCategoryChanged(category);
            }
         }
      });

      newCategoryLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
      // Clicking New runs addTaskCategory.
      newCategoryLink.addMouseListener(new MouseAdapter() {

         @Override
         public void mouseClicked(MouseEvent e) {
            addTaskCategory();
         }
      });

      categoryPanel = new JPanel();
      categoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      categoryPanel.add(categoryComboBox);
      categoryPanel.add(Box.createHorizontalStrut(5));
      categoryPanel.add(newCategoryLink);

      tagsLabel = new JLabel(I18nSupport.getStringWithColon("task.tags"));
      // The tags panel is given the tags the repository's task DAO already holds.
      tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getTaskDAO().getTags());
      tagsField.getTagsField().setName("task.tags");
      tagsField.getTagsField().setCharactersLimit(255);

      priceField = new MoneyField();

      uninvoicedUnitsField = new AmountField();
      uninvoicedTimeField = new AmountField();
      // Uninvoiced time comes from the time entries, so the field only displays it.
      uninvoicedTimeField.setEnabled(false);
      timeRoundingField = new TimeRoundingLabel();
      // A rounding change is written into the task copy at once and the summary redrawn, so the
      // uninvoiced time and summary are recomputed from the task with the new rule.
      timeRoundingField.addPropertyChangeListener("timeRounding",
         new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
               if (task != null) {
                  storeTask(task);
                  updateTimeSummary();
               }
            }
         });

      unitOfMeasureComboBox = new SearchableComboBox<>();
      unitOfMeasureComboBox.setEditable(true);
      unitOfMeasureComboBox.getEditor().getEditorComponent().setName("task.unitofmeasure");
      unitOfMeasureComboBox.setEditorCaretPosition(50);
      // Offers the unit names already used on tasks; the combo is editable so a new name can be
      // typed.
      unitOfMeasureComboBox.setModel(new DefaultComboBoxModel<>(
         Repository.getInstance().getDAOAccess().getTaskDAO().getTaskUnitsOfMeasure().toArray()));

      quantityTypeField = new QuantityTypePanel();
      // First of two listeners on quantityType. It switches which uninvoiced field shows and, when
      // the unit text still equals the old type's name, replaces it with the new type's name, so a
      // unit that matched the type follows it while a custom unit stays.
      quantityTypeField.addPropertyChangeListener("quantityType",
         new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
               QuantityType type = quantityTypeField.getQuantityType();
               onQuantityTypeChanged(type);
               String oldUnitsName = ((QuantityType) evt.getOldValue()).toString();
               String newUnitsName = ((QuantityType) evt.getNewValue()).toString();
               if (unitOfMeasureComboBox.getSelectedItem().toString().equals(oldUnitsName)) {
                  unitOfMeasureComboBox.setSelectedItem(newUnitsName);
               }
            }
         });
      quantityTypePanel = new JPanel();
      quantityTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      quantityTypePanel.add(quantityTypeField);
      quantityTypePanel.add(Box.createHorizontalStrut(5));
      quantityTypePanel.add(timeRoundingField);
      // Rounding starts disabled; onQuantityTypeChanged enables it for every type except UNIT.
      timeRoundingField.setEnabled(false);

      uninvoicedPanel = new JPanel();
      uninvoicedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      uninvoicedPanel.add(uninvoicedTimeField);
      uninvoicedPanel.add(uninvoicedUnitsField);
      uninvoicedPanel.add(Box.createHorizontalStrut(5));
      uninvoicedPanel.add(unitOfMeasureComboBox);
      // Only the units field shows until a quantity type change says otherwise.
      uninvoicedTimeField.setVisible(false);

      // The price discount is computed against the regular price, so it receives every new amount.
      priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {

         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            priceDiscountField.setRegularPrice(priceField.getMoney());
         }
      });

      // The quantity discount follows whichever uninvoiced field matches the current type: units
      // for UNIT here, time for HOUR in the next listener.
      uninvoicedUnitsField.addPropertyChangeListener("amount", new PropertyChangeListener() {

         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if (quantityTypeField.getQuantityType().equals(QuantityType.UNIT)) {
               quantityDiscountField.setAmount(uninvoicedUnitsField.getAmount());
            }
         }
      });

      uninvoicedTimeField.addPropertyChangeListener("amount", new PropertyChangeListener() {

         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if (quantityTypeField.getQuantityType().equals(QuantityType.HOUR)) {
               quantityDiscountField.setAmount(uninvoicedTimeField.getAmount());
            }
         }
      });

      // Second quantityType listener: price and quantity discount switch to the new type, then the
      // task copy is updated and the summary redrawn.
      quantityTypeField.addPropertyChangeListener("quantityType",
         new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
               QuantityType selectedQuantityType = quantityTypeField.getQuantityType();
               priceField.setQuantityType(selectedQuantityType);
               quantityDiscountField.setType(selectedQuantityType);
               if (task != null) {
                  storeTask(task);
                  updateTimeSummary();
               }
            }
         });

      taxGroupField = new TaxGroupPanel();
      // Unchecking Taxable disables the tax group controls and clears the group, and storeTask
      // then records the tax group as enabled with no group.
      taxableCheckBox.addItemListener(new ItemListener() {

         @Override
         public void itemStateChanged(ItemEvent e) {
            taxGroupField.setControlsEnabled(taxableCheckBox.isSelected());
            if (!taxableCheckBox.isSelected()) {
               taxGroupField.setSelectedTaxGroup((TaxGroup) null);
            }
         }
      });

      quantityDiscountField = new QuantityDiscountLabel(QuantityType.UNIT);
      quantityDiscountField.setAmount(quantityDiscountField.getAmount());

      priceDiscountField = new PriceDiscountField();
      // Starts with the default price discount.
      priceDiscountField.setPriceDiscount(priceDiscountField.getDefaultPriceDiscount());

      pricePanel = new JPanel();
      pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      pricePanel.add(priceField);

      billableCheckBox = new JCheckBox(I18nSupport.getString("task.billing.billable"));
      // Toggling billable shows or hides the pricing rows and reapplies defaults through
      // setBillableFieldsVisible.
      billableCheckBox.addItemListener(new ItemListener() {

         @Override
         public void itemStateChanged(ItemEvent e) {
            boolean billable = billableCheckBox.isSelected();
            setBillableFieldsVisible(billable);
         }
      });


      // Column 0 holds right-aligned labels and columns 1 and 2 the fields; only the description
      // row has vertical weight, so it takes any extra height. The two discount rows use a top
      // inset of 0 to sit directly under the quantity and price rows.
      JPanel settingsPanel = new JPanel();
      settingsPanel.setLayout(new GridBagLayout());
      settingsPanel
         .add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(projectField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(referenceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(referenceField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(categoryLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(categoryPanel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(descriptionScroll, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
         GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(tagsLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(tagsField, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel
         .add(startDateLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(startDateField, new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel
         .add(timeLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(timePanel, new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(estimatedTimeLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(estimatedTimeField, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel
         .add(dueDateLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(dueDateField, new GridBagConstraints(1, 9, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      // Completed sits in the field column with no label; its date row follows on row 11.
      settingsPanel.add(completedCheckBox, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(completedDateLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(completedDateField, new GridBagConstraints(1, 11, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(billableCheckBox, new GridBagConstraints(1, 12, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(pricingLabel, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(quantityTypePanel, new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(uninvoicedQuantityLabel, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(uninvoicedPanel, new GridBagConstraints(1, 14, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(quantityDiscountField, new GridBagConstraints(1, 15, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      settingsPanel.add(priceLabel, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(pricePanel, new GridBagConstraints(1, 16, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(priceDiscountField, new GridBagConstraints(1, 17, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      // The taxable checkbox takes the label column, with the tax group beside it.
      settingsPanel.add(taxableCheckBox, new GridBagConstraints(0, 18, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      settingsPanel.add(taxGroupField, new GridBagConstraints(1, 18, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      return settingsPanel;
   }

   /**
    * Billing history tab: the task's item table across three columns, with a totals label pushed
    * to the right by glue.
    */
   private JPanel createBillingPanel() {
      itemTable = new ItemTable();
      billingTotalLabel = new JLabel();

      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      panel.add(StripedTable.createStripedScrollPane(itemTable), new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
         GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(billingTotalLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      return panel;
   }

   /**
    * Builds the time entries tab and the actions that add, duplicate, edit and delete entries.
    * Each action changes daoAccess, and the listeners registered here refresh the table and
    * summaries in response.
    */
   private JPanel createTimeEntriesPanel() {
      // When the task copy in daoAccess changes, the start date and completion fields are reloaded
      // from it; the completed date is set after the checkbox because the checkbox listener would
      // otherwise leave its own default.
      daoAccess.getTaskDAO().addTaskDAOListener(new TaskDAOListener() {

         @Override
         public void taskRemoved(TaskDAOEvent e) {
         }

         @Override
         public void taskMoved(TaskDAOEvent e) {
         }

         @Override
         public void taskChanged(TaskDAOEvent e) {
            startDateField.setSelectedDate(task.getStartDate());
            completedCheckBox.setSelected(task.isCompleted());
            completedDateField.setSelectedDate(task.getCompletedDate());
         }

         @Override
         public void taskAdded(TaskDAOEvent e) {
         }
      });
      // Adding, removing, changing or moving an entry redraws the time summary; attaching and
      // detaching are ignored.
      daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(new TimeEntryDAOListener() {

         @Override
         public void timeEntryRemoved(TimeEntryDAOEvent e) {
            updateTimeSummary();
         }

         @Override
         public void timeEntryAdded(TimeEntryDAOEvent e) {
            updateTimeSummary();
         }

         @Override
         public void timeEntryChanged(TimeEntryDAOEvent e) {
            updateTimeSummary();
         }

         @Override
         public void timeEntryMoved(TimeEntryDAOEvent e) {
            updateTimeSummary();
         }

         @Override
         public void timeEntryAttached(TimeEntryDAOEvent e) {
         }

         @Override
         public void timeEntryDetached(TimeEntryDAOEvent e) {
         }
      });

      JPanel panel = new JPanel();

      timeEntryTable = new TimeEntryTable();
      // Duplicate, Edit and Delete follow the row selection.
      timeEntryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

         @Override
         public void valueChanged(ListSelectionEvent e) {
            updateTimeEntryButtons();
         }
      });
      // New stores the form into the task copy so the nested dialog sees current values, then
      // makes sure the current user is assigned. With exactly one active person that user is
      // assigned silently; with more the user is asked and No ends the action; with none the
      // dialog opens without an assignment.
      AbstractAction newAction = new AbstractAction() {

         @Override
         public void actionPerformed(ActionEvent e) {
            storeTask(task);

            Person person = Repository.getInstance().getPerson();
            if (!task.isAssignee(person)) {
               Business business = Repository.getInstance().getData();
               int activePeopleCount = business.getPeopleActive().size();
               if (activePeopleCount == 1) {
                  addAssignee(person);
               } else if (activePeopleCount > 1) {
                  int answer = JOptionPane.showConfirmDialog(TaskDialog.this,
                     I18nSupport.getString("task.message.notassignedquestion"),
                     I18nSupport.getString("timeentry.action.new"), JOptionPane.YES_NO_OPTION);
                  if (answer == JOptionPane.YES_OPTION) {
                     addAssignee(person);
                  } else {
                     return;
                  }
               }
            }

            // The dialog gets daoAccess and cannot change project or task.
            NewTimeEntryDialog dialog = new NewTimeEntryDialog(TaskDialog.this, task.getProject(), task, null,
               daoAccess);
            dialog.setProjectTaskEnabled(false);
            dialog.pack();
            dialog.setLocationRelativeTo(TaskDialog.this);
            dialog.setVisible(true);
         }
      };
      // The table is given the same action as its new action.
      timeEntryTable.setNewAction(newAction);
      newTimeEntryButton = new JButton(I18nSupport.getString("common.action.new"));
      newTimeEntryButton.addActionListener(newAction);
      duplicateButton = new JButton(I18nSupport.getString("common.action.duplicate"));
      // Duplicate copies the selected entry, makes the current user its creator and adds it to the
      // task copy; the time entry listener then redraws the summary. The button is only enabled
      // with a row selected.
      duplicateButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            TimeEntry timeEntry = (TimeEntry) timeEntryTable.getSelectedRowValue();
            TimeEntry entry = timeEntry.makeCopy();
            entry.setCreator(Repository.getInstance().getPerson());
            daoAccess.getTimeEntryDAO().addTimeEntry(task, entry);
         }
      });
      // Edit: non-admins may only edit entries they created. An invoiced entry is not edited;
      // after a Yes to the question it opens in TimeEntryViewDialog, and either way the action
      // ends there.
      BaseAction editAction = new BaseAction("") {

         @Override
         public void actionPerformed(ActionEvent e) {
            // Stores the form first so the task copy is current before a nested dialog opens.
            storeTask(task);

            TimeEntry entry = (TimeEntry) timeEntryTable.getSelectedRowValue();
            Person person = Repository.getInstance().getPerson();
            if (!person.isAdmin() && !entry.isCreator(person)) {
               JOptionPane.showMessageDialog(TaskDialog.this,
                  I18nSupport.getString("timeentry.message.ownereditwarning"),
                  I18nSupport.getString("timeentry.action.edit"), JOptionPane.WARNING_MESSAGE);
               return;
            }

            if (entry.isInvoiced()) {
               int answer = JOptionPane.showConfirmDialog(TaskDialog.this,
                  I18nSupport.getString("timeentry.message.editquestion"),
                  I18nSupport.getString("timeentry.action.edit"), JOptionPane.YES_NO_OPTION);
               if (answer == JOptionPane.YES_OPTION) {
                  TimeEntryViewDialog dialog = new TimeEntryViewDialog(TaskDialog.this, entry);
                  dialog.pack();
                  dialog.setLocationRelativeTo(TaskDialog.this);
                  dialog.setVisible(true);
               }
               return;
            }

            EditTimeEntryDialog dialog = new EditTimeEntryDialog(TaskDialog.this, entry, daoAccess);
            dialog.setProjectTaskEnabled(false);
            dialog.pack();
            dialog.setLocationRelativeTo(TaskDialog.this);
            dialog.setVisible(true);
         }
      };
      timeEntryTable.setEditAction(editAction);
      editButton = new JButton(I18nSupport.getString("common.action.edit"));
      editButton.addActionListener(editAction);
      deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
      // Delete uses the same creator check as edit, refuses invoiced entries outright, and removes
      // the rest after confirmation. Removal goes through daoAccess, so the listener redraws the
      // summary.
      deleteButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            TimeEntry entry = (TimeEntry) timeEntryTable.getSelectedRowValue();
            Person person = Repository.getInstance().getPerson();
            if (!person.isAdmin() && !entry.isCreator(person)) {
               JOptionPane.showMessageDialog(TaskDialog.this,
                  I18nSupport.getString("timeentry.message.ownerdeletewarning"),
                  I18nSupport.getString("timeentry.action.delete"), JOptionPane.WARNING_MESSAGE);
               return;
            }

            if (entry.isInvoiced()) {
               JOptionPane.showMessageDialog(TaskDialog.this,
                  I18nSupport.getString("timeentry.message.deletewarning"),
                  I18nSupport.getString("timeentry.action.delete"), JOptionPane.WARNING_MESSAGE);
               return;
            }

            int answer = JOptionPane.showConfirmDialog(TaskDialog.this,
               I18nSupport.getString("timeentry.message.deletequestion"),
               I18nSupport.getString("timeentry.action.delete"), JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
               daoAccess.getTimeEntryDAO().removeTimeEntry(entry);
            }
         }
      });
      timeSummaryLabel = new JLabel();

      JPanel timeEntriesButtonsPanel = new JPanel();
      // Four equal buttons in one row.
      timeEntriesButtonsPanel.setLayout(new GridLayout(1, 4, 5, 5));
      timeEntriesButtonsPanel.add(newTimeEntryButton);
      timeEntriesButtonsPanel.add(duplicateButton);
      timeEntriesButtonsPanel.add(editButton);
      timeEntriesButtonsPanel.add(deleteButton);
      // Sets the initial state; with no selection only New is enabled.
      updateTimeEntryButtons();

      panel.setLayout(new GridBagLayout());
      panel.add(StripedTable.createStripedScrollPane(timeEntryTable), new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
         GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(timeEntriesButtonsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(timeSummaryLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      return panel;
   }

   /**
    * Builds the assignees tab; additions and removals go through daoAccess, whose listener calls
    * updateAssignments.
    */
   private JPanel createAssignmentsPanel() {
      JPanel panel = new JPanel();
      daoAccess.getTaskAssignmentDAO().addTaskAssignmentDAOListener(new TaskAssignmentDAOListener() {

         @Override
         public void taskAssignmentChanged(TaskAssignmentDAOEvent e) {
            updateAssignments();
         }

         @Override
         public void taskAssignmentAdded(TaskAssignmentDAOEvent e) {
            updateAssignments();
         }

         @Override
         public void taskAssignmentRemoved(TaskAssignmentDAOEvent e) {
            updateAssignments();
         }
      });
      // Add stores the form, then offers only unassigned people and does nothing when there are
      // none. Each person picked in PeopleSelectionDialog, read back from the link label passed to
      // it, is assigned through addAssignee.
      AbstractAction addAction = new AbstractAction(I18nSupport.getString("common.action.add")) {

         @Override
         public void actionPerformed(ActionEvent e) {
            storeTask(task);

            List<Person> assignablePeople = task.getUnassignedPeople();
            if (assignablePeople.isEmpty()) {
               return;
            }

            PeopleLinkLabel peopleLinkLabel = new PeopleLinkLabel();
            PeopleSelectionDialog peopleSelectionDialog = new PeopleSelectionDialog(TaskDialog.this,
               peopleLinkLabel, task.getUnassignedPeople());
            peopleSelectionDialog.pack();
            // A null location centers the selection dialog on the screen rather than on this
            // dialog.
            peopleSelectionDialog.setLocationRelativeTo(null);
            peopleSelectionDialog.setVisible(true);

            List<Person> people = peopleLinkLabel.getPeople();
            if (people != null) {
               for (Person person : people) {
                  addAssignee(person);
               }
            }
         }
      };
      assignmentTable = new TaskSummaryTable();
      assignmentTable.getSelectionModel().addListSelectionListener(e -> updateAssignmentButtons());
      assignmentTable.setNewAction(addAction);
      addAssigneeButton = new JButton(addAction);
      // Add starts disabled; updateAssignmentButtons enables it once a task exists with someone
      // still unassigned.
      addAssigneeButton.setEnabled(false);
      removeAssigneeButton = new JButton(I18nSupport.getString("common.action.remove"));
      // Remove checks the delete permission on the selected assignment and shows a warning instead
      // of removing when the check fails.
      removeAssigneeButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            TaskAssignment assignment = (TaskAssignment) assignmentTable.getSelectedRowValue();
            if (!Permissions.isAllowedToDelete(assignment).isValid()) {
               JOptionPane.showMessageDialog(TaskDialog.this,
                  I18nSupport.getString("task.assignment.message.deletewarning"),
                  I18nSupport.getString("task.assignment.action.remove"), JOptionPane.WARNING_MESSAGE);
               return;
            }
            daoAccess.getTaskAssignmentDAO().removeTaskAssignment(assignment);
         }
      });

      JPanel assignmentsButtonPanel = new JPanel();
      assignmentsButtonPanel.setLayout(new GridLayout(1, 2, 5, 5));
      assignmentsButtonPanel.add(addAssigneeButton);
      assignmentsButtonPanel.add(removeAssigneeButton);
      updateAssignmentButtons();

      panel.setLayout(new GridBagLayout());
      panel.add(StripedTable.createStripedScrollPane(assignmentTable), new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
         GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(assignmentsButtonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

      return panel;
   }

   /**
    * Shows the completion row when checked and defaults its date to the end of the latest time
    * entry, or to now when the task has none or does not exist yet; the date may then not be
    * empty. Unchecking hides the row, allows an empty date and clears it.
    */
   private void setCompletedFieldsVisible(boolean completed) {
      completedDateLabel.setVisible(completed);
      completedDateField.setVisible(completed);
      if (completed) {
         Date lastDate = new Date();
         // Entries are copied into a new list before sorting, so the task's own list keeps its
         // order.
         List<TimeEntry> entries = (task != null) ? new ArrayList<TimeEntry>(task.getTimeEntries())
            : new ArrayList<TimeEntry>();
         if (!entries.isEmpty()) {
            Collections.sort(entries, new TimeEntryDateComparator());
            TimeEntry lastEntry = entries.get(entries.size() - 1);
            lastDate = lastEntry.getEndDate();
         }
         completedDateField.setSelectedDate(lastDate);

         try {
            completedDateField.setEmptySelectionAllowed(false);
         } catch (Exception e) {
         }
      } else {
         // Empty selection is allowed again before the date is cleared, since it was forbidden
         // while completed.
         try {
            completedDateField.setEmptySelectionAllowed(true);
         } catch (Exception e) {
         }
         completedDateField.setSelectedDate(null);
      }
      pack();
   }

   /**
    * Creates a category through NewTaskCategoryDialog and adds it with the repository's DAO access
    * rather than the dialog's daoAccess. A cancelled dialog returns null and nothing happens; a
    * disabled new category is not offered; an enabled one is appended and selected, which runs
    * onCategoryChanged.
    */
   private void addTaskCategory() {
      Business business = Repository.getInstance().getData();
      boolean billable = business.isBillingEnabled();
      TaskCategory newTaskCategory = NewTaskCategoryDialog.showDialog(this, billable,
         Repository.getInstance().getDAOAccess().getTaskDAO().getTaskUnitsOfMeasure());
      if (newTaskCategory == null) {
         return;
      }
      Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory(business, newTaskCategory);
      if (newTaskCategory.getEnabled()) {
         categoryComboBox.addItem(newTaskCategory);
         categoryComboBox.setSelectedItem(newTaskCategory);
      }
   }

   /**
    * Fills an empty name and an empty description from the selected category, leaving typed text
    * alone, then applies billing defaults. A null category fills nothing but still reapplies
    * defaults.
    */
   private void onCategoryChanged(TaskCategory taskCategory) {
      boolean empty = nameField.getText().length() == 0;
      if ((taskCategory != null) && empty) {
         nameField.setText(taskCategory.getName());
      }
      empty = descriptionArea.getText().length() == 0;
      if ((taskCategory != null) && empty) {
         descriptionArea.setText(taskCategory.getDescription());
      }
      applyCategoryDefaults();
   }

   /**
    * HOUR shows only the time field with rounding enabled, UNIT only the units field with rounding
    * disabled; any other type shows both with rounding enabled.
    */
   private void onQuantityTypeChanged(QuantityType type) {
      uninvoicedTimeField.setVisible(true);
      uninvoicedUnitsField.setVisible(true);
      timeRoundingField.setEnabled(true);
      if (type.equals(QuantityType.HOUR)) {
         uninvoicedUnitsField.setVisible(false);
      } else if (type.equals(QuantityType.UNIT)) {
         uninvoicedTimeField.setVisible(false);
         timeRoundingField.setEnabled(false);
      }
   }

   /**
    * OK is enabled exactly when the name has at least one character, so a name of only spaces
    * still counts.
    */
   private void updateOkButton() {
      boolean enabled = nameField.getText().length() != 0;
      okButton.setEnabled(enabled);
   }

   /**
    * New is always enabled; the other three need a selected row.
    */
   protected void updateTimeEntryButtons() {
      boolean selected = timeEntryTable.hasSelectedRow();
      newTimeEntryButton.setEnabled(true);
      duplicateButton.setEnabled(selected);
      editButton.setEnabled(selected);
      deleteButton.setEnabled(selected);
   }

   /**
    * Add needs a task with unassigned people; Remove needs a selected row.
    */
   protected void updateAssignmentButtons() {
      boolean selected = assignmentTable.hasSelectedRow();
      addAssigneeButton.setEnabled((task != null) ? !task.getUnassignedPeople().isEmpty() : false);
      removeAssigneeButton.setEnabled(selected);
   }

   /**
    * Sets billing row visibility from the new project; the first time a project is set it also
    * creates the in-memory task copy, and later changes move that copy under a copy of the new
    * project.
    */
   private void onProjectChanged(Project oldProject, Project project) {
      // The billable checkbox shows only for a billable project and starts checked only when the
      // project also bills tasks by default; the pricing rows follow the checked state.
      boolean allowBillable = (project != null) && project.isBillable();
      boolean billable = allowBillable && project.getTaskBillable();
      billableCheckBox.setVisible(allowBillable);
      billableCheckBox.setSelected(billable);
      pricingLabel.setVisible(billable);
      quantityTypePanel.setVisible(billable);
      uninvoicedQuantityLabel.setVisible(billable);
      uninvoicedPanel.setVisible(billable);
      quantityDiscountField.setVisible(billable);
      priceLabel.setVisible(billable);
      pricePanel.setVisible(billable);
      priceDiscountField.setVisible(billable);
      updateTaxVisibility(project);
      pack();
      // Setting the project back to null changes visibility only.
      if (project != null) {
         if (oldProject == null) {
            // First project: the current form is stored into a throwaway task, its billing values
            // replaced by the project's task defaults, with rounding taken only for HOUR, and
            // loaded back so the form shows them. That task is then copied into daoAccess with its
            // project chain and becomes the edited task, and the time tab appears at index 1.
            Task dummyTask = new Task();
            storeTask(dummyTask);
            dummyTask.setBillable(project.isBillable() && project.getTaskBillable());
            dummyTask.setQuantityType(project.getTaskQuantityType());
            dummyTask.setRegularPrice(project.getTaskPrice());
            dummyTask.setUnitOfMeasure(project.getTaskUnitOfMeasure());
            if (project.getTaskQuantityType().equals(QuantityType.HOUR)) {
               dummyTask.setTimeRoundingRule(project.getTaskTimeRoundingRule());
            }
            loadTask(dummyTask);
            setTask(copyTaskToProject(project, dummyTask));
            tabPane.insertTab(I18nSupport.getString("task.time"), null, timePanel, null, 1);
            newTimeEntryLink.setEnabled(true);
            // Category defaults run last, so a selected billable category takes precedence over
            // the project defaults just loaded.
            applyCategoryDefaults();
         } else {
            // Later change: a client carrying only the new client's name and a copy of the new
            // project are added to daoAccess under the copy's business, and the task copy is moved
            // to that project.
            Business business = this.task.getProject().getClient().getBusiness();
            Client dummyClient = new Client(project.getClient().getName());
            daoAccess.getClientDAO().addClient(business, dummyClient);
            Project dummyProject = project.makeCopy();
            daoAccess.getProjectDAO().addProject(dummyClient, dummyProject);
            daoAccess.getTaskDAO().moveTask(this.task, dummyProject);
         }
      }
   }

   /**
    * Notes tab: a wrapping text area limited to 4000 characters.
    */
   private JPanel createNotesPanel() {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      notesArea = new JXTextArea();
      notesArea.setName("task.notes");
      notesArea.setCharactersLimit(4000);
      notesArea.setWrapStyleWord(true);
      notesArea.setLineWrap(true);
      panel.add(new JScrollPane(notesArea), BorderLayout.CENTER);
      return panel;
   }

   /**
    * Binds a task to the time, item and assignment tables and refreshes their summaries; the field
    * is set first because the update methods do nothing while it is null.
    */
   protected void setTask(Task task) {
      this.task = task;
      timeEntryTable.showTask(this.task);
      updateTimeSummary();
      itemTable.addTaskRow(this.task);
      updateBillingSummary();
      assignmentTable.addTask(this.task);
      updateAssignments();
   }

   /**
    * Rebuilds the target project's chain inside daoAccess: a business copy holding the same Person
    * objects, client, memberships, project and a copy of sourceTask, then the task's items with
    * their invoices, its assignments, and its time entries linked to the copied items. Returns the
    * new task.
    */
   protected Task copyTaskToProject(Project targetProject, Task sourceTask) {
      Client targetClient = targetProject.getClient();
      Business targetBusiness = targetClient.getBusiness();

      Business business = new Business();
      business.copyFrom(targetBusiness);
      // People are added by reference, not copied.
      for (Person person : targetBusiness.getPeople()) {
         business.getPeople().add(person);
      }
      Client client = new Client();
      client.copyFrom(targetClient);
      daoAccess.getClientDAO().addClient(business, client);
      Project project = new Project();
      project.copyFrom(targetProject);
      for (ProjectMembership sourceMembership : targetProject.getMemberships()) {
         ProjectMembership memembership = new ProjectMembership();
         memembership.copyFrom(sourceMembership);
         daoAccess.getProjectMembershipDAO().addProjectMembership(project, memembership);
      }
      daoAccess.getProjectDAO().addProject(client, project);
      Task task = new Task();
      task.copyFrom(sourceTask);
      daoAccess.getTaskDAO().addTask(project, task);

      // For each item the copied client is searched for an invoice with the source invoice's uuid,
      // and a copy is created only when none is found, so later items of that invoice reuse it.
      for (Item sourceItem : sourceTask.getItems()) {
         Invoice sourceInvoice = sourceItem.getInvoice();
         Invoice invoice = client.getInvoice(sourceInvoice.getUuid());
         if (invoice == null) {
            invoice = new Invoice();
            invoice.copyFrom(sourceItem.getInvoice());
            daoAccess.getInvoiceDAO().addInvoice(client, invoice);
         }
         Item item = new Item();
         item.copyFrom(sourceItem);
         daoAccess.getItemDAO().addItem(invoice, item);
         // The item copy belongs to the copied invoice and is also attached to the task copy.
         daoAccess.getItemDAO().attachItem(task, item);
      }

      for (TaskAssignment sourceAssignment : sourceTask.getAssignments()) {
         TaskAssignment assignment = new TaskAssignment();
         assignment.copyFrom(sourceAssignment);
         daoAccess.getTaskAssignmentDAO().addTaskAssignment(task, assignment);
      }

      // Entries are copied after the items, so an entry billed on an item finds that item's copy
      // through the copied client's invoice with the same uuid and is attached to it.
      for (TimeEntry sourceTimeEntry : sourceTask.getTimeEntries()) {
         TimeEntry timeEntry = new TimeEntry();
         timeEntry.copyFrom(sourceTimeEntry);
         daoAccess.getTimeEntryDAO().addTimeEntry(task, timeEntry);
         Item sourceItem = sourceTimeEntry.getItem();
         if (sourceItem != null) {
            Invoice invoice = client.getInvoice(sourceItem.getInvoice().getUuid());
            Item item = invoice.getItem(sourceItem.getUuid());
            daoAccess.getTimeEntryDAO().attachTimeEntry(item, timeEntry);
         }
      }

      return task;
   }

   /**
    * Redraws the time table, the uninvoiced time, the elapsed time field and the summary label.
    * Does nothing before a task exists.
    */
   protected void updateTimeSummary() {
      if (task != null) {
         timeEntryTable.refreshData();
         uninvoicedTimeField.setAmount(task.getUninvoicedTimeAsDecimal());
         StringBuffer text = new StringBuffer();
         text.append(I18nSupport.getStringWithColon("task.time") + " " + task.getElapsedTimeAsHour());
         // Billable time is added to the label only while that column is visible in the time entry
         // table.
         if (timeEntryTable.isColumnVisible("timeentry.billabletime")) {
            text.append(",  ");
            text.append(I18nSupport.getStringWithColon("timeentry.billabletime") + " "
               + task.getBillableTimeAsHour());
         }
         timeSummaryLabel.setText(text.toString());
         elapsedTimeField.setText(task.getElapsedTimeAsHour());
      }
   }

   /**
    * Totals the item table: quantity with exactly two decimals in the default locale, so 3.5 shows
    * as 3.50 in an English locale, followed by the money total.
    */
   protected void updateBillingSummary() {
      if (task != null) {
         itemTable.refreshData();
         NumberFormat nf = NumberFormat.getNumberInstance();
         nf.setMinimumFractionDigits(2);
         nf.setMaximumFractionDigits(2);
         StringBuffer text = new StringBuffer();
         text.append(I18nSupport.getStringWithColon("item.quantity") + " " + nf.format(itemTable.getTotalAmount()));
         text.append(" ");
         text.append(I18nSupport.getStringWithColon("item.total") + " " + itemTable.getTotalMoneyBag());
         billingTotalLabel.setText(text.toString());
      }
   }

   /**
    * Refreshes the assignee table and buttons and passes the assignees to the project label.
    */
   protected void updateAssignments() {
      if (task != null) {
         assignmentTable.refreshRows();
         updateAssignmentButtons();
         projectField.setPersons(task.getAssignees());
      }
   }

   /**
    * Toggles the same rows as onProjectChanged, then tax visibility for the current project,
    * repack, defaults and summary; ticking billable can therefore overwrite pricing with category
    * or project defaults.
    */
   private void setBillableFieldsVisible(boolean billable) {
      pricingLabel.setVisible(billable);
      quantityTypePanel.setVisible(billable);
      uninvoicedQuantityLabel.setVisible(billable);
      uninvoicedPanel.setVisible(billable);
      quantityDiscountField.setVisible(billable);
      priceLabel.setVisible(billable);
      pricePanel.setVisible(billable);
      priceDiscountField.setVisible(billable);

      updateTaxVisibility(projectField.getProject());
      pack();
      applyCategoryDefaults();
      updateTimeSummary();
   }

   /**
    * Applies pricing defaults only while billable is checked and enabled; loadTask disables
    * billable for tasks with items, so their pricing is not overwritten here. A selected category
    * wins only when it is billable; a non-billable category leaves the fields as they are and does
    * not fall back to the project. With no category, the project's task defaults apply when the
    * project is billable and bills tasks.
    */
   private void applyCategoryDefaults() {
      boolean billable = billableCheckBox.isSelected();
      boolean enabled = billableCheckBox.isEnabled();
      Project project = projectField.getProject();
      TaskCategory category = (TaskCategory) categoryComboBox.getSelectedItem();
      if (billable && enabled) {
         // Both quantity types are made selectable before a default type is set.
         quantityTypeField.setQuantityTypeEnabled(QuantityType.HOUR, true);
         quantityTypeField.setQuantityTypeEnabled(QuantityType.UNIT, true);
         if (category != null) {
            if (category.getBillable()) {
               quantityTypeField.setQuantityType(category.getQuantityType());
               timeRoundingField.setRule(category.getTimeRoundingRule());
               unitOfMeasureComboBox.setSelectedItem(category.getUnitOfMeasure());
               priceField.setMoney(category.getPrice());
            }
         } else if (project.isBillable()) {
            if (project.getTaskBillable()) {
               quantityTypeField.setQuantityType(project.getTaskQuantityType());
               timeRoundingField.setRule(project.getTaskTimeRoundingRule());
               unitOfMeasureComboBox.setSelectedItem(project.getTaskUnitOfMeasure());
               priceField.setMoney(project.getTaskPrice());
            }
         }
      }
   }

   /**
    * Sets the description's preferred size from the setting that dispose writes.
    */
   protected void restoreDescriptionSize() {
      descriptionScroll
         .setPreferredSize(AppSettings.getInstance().getDimension(
            com.branolio.config.AppSettings.taskDescriptionSize));
   }


   /**
    * Saves the description's current size before the window is disposed.
    */
   @Override
   public void dispose() {
      AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskDescriptionSize,
         descriptionScroll.getSize());
      super.dispose();
   }

   /**
    * Requires a project; with time entries it offers to move the start date back to the first
    * entry and the completion date forward to the last entry's end; then it rejects any text field
    * over its character limit. In each question Yes adjusts the date, No keeps it, and Cancel or
    * closing the question fails validation.
    */
   @Override
   protected boolean isInputValid() {
      if (estimatedTimeField.isEnabled()) {
         // Commit the typed time before validating
         estimatedTimeField.commitText();
      }
      if (projectField.getProject() == null) {
         JOptionPane.showMessageDialog(this, I18nSupport.getString("task.message.noproject"), getTitle(),
            JOptionPane.WARNING_MESSAGE);
         return false;
      }
      // Dates are compared after the normalization storeTask applies, start at midnight and
      // completion at the end of the day. An entry at 09:00 on the start day therefore never
      // triggers the start question, and an entry ending at 18:00 on the completion day never
      // triggers the completion one.
      List<TimeEntry> entries = new ArrayList<>(task.getTimeEntries());
      if (!entries.isEmpty()) {
         Collections.sort(entries, new TimeEntryDateComparator());
         TimeEntry firstEntry = entries.get(0);
         Date firstEntryStartDate = firstEntry.getDate();
         TimeEntry lastEntry = entries.get(entries.size() - 1);
         Date lastEntryEndDate = lastEntry.getEndDate();
         Date startDate = startOfDay();
         boolean completed = completedCheckBox.isSelected();
         Date completedDate = completedDateEndOfDay();
         DateFormat format = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat);
         if (startDate.after(firstEntryStartDate)) {
            int answer = JOptionPane.showConfirmDialog(
               this,
               I18nSupport.getStringWithFormat(
                  "task.message.startdateafterfirsttimeentryquestion",
                  new Object[] {format.format(startDate), format.format(firstEntryStartDate)}),
               getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
               // The picked start date keeps the entry's time of day; startOfDay truncates it to
               // midnight when the task is stored.
               startDateField.setSelectedDate(firstEntryStartDate);
            } else if (answer != JOptionPane.NO_OPTION) {
               return false;
            }
         }
         if (completed) {
            if (completedDate.before(lastEntryEndDate)) {
               int answer = JOptionPane.showConfirmDialog(
                  this,
                  I18nSupport.getStringWithFormat(
                     "task.message.completeddatebeforelasttimeentryquestion",
                     new Object[] {format.format(completedDate), format.format(lastEntryEndDate)}),
                  getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
               if (answer == JOptionPane.YES_OPTION) {
                  // completedDateEndOfDay later moves this to the end of its day.
                  completedDateField.setSelectedDate(lastEntryEndDate);
               } else if (answer != JOptionPane.NO_OPTION) {
                  return false;
               }
            }
         }
      }
      // The character limit check runs last, after any date adjustments.
      JTextComponent textComponent = TextComponentSupport.findExceededComponent(this);
      if (textComponent != null) {
         JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(textComponent),
            getTitle(), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      return true;
   }

   /**
    * Creates an assignment of the person, stamped with the current time and the current user as
    * creator, in daoAccess; the assignment listener then refreshes the table and buttons.
    */
   protected void addAssignee(Person person) {
      TaskAssignment ta = new TaskAssignment();
      ta.setCreated(new Date());
      ta.setCreator(Repository.getInstance().getPerson());
      ta.setPerson(person);
      daoAccess.getTaskAssignmentDAO().addTaskAssignment(task, ta);
   }
}
