/*
 * Provides the shared form for creating or editing an expense: a details tab with project, date,
 * amount with a per-tax breakdown, reference, category, description, tags, billing total with
 * markup, billing tax group and reimbursement status, plus a notes tab. The constructor body reads
 * widgets that only createDetailsPanel assigns, so createContentPanel must already have run when
 * it continues. Subclasses load an expense with fillFromExpense, read it back with saveToExpense,
 * and rely on isInputValid to accept or reject the form. Listeners on the project, amount,
 * billable, taxable and reimbursement widgets keep dependent rows visible, hidden or recalculated,
 * and most of them end in pack() so the window follows its visible rows.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.data.Permissions;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Tax;
import com.branolio.data.TaxAmount;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;
import com.branolio.ui.CheckBoxDialog;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.TagsPanel;
import com.branolio.util.dialogs.TaxGroupPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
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
 * Abstract base for the expense dialogs; it owns every widget and the load/save mapping, while
 * subclasses decide when to fill, restore size and save.
 */
abstract class ExpenseDialog extends OkCancelDialog {

	protected ProjectLabel projectSelector;
	protected LocalizedDatePicker dateField;
	protected JLabel categoryLabel;
	protected JComboBox categoryCombo;
	protected JXLinkLabel newCategoryLink;
	protected JPanel categoryPanel;
	protected MoneyField amountField;
	protected JLabel taxAmountsLabel;
	/**
	 * Tax group used to split the entered amount into tax amounts; it is separate from
	 * taxGroupField, which holds the tax group applied when billing.
	 */
	protected JComboBox taxGroupCombo;
	protected TaxAmountsLabel taxAmountsField;
	protected JPanel taxAmountsPanel;
	protected JXTextArea descriptionArea;
	protected JScrollPane descriptionScroll;
	protected JXTextArea notesArea;
	protected JLabel tagsLabel;
	protected TagsPanel tagsField;
	protected JLabel referenceLabel;
	protected LimitedTextField referenceField;
	protected JCheckBox billableCheck;
	protected JLabel totalLabel;
	protected MoneyField totalField;
	/**
	 * Wraps the total field and the markup link so both appear and disappear together with
	 * totalLabel.
	 */
	private JPanel totalPanel;
	protected JCheckBox taxableCheck;
	/**
	 * Billing tax group, shown only for billable expenses of taxed, non-exempt clients; its
	 * selection is cleared whenever taxableCheck is unchecked.
	 */
	protected TaxGroupPanel taxGroupField;
	protected JCheckBox reimbursableCheck;
	protected JLabel reimbursementLabel;
	protected JComboBox reimbursementCombo;
	protected LocalizedDatePicker reimbursementDateField;
	protected JButton configureButton;
	
	/**
	 * Default visibility per optional field, keyed by the same names used in the JSON settings
	 * value and in optionalFieldComponents; only these three keys are ever applied.
	 */
	private static final Map<String, Boolean> optionalFieldDefaults = new HashMap<String, Boolean>();
	static {
		optionalFieldDefaults.put("expense.reference", false);
		optionalFieldDefaults.put("expense.tags", false);
		optionalFieldDefaults.put("expense.category", true);
	}
	
	/**
	 * Maps each optional field key to the label and editor that are shown or hidden together.
	 */
	private Map<String, List<JComponent>> optionalFieldComponents;
	
	/**
	 * Hands out the static map itself, not a copy, so any change a caller makes affects every
	 * dialog.
	 */
	public static Map<String, Boolean> getOptionalFieldDefaults() {
		return optionalFieldDefaults;
	}
	
