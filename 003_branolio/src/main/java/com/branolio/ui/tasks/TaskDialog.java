/*
 * Abstract Swing dialog for creating or editing a task. It builds a tabbed form, shows or hides
 * optional and billing-related rows, and writes the form back into a Task through saveToTask. The
 * first time a project is chosen, the task and its business, client, project, items, invoices and
 * time entries are copied into an in-memory DAOAccess. From then on the time-entry buttons and
 * dialogs act only on those copies, and listeners on that store refresh the table, the totals and
 * the date pickers. Widget listeners chain together: a change to the project, category, billable
 * flag or pricing type fans out into visibility updates and billing defaults. isInputValid
 * requires a project and reconciles the start and completed dates with the time entries.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.DurationEditor;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.repository.dao.memory.DAOAccessMemory;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.ui.timeentry.EditTimeEntryDialog;
import com.branolio.ui.timeentry.NewTimeEntryDialog;
import com.branolio.util.sort.TimeEntryDateComparator;
import com.branolio.util.widgets.DiscountLabel;
import com.branolio.util.widgets.MoneyField;
import com.branolio.util.widgets.PricingTypeSelector;
import com.branolio.util.widgets.QuantityDiscountLabel;
import com.branolio.util.widgets.TagsPanel;
import com.branolio.util.widgets.TimeRoundingLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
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
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.joda.time.DateMidnight;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Keeps every widget in a field so that the listeners, populateFields, saveToTask and the
 * validation code all work on the same instances. The protected ones are also visible to
 * subclasses in this package.
 */
abstract class TaskDialog extends BaseDialog {

	/**
	 * Starts with the Task and Notes tabs. onProjectChanged inserts the time entries tab at index
	 * 1, and populateFields inserts the billing history tab at index 2 for invoiced tasks.
	 */
	private JTabbedPane tabbedPane;
    protected UndoableTextField nameField;
    protected JLabel referenceLabel;
    protected UndoableTextField referenceField;
    protected ProjectLinkLabel projectSelector;
    protected JXTextArea descriptionArea;
    protected JLabel tagsLabel;
    protected TagsPanel tagsField;
    protected JXTextArea notesArea;
    protected JLabel startDateLabel;
    protected LocalizedDatePicker startDateChooser;
    protected JLabel dueDateLabel;
    protected LocalizedDatePicker dueDateChooser;
    protected JCheckBox completedCheckBox;
    protected JLabel completedDateLabel;
    protected LocalizedDatePicker completedDateChooser;
    protected JTextField timeField;
    protected JXLinkLabel addTimeEntryLink;
    protected JLabel estimatedTimeLabel;
    protected DurationEditor estimatedTimeField;
    protected JCheckBox billableCheckBox;
    protected TimeEntryTable timeEntriesTable;
    protected JButton newTimeEntryButton;
    protected JButton copyTimeEntryButton;
    protected JButton editTimeEntryButton;
    protected JButton deleteTimeEntryButton;
    private JLabel timeEntriesTotalLabel;
    private JPanel timeEntriesPanel;
    private JPanel billingHistoryPanel;
    private TaskInvoiceTable itemsTable;
    private JLabel itemsTotalLabel;
    protected JLabel categoryLabel;
    protected JPanel categoryPanel;
    protected JComboBox categoryCombo;
    protected JXLinkLabel newCategoryLink;
    private JLabel pricingLabel;
    private JLabel billableQuantityLabel;
    private JLabel priceLabel;
    private JPanel quantityTypePanel;
    private JPanel billableQuantityPanel;
	private JPanel pricePanel;
	protected MoneyField priceField;
    protected AmountField quantityField;
    protected JComboBox unitCombo;
    protected AmountField hoursField;
    protected TimeRoundingLabel timeRoundingField;
    protected QuantityDiscountLabel quantityAmountField;
    protected DiscountLabel priceDiscountField;
    protected PricingTypeSelector quantityTypeField;
    protected JCheckBox taxExemptCheckBox;

    /**
     * The in-memory store created in createTimeEntriesPanel. Every time-entry add, copy, edit,
     * delete and project move made in this dialog goes through it rather than through the main
     * repository.
     */
    protected DAOAccess daoAccess;
    /**
     * The working copy returned by copyTaskToProject and installed by setTask. It stays null until
     * a project is first selected, so the time-entry handlers, the completion handler and the date
     * checks in isInputValid all depend on a project having been chosen.
     */
    protected Task task;

    protected JButton configureButton;

    /**
     * Maps each optional-field key to its visibility when the stored preference lacks that key.
     * Its key set drives the loop in applyOptionalFieldVisibility, so every key here also needs an
     * entry in optionalFieldComponents.
     */
    private final static Map<String, Boolean> optionalFieldDefaults = new HashMap<String, Boolean>();

    static {
        optionalFieldDefaults.put("task.reference", false);
        optionalFieldDefaults.put("task.tags", false);
        optionalFieldDefaults.put("task.category", true);
        optionalFieldDefaults.put("task.duedate", true);
        optionalFieldDefaults.put("task.estimatedTime", true);

    }

    /**
     * Maps an optional-field key to its label and editor, which are always shown or hidden
     * together.
     */
    private Map<String, List<JComponent>> optionalFieldComponents;

    /**
     * Returns the shared static map itself, so any change a caller makes alters the defaults for
     * every task dialog.
     */
    public static Map<String, Boolean> getOptionalFieldDefaults() {
        return optionalFieldDefaults;
    }

    /**
     * The calls below already use the category combo, the billing widgets and the optional-field
     * labels, so those components must exist once super returns. The categories are loaded first
     * so the combo has a model. onProjectChanged(null, null) hides the billable checkbox, the
     * pricing rows and the tax checkbox without entering its copy branch, because newProject is
     * null.
     */
    public TaskDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        populateCategories();
        onProjectChanged(null, null); // starts in such state that no selection is made

        initOptionalFieldGroups();
        applyOptionalFieldVisibility();

