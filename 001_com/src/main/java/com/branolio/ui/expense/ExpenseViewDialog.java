/*
 * Shows one expense read-only in a dialog with a details tab, a notes tab and a row with configure
 * and close buttons. Construction runs in a fixed order: initLayout creates every label and field,
 * populateFields fills them from the expense and hides rows that do not apply, initFieldComponents
 * groups the three optional rows by settings key, and applyFieldVisibility shows or hides those
 * rows. Visibility comes from the stored JSON setting merged with optionalFieldDefaults. The
 * configure button stores a new JSON value, then reapplies visibility and repacks, so the first
 * display and later changes share one path.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.data.Invoice;
import com.branolio.data.TaxAmountsBag;
import com.branolio.repository.Repository;
import com.branolio.ui.CheckBoxDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ExpenseViewDialog extends StandardDialog {
	
	/* Members */
	
	private ReadOnlyTextArea projectField;
	private ReadOnlyTextArea dateField;
	private ReadOnlyTextArea amountField;
	protected JLabel taxAmountsLabel;
	private ReadOnlyTextArea taxAmountsField;
	private JLabel referenceLabel;
	private ReadOnlyTextArea referenceField;
	private JLabel categoryLabel;
	private ReadOnlyTextArea categoryField;
	private JXTextArea descriptionArea;
	private JLabel tagsLabel;
	private ReadOnlyTextArea tagsField;
	private JLabel totalLabel;
	private ReadOnlyTextArea totalField;
	private JXTextArea notesArea;
	private JLabel taxesLabel;
	private ReadOnlyTextArea taxesField;
	private JLabel invoiceLabel;
	private ReadOnlyTextArea invoiceField;
	private JLabel reimbursementLabel;
	private ReadOnlyTextArea reimbursementField;
	private JButton closeButton;
	protected JButton configureButton;
	/**
	 * Default visibility of each optional row, keyed by the same names used in the stored JSON
	 * setting and in fieldComponents; being static, it is shared by every dialog and by callers of
	 * getOptionalFieldDefaults.
	 */
	private static final Map<String, Boolean> optionalFieldDefaults = new HashMap<String, Boolean>();
	/**
	 * Maps each optional key to its label and field so a whole row can be toggled at once; the
	 * lists hold the component references present when initFieldComponents runs, so it must run
	 * after initLayout.
	 */
	private Map<String, List<JComponent>> fieldComponents;
	
	static {
		optionalFieldDefaults.put("expense.reference", false);
		optionalFieldDefaults.put("expense.tags", false);
		optionalFieldDefaults.put("expense.category", true);
	}
	
	/* Methods */
	
	public ExpenseViewDialog(Frame owner, Expense expense) {
		
		super(owner, I18nSupport.getString("expense.action.view"), true);
		
		// These steps must keep this order: populateFields and initFieldComponents read components
		// that initLayout creates, and applyFieldVisibility reads the map that initFieldComponents
		// builds.
		initLayout();
		populateFields(expense);
		initFieldComponents();
		applyFieldVisibility();
		
	}
	
	/**
	 * Returns the static map itself, so a caller that changes it changes the defaults for every
	 * dialog.
	 */
	public static Map<String, Boolean> getOptionalFieldDefaults() {
		return optionalFieldDefaults;
	}
	
	/**
	 * Every key in optionalFieldDefaults needs an entry here, because applyFieldVisibility looks
	 * each one up without a null check; a new optional row must be added in both places.
	 */
	private void initFieldComponents() {
		fieldComponents = new HashMap<String, List<JComponent>>();
		fieldComponents.put("expense.reference", Arrays.asList(new JComponent[] {referenceLabel, referenceField}));
		fieldComponents.put("expense.tags", Arrays.asList(new JComponent[] {tagsLabel, tagsField}));
		fieldComponents.put("expense.category", Arrays.asList(new JComponent[] {categoryLabel, categoryField}));
	}
	
	/**
	 * Package-private so it can be reapplied after the setting changes. Each default key takes its
	 * value from the JSON object when present, otherwise its default; keys in the JSON that are
	 * not defaults are ignored. For example a stored {"expense.tags": true} shows tags, keeps
	 * reference hidden and keeps category shown.
	 */
	void applyFieldVisibility() {
		
		// Starts empty so that a failed parse leaves every optional row at its default.
		JSONObject o = new JSONObject();
		try {
			o = (JSONObject) new JSONParser().parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.expensesOptionalFields));
		} catch (Exception e) {
			// Keeps the defaults when the stored setting is missing or invalid
		}
		
		for (String fieldName : optionalFieldDefaults.keySet()) {
			boolean visible = optionalFieldDefaults.get(fieldName);
			if (o.containsKey(fieldName)) {
				visible = (Boolean) o.get(fieldName);
			}
			for (JComponent component : fieldComponents.get(fieldName)) {
				component.setVisible(visible);
			}
		}
		
	}
	
	/**
	 * Besides filling text, this hides the total, taxes and invoice rows when they do not apply;
	 * the three optional rows are left to applyFieldVisibility, which runs afterwards.
	 */
	private void populateFields(Expense expense) {
		
		DateFormat dateFormat = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat);
		
		// Shown as the client name and the project name joined by " > ".
		projectField.setText(expense.getProject().getClient().getName() + " > " + expense.getProject().getName());
		
		dateField.setText(dateFormat.format(expense.getDate()));
		
		amountField.setText(expense.getAmount().toString());
		
		referenceField.setText(expense.getReference());
		
		if (expense.getCategory() == null) {
			categoryField.setText(I18nSupport.getString("expense.category.none"));
		} else {
			categoryField.setText(expense.getCategory().getName());
		}
		
		descriptionArea.setText(expense.getDescription());
		
		tagsField.setText(expense.getTags().toString());
		
		notesArea.setText(expense.getNotes());
		
		// The total row appears only for billable expenses, and its text is filled only then.
		totalLabel.setVisible(expense.isBillable());
		totalField.setVisible(expense.isBillable());
		if (expense.isBillable()) {
			totalField.setText(expense.getTotal().toString());
		}
		
		Client client = expense.getProject().getClient();
		Business business = client.getBusiness();
		
		// The taxes row needs taxes enabled for the business, a client that is not tax exempt and
		// a billable expense; its text is set for any billable expense, so it may be filled while
		// the row stays hidden.
		taxesLabel.setVisible(business.isTaxesEnabled() && !client.isTaxExempt() && expense.isBillable());
		taxesField.setVisible(business.isTaxesEnabled() && !client.isTaxExempt() && expense.isBillable());
		if (expense.isBillable()) {
			taxesField.setText(expense.getProjectRecordTaxGroup().toString());
		}
		
		// This row follows only the business taxes switch; an empty bag reads "N/A".
		taxAmountsLabel.setVisible(business.isTaxesEnabled());
		taxAmountsField.setVisible(business.isTaxesEnabled());
		TaxAmountsBag taxAmounts = expense.getTaxAmountsBag();
		if (taxAmounts.isEmpty()) {
			taxAmountsField.setText("N/A");
		}
		else {
			taxAmountsField.setText(taxAmounts.toString());
		}
		
		// Shown for billable expenses, but the text is set only when the expense has an item: the
		// invoice number followed by its formatted date in parentheses.
		invoiceLabel.setVisible(expense.isBillable());
		invoiceField.setVisible(expense.isBillable());
		if (expense.getItem() != null) {
			Invoice invoice = expense.getItem().getInvoice();
			invoiceField.setText(invoice.getNumber() + " (" + dateFormat.format(invoice.getDate()) + ")");
		}
		
		// A non-null status picks a message whose key ends in the lowercased status text, with the
		// reimbursement date appended in parentheses when one is set; a null status selects the
		// non-reimbursable message.
		ExpenseReimbursementStatus status = expense.getReimbursementStatus();
		if (status != null) {
			String reimbursementText = I18nSupport.getString("expense.reimbursement.reimbursable." + status.toString().toLowerCase());
			if (expense.getReimbursementDate() != null) {
				reimbursementText = String.format("%s (%s)", reimbursementText, dateFormat.format(expense.getReimbursementDate()));
			}
			reimbursementField.setText(reimbursementText);
		} else {
			reimbursementField.setText(I18nSupport.getString("expense.reimbursement.nonreimbursable"));
		}
		
	}
	
	/**
	 * The outer grid gives all extra space to the tab pane in row 0 and stretches the button panel
	 * across row 1.
	 */
	private void initLayout() {
		
		TransparentTabbedPane tabPane = new TransparentTabbedPane();
		
		tabPane.addTab(I18nSupport.getString("expense"), createDetailsPanel());
		tabPane.addTab(I18nSupport.getString("expense.notes"), createNotesPanel());
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(tabPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
		panel.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(7, 7, 7, 7), 0, 0));
		// The reimbursement row is shown only when the data holds more than one person; this is
		// set here because the components exist only once createDetailsPanel has run.
		reimbursementLabel.setVisible(Repository.getInstance().getData().getPeople().size() > 1);
		reimbursementField.setVisible(Repository.getInstance().getData().getPeople().size() > 1);
		getContentPane().add(panel);
		
		// Set after createButtonPanel has created closeButton; as the root pane's default button,
		// it is activated by Enter.
		getRootPane().setDefaultButton(closeButton);
		
	}
	
	/**
	 * Lays out twelve rows in a two-column grid, with labels right-aligned in column 0 and fields
	 * in column 1 taking all extra width. GridBagLayout skips invisible components, so rows hidden
	 * later collapse instead of leaving gaps.
	 */
	private JPanel createDetailsPanel() {
		
		JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		projectField = new ReadOnlyTextArea();
		
		JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("expense.date"));
		dateField = new ReadOnlyTextArea();
		
		JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("expense.amount"));
		amountField = new ReadOnlyTextArea();
		
		taxAmountsLabel = new JLabel(I18nSupport.getStringWithColon("expense.taxamounts"));
		taxAmountsField = new ReadOnlyTextArea();
		
		referenceLabel = new JLabel(I18nSupport.getStringWithColon("expense.reference"));
		referenceField = new ReadOnlyTextArea();
		
		categoryLabel = new JLabel(I18nSupport.getStringWithColon("expense.category"));
		categoryField = new ReadOnlyTextArea();
		
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("expense.description"));
		descriptionArea = new JXTextArea();
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setRows(10);
		descriptionArea.setColumns(40);
		descriptionArea.setEditable(false);
		
		tagsLabel = new JLabel(I18nSupport.getStringWithColon("expense.tags"));
		tagsField = new ReadOnlyTextArea();
		
		taxesLabel = new JLabel(I18nSupport.getStringWithColon("taxes"));
		taxesField = new ReadOnlyTextArea();
		
		invoiceLabel = new JLabel(I18nSupport.getStringWithColon("invoice"));
		invoiceField = new ReadOnlyTextArea();
		
		reimbursementLabel = new JLabel(I18nSupport.getStringWithColon("expense.reimbursement"));
		reimbursementField = new ReadOnlyTextArea();
		
		totalLabel = new JLabel(I18nSupport.getStringWithColon("expense.total"));
		totalField = new ReadOnlyTextArea();
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(projectField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(dateLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(dateField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(amountLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(amountField, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taxAmountsLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taxAmountsField, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(referenceLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(referenceField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(categoryLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(categoryField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The label is anchored to the top so it lines up with the first line of the description,
		// the only cell with vertical weight and so the one that grows when the dialog is resized.
		panel.add(descriptionLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 6, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(tagsLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(tagsField, new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(totalLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(totalField, new GridBagConstraints(1, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taxesLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taxesField, new GridBagConstraints(1, 9, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(invoiceLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(invoiceField, new GridBagConstraints(1, 10, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(reimbursementLabel, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(reimbursementField, new GridBagConstraints(1, 11, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
		
	}
	
	private JPanel createNotesPanel() {
		
		notesArea = new JXTextArea();
		notesArea.setWrapStyleWord(true);
		notesArea.setLineWrap(true);
		notesArea.setEditable(false);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(notesArea), BorderLayout.CENTER);
		
		return panel;
		
	}
	
	protected JComponent createButtonPanel() {
		
		configureButton = new JButton(I18nSupport.getString("common.action.configure"));
		configureButton.setToolTipText(I18nSupport.getString("expense.action.configureoptionalfields"));
		configureButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				String title = I18nSupport.getString("expense.action.configureoptionalfields");
				String value = AppSettings.getInstance().getString(com.branolio.config.AppSettings.expensesOptionalFields);
				
				// The stored value and the defaults are handed to the check box dialog; a null
				// result leaves the setting untouched. Otherwise the setting is saved, visibility
				// reapplied and the dialog repacked to fit the rows now shown.
				String serializedValue = CheckBoxDialog.showDialog(ExpenseViewDialog.this, title, value, optionalFieldDefaults);
				if (serializedValue != null) {
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.expensesOptionalFields, serializedValue);
					AppSettings.getInstance().save();
					applyFieldVisibility();
					pack();
				}
				
			}
			
		});
		
		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				closeHandler();
				
			}
			
		});
		
		// The middle column grows, pushing configure to the left edge and close to the right edge.
		JPanel panel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		panel.add(configureButton, cc.xy(1, 1));
		panel.add(closeButton, cc.xy(3, 1));
		
		return panel;
		
	}
	
}