	public ExpenseDialog(Frame parentFrame, String title, boolean isModal) {
		super(parentFrame, title, isModal);
		
		// initFields also calls updateBillingControls(null), which hides all billing rows until a
		// project is chosen.
		initFields();
		// Must follow widget creation, since it captures the current label and editor references;
		// before that they would be stored as null.
		initOptionalFieldComponents();
		applyOptionalFieldVisibility();
		taxGroupField.setTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
		newCategoryLink.setVisible(Permissions.isAllowedToCreate(ExpenseCategory.class));
		populateTaxGroups(Repository.getInstance().getData().getEnabledTaxGroups());
		// Both the tax amounts label and the combo row are hidden when the business has taxes
		// turned off.
		taxAmountsLabel.setVisible(Repository.getInstance().getData().isTaxesEnabled());
		taxAmountsPanel.setVisible(Repository.getInstance().getData().isTaxesEnabled());
		// reimbursableCheck starts unchecked, so this hides the status row, resets the status to
		// SUBMITTED and packs.
		updateReimbursementControls();
	}
	
	private void initOptionalFieldComponents() {
		optionalFieldComponents = new HashMap<String, List<JComponent>>();
		optionalFieldComponents.put("expense.reference", Arrays.asList(new JComponent[] {referenceLabel, referenceField}));
		optionalFieldComponents.put("expense.tags", Arrays.asList(new JComponent[] {tagsLabel, tagsField}));
		optionalFieldComponents.put("expense.category", Arrays.asList(new JComponent[] {categoryLabel, categoryPanel}));
	}
	