        FocusUtil.requestFocusWhenOpened(this, this.nameField);
    }

    /**
     * Arrays.asList captures the component references as they are at call time. This must
     * therefore run after createTaskPanel has created these labels and editors, or setVisible
     * would later be called on null.
     */
    private void initOptionalFieldGroups() {
        this.optionalFieldComponents = new HashMap<String, List<JComponent>>();
        this.optionalFieldComponents.put("task.reference", Arrays.asList((JComponent) this.referenceLabel, (JComponent) this.referenceField));
        this.optionalFieldComponents.put("task.tags", Arrays.asList((JComponent) this.tagsLabel, (JComponent) this.tagsField));
        this.optionalFieldComponents.put("task.category", Arrays.asList((JComponent) this.categoryLabel, (JComponent) this.categoryPanel));
        this.optionalFieldComponents.put("task.duedate", Arrays.asList((JComponent) this.dueDateLabel, (JComponent) this.dueDateChooser));
        this.optionalFieldComponents.put("task.estimatedTime", Arrays.asList((JComponent) this.estimatedTimeLabel, (JComponent) this.estimatedTimeField));
    }

    /**
     * Parses the stored preference as a JSON object. If parsing fails for any reason, settings
     * stays the empty object and only the defaults apply. For example, a stored {"task.tags":true}
     * shows the tags row, while the reference row stays hidden by its default and the category,
     * due date and estimated time rows stay shown.
     */
    void applyOptionalFieldVisibility() {
        JSONObject settings = new JSONObject();
        try {
            settings = (JSONObject) new JSONParser().parse(Settings.getInstance().getString(PreferenceKeys.TASK_OPTIONAL_FIELDS));
        } catch (Exception e) {
            // ignore
        }

        for (String key : optionalFieldDefaults.keySet()) {
            boolean visible = optionalFieldDefaults.get(key);
            // A stored value overrides the default only for keys actually present in the
            // preference. Absent keys keep the default.
            if (settings.containsKey(key))
                visible = (Boolean) settings.get(key);
            for (JComponent component : this.optionalFieldComponents.get(key))
                component.setVisible(visible);
        }
    }

    @Override
    protected JComponent createButtonsPanel() {
        this.configureButton = new JButton(I18nSupport.getString("common.action.configure"));
        this.configureButton.setToolTipText(I18nSupport.getString("task.action.configureoptionalfields"));
        this.configureButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Opens the optional-fields dialog centred on this dialog and modeless with
                // respect to nothing else here; the button's work ends when that dialog is shown.
                OptionalFieldsDialog dialog = new OptionalFieldsDialog(TaskDialog.this);
                dialog.pack();
                dialog.setLocationRelativeTo(TaskDialog.this);
                dialog.setVisible(true);
            }

        });

        // To order OK and Cancel according to platform standards
        JPanel okCancelPanel = new JPanel();
        okCancelPanel.setLayout(new GridLayout(1, 2, 5, 0));

        // When getCancelButtonPosition returns 4, OK is placed before Cancel. Any other value puts
        // Cancel first.
        if (getCancelButtonPosition() == 4)
        {
            okCancelPanel.add(this.okButton);
            okCancelPanel.add(this.cancelButton);
        }
        else
        {
            okCancelPanel.add(this.cancelButton);
            okCancelPanel.add(this.okButton);
        }

        // The middle column grows, which keeps Configure flush left and pushes the OK/Cancel pair
        // to the right edge.
        JPanel buttonsPanel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();

        buttonsPanel.add(this.configureButton, cc.xy(1, 1));
        buttonsPanel.add(okCancelPanel, cc.xy(3, 1));

        return buttonsPanel;
    }

	/**
	 * Builds the combo model from the active categories plus one leading null entry, which stands
	 * for no category. The comparator puts null first, then orders names case-insensitively, using
	 * the id to break ties. For example, "beta", "Alpha" and "alpha" become null, then Alpha and
	 * alpha ordered by id, then beta.
	 */
	private void populateCategories() {
		final List<TaskCategory> categories = Repository.getInstance().getData().getTaskCategoriesActive();
		Collections.sort(categories);

		final List<TaskCategory> categoriesList = new ArrayList<TaskCategory>();
		categoriesList.add(null); // so that there is an empty category
		categoriesList.addAll(categories);
		Collections.sort(categoriesList, new Comparator<TaskCategory>()
		{
			@Override
			public int compare(TaskCategory o1, TaskCategory o2)
			{
				// Ordering null below every category keeps the empty entry at index 0, which
				// becomes the combo's initial selection.
				if (o1 == null && o2 == null)
					return 0;
				else if (o1 == null)
					return -1;
				else if (o2 == null)
					return 1;

				String name1 = o1.getName().toLowerCase();
				String name2 = o2.getName().toLowerCase();

				// Names that differ only in case fall back to the id, so the order is
				// deterministic even when names repeat.
				if (name1.equals(name2))
					return o1.getId().compareTo(o2.getId());
				else
					return name1.compareTo(name2);
			}

		});

		// The model is built once from an array. Items added later by populateFields or
		// addCategory are appended at the end, not sorted into place.
		this.categoryCombo.setModel(new DefaultComboBoxModel(categoriesList.toArray()));
	}

    /**
     * Copies the task's values into the widgets. Setting a widget can fire its listener: the
     * billable checkbox can trigger applyBillingDefaults, and the category combo can trigger
     * applyCategoryDefaults. For that reason the pricing fields are written after the category and
     * the billable flag, so the task's own prices override any defaults those listeners apply.
     */
    protected void populateFields(Task task) {
        this.nameField.setText(task.getName());
        this.referenceField.setText(task.getReference());
        this.descriptionArea.setText(task.getDescription());
        this.tagsField.setTags(task.getTags());
        this.startDateChooser.setSelectedDate(task.getStartDate());
        this.dueDateChooser.setSelectedDate(task.getDueDate());
        this.notesArea.setText(task.getNotes());
        this.completedCheckBox.setSelected(task.isCompleted());
        this.completedDateChooser.setSelectedDate(task.getCompletedDate());
        this.estimatedTimeField.setDuration(task.getEstimatedTime().longValue());
        this.billableCheckBox.setSelected(task.isBillable());

        // The combo holds only active categories, and a non-editable combo selects only items in
        // its model. A disabled category is therefore appended first so the task's current
        // category can still be shown.
        if (task.getCategory() != null && !task.getCategory().getEnabled())
        	this.categoryCombo.addItem(task.getCategory());
        this.categoryCombo.setSelectedItem(task.getCategory());

        this.priceField.setMoney(task.getRegularPrice());
        this.priceField.setQuantityType(task.getQuantityType());
        this.quantityField.setAmount(task.getBillableUnits());
        this.unitCombo.setSelectedItem(task.getUnitOfMeasure());
        this.hoursField.setAmount(task.getBillableTimeAsDecimal());
        this.timeRoundingField.setRoundingRule(task.getTimeRoundingRule());
        this.quantityTypeField.setQuantityType(task.getQuantityType());
        // Each discount label receives its base amount before its discount, so the discount is
        // applied to the task's regular price and quantity.
        this.priceDiscountField.setAmount(task.getRegularPrice());
        this.priceDiscountField.setDiscount(task.getPriceDiscount());
        this.quantityAmountField.setAmount(task.getRegularBillableQuantity());
        this.quantityAmountField.setDiscount(task.getBillableQuantityDiscount());
        this.taxExemptCheckBox.setSelected(task.getTaxExempt());

        // Lock fields if task has been invoiced
        if (task.isInvoiced()) {
            // For an invoiced task, the project, billable flag, pricing type, unit, rounding and
            // category are disabled, but the price and quantity fields stay editable. The disabled
            // billable checkbox also makes applyBillingDefaults do nothing for this task.
            this.projectSelector.setEnabled(false);
            this.billableCheckBox.setEnabled(false);
            this.quantityTypeField.setEnabled(false);
            this.unitCombo.setEnabled(false);
            this.timeRoundingField.setEnabled(false);
            this.categoryCombo.setEnabled(false);
            this.newCategoryLink.setEnabled(false);

            // Show items table
            this.tabbedPane.insertTab(I18nSupport.getString("task.billinghistory"), null, this.billingHistoryPanel, null, 2); // After task tab and time entries tab
        }
    }

    /**
     * Reads every widget into a local and then writes it into the given task. This is used for the
     * final result, and also for the working copy or a throwaway Task before a time-entry dialog
     * opens or a project is first chosen. The project is not written here; project membership
     * changes only through the DAO calls in onProjectChanged.
     */
    protected void saveToTask(Task task) {
        String name = this.nameField.getText();
        String reference = this.referenceField.getText();
        String description = this.descriptionArea.getText();
        Tags tags = this.tagsField.getTags();
        Date startDate = getStartDate();
        Date dueDate = this.dueDateChooser.getSelectedDate();
        String notes = this.notesArea.getText();
        boolean completed = this.completedCheckBox.isSelected();
        Date completedDate = getCompletedDate();
        Long estimatedTime = this.estimatedTimeField.getDuration();
        boolean billable = this.billableCheckBox.isSelected();
        TaskCategory category = (TaskCategory) this.categoryCombo.getSelectedItem();
        QuantityType quantityType = this.quantityTypeField.getQuantityType();
        Money price = this.priceField.getMoney();
        BigDecimal billableUnits = this.quantityField.getAmount();
        // The unit combo is editable. A null selection is stored as an empty string, and any other
        // item is stored as its string form.
        String unitOfMeasure = this.unitCombo.getSelectedItem() != null ? this.unitCombo.getSelectedItem().toString() : "";
        Boolean exempt = this.taxExemptCheckBox.isSelected();

        task.setName(name);
        task.setReference(reference);
        task.setDescription(description);
        task.setTags(tags);
        task.setStartDate(startDate);
        task.setDueDate(dueDate);
        task.setNotes(notes);
        task.setCompleted(completed);
        task.setCompletedDate(completedDate);
        task.setEstimatedTime(estimatedTime);
        task.setBillable(billable);
        task.setCategory(category);
        task.setQuantityType(quantityType);
        task.setRegularPrice(price);
        task.setTaxExempt(exempt);
        task.setBillableUnits(billableUnits);
        task.setUnitOfMeasure(unitOfMeasure);
        task.setTimeRoundingRule(this.timeRoundingField.getRoundingRule());
        task.setBillableQuantityDiscount(this.quantityAmountField.getDiscount());
        task.setPriceDiscount(this.priceDiscountField.getDiscount());
    }

    /**
     * Drops the time of day in the default time zone, so 14:30 on a day becomes 00:00 of that day.
     * This relies on the start picker never being empty, which its non-empty selection rule
     * ensures.
     */
    private Date getStartDate() {
        return new DateMidnight(this.startDateChooser.getSelectedDate().getTime()).toDate(); // Trim hours to store only the date
    }

    /**
     * Moves the chosen date to its last millisecond, so any time on 12 March becomes 12 March
     * 23:59:59.999. As a result, a time entry ending on the completed day never counts as after
     * the completed date in isInputValid. Returns null when no date is chosen.
     */
    private Date getCompletedDate() {
        Date completedDate = this.completedDateChooser.getSelectedDate();
        if (completedDate != null) {
            return new DateMidnight(completedDate.getTime()).toDateTime().plusDays(1).minusMillis(1).toDate(); // End of completed day, to store only the date
        } else {
            return null;
        }
    }

    /**
     * The tax-exempt box is shown only when the project's business has taxes enabled, the client
     * is not tax exempt and the task is billable. Without a project it is hidden. pack() then
     * resizes the dialog to fit.
     */
    protected void updateTaxVisibility(Project project) {
        if (project != null) {
            Client client = project.getClient();
            Business business = client.getBusiness();
            this.taxExemptCheckBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt() && this.billableCheckBox.isSelected());
        } else {
            this.taxExemptCheckBox.setVisible(false);
        }

        pack();
    }

    @Override
	@SuppressWarnings("serial")
	protected JPanel createContentPanel() {
		this.tabbedPane = new JTabbedPane();
		this.tabbedPane.addTab(I18nSupport.getString("task"), createTaskPanel());
		this.tabbedPane.addTab(I18nSupport.getString("task.notes"), createNotesPanel());

		// Create standalone item and time entry table panels. Show them only if needed.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(this.tabbedPane, BorderLayout.CENTER);

		this.billingHistoryPanel = createItemsPanel();
        this.timeEntriesPanel = createTimeEntriesPanel();

		return panel;
	}

	/**
	 * Creates the task form's widgets, wires their listeners, and lays them out on a GridBag with
	 * labels in column 0 and editors in columns 1 and 2.
	 */
	protected JPanel createTaskPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        final JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("task.name"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("task.description"));
        JLabel timeLabel = new JLabel(I18nSupport.getStringWithColon("task.time"));
        this.completedDateLabel = new JLabel(I18nSupport.getStringWithColon("task.completeddate"));
        this.completedDateLabel.setVisible(false);
        this.pricingLabel = new JLabel(I18nSupport.getStringWithColon("task.pricing"));
        this.billableQuantityLabel = new JLabel(I18nSupport.getStringWithColon("task.billablequantity"));
        this.priceLabel = new JLabel(I18nSupport.getStringWithColon("task.price"));

        this.nameField = new UndoableTextField();
        // Every edit to the name re-evaluates the OK button, so OK is enabled exactly while the
        // name is non-empty.
        this.nameField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent event) {
				updateOkButton();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				updateOkButton();
			}

            @Override
            public void insertUpdate(DocumentEvent event) {
            	updateOkButton();
            }

        });
        // Sets the initial OK state, which is disabled while the name is still empty.
        updateOkButton();

        this.referenceLabel = new JLabel(I18nSupport.getStringWithColon("task.reference"));
        this.referenceField = new UndoableTextField();

        this.projectSelector = new ProjectLinkLabel();
        // The old project comes from the event and the new one from the selector. onProjectChanged
        // then tells a first selection apart from a move between projects.
        this.projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Project oldProject = (Project) evt.getOldValue();

                Project newProject = projectSelector.getProject();
                onProjectChanged(oldProject, newProject);
            }

        });

        // Description area
        this.descriptionArea = new JXTextArea(9, 50);
        this.descriptionArea.setLineWrap(true);
        this.descriptionArea.setWrapStyleWord(true);

        // Start date
        this.startDateLabel = new JLabel(I18nSupport.getStringWithColon("task.startdate"));
        this.startDateChooser = new LocalizedDatePicker();
        this.startDateChooser.setEditable(true);
        // The start date may not be empty, so getStartDate always has a date to truncate. An
        // exception from the setter is ignored and leaves the picker's own rule in place.
        try {
            this.startDateChooser.setEmptySelectionAllowed(false);
        } catch (DateSelectionException e) {
            // Ignore
        }

        // Due date
        this.dueDateLabel = new JLabel(I18nSupport.getStringWithColon("task.duedate"));
        this.dueDateChooser = new LocalizedDatePicker();
        // The due date starts empty and may stay empty.
        this.dueDateChooser.setSelectedDate(null);

        // Completed date
        this.completedDateChooser = new LocalizedDatePicker();
        // The completed date starts empty and hidden. updateCompletedState shows it and fills it
        // when the task is marked completed.
        this.completedDateChooser.setSelectedDate(null);
        this.completedDateChooser.setVisible(false);
        this.completedDateChooser.setEditable(true);

        // Completed
        this.completedCheckBox = new JCheckBox(I18nSupport.getString("task.status.completed"));
        // Every change to the checkbox shows or hides the completed date row and sets or clears
        // its date.
        this.completedCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean completed = completedCheckBox.isSelected();
                updateCompletedState(completed);
            }

        });

        // Time tracked
        this.timeField = new JTextField("00:00");
        this.timeField.setEnabled(false);
        this.timeField.setColumns(6);
        this.timeField.setHorizontalAlignment(SwingConstants.RIGHT);

        this.addTimeEntryLink = new JXLinkLabel(I18nSupport.getString("timeentry.action.new"));
        this.addTimeEntryLink.setEnabled(false);
        this.addTimeEntryLink.addMouseListener(new MouseAdapter() {

        	@Override
            public void mouseClicked(MouseEvent e) {
        		// Clicking the link runs the New time entry button's handler, so both paths save
        		// the form into the task before opening the dialog.
        		newTimeEntryButton.doClick();
            }

        });

        JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timePanel.add(this.timeField);
        timePanel.add(Box.createHorizontalStrut(10));
        timePanel.add(this.addTimeEntryLink);

        // Estimated time
        this.estimatedTimeLabel = new JLabel(I18nSupport.getStringWithColon("task.estimatedTime"));
        this.estimatedTimeField = new DurationEditor();

        // Category
        this.categoryLabel = new JLabel(I18nSupport.getStringWithColon("task.category"));
        this.categoryCombo = new JComboBox();
        this.categoryCombo.setRenderer(new TaskCategoryRenderer());
		// JComboBox fires DESELECTED for the old item before SELECTED for the new one. The name is
		// cleared only if it still equals the old category's name, meaning it was filled in from
		// that category. applyCategoryDefaults then sees an empty name. For example, with the name
		// "Design" from category Design, switching to Review clears the name and then sets it to
		// "Review", while a name the user typed is kept.
		this.categoryCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.DESELECTED) {
					TaskCategory deselectedCategory = (TaskCategory) event.getItem();
					String taskName = nameField.getText();

					if (deselectedCategory != null && taskName.equals(deselectedCategory.getName())) {
						nameField.setText("");
					}
				} else {
					TaskCategory category = (TaskCategory) categoryCombo.getSelectedItem();
					applyCategoryDefaults(category);
				}
			}

		});

        // New category
        this.newCategoryLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
        this.newCategoryLink.addMouseListener(new MouseAdapter() {

        	@Override
    		public void mouseClicked(MouseEvent e) {
        		addCategory();
    		}

        });

        this.categoryPanel = new JPanel();
        this.categoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.categoryPanel.add(this.categoryCombo);
        this.categoryPanel.add(Box.createHorizontalStrut(5));
        this.categoryPanel.add(this.newCategoryLink);

        // Tags
        this.tagsLabel = new JLabel(I18nSupport.getStringWithColon("task.tags"));
        // Suggested tags come from the main repository's task DAO, not from the in-memory copy.
        this.tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getTaskDAO().getTags());

        this.priceField = new MoneyField();
        this.quantityField = new AmountField();
        this.hoursField = new AmountField();
        this.hoursField.setEnabled(false);

        this.timeRoundingField = new TimeRoundingLabel();
        timeRoundingField.addPropertyChangeListener("timeRounding", new PropertyChangeListener()
        {

			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
			}

        });

        this.unitCombo = new JComboBox();
        this.unitCombo.setEditable(true);
        // The unit is editable free text. The suggestions are the units of measure already used by
        // tasks in the main repository.
        this.unitCombo.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess().getTaskDAO().getTaskUnitsOfMeasure().toArray()));

        this.quantityTypeField = new PricingTypeSelector();
        // Switches which quantity field is visible. If the unit text still equals the old pricing
        // type's string form, it is replaced with the new type's string form, so a unit that
        // followed the type keeps following it while a custom unit stays unchanged.
        this.quantityTypeField.addPropertyChangeListener("quantityType", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				QuantityType quantityType = quantityTypeField.getQuantityType();
		        updateQuantityVisibility(quantityType);

		        String oldValue = ((QuantityType) event.getOldValue()).toString();
				String newValue = ((QuantityType) event.getNewValue()).toString();
				if (unitCombo.getSelectedItem().toString().equals(oldValue))
					unitCombo.setSelectedItem(newValue);
			}

		});

        this.quantityTypePanel = new JPanel();
        this.quantityTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.quantityTypePanel.add(this.quantityTypeField);
        this.quantityTypePanel.add(Box.createHorizontalStrut(5));
        this.quantityTypePanel.add(this.timeRoundingField);
        this.timeRoundingField.setEnabled(false);

        this.billableQuantityPanel = new JPanel();
        this.billableQuantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.billableQuantityPanel.add(this.hoursField);
        this.billableQuantityPanel.add(this.quantityField);
        this.billableQuantityPanel.add(Box.createHorizontalStrut(5));
        this.billableQuantityPanel.add(this.unitCombo);
        this.hoursField.setVisible(false);
        // The price is the base amount the discount label computes from, so every price change is
        // pushed to it.
        this.priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                priceDiscountField.setAmount(priceField.getMoney());
            }

        });

        this.quantityField.addPropertyChangeListener("amount", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the field matching the current pricing type feeds the quantity discount
                // label, so edits to the hidden field cannot override the active quantity.
                if (quantityTypeField.getQuantityType().equals(QuantityType.UNIT))
                    quantityAmountField.setAmount(quantityField.getAmount());
            }

        });

        this.hoursField.addPropertyChangeListener("amount", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Hourly tasks take their quantity from hoursField, which refreshTimeEntries fills
                // with the billable time. New time entries therefore flow through this listener
                // into the discount label.
                if (quantityTypeField.getQuantityType().equals(QuantityType.HOUR))
                    quantityAmountField.setAmount(hoursField.getAmount());
            }

        });

        // Focus the quantity field when switching to units
        this.quantityTypeField.addPropertyChangeListener("quantityType", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (quantityTypeField.getQuantityType().equals(QuantityType.UNIT))
                    quantityField.requestFocus();
            }

        });

        // Tells the price field and the quantity discount label which pricing type applies,
        // keeping them in step with the selector.
        this.quantityTypeField.addPropertyChangeListener("quantityType", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                QuantityType quantityType = quantityTypeField.getQuantityType();
                priceField.setQuantityType(quantityType);
                quantityAmountField.setQuantityType(quantityType);
            }

        });

        this.taxExemptCheckBox = new JCheckBox(I18nSupport.getString("task.taxexempt"));
        this.taxExemptCheckBox.setVisible(false);

        // The quantity discount label starts in unit mode, and the pricing type listener switches
        // it later.
        this.quantityAmountField = new QuantityDiscountLabel(QuantityType.UNIT);
        this.quantityAmountField.setAmount(this.quantityAmountField.getAmount());
        this.priceDiscountField = new DiscountLabel();
        this.priceDiscountField.setAmount(this.priceDiscountField.getAmount());

        this.pricePanel = new JPanel();
        this.pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.pricePanel.add(this.priceField);

        // Billable
        this.billableCheckBox = new JCheckBox(I18nSupport.getString("task.billing.billable"));
        // Toggling billable shows or hides the pricing rows and reapplies the billing defaults.
        this.billableCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean billable = billableCheckBox.isSelected();
                updateBillableVisibility(billable);
            }

        });

        // Each row is one field. Rows 15 and 17 hold the discount labels under the quantity and
        // price rows, with a zero top inset so they sit close to the field they describe.
        JPanel formPanel = new JPanel();
        formPanel.setLayout(new GridBagLayout());

        formPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.projectSelector, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.nameField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.referenceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.referenceField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.categoryLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The category panel takes one column without stretching, so the combo and the New link
		// keep their preferred widths.
		formPanel.add(this.categoryPanel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(new JScrollPane(this.descriptionArea), new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.tagsLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		formPanel.add(this.tagsField, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		formPanel.add(timeLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(timePanel, new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.estimatedTimeLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.estimatedTimeField, new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.startDateLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.startDateChooser, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.dueDateLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.dueDateChooser, new GridBagConstraints(1, 9, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.completedCheckBox, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.completedDateLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.completedDateChooser, new GridBagConstraints(1, 11, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // The checkboxes have no label in column 0 and start in column 1, lining up with the
        // editors.
        formPanel.add(this.billableCheckBox, new GridBagConstraints(1, 12, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.pricingLabel, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.quantityTypePanel, new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.billableQuantityLabel, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.billableQuantityPanel, new GridBagConstraints(1, 14, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        formPanel.add(this.quantityAmountField, new GridBagConstraints(1, 15, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        formPanel.add(this.priceLabel, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.pricePanel, new GridBagConstraints(1, 16, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(this.priceDiscountField, new GridBagConstraints(1, 17, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        formPanel.add(this.taxExemptCheckBox, new GridBagConstraints(1, 18, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return formPanel;
	}

    /**
     * The items table spans all three columns. Glue in column 1 pushes the total label to the
     * right-hand edge.
     */
    private JPanel createItemsPanel() {
        this.itemsTable = new TaskInvoiceTable();
        this.itemsTotalLabel = new JLabel();

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(StripedTable.createStripedScrollPane(this.itemsTable), new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(this.itemsTotalLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Builds the time entries tab and the in-memory store behind it. All add, copy, edit and
     * delete actions here change only this store, and its listeners keep the table, the totals and
     * the date pickers in sync.
     */
    private JPanel createTimeEntriesPanel() {
        // In-memory DAO access holding working copies of the task data
        this.daoAccess = new DAOAccessMemory();
        this.daoAccess.getTaskDAO().addTaskDAOListener(new TaskDAOListener() {

        	@Override
            public void taskAdded(TaskDAOEvent event) {
            }

            @Override
            public void taskChanged(TaskDAOEvent event) {
                // Update start date, completed state & date, in case time entry changes these
                startDateChooser.setSelectedDate(task.getStartDate());
                // Selecting the checkbox can run updateCompletedState, which fills in a suggested
                // date. The next line then overwrites that with the task's own completed date, so
                // this order must be kept.
                completedCheckBox.setSelected(task.isCompleted());
                completedDateChooser.setSelectedDate(task.getCompletedDate());
            }

            @Override
            public void taskMoved(TaskDAOEvent event) {
            }

            @Override
            public void taskRemoved(TaskDAOEvent event) {
            }

        });

        this.daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(new TimeEntryDAOListener() {

            @Override
            public void timeEntryAdded(TimeEntryDAOEvent event) {
                // Adds, removes, changes and moves all reload the table and recompute the hours
                // field and the total labels.
                refreshTimeEntries();
            }

            @Override
            public void timeEntryRemoved(TimeEntryDAOEvent event) {
                refreshTimeEntries();
            }

            @Override
            public void timeEntryChanged(TimeEntryDAOEvent event) {
                refreshTimeEntries();
            }

            @Override
            public void timeEntryMoved(TimeEntryDAOEvent event) {
                refreshTimeEntries();

            }

            @Override
            public void timeEntryAttached(TimeEntryDAOEvent event) {
            }

            @Override
            public void timeEntryDetached(TimeEntryDAOEvent event) {
            }

        });

        JPanel panel = new JPanel();

        this.timeEntriesTable = new TimeEntryTable();
        // The selection decides which time-entry buttons are enabled.
        this.timeEntriesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent event) {
                updateTimeEntryButtons();
            }

        });

        this.newTimeEntryButton = new JButton(I18nSupport.getString("common.action.new"));
        this.newTimeEntryButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Saves the form into the working task first, so the new time entry dialog
                // receives a task holding the current form values.
                saveToTask(task);

                NewTimeEntryDialog dialog = new NewTimeEntryDialog(JOptionPane.getFrameForComponent(TaskDialog.this), task, null, daoAccess);
                dialog.setSelectorsEnabled(false);
                dialog.pack();
                dialog.setLocationRelativeTo(TaskDialog.this);
                dialog.setVisible(true);
            }

        });

        this.copyTimeEntryButton = new JButton(I18nSupport.getString("common.action.copy"));
        this.copyTimeEntryButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Reached only with a selection, because updateTimeEntryButtons disables Copy
                // otherwise. The copy is added to the working task through the in-memory DAO,
                // whose listener refreshes the table.
                TimeEntry selectedTimeEntry = (TimeEntry) timeEntriesTable.getSelectedRowValue();
                daoAccess.getTimeEntryDAO().addTimeEntry(task, selectedTimeEntry.makeCopy());
            }

        });

        // One action serves both the Edit button and the table's edit action. An invoiced time
        // entry is refused with a warning instead of being opened.
        BaseAction editAction = new BaseAction("")
        {

			@Override
            public void actionPerformed(ActionEvent event)
            {
                saveToTask(task);

                TimeEntry timeEntry = (TimeEntry) timeEntriesTable.getSelectedRowValue();
                Frame frame = JOptionPane.getFrameForComponent(TaskDialog.this);
                if (timeEntry.isInvoiced()) {
                    JOptionPane.showMessageDialog(frame, I18nSupport.getString("timeentry.message.editwarning"), I18nSupport.getString("timeentry.action.edit"), JOptionPane.WARNING_MESSAGE);
                } else {
                    EditTimeEntryDialog dialog = new EditTimeEntryDialog(frame, timeEntry, daoAccess);
                    dialog.setSelectorsEnabled(false);
                    dialog.pack();
                    dialog.setLocationRelativeTo(TaskDialog.this);
                    dialog.setVisible(true);
                }
            }

        };

        this.timeEntriesTable.setEditAction(editAction);

        this.editTimeEntryButton = new JButton(I18nSupport.getString("common.action.edit"));
        this.editTimeEntryButton.addActionListener(editAction);

        this.deleteTimeEntryButton = new JButton(I18nSupport.getString("common.action.delete"));
        this.deleteTimeEntryButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                TimeEntry timeEntry = (TimeEntry) timeEntriesTable.getSelectedRowValue();
                Frame frame = JOptionPane.getFrameForComponent(TaskDialog.this);
                // An invoiced time entry cannot be deleted. Any other entry is removed from the
                // in-memory store only, and the removal listener refreshes the table.
                if (timeEntry.isInvoiced()) {
                    JOptionPane.showMessageDialog(frame, I18nSupport.getString("timeentry.message.deletewarning"), I18nSupport.getString("timeentry.action.delete"), JOptionPane.WARNING_MESSAGE);
                } else {
                    daoAccess.getTimeEntryDAO().removeTimeEntry(timeEntry);
                }
            }

        });

        this.timeEntriesTotalLabel = new JLabel();

        // Buttons panel
        JPanel buttonsPanel = new JPanel();
        // A one-row grid gives the four buttons equal widths.
        buttonsPanel.setLayout(new GridLayout(1, 4, 5, 5));
        buttonsPanel.add(this.newTimeEntryButton);
        buttonsPanel.add(this.copyTimeEntryButton);
        buttonsPanel.add(this.editTimeEntryButton);
        buttonsPanel.add(this.deleteTimeEntryButton);
        // Starts with nothing selected, so only New is enabled.
        updateTimeEntryButtons();

        panel.setLayout(new GridBagLayout());
        panel.add(StripedTable.createStripedScrollPane(this.timeEntriesTable), new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(this.timeEntriesTotalLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Shows the completed date row only while completed. When the task is marked completed, the
     * date defaults to the end of the latest time entry by TimeEntryDateComparator, or to now if
     * there are none. A copy of the list is sorted, so the task's own list keeps its order. The
     * empty-selection rule is relaxed before clearing, because the picker must accept the null.
     */
    private void updateCompletedState(boolean completed) {
        this.completedDateLabel.setVisible(completed);
        this.completedDateChooser.setVisible(completed);

        if (completed) {
        	Date completedDate = new Date();

            // On completing - set date to the end of the latest existing time entry
            List<TimeEntry> timeEntries = new ArrayList<TimeEntry>(this.task.getTimeEntries());
            if (!timeEntries.isEmpty()) {
                Collections.sort(timeEntries, new TimeEntryDateComparator());
                completedDate = timeEntries.get(timeEntries.size() - 1).getEndDate();
            }

            this.completedDateChooser.setSelectedDate(completedDate);

            try {
            	// Completion requires a date. This rule is set only after a date has been
            	// selected, so the picker is never empty while the rule is in force.
            	this.completedDateChooser.setEmptySelectionAllowed(false);
            } catch (Exception e) {
                // Ignore
            }
        } else {
            try {
            	this.completedDateChooser.setEmptySelectionAllowed(true);
            } catch (Exception e) {
                // Ignore
            }

            this.completedDateChooser.setSelectedDate(null);
        }

        // The completed date row appears or disappears, so the dialog is resized to fit.
        pack();
    }

	/**
	 * Prompts for a category and adds it to the main repository at once, so unlike time entries it
	 * is stored even if this dialog is cancelled. Only an enabled category is appended to the
	 * combo and selected, and selecting it runs applyCategoryDefaults.
	 */
	private void addCategory() {
		Business business = Repository.getInstance().getData();

		TaskCategory category = NewCategoryDialog.promptNewCategory(this, business.isBillingEnabled());
		if (category != null)
		{
			Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory(business, category);

			if (category.getEnabled())
			{
				this.categoryCombo.addItem(category);
				this.categoryCombo.setSelectedItem(category);
			}
		}
	}

	/**
	 * Fills only empty fields from the category. A name or description already typed is kept, then
	 * the billing defaults are reapplied. For example, with an empty name, selecting category
	 * Review sets the name to "Review".
	 */
	private void applyCategoryDefaults(TaskCategory category) {
		// Apply default task name from category name
		boolean taskNameEmpty = this.nameField.getText().length() == 0;
		if (category != null && taskNameEmpty) {
			this.nameField.setText(category.getName());
		}

		// Apply default task description from category
		boolean taskDescriptionEmpty = this.descriptionArea.getText().length() == 0;
		if (category != null && taskDescriptionEmpty) {
			this.descriptionArea.setText(category.getDescription());
		}

		applyBillingDefaults();
	}

	/**
	 * HOUR hides the quantity field and keeps rounding enabled. UNIT hides the hours field and
	 * disables rounding. Any other type leaves both fields visible and rounding enabled.
	 */
	private void updateQuantityVisibility(QuantityType quantityType) {
        this.hoursField.setVisible(true);
        this.quantityField.setVisible(true);
        this.timeRoundingField.setEnabled(true);

        if (quantityType.equals(QuantityType.HOUR)) {
        	this.quantityField.setVisible(false);
        } else if (quantityType.equals(QuantityType.UNIT)) {
        	this.hoursField.setVisible(false);
        	this.timeRoundingField.setEnabled(false);
        }
	}

	/**
	 * Requires a name of at least one character, so a name made only of spaces still enables OK.
	 */
	private void updateOkButton() {
		boolean nameFieldEmpty = (this.nameField.getText().length() == 0);
		this.okButton.setEnabled(!nameFieldEmpty);
	}

    /**
     * New is always available. Copy, Edit and Delete need a selected row.
     */
    protected void updateTimeEntryButtons() {
        boolean itemSelected = this.timeEntriesTable.hasSelectedRow();

        this.newTimeEntryButton.setEnabled(true);
        this.copyTimeEntryButton.setEnabled(itemSelected);
        this.editTimeEntryButton.setEnabled(itemSelected);
        this.deleteTimeEntryButton.setEnabled(itemSelected);
    }

    /**
     * billActive shows the billable checkbox for a billable project, and billable also needs the
     * project's default of billable tasks. For example, a billable project whose tasks are not
     * billable by default shows the checkbox unchecked with the pricing rows hidden. On the first
     * selection, the form is snapshotted into a throwaway Task and overlaid with the project's
     * defaults before being copied into the store. On later changes, the working task is moved to
     * a copy of the new project instead.
     */
    private void onProjectChanged(Project oldProject, Project newProject) {
        boolean billActive = newProject != null && newProject.isBillable();
        boolean billable = billActive && newProject.getTaskBillable();

        this.billableCheckBox.setVisible(billActive);
        // Setting the checkbox can fire updateBillableVisibility, which sets the same rows again
        // and applies the billing defaults.
        this.billableCheckBox.setSelected(billable);

        this.pricingLabel.setVisible(billable);
        this.quantityTypePanel.setVisible(billable);
        this.billableQuantityLabel.setVisible(billable);
        this.billableQuantityPanel.setVisible(billable);
        this.quantityAmountField.setVisible(billable);
        this.priceLabel.setVisible(billable);
        this.pricePanel.setVisible(billable);
        this.priceDiscountField.setVisible(billable);

        updateTaxVisibility(newProject);

        pack();

        if (newProject != null) {
        	// Changing project, but previously no project
            if (oldProject == null) {
                Task clonedTask = new Task();
                // Captures what the user has already typed, so repopulating the form from this
                // snapshot keeps it while taking the project's billing settings.
                saveToTask(clonedTask);

                clonedTask.setBillable(newProject.isBillable() && newProject.getTaskBillable());
                clonedTask.setQuantityType(newProject.getTaskQuantityType());
                clonedTask.setRegularPrice(newProject.getTaskPrice());
                clonedTask.setUnitOfMeasure(newProject.getTaskUnitOfMeasure());
                if (newProject.getTaskQuantityType().equals(QuantityType.HOUR)) {
                	// The project's rounding rule is copied only for hourly pricing, and as its
                	// own copy, so edits to the task's rule do not affect the project.
                	clonedTask.setTimeRoundingRule(newProject.getTaskTimeRoundingRule().makeCopy());
                }

                // Repopulating can fire the category and billable listeners, whose defaults the
                // snapshot's values then override as populateFields continues.
                populateFields(clonedTask);

                // Work on a copy of the task kept in the in-memory DAO access
                setTask(copyTaskToProject(newProject, clonedTask));

                // Make time tab visible
                this.tabbedPane.insertTab(I18nSupport.getString("task.time"), null, this.timeEntriesPanel, null, 1);

                this.newCategoryLink.setEnabled(true);
                // Runs after repopulating, so a selected category's billing settings take
                // precedence over the project defaults just written.
                applyBillingDefaults();
            }
            else { // Changing project from existing to another
                // The business comes from the working task's current project in the store. The new
                // client is created there under the new client's name only, and the project itself
                // is a full copy.
                Business business = this.task.getProject().getClient().getBusiness();

                Client client = new Client(newProject.getClient().getName());
                this.daoAccess.getClientDAO().addClient(business, client);

                Project project = newProject.makeCopy();
                this.daoAccess.getProjectDAO().addProject(client, project);

                // Moves the working task, with its time entries, under the copied project, so the
                // dialog keeps editing the same task instance.
                this.daoAccess.getTaskDAO().moveTask(this.task, project);
            }
        }
    }

	/**
	 * A plain wrapping text area in a scroll pane fills the Notes tab.
	 */
	private JPanel createNotesPanel() {
		JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        this.notesArea = new JXTextArea();
        this.notesArea.setWrapStyleWord(true);
        this.notesArea.setLineWrap(true);

        panel.add(new JScrollPane(this.notesArea), BorderLayout.CENTER);

        return panel;
	}

    /**
     * Registers the working task with both tables and fills in their totals. The tables must
     * already exist, as they are built during createContentPanel.
     */
    protected void setTask(Task clonedTask) {
        this.task = clonedTask;

        this.timeEntriesTable.addTask(this.task);
        refreshTimeEntries();

        this.itemsTable.addTask(this.task);
        refreshItemsSummary();
    }

    /**
     * Copies the project's client and business, the project, the task, its items with their invoices
     * and its time entries into the in-memory DAO access and returns the task copy.
     */
    protected Task copyTaskToProject(Project project, Task task) {
        Client originalClient = project.getClient();
        Business originalBusiness = originalClient.getBusiness();

        // Make a separate Business copy
        Business copyBusiness = new Business();
        // The business copy is never added to a DAO. It serves only as the parent when the client
        // copy is added.
        copyBusiness.copyFrom(originalBusiness);

        // Make a separate Client copy
        Client copyClient = new Client();
        copyClient.copyFrom(originalClient);
        this.daoAccess.getClientDAO().addClient(copyBusiness, copyClient);

        // Make a separate Project copy
        Project copyProject = new Project();
        copyProject.copyFrom(project);
        this.daoAccess.getProjectDAO().addProject(copyClient, copyProject);

        // Make a separate Task copy
        Task copyTask = new Task();
        copyTask.copyFrom(task);
        // The task is copied before its items and time entries, so they can be attached to the
        // copy.
        this.daoAccess.getTaskDAO().addTask(copyProject, copyTask);

        // Make separate Invoice copies, reusing an invoice already copied for another item
        for (Item item : task.getItems()) {
            // Invoices are looked up by uuid on the client copy. Two items on the same invoice
            // therefore share one invoice copy, instead of each item creating its own.
            Invoice invoice = copyClient.getInvoice(item.getInvoice().getUuid());
            if (invoice == null) {
                invoice = new Invoice();
                invoice.copyFrom(item.getInvoice());
                this.daoAccess.getInvoiceDAO().addInvoice(copyClient, invoice);
            }

            // Make a separate Item copy
            Item copyItem = new Item();
            copyItem.copyFrom(item);

            this.daoAccess.getItemDAO().addItem(invoice, copyItem);
            // Each item copy is both added to its invoice copy and attached to the task copy,
            // matching the links the original item has.
            this.daoAccess.getItemDAO().attachItem(copyTask, copyItem);
        }

        // Make separate time entry copies
        for (TimeEntry timeEntry : task.getTimeEntries()) {
            TimeEntry copyTimeEntry = new TimeEntry();
            copyTimeEntry.copyFrom(timeEntry);

            this.daoAccess.getTimeEntryDAO().addTimeEntry(copyTask, copyTimeEntry); // Always adds a new time entry, whether it is invoiced or not
            if (timeEntry.isInvoiced()) {
                // This relies on the item loop above having already placed the copied item inside
                // its copied invoice, so both uuid lookups find the copies instead of originals.
                Invoice copyInvoice = copyClient.getInvoice(timeEntry.getItem().getInvoice().getUuid());
                Item copyItem = copyInvoice.getItem(timeEntry.getItem().getUuid());

                // Re-links the copied time entry to the copied item, so invoiced entries stay
                // marked as invoiced and the edit and delete checks still refuse them.
                this.daoAccess.getTimeEntryDAO().attachTimeEntry(copyItem, copyTimeEntry);
            }
        }

        return copyTask;
    }

    /**
     * Does nothing until a working task is set. The hours field receives the billable time and,
     * through its listener, feeds the quantity discount label for hourly pricing.
     */
    protected void refreshTimeEntries() {
        if (this.task != null) {
            this.timeEntriesTable.reload();
            this.hoursField.setAmount(this.task.getBillableTimeAsDecimal());

            StringBuffer stringBuffer = new StringBuffer();
            // The tab's total and the Task tab's time field both show the same elapsed time from
            // the working task.
            String total = I18nSupport.getStringWithColon("task.time") + " " + this.task.getElapsedTimeAsHour();
            stringBuffer.append(total);

            this.timeEntriesTotalLabel.setText(stringBuffer.toString());
            this.timeField.setText(this.task.getElapsedTimeAsHour());
        }
    }

    protected void refreshItemsSummary() {
        if (this.task != null) {
            this.itemsTable.reload();

            // Exactly two decimals are shown in the default locale's format, so a total quantity
            // of 3.5 reads as 3.50.
            NumberFormat quantityFormat = NumberFormat.getNumberInstance();
            quantityFormat.setMinimumFractionDigits(2);
            quantityFormat.setMaximumFractionDigits(2);

            StringBuffer stringBuffer = new StringBuffer();
            String quantity = I18nSupport.getStringWithColon("item.quantity") + " " + quantityFormat.format(this.itemsTable.getTotalAmount());
            String total = I18nSupport.getStringWithColon("item.total") + " " + this.itemsTable.getTotalMoney();

            stringBuffer.append(quantity);
            stringBuffer.append(" ");
            stringBuffer.append(total);

            this.itemsTotalLabel.setText(stringBuffer.toString());
        }
    }

	/**
	 * Toggles the same rows that onProjectChanged sets, then re-checks the tax box against the
	 * selected project, resizes, and reapplies the billing defaults.
	 */
	private void updateBillableVisibility(boolean billable) {
		// Billable quantity & task price fields
		this.pricingLabel.setVisible(billable);
        this.quantityTypePanel.setVisible(billable);
        this.billableQuantityLabel.setVisible(billable);
        this.billableQuantityPanel.setVisible(billable);
        this.quantityAmountField.setVisible(billable);
        this.priceLabel.setVisible(billable);
        this.pricePanel.setVisible(billable);
        this.priceDiscountField.setVisible(billable);

        updateTaxVisibility(this.projectSelector.getProject());
        pack();

        applyBillingDefaults();
	}

	/**
	 * Applies defaults only when the task is billable and the checkbox is enabled, so a locked
	 * invoiced task is never changed here. With a category selected, only that category is
	 * consulted: a non-billable category changes nothing and the project defaults are skipped.
	 * With no category, the project's task defaults apply when the project bills tasks by default.
	 */
	private void applyBillingDefaults() {
		boolean billable = this.billableCheckBox.isSelected();
		boolean billEnabled = this.billableCheckBox.isEnabled();
		Project project = this.projectSelector.getProject();

		TaskCategory category = (TaskCategory) this.categoryCombo.getSelectedItem();

		if (billable && billEnabled) {
	        // Both pricing types are re-enabled before a default is chosen, so setting either type
	        // here is possible.
	        this.quantityTypeField.setTypeEnabled(QuantityType.HOUR, true);
	        this.quantityTypeField.setTypeEnabled(QuantityType.UNIT, true);

			// Apply billing defaults from category (if selected)
			if (category != null) {
	        	if (category.getBillable()) {
	        		this.quantityTypeField.setQuantityType(category.getQuantityType());
	        		this.timeRoundingField.setRoundingRule(category.getTimeRoundingRule());
	        		this.unitCombo.setSelectedItem(category.getUnitOfMeasure());
	        		this.priceField.setMoney(category.getPrice());
	        	}
	        }
	        // Apply billing defaults from project (if selected)
	        else if (project.isBillable() && project.getTaskBillable()) {
	    		this.quantityTypeField.setQuantityType(project.getTaskQuantityType());
        		this.timeRoundingField.setRoundingRule(project.getTaskTimeRoundingRule());
        		this.unitCombo.setSelectedItem(project.getTaskUnitOfMeasure());
	    		this.priceField.setMoney(project.getTaskPrice());
	        }
        }
	}

    @Override
    protected boolean isInputValid() {
        if (this.estimatedTimeField.isEnabled()) {
        	// Commits any text still being typed in the duration editor, so the estimated time is
        	// read as shown.
        	this.estimatedTimeField.commitText();
        }

        // A project is required. Without one there is no working task, and the checks below would
        // have nothing to compare against.
        if (this.projectSelector.getProject() == null) {
        	JOptionPane.showMessageDialog(this, I18nSupport.getString("task.message.noproject"), getTitle(), JOptionPane.WARNING_MESSAGE);
        	return false;
        }

        // A sorted copy gives the earliest entry's date and the latest entry's end without
        // reordering the task's own list.
        List<TimeEntry> timeEntries = new ArrayList<TimeEntry>(this.task.getTimeEntries());
        if (!timeEntries.isEmpty()) {
            Collections.sort(timeEntries, new TimeEntryDateComparator());

            Date firstTimeEntryDate = timeEntries.get(0).getDate();
            Date lastTimeEntryDate = timeEntries.get(timeEntries.size() - 1).getEndDate();

            // The start date is midnight and the completed date is the day's last millisecond. An
            // entry starting on the start day, or ending on the completed day, therefore never
            // triggers a question.
            Date startDate = getStartDate();
            boolean completed = this.completedCheckBox.isSelected();
            Date completedDate = getCompletedDate();

            DateFormat dateFormat = Settings.getInstance().getDateFormat(PreferenceKeys.DATE_FORMAT);

            if (startDate.after(firstTimeEntryDate)) {
                int confirm = JOptionPane.showConfirmDialog(this, I18nSupport.getStringWithFormat("task.message.startdateafterfirsttimeentryquestion", new Object[] { dateFormat.format(startDate), dateFormat.format(firstTimeEntryDate) }), getTitle(), JOptionPane.YES_NO_OPTION);
                // Only an explicit No rejects the input. Any other answer, including closing the
                // question, is taken as agreement.
                if (confirm == JOptionPane.NO_OPTION) {
                    return false;
                }

                // If user agrees to set start date to first timeentry date
                this.startDateChooser.setSelectedDate(firstTimeEntryDate);
            }

            if (completed) {
                // For example, completed 12 March with a last entry ending 12 March 18:00 compares
                // 23:59:59.999 against 18:00 and passes. An entry ending 13 March 09:00 triggers
                // the question.
                if (completedDate.before(lastTimeEntryDate)) {
                    int confirm = JOptionPane.showConfirmDialog(this, I18nSupport.getStringWithFormat("task.message.completeddatebeforelasttimeentryquestion", new Object[] { dateFormat.format(completedDate), dateFormat.format(lastTimeEntryDate) }), getTitle(), JOptionPane.YES_NO_OPTION);
                    if (confirm == JOptionPane.NO_OPTION) {
                        return false;
                    }

                    // If user agrees to set completed date to last timeentry date
                    this.completedDateChooser.setSelectedDate(lastTimeEntryDate);
                }
            }
        }

        // Reached with a project selected and any date conflicts either absent or accepted by the
        // user.
        return true;
    }

}