	/**
	 * Reads the saved JSON object of field visibilities; any parse failure, a missing setting or a
	 * non-object value leaves obj empty so every field falls back to its default. Example: a
	 * stored value of {"expense.tags":true} shows the tags row, keeps reference hidden (default
	 * false) and category shown (default true). Keys in the JSON that are not in the defaults are
	 * never read, because the loop walks the defaults.
	 */
	void applyOptionalFieldVisibility() {
		JSONObject obj = new JSONObject();
		try {
			obj = (JSONObject)new JSONParser().parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.expensesOptionalFields)); 
		} catch (Exception e) {
			//ignore
		}
		for (String key : optionalFieldDefaults.keySet()) {
			boolean visible = optionalFieldDefaults.get(key);
			if (obj.containsKey(key)) {
				visible = (Boolean)obj.get(key);
			}
			for (JComponent comp : optionalFieldComponents.get(key)) {
				comp.setVisible(visible);
			}
		}
	}
	
	/**
	 * Replaces the whole combo model, so the previous selection is dropped. The leading null entry
	 * stands for no tax group and is rendered by TaxGroupListCellRenderer; the rest are ordered by
	 * a case-sensitive name comparison.
	 */
	public void populateTaxGroups(Collection<TaxGroup> taxGroups) {
		ArrayList<TaxGroup> items = new ArrayList<TaxGroup>(taxGroups);
		List<Object> filteredItems = new ArrayList<Object>();
		filteredItems.add(null);
		Collections.sort(items, new Comparator<TaxGroup>() {
			public int compare(TaxGroup o1, TaxGroup o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		filteredItems.addAll(items);
		taxGroupCombo.setModel(new DefaultComboBoxModel(filteredItems.toArray()));
	}
	
	/**
	 * The combo only holds groups passed to populateTaxGroups, which the constructor limits to
	 * enabled ones, so a disabled group saved on an expense is appended first to make it
	 * selectable. A null argument selects the leading no-group entry. A change of selection fires
	 * the combo's item listener and recomputes the tax amounts.
	 */
	public void selectTaxGroup(TaxGroup taxGroup) {
		if (taxGroup != null && !taxGroup.getEnabled()) {
			taxGroupCombo.addItem(taxGroup);
		}
		taxGroupCombo.setSelectedItem(taxGroup);
	}
	
	@Override
	protected JComponent createButtonsPanel() {
		// Opens a checkbox dialog over the optional fields; a null result means nothing was saved,
		// otherwise the new JSON is stored, written to disk, reapplied and the window repacked to
		// fit the shown rows.
		configureButton = new JButton(I18nSupport.getString("common.action.configure"));
		configureButton.setToolTipText(I18nSupport.getString("expense.action.configureoptionalfields"));
		configureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String title = I18nSupport.getString("expense.action.configureoptionalfields");
				String data = AppSettings.getInstance().getString(com.branolio.config.AppSettings.expensesOptionalFields);
				String saved = CheckBoxDialog.showDialog(ExpenseDialog.this, title, data, optionalFieldDefaults);
				if (saved != null) {
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expensesOptionalFields, saved);
					AppSettings.getInstance().save();
					applyOptionalFieldVisibility();
					pack();
				}
			}
		});

		JPanel okCancelPanel = new JPanel();
		// OK and Cancel share one row of equal-width cells; their order follows the superclass's
		// cancel button position.
		okCancelPanel.setLayout(new GridLayout(1, 2, 5, 0));
		if (getCancelButtonPosition() == SwingConstants.RIGHT) {
			okCancelPanel.add(okButton);
			okCancelPanel.add(cancelButton);
		}
		else {
			okCancelPanel.add(cancelButton);
			okCancelPanel.add(okButton);
		}		
		// The growing middle column pushes the configure button to the left edge and the OK/Cancel
		// pair to the right.
		JPanel buttonsPanel = new JPanel(new FormLayout(
			"left:pref, 4dlu:grow, left:pref",
			"center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		buttonsPanel.add(configureButton, cc.xy(1, 1));
		buttonsPanel.add(okCancelPanel, cc.xy(3, 1));
		return buttonsPanel;
	}
	
	/**
	 * Copies an expense into the widgets. A null project leaves the selector as it is.
	 */
	protected void fillFromExpense(Expense expense) {
		if (expense.getProject() != null) {
			projectSelector.setProject(expense.getProject());
		}
		dateField.setSelectedDate(expense.getDate());
		// The category combo holds only active categories, so a disabled one stored on the expense
		// is appended before selecting it.
		if (expense.getCategory() != null && !expense.getCategory().getEnabled()) {
			categoryCombo.addItem(expense.getCategory());
		}
		categoryCombo.setSelectedItem(expense.getCategory());
		amountField.setMoney(expense.getAmount());
		// Selecting the tax group can recompute the breakdown from the amount, so the stored tax
		// amounts are set right after it and win over that recomputation.
		selectTaxGroup(expense.getTaxAmountsTaxGroup());
		taxAmountsField.setTaxAmounts(expense.getTaxAmounts()); 
		descriptionArea.setText(expense.getDescription());
		notesArea.setText(expense.getNotes());
		tagsField.setTags(expense.getTags());
		referenceField.setText(expense.getReference());
		// Toggling billable resets the total through its listener, so the stored total is set
		// afterwards; the same order keeps the loaded billable value over the billing defaults
		// that a project change applies.
		billableCheck.setSelected(expense.isBillable());
		taxGroupField.setSelectedTaxGroup(expense.getTaxGroup());
		// If the expense is not taxable, unchecking the box fires its listener, which clears the
		// tax group just selected above.
		taxableCheck.setSelected(expense.isTaxable());
		totalField.setMoney(expense.getTotal());
		ExpenseReimbursementStatus reimbursementStatus = expense.getReimbursementStatus();
		// Checking the box fires updateReimbursementControls, which shows the status row; an
		// unchecked box resets the status to SUBMITTED.
		reimbursableCheck.setSelected(reimbursementStatus != null);
		if (reimbursementStatus != null) {
			reimbursementCombo.setSelectedItem(reimbursementStatus);
			if (reimbursementStatus.equals(ExpenseReimbursementStatus.PAID)) {
				reimbursementDateField.setSelectedDate(expense.getReimbursementDate());
			}
			// Once an expense has moved past SUBMITTED, only a role allowed to reimburse expenses
			// may change the reimbursable flag.
			if (!reimbursementStatus.equals(ExpenseReimbursementStatus.SUBMITTED)) {
				boolean reimbursable = Repository.getInstance().getPerson().getRole().isReimburseExpensesAllowed(); 
				reimbursableCheck.setEnabled(reimbursable);
			}
		}
	}
	
	/**
	 * Reads every widget first and then writes all values to the expense, so the order of the
	 * setters does not depend on widget listeners.
	 */
	protected void saveToExpense(Expense expense) {
		Date date = dateField.getSelectedDate();
		Money amount = amountField.getMoney();
		TaxGroup taxAmountsTaxGroup = (TaxGroup) taxGroupCombo.getSelectedItem();
		Set<TaxAmount> taxAmounts = taxAmountsField.getTaxAmounts();
		ExpenseCategory category = (ExpenseCategory) categoryCombo.getSelectedItem();
		String description = descriptionArea.getText();
		String notes = notesArea.getText();
		Tags tags = tagsField.getTags();
		String reference = referenceField.getText();
		boolean billable = billableCheck.isSelected();
		Money total = totalField.getMoney();
		TaxGroup taxGroup = taxGroupField.getSelectedTaxGroup();
		boolean taxable = taxableCheck.isSelected();
		boolean reimbursable = reimbursableCheck.isSelected();

		// A non-billable expense always gets a zero total in the amount's currency, whatever the
		// total field holds.
		if (!billable) {
			total = Money.valueOf(amount.getCurrency());
		}
		expense.setDate(date);
		expense.setAmount(amount);
		expense.setTaxAmountsTaxGroup(taxAmountsTaxGroup);
		expense.setTaxAmounts(taxAmounts);
		expense.setCategory(category);
		expense.setDescription(description);
		expense.setNotes(notes);
		expense.setTags(tags);
		expense.setReference(reference);
		expense.setBillable(billable);
		expense.setTotal(total);
		// True when the expense is not taxable, or is taxable with a tax group chosen; false only
		// when taxable is checked but no group is selected.
		expense.setTaxGroupEnabled(taxable && taxGroup != null || !taxable);
		expense.setTaxGroup(taxGroup);
		// Reimbursement fields are cleared first, so an unchecked box removes any earlier status
		// and date; the date is kept only for PAID.
		expense.setReimbursementStatus(null);
		expense.setReimbursementDate(null);
		if (reimbursable) {
			ExpenseReimbursementStatus status = (ExpenseReimbursementStatus) reimbursementCombo.getSelectedItem();
			expense.setReimbursementStatus(status);
			if (status.equals(ExpenseReimbursementStatus.PAID)) {
				expense.setReimbursementDate(reimbursementDateField.getSelectedDate());
			}
		}
	}
	
	/**
	 * Sets up focus, billing visibility, the category list and reimbursement permissions after the
	 * widgets exist.
	 */
	private void initFields() {
		WindowFocuser.attachFocusListener(this, dateField);
		updateBillingControls(null);
		List<ExpenseCategory> categories = Repository.getInstance().getData().getExpenseCategoriesActive();
		Collections.sort(categories);
		List<ExpenseCategory> items = new ArrayList<ExpenseCategory>();
		items.add(null);
		items.addAll(categories);
		// This second sort decides the final order: the null entry first, then names compared
		// case-insensitively, with equal names ordered by id. Example: null, "Food", then two
		// "fuel"/"Fuel" entries in id order.
		Collections.sort(items, new Comparator<ExpenseCategory>() {
			public int compare(ExpenseCategory o1, ExpenseCategory o2) {
				if (o1 == null && o2 == null) {
					return 0;
				}
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				String s1 = o1.getName().toLowerCase();
				String s2 = o2.getName().toLowerCase();
				if (s1.equals(s2)) {
					return o1.getId().compareTo(o2.getId());
				}
				return s1.compareTo(s2);
			}
		});
		categoryCombo.setModel(new DefaultComboBoxModel(items.toArray()));
		// The reimbursable option is only shown when the business has more than one person.
		reimbursableCheck.setVisible(Repository.getInstance().getData().getPeople().size() > 1);
		// Users whose role may not reimburse can still mark an expense reimbursable, but the
		// status and date stay locked, with the status left on SUBMITTED by
		// updateReimbursementControls.
		reimbursementCombo.setEnabled(Repository.getInstance().getPerson().getRole().isReimburseExpensesAllowed());
		reimbursementDateField.setEnabled(Repository.getInstance().getPerson().getRole().isReimburseExpensesAllowed());
	}
	
	/**
	 * Needs a project with a client and business. Both billing tax controls appear only when the
	 * business has taxes enabled, the client is not tax exempt and billable is checked.
	 */
	protected void updateTaxControls(Project project) {
		Client client = project.getClient();
		Business business = client.getBusiness();
		taxableCheck.setVisible(business.isTaxesEnabled() && !client.isTaxExempt() && billableCheck.isSelected());
		taxGroupField.setVisible(business.isTaxesEnabled() && !client.isTaxExempt() && billableCheck.isSelected());
	}
	
	/**
	 * Starts from a fully hidden, unchecked state so a null project leaves no billing rows.
	 * Example: a billable project whose expense billable default is false shows the checkbox
	 * unchecked, with total and tax rows hidden.
	 */
	private void updateBillingControls(Project project) {
		billableCheck.setVisible(false);
		billableCheck.setSelected(false);
		totalLabel.setVisible(false);
		totalPanel.setVisible(false);
		taxableCheck.setVisible(false);
		taxGroupField.setVisible(false);
		if (project != null) {
			billableCheck.setVisible(project.isBillable());
			// Changing the selection fires the billable listener, which also resets the total
			// field to the amount or to zero.
			billableCheck.setSelected(project.isBillable() && project.getExpenseBillable());
			totalLabel.setVisible(billableCheck.isSelected());
			totalPanel.setVisible(billableCheck.isSelected());
			updateTaxControls(project);
		}
		pack();
	}
	
	@Override
	protected JPanel createContentPanel() {
		// Details and notes go on separate tabs; the notes area only exists once createNotesPanel
		// has run.
		TransparentTabbedPane tabbedPane = new TransparentTabbedPane();
		tabbedPane.addTab(I18nSupport.getString("expense"), createDetailsPanel());
		tabbedPane.addTab(I18nSupport.getString("expense.notes"), createNotesPanel());

		JPanel retVal = new JPanel();
		retVal.setLayout(new BorderLayout());
		retVal.add(tabbedPane, BorderLayout.CENTER);
		return retVal;
	}
	
	private JPanel createNotesPanel() {
		JPanel retVal = new JPanel();
		retVal.setLayout(new BorderLayout());
		notesArea = new JXTextArea();
		notesArea.setName("expense.notes");
		// The 4000-character limit is checked by isInputValid through TextComponentSupport rather
		// than blocking typing here.
		notesArea.setCharactersLimit(4000);
		notesArea.setWrapStyleWord(true);
		notesArea.setLineWrap(true);
		retVal.add(new JScrollPane(notesArea), BorderLayout.CENTER);
		return retVal;
	}

	/**
	 * Creates and assigns every widget used by the rest of the class, wires their listeners and
	 * lays them out as label/editor rows 0 to 12.
	 */
	private JPanel createDetailsPanel() {
		JPanel retVal = new JPanel();
		JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("expense.date"));
		JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("expense.amount"));
		categoryLabel = new JLabel(I18nSupport.getStringWithColon("expense.category"));
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("expense.description"));
		tagsLabel = new JLabel(I18nSupport.getStringWithColon("expense.tags"));
		referenceLabel = new JLabel(I18nSupport.getStringWithColon("expense.reference"));
		totalLabel = new JLabel(I18nSupport.getStringWithColon("expense.total"));
		taxableCheck = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
		// Starts checked so the billing tax group panel is enabled until the user opts out.
		taxableCheck.setSelected(true);

		categoryCombo = new SearchableComboBox();
		SearchableComboBox.enableSearch(categoryCombo);
		categoryCombo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel retVal = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null) {
					retVal.setText(((ExpenseCategory)value).getName());
				}
				else {
					// The leading null item in the category list is shown with the localized
					// "none" text.
					retVal.setText(I18nSupport.getString("expense.category.none"));
				}
				return retVal;
			}
		});
		
		newCategoryLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
		newCategoryLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The chooser returns null when nothing was created. The new category is stored
				// via the expense DAO, and only an enabled one is added to the combo and selected,
				// matching the combo's list of active categories.
				ExpenseCategory category = ExpenseCategoryChooser.choose(ExpenseDialog.this);
				if (category != null) {
					Business business = Repository.getInstance().getData();
					Repository.getInstance().getDAOAccess().getExpenseDAO().addExpenseCategory(business, category);
					if (category.getEnabled()) {
						categoryCombo.addItem(category);
						categoryCombo.setSelectedItem(category);
					}
				}
			}
		});
		categoryPanel = new JPanel();
		categoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		categoryPanel.add(categoryCombo);
		categoryPanel.add(Box.createHorizontalStrut(5));
		categoryPanel.add(newCategoryLink);
		
		descriptionArea = new JXTextArea();
		descriptionArea.setName("expense.description");
		descriptionArea.setCharactersLimit(4000);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setRows(10);
		descriptionArea.setColumns(40);
		descriptionScroll = new JScrollPane(descriptionArea);
		projectSelector = new ProjectLabel();
		projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Each project change rebuilds the billable, total and tax rows from the new
				// project's settings.
				updateBillingControls(projectSelector.getProject());
			}
		});
		
		dateField = new LocalizedDatePicker();
		dateField.setEditable(true);
		try {
			dateField.setEmptySelectionAllowed(false);	
		}
		catch (DateSelectionException e1) {}
		
		amountField = new MoneyField();
		// Every amount change also recomputes the tax breakdown for the currently selected tax
		// group.
		amountField.addPropertyChangeListener("amount", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (billableCheck.isSelected()) {
					//reset the entire amount to total field, manual total modification will be reset
					totalField.setMoney(amountField.getMoney());
				}
				updateTaxAmounts();
			}
		});
		JPanel amountPanel = new JPanel();
		amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		amountPanel.add(amountField);
		
		taxAmountsLabel = new JLabel(I18nSupport.getStringWithColon("expense.taxamounts"));
		
		taxGroupCombo = new JComboBox();
		taxGroupCombo.setRenderer(new TaxGroupListCellRenderer());
		// Swing fires this for both the deselected and the selected item, so the breakdown may be
		// recomputed twice per change with the same result.
		taxGroupCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateTaxAmounts();
			}
		});
		taxAmountsField = new TaxAmountsLabel();
		taxAmountsPanel = new JPanel();
		taxAmountsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		taxAmountsPanel.add(taxGroupCombo);
		taxAmountsPanel.add(Box.createHorizontalStrut(5));
		taxAmountsPanel.add(taxAmountsField);
		
		referenceField = new LimitedTextField();
		referenceField.setName("expense.reference");
		referenceField.setCharactersLimit(100);
		tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getExpenseDAO().getTags());
		tagsField.getTagsField().setName("expense.tags");
		tagsField.getTagsField().setCharactersLimit(255);
		
		billableCheck = new JCheckBox(I18nSupport.getString("expense.billing.billable"));
		billableCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (billableCheck.isSelected()) {
					//reset the entire amount to total field, manual total modification will be reset
					totalField.setMoney(amountField.getMoney());
				}
				else {
					//reset the total field to an empty amount in the same currency
					totalField.setMoney(Money.valueOf(amountField.getMoney().getCurrency()));
				}
				// After resetting the total, the total row and tax controls follow the new
				// billable state and the window is repacked.
				totalLabel.setVisible(billableCheck.isSelected());
				totalPanel.setVisible(billableCheck.isSelected());
				updateTaxControls(projectSelector.getProject());
				pack();
			}
		});
		
		totalField = new MoneyField();
		JXLinkLabel markupLink = new JXLinkLabel(I18nSupport.getString("expense.markup"));
		markupLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Markup needs a base amount, so a zero amount shows a warning instead;
				// MarkupDialog receives the amount and the total field.
				if (!amountField.getMoney().isZero()) {
					JDialog dialog = new MarkupDialog(ExpenseDialog.this, amountField.getMoney(), totalField);
					dialog.pack();
					dialog.setLocationRelativeTo(ExpenseDialog.this);
					dialog.setVisible(true);
				}
				else {
					JOptionPane.showMessageDialog(ExpenseDialog.this, I18nSupport.getString("expense.message.noamount"), getTitle(), JOptionPane.WARNING_MESSAGE);
				}
			}
		});

		totalPanel = new JPanel();
		totalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalPanel.add(totalField);
		totalPanel.add(Box.createHorizontalStrut(10));
		totalPanel.add(markupLink);
		taxGroupField = new TaxGroupPanel();
		taxableCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Unchecking disables the group panel and clears its selection, which
				// saveToExpense records as no tax group with taxGroupEnabled true.
				taxGroupField.setControlsEnabled(taxableCheck.isSelected());
				if (!taxableCheck.isSelected()) {
					taxGroupField.setSelectedTaxGroup(null);
				}
			}
		});
		reimbursableCheck = new JCheckBox(I18nSupport.getString("expense.reimbursement.reimbursable"));
		reimbursableCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateReimbursementControls();
			}
		});
		reimbursementLabel = new JLabel(I18nSupport.getStringWithColon("expense.reimbursement"));
		reimbursementCombo = new JComboBox(ExpenseReimbursementStatus.values());
		reimbursementCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The label key is built from the enum name in lower case, for example PAID
				// becomes expense.reimbursement.reimbursable.paid.
				setText(I18nSupport.getString("expense.reimbursement.reimbursable." + value.toString().toLowerCase()));
				return c;
			}
		});
		reimbursementCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				ExpenseReimbursementStatus status = (ExpenseReimbursementStatus)reimbursementCombo.getSelectedItem();
				// The reimbursement date is only relevant, and only saved, for PAID.
				reimbursementDateField.setVisible(status.equals(ExpenseReimbursementStatus.PAID));
			}
		});
		reimbursementDateField = new LocalizedDatePicker();
		// Hidden until PAID is selected through the combo listener.
		reimbursementDateField.setVisible(false);
		try {
			reimbursementDateField.setEmptySelectionAllowed(false);
		}
		catch (Exception e) {}
		JPanel reimbursementPanel = new JPanel();
		reimbursementPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		reimbursementPanel.add(reimbursementCombo);
		reimbursementPanel.add(Box.createHorizontalStrut(10));
		reimbursementPanel.add(reimbursementDateField);	
		
		// Column 0 holds right-aligned labels and column 1 the editors; project, category,
		// description and tags span two columns. Only the description row has vertical weight, so
		// it absorbs extra height, and the checkbox rows drop their bottom inset to sit close to
		// the rows they control.
		retVal.setLayout(new GridBagLayout());
		retVal.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(projectSelector, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));	
		retVal.add(dateLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(dateField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(amountLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(amountPanel, new GridBagConstraints(1, 2, 1, 1, 1d, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(taxAmountsLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(taxAmountsPanel, new GridBagConstraints(1, 3, 1, 1, 1d, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(referenceLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(referenceField, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(categoryLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(categoryPanel, new GridBagConstraints(1, 5, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(descriptionLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(descriptionScroll, new GridBagConstraints(1, 6, 2, 1, 1d, 1d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(tagsLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(tagsField, new GridBagConstraints(1, 7, 2, 1, 1d, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(billableCheck, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		retVal.add(totalLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(totalPanel, new GridBagConstraints(1, 9, 1, 1, 1d, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(taxableCheck, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(taxGroupField, new GridBagConstraints(1, 10, 1, 1, 1d, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(reimbursableCheck, new GridBagConstraints(1, 11, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		retVal.add(reimbursementLabel, new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		retVal.add(reimbursementPanel, new GridBagConstraints(1, 12, 1, 1, 1d, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		return retVal;
	}
	
	/**
	 * Sets the description scroll's preferred size from the saved setting; it only affects the
	 * window size on the next pack.
	 */
	protected void restoreDialogSize() {
		descriptionScroll.setPreferredSize(AppSettings.getInstance().getDimension(com.branolio.config.AppSettings.expenseDescriptionSize));
	}
	
	@Override
	public void dispose() {
		// Records the current description size for restoreDialogSize; only setValue is called
		// here, so it reaches disk only when settings are saved elsewhere.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expenseDescriptionSize, descriptionScroll.getSize());
		super.dispose();
	}

	/**
	 * Checks run in order and the first failure shows its message and returns false: a project is
	 * required, a billable total must share the amount's currency (an amount in USD with a total
	 * in EUR is rejected), a zero amount needs a Yes confirmation, and no text field may exceed
	 * its character limit.
	 */
	@Override
	protected boolean isInputValid() {
		if (projectSelector.getProject() == null) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("expense.message.noprojectwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		//currency check
		Currency amount = amountField.getMoney().getCurrency();
		Currency total = totalField.getMoney().getCurrency();
		if (billableCheck.isSelected() && !amount.equals(total)) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("expense.message.currencymismatch"), getTitle(), JOptionPane.WARNING_MESSAGE, null);
			return false;
		}
		//amount warning
		if (amountField.getMoney().isZero()) {
			int decision = JOptionPane.showConfirmDialog(this, I18nSupport.getString("expense.message.noamountquestion"), getTitle(), JOptionPane.YES_NO_OPTION);
			if (decision != JOptionPane.YES_OPTION) {
				// Answering No or closing the prompt returns focus to the amount so it can be
				// corrected.
				amountField.requestFocus();
				return false;
			}
		}
		//validate all characters limit rules
		JTextComponent exceededComponent = TextComponentSupport.findExceededComponent(this);
		if (exceededComponent != null) {
			JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(exceededComponent), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Rebuilds the tax breakdown from scratch: the group converts the amount to a net value, each
	 * tax rule is applied to that net, and the result is rounded to 2 decimals half up (10.005
	 * gives 10.01, 10.004 gives 10.00). With no group the set stays empty and the label is hidden.
	 */
	private void updateTaxAmounts() {
		Set<TaxAmount> taxAmounts = new HashSet<TaxAmount>();
		TaxGroup taxGroup = (TaxGroup)taxGroupCombo.getSelectedItem();
		if (taxGroup != null) {
			Money net = taxGroup.calculateNetAmount(amountField.getMoney());
			for (Tax tax : taxGroup.getTaxes()) {
				Money grossMoney = taxGroup.getTaxRule(tax).apply(net, null);
				//normalized rounding
				BigDecimal taxAmount = grossMoney.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
				Money taxMoney = Money.valueOf(taxAmount, grossMoney.getCurrency());
				taxAmounts.add(new TaxAmount(tax, taxMoney));
			}
		}
		taxAmountsField.setTaxAmounts(taxAmounts);
		taxAmountsField.setVisible(taxGroup != null);
	}
	
	/**
	 * Shows the status row only while reimbursable is checked. Unchecking resets the status to
	 * SUBMITTED, which also hides a visible PAID date through the combo listener, so a later
	 * re-check starts from SUBMITTED.
	 */
	private void updateReimbursementControls() {
		reimbursementLabel.setVisible(reimbursableCheck.isSelected());
		reimbursementCombo.setVisible(reimbursableCheck.isSelected());
		if (!reimbursableCheck.isSelected()) {
			reimbursementCombo.setSelectedItem(ExpenseReimbursementStatus.SUBMITTED);
		}
		pack();
	}
}
