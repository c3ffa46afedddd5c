/*
 * Builds a modal, tabbed dialog that edits one Business and writes the edits back only when the
 * dialog is confirmed. The base constructor builds the Company, Currency, Billing and Projects
 * tabs through createContentPanel. This constructor then loads the business's values into the
 * widgets and gives the tables copies of its catalog items, trip rates, task and expense
 * categories, taxes and tax groups, so sub-dialogs change copies rather than live objects.
 * Checkbox listeners show or hide dependent rows, and the preview labels follow the numbering
 * fields. On confirmation isInputValid may ask before billing is turned off, and doInputAction
 * copies the widget values onto the business, persists it, and reconciles each copied list with
 * the live one using the time the dialog opened.
 */
package com.branolio.ui.business;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.system.addressbook.ABPerson;
import com.branolio.common.system.addressbook.AddressBookUtils;
import com.branolio.data.Business;
import com.branolio.data.Business.CompleteTasksMode;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.taxes.TaxCreateDialog;
import com.branolio.ui.taxes.TaxGroupCreateDialog;
import com.branolio.ui.taxes.TaxGroupEditDialog;
import com.branolio.ui.taxes.TaxGroupTable;
import com.branolio.ui.taxes.TaxTable;
import com.branolio.ui.taxes.TaxWizardDialog;
import com.branolio.ui.expense.EditExpenseCategoryDialog;
import com.branolio.ui.expense.ExpenseCategoryPanel;
import com.branolio.ui.expense.NewExpenseCategoryDialog;
import com.branolio.ui.item.CatalogItemDialog2;
import com.branolio.ui.item.CatalogItemEditDialog;
import com.branolio.ui.item.CatalogItemTable;
import com.branolio.ui.tasks.EditCategoryDialog;
import com.branolio.ui.tasks.NewCategoryDialog;
import com.branolio.ui.tasks.TaskCategoryTable;
import com.branolio.ui.thirdparty.addressbook.ContactChooserUtils;
import com.branolio.ui.trips.NewTripRateDialog;
import com.branolio.ui.trips.TripRateEditDialog;
import com.branolio.ui.trips.TripRateTable;
import com.branolio.util.SystemUtilities;
import com.branolio.util.widgets.TimeRoundingLabel;
import com.branolio.util.widgets.UiFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for viewing and changing business information.
 */
public class BusinessEditDialog extends BaseDialog {
	/**
	 * Used only to log a warning when a help page cannot be opened; every learn-more link catches
	 * any exception and logs it here instead of showing an error.
	 */
	private static Logger logger = LoggerFactory.getLogger(BusinessEditDialog.class.getName());
	
	/**
	 * Company-tab widgets, created in createCompanyPanel. The constructor fills each one from the
	 * business, the address-book button can overwrite most of them, and doInputAction reads each
	 * one back with getText. Because they are protected, subclasses can reach them too.
	 */
	protected UndoableTextField nameField;
	protected UndoableTextField codeField;
	protected UndoableTextField businessNumberField;
	protected UndoableTextField otherNumberField;
	protected UndoableTextField taxNumberField;
	protected UndoableTextField attentionField;
	protected JXTextArea addressArea;
	protected UndoableTextField cityField;
	protected UndoableTextField stateField;
	protected UndoableTextField zipField;
	protected UndoableTextField countryField;
	protected UndoableTextField phoneField;
	protected UndoableTextField faxField;
	protected UndoableTextField mobileField;
	protected UndoableTextField otherField;
	protected UndoableTextField emailField;
	protected UndoableTextField websiteField;

	/**
	 * Project numbering widgets, built in createProjectsPanel. Any change to the counter or the
	 * format text calls updateProjectNumberPreview, which writes the generated number into
	 * projectNumberPreviewLabel, so the preview always reflects the two current inputs.
	 */
	private JCheckBox projectNumberingCheckBox;
	private JXSpinner projectNumberingCounterSpinner;
	private JTextField projectNumberingFormatField;
	private JLabel projectNumberPreviewLabel;
	
	/**
	 * Default invoice payment term in days; its SpinnerNumberModel limits it to 0 through 365 in
	 * steps of 1, so doInputAction can cast the value straight to Integer.
	 */
	private JXSpinner dueDaysSpinner;
	
	/**
	 * Feature switches. Each has an item listener, registered in the create methods, that hides or
	 * shows the rows depending on it. The constructor also disables some of them when the business
	 * already holds invoices, products, expenses or trips, which freezes them at their loaded
	 * value.
	 */
	protected JCheckBox billingEnabledCheckBox;
	protected JCheckBox tripsEnabledCheckBox;
	protected JCheckBox expensesEnabledCheckBox;
	protected JLabel productsLabel;
	protected JCheckBox productsEnabledCheckBox;
	protected JPanel productsPanel;
	/**
	 * Start of the financial year. Its format is set to month and day only, and empty selection is
	 * turned off in createBillingPanel, so a date is expected to be selected when doInputAction
	 * reads it.
	 */
	protected LocalizedDatePicker financialYearDatePicker;
	protected JCheckBox taxesEnabledCheckBox;
	
	/**
	 * Catalog table and its buttons. updateCatalogButtons enables Edit and Delete only while the
	 * table has a selected row; New stays enabled.
	 */
	private JButton catalogNewButton;
	private JButton catalogEditButton;
	private JButton catalogDeleteButton;
	private CatalogItemTable catalogTable;
	
	/**
	 * Task category table and its buttons; updateTaskCategoryButtons enables Edit and Delete only
	 * while a row is selected.
	 */
	private JButton taskCategoryNewButton;
	private JButton taskCategoryEditButton;
	private JButton taskCategoryDeleteButton;
	private TaskCategoryTable taskCategoryTable;

	/**
	 * Expense category list and its buttons; updateExpenseCategoryButtons enables Edit and Delete
	 * only while a row is selected.
	 */
	private JButton expenseCategoryNewButton;
	private JButton expenseCategoryEditButton;
	private JButton expenseCategoryDeleteButton;
	/**
	 * Used like the other tables here: it has a selection model, an edit action, addCategory,
	 * removeCategory and getCategories, and it is wrapped in a striped scroll pane.
	 */
	private ExpenseCategoryPanel expenseCategoryTable;

	/**
	 * Trip rate table and its buttons; updateTripRateButtons enables Edit and Delete only while a
	 * row is selected.
	 */
	private JButton tripRateNewButton;
	private JButton tripRateEditButton;
	private JButton tripRateDeleteButton;
	/**
	 * Kept as fields because two listeners change them: both the trips checkbox and the billing
	 * checkbox show these only when trips and billing are both selected.
	 */
	private JLabel tripRateLabel;
	private JPanel tripRatePanel;
	private TripRateTable tripRateTable;

	/**
	 * Tax buttons. New is never disabled by this class; Delete follows updateTaxButtons.
	 */
	private JButton taxNewButton;
	private JButton taxDeleteButton;
	
	/**
	 * Tax group buttons, all driven by updateTaxGroupButtons. New also depends on a row being
	 * selected in the tax table, which is why the tax table has a second selection listener.
	 */
	private JButton taxGroupNewButton;
	private JButton taxGroupEditButton;
	private JButton taxGroupDeleteButton;
	
	/**
	 * Currency buttons, driven by updateCurrencyButtons. It runs on selection changes and on any
	 * table model change, because the Remove rule depends on the row count as well as the
	 * selection.
	 */
	private JButton currencyAddButton;
	private JButton currencyRemoveButton;
	private JButton currencyDefaultButton;

	/**
	 * The live business being edited. No method here other than doInputAction writes to it; the
	 * constructor, cancelHandler and canDeleteTaxGroup only read from it.
	 */
	private Business business;
	/**
	 * Tables created by the create methods during the base constructor. The constructor fills them
	 * with the business's data, and doInputAction reads their final contents.
	 */
	private CurrencyTable currencyTable;
	private TaxTable taxTable;
	private TaxGroupTable taxGroupTable;
	
	/**
	 * Task billing rows on the Projects tab; the billing checkbox listener hides all three when
	 * billing is off.
	 */
	private JLabel taskBillingLabel;
	private JPanel timeRoundingPanel;
	private JPanel completeTasksPanel;

	/**
	 * Shows the business's time rounding rule; the constructor loads it with setRoundingRule and
	 * doInputAction reads it back with getRoundingRule.
	 */
	private TimeRoundingLabel timeRoundingRule;
	private JPanel billableExactPrecisionPanel;
	private JCheckBox billableTimeExactPrecisionCheckBox;
	/**
	 * Invoice numbering widgets on the Billing tab. The counter, format and per-client flag all
	 * feed updateInvoiceNumberPreview, and the counter row is hidden while per-client numbering is
	 * selected.
	 */
	private JCheckBox invoiceNumberingCheckBox;
	private JXSpinner invoiceNumberingCounterSpinner;
	private JTextField invoiceNumberingFormatField;
	private JCheckBox invoiceNumberingPerClientCheckBox;
	private JLabel invoiceNumberPreviewLabel;
	/**
	 * Holds every CompleteTasksMode value and uses a custom renderer for the labels; doInputAction
	 * casts the selected item back to CompleteTasksMode.
	 */
	private JComboBox completeTasksComboBox;
	/**
	 * The two buttons share a ButtonGroup, so selecting one deselects the other. Kilometer is
	 * selected by default in createProjectsPanel, and the constructor and the new-rate button read
	 * the choice.
	 */
	private JRadioButton kilometerRadio;
	private JRadioButton mileRadio;
	
	/**
	 * Dialog's creation time. Settings created or updated after this time are the ones
	 * that are saved when the dialog is closed.
	 */
	private Date openedDate;
	
	/**
	 * Constructor
	 * 
	 * @param frame the owner frame.
	 * @param business the business to display
	 */
	public BusinessEditDialog(Frame frame, Business business) {
		// The base constructor builds the content through the overridden createContentPanel, which
		// creates every widget field used below. The fields have no initializers, so Java keeps
		// the values assigned during super() once it returns; giving any of them an initializer
		// such as "= null" would wipe the widget again.
		super(frame, I18nSupport.getString("business.action.edit"), true);
		this.business = business;
		
		// Relabels the base dialog's confirm button; confirming still goes through isInputValid
		// and doInputAction.
		okButton.setText(I18nSupport.getString("common.action.done"));
		
		nameField.setText(business.getName());
		
		taxNumberField.setText(business.getTaxNumber());
		businessNumberField.setText(business.getBusinessNumber());
		otherNumberField.setText(business.getOtherNumber());
		codeField.setText(business.getCode());
		
		attentionField.setText(business.getAttention());
		addressArea.setText(business.getAddress());
		cityField.setText(business.getCity());
		stateField.setText(business.getState());
		zipField.setText(business.getZip());
		countryField.setText(business.getCountry());
		phoneField.setText(business.getPhone());
		faxField.setText(business.getFax());
		mobileField.setText(business.getMobile());
		otherField.setText(business.getOther());
		emailField.setText(business.getEmail());
		websiteField.setText(business.getWebsite());
		
		// setSelected fires the item listener only when the state actually changes. Each box
		// starts selected, so loading false hides its dependent rows, while loading true leaves
		// the layout as built. The trips listener reads billingEnabledCheckBox, which is still at
		// its default true here; the billing load further down recomputes the trip rate rows.
		tripsEnabledCheckBox.setSelected(business.isTripsEnabled());
		expensesEnabledCheckBox.setSelected(business.isExpensesEnabled());
		productsEnabledCheckBox.setSelected(business.isProductsEnabled());
		taxesEnabledCheckBox.setSelected(business.isTaxesEnabled());
		financialYearDatePicker.setSelectedDate(business.getFinancialYearStartDate());
		// The spinner's SpinnerNumberModel is bounded 0 to 365.
		dueDaysSpinner.setValue(business.getDueDays());
		timeRoundingRule.setRoundingRule(business.getTimeRoundingRule());
		
		// Loading the counter and format fires their change and document listeners, so the invoice
		// preview is recomputed from the loaded values rather than from the defaults set in
		// createBillingPanel.
		invoiceNumberingCheckBox.setSelected(business.getInvoiceNumberingEnabled());
		invoiceNumberingCounterSpinner.setValue(business.getInvoiceNumberingCounter());
		invoiceNumberingFormatField.setText(business.getInvoiceNumberingFormat());
		invoiceNumberingPerClientCheckBox.setSelected(business.getInvoiceNumberingPerClientEnabled());
		
		billableTimeExactPrecisionCheckBox.setSelected(business.getBillableTimeExactPrecisionEnabled());
		// The combo box holds the enum constants themselves, so the business's mode is selected by
		// equality with one of them.
		completeTasksComboBox.setSelectedItem(business.getCompleteTasksMode());
	
		// The table gets its own ArrayList, so adding or removing rows does not touch the
		// business's currency collection until doInputAction replaces it.
		currencyTable.setCurrencies(new ArrayList<>(business.getCurrencies()));
		currencyTable.setDefaultCurrency(business.getDefaultCurrency());
		// A model listener is needed besides the selection listener: adding or removing a currency
		// changes the row count without necessarily changing the selection, and the Remove button
		// depends on the count.
		currencyTable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateCurrencyButtons();
			}
		});
		
		// As with invoice numbering, these calls fire the listeners that refresh
		// projectNumberPreviewLabel from the loaded counter and format.
		projectNumberingCheckBox.setSelected(business.getProjectNumberingEnabled());
		projectNumberingCounterSpinner.setValue(business.getProjectNumberingCounter());
		projectNumberingFormatField.setText(business.getProjectNumberingFormat());
		
		// Every entry whose created time is after this moment counts as new in doInputAction, and
		// every other entry whose updated time is after it counts as changed. For example, if the
		// dialog opens at 10:00, a category created at 10:05 is added, an older one edited at
		// 10:07 is copied onto the live category, and an untouched one is skipped. Date.after is
		// strict, so a time equal to openedDate counts as neither.
		openedDate = new Date();
		
		// when the catalog table is updated, we don't want any changes to take effect until the
		// dialog is closed. So we make copies of the items in the catalog table and work on
		// those instead of the actual business items.
		List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();
		// doInputAction matches each copy back to its original by UUID and tests its created time
		// against openedDate, so this relies on copyFrom carrying both across; a copy with a fresh
		// UUID would be added as a new item and its original removed.
		for (CatalogItem item : business.getCatalogItems()) {
			CatalogItem copy = new CatalogItem();
			copy.copyFrom(item);
			catalogItems.add(copy);
		}
		catalogTable.setCatalogItems(catalogItems);
		
		// Equality with each constant picks the button; for a loaded unit that matches neither,
		// the default kilometer selection from createProjectsPanel stays.
		kilometerRadio.setSelected(business.getDefaultDistanceUnit().equals(DistanceUnit.KILOMETER));
		mileRadio.setSelected(business.getDefaultDistanceUnit().equals(DistanceUnit.MILE));
		
		// also do same for trips: we don't want any changes to take effect
		// until the dialog is closed. So we make copies and work on those instead of the actual
		// business trip rates.
		List<TripRate> tripRates = new ArrayList<TripRate>();
		// Trip rate copies. Like the other copies, they are matched by UUID when saving, so a rate
		// removed from the table here is removed from the business only at confirmation.
		for (TripRate rate : business.getTripRates()) {
			TripRate copy = new TripRate();
			copy.copyFrom(rate);
			tripRates.add(copy);
		}
		tripRateTable.setRates(tripRates);

		// also do same for task categories: we don't want any changes to take effect
		// until the dialog is closed. So we make copies and work on those instead of the actual
		// business task categories.
		List<TaskCategory> taskCategories = new ArrayList<TaskCategory>();
		// Task category copies; doInputAction reads them back with getAllCategories.
		for (TaskCategory category : business.getTaskCategories()) {
			TaskCategory copy = new TaskCategory();
			copy.copyFrom(category);
			taskCategories.add(copy);
		}
		taskCategoryTable.setCategories(taskCategories);

		// also do same for expense categories: we don't want any changes to take effect
		// until the dialog is closed. So we make copies and work on those instead of the actual
		// business expense categories.
		List<ExpenseCategory> expenseCategories = new ArrayList<ExpenseCategory>();
		// Expense category copies; doInputAction reads them back with getCategories.
		for (ExpenseCategory category : business.getExpenseCategories()) {
			ExpenseCategory copy = new ExpenseCategory();
			copy.copyFrom(category);
			expenseCategories.add(copy);
		}
		expenseCategoryTable.setCategories(expenseCategories);
		
		// create a new business that will hold the catalogue item and tax copies, so that
		// the tables modify the copies and not the actual business objects until the
		// dialog is closed.
		Business copyBusinessForCatalogItems = new Business();
		// The stand-alone Business takes a copy of the live business's fields, and then its
		// catalog items are replaced with the copied items, so the tax and tax group copies below
		// refer to this object and not to the live business.
		copyBusinessForCatalogItems.copyFrom(business);
		copyBusinessForCatalogItems.setCatalogItems(new HashSet<CatalogItem>(catalogItems));
		
		// do same for taxes
		List<Tax> taxes = new ArrayList<Tax>();
		// setBusiness is called before copyFrom, the same order doInputAction uses when it copies
		// a new tax back onto the live business.
		for (Tax tax : business.getTaxes()) {
			Tax copy = new Tax();
			copy.setBusiness(copyBusinessForCatalogItems);
			copy.copyFrom(tax);
			taxes.add(copy);
		}
		taxTable.setTaxes(taxes);
		// The copied business gets the tax copies as its own taxes; the tax group copies below are
		// handed only to the tax group table.
		copyBusinessForCatalogItems.setTaxes(new HashSet<Tax>(taxes));
		
		// do same for tax groups
		List<TaxGroup> taxGroups = new ArrayList<TaxGroup>();
		// Group copies point at the copied business, so edits in TaxGroupEditDialog change these
		// copies; doInputAction copies them onto the live groups.
		for (TaxGroup group : business.getTaxGroups()) {
			TaxGroup copy = new TaxGroup();
			copy.setBusiness(copyBusinessForCatalogItems);
			copy.copyFrom(group);
			taxGroups.add(copy);
		}
		taxGroupTable.setGroups(taxGroups);
		
		// Loaded after all tables are filled because the billing listener touches the trip rate
		// rows, the task billing rows, the product rows and the task category table. Loading false
		// here, for example, hides the whole billing panel, the trip rate rows and the product
		// rows, and passes false to taskCategoryTable.setSelectedOnly.
		billingEnabledCheckBox.setSelected(business.isBillingEnabled());
		
		// Existing data locks a switch at its loaded value: with even one invoice or one product,
		// billing cannot be changed here; each of expenses, trips and products is locked in the
		// same way by its own kind of data.
		billingEnabledCheckBox.setEnabled(!business.hasInvoices() && !business.hasProducts());
		expensesEnabledCheckBox.setEnabled(!business.hasExpenses());
		tripsEnabledCheckBox.setEnabled(!business.hasTrips());
		productsEnabledCheckBox.setEnabled(!business.hasProducts());
		
		// Puts keyboard focus on the company name once the dialog is shown.
		FocusUtil.requestFocusWhenOpened(this, nameField);
	}
	
	/**
	 * Called from the base constructor, so it runs before this class's constructor body and must
	 * not use the business field, which is still null. The Billing tab is built before the
	 * Projects tab, but no listener that crosses tabs runs during construction; each first runs
	 * when the constructor loads the checkboxes, after both tabs exist.
	 */
	@Override
	protected JPanel createContentPanel() {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());

		JTabbedPane tabPane = new JTabbedPane();

		JPanel companyPanel = createCompanyPanel();
		tabPane.addTab(I18nSupport.getString("company"), companyPanel);

		JComponent currencyPanel = createCurrencyPanel();
		tabPane.addTab(I18nSupport.getString("currency"), currencyPanel);

		JComponent billingPanel = createBillingPanel();
		tabPane.addTab(I18nSupport.getString("business.billing"), billingPanel);
		
		JComponent projectsPanel = createProjectsPanel();
		tabPane.addTab(I18nSupport.getString("projects"), projectsPanel);
		
		contentPanel.add(tabPane, BorderLayout.CENTER);
		return contentPanel;
	}
	
	/**
	 * Builds the Projects tab as one grid: project numbering, task settings, expenses, trips and
	 * products. The left column holds right-aligned labels and the right column the inputs, while
	 * headings and checkbox rows span both columns. The result is wrapped in a vertical-only
	 * scroll pane.
	 */
	private JComponent createProjectsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JLabel projectNumberingHeadingsLabel = new JLabel(I18nSupport.getString("business.projects.numbering"));
		projectNumberingHeadingsLabel.setFont(projectNumberingHeadingsLabel.getFont().deriveFont(Font.BOLD));
		
		projectNumberingCheckBox = new JCheckBox(I18nSupport.getString("business.projects.numbering.enabled"));
		// Starts selected so every numbering row is visible; the constructor's load fires the
		// listener below only if the business has numbering turned off.
		projectNumberingCheckBox.setSelected(true);
		
		final JLabel counterLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.counter"));
		final JLabel formatLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.format"));
		final JLabel numberLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.nextnumber"));

		// The counter runs from 0 to 99999 and starts at 1; five columns are enough to show its
		// widest value.
		projectNumberingCounterSpinner = new JXSpinner(new SpinnerNumberModel(1, 0, 99999, 1));
		projectNumberingCounterSpinner.setColumns(5);
		projectNumberingCounterSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateProjectNumberPreview();
			}
		});
		
		projectNumberingFormatField = new JTextField(35);
		projectNumberingFormatField.setText(Business.DEFAULT_PROJECT_NUMBERING_FORMAT);
		// All three document events call the same update, so typing, deleting or pasting in the
		// format field refreshes the preview immediately.
		projectNumberingFormatField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateProjectNumberPreview();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateProjectNumberPreview();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateProjectNumberPreview();
			}
		});

		projectNumberPreviewLabel = new JLabel();
		projectNumberPreviewLabel.setFont(projectNumberPreviewLabel.getFont().deriveFont(Font.BOLD));
		
		final JXLinkLabel projectNumberingFormatFieldExamplesLink = new JXLinkLabel(I18nSupport.getString("business.projects.numbering.format.examples"));
		projectNumberingFormatFieldExamplesLink.setIcon(new TriangleIcon(5, 3, Color.BLACK));
		projectNumberingFormatFieldExamplesLink.setHorizontalTextPosition(JLabel.LEFT);
		projectNumberingFormatFieldExamplesLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The counter is read at click time, so the example labels use whatever value the
				// spinner shows now.
				int counter = (Integer) projectNumberingCounterSpinner.getValue();
				
				// Template strings offered as quick choices; each null entry becomes a menu
				// separator, splitting the list into three groups.
				final String[] formats = new String[] {
						"${counter?string(\"000\")}",
						"${counter?string(\"0000\")}",
						"${counter?string(\"00000\")}",
						null, // separator
						"ABC-${counter?string(\"0000\")}",
						null, // separator
						"${.now?string(\"yy\")}-${counter?string(\"0000\")}",
						"${.now?string(\"yyyy\")}-${counter?string(\"0000\")}"
				};
				
				JPopupMenu popupMenu = new JPopupMenu();
				for (final String format : formats) {
					if (format != null) {
						// The menu item shows the formatted result for the current counter, but
						// choosing it puts the template itself into the format field. That text
						// change fires the document listener, which updates the preview label.
						String example = Business.generateProjectNumber(counter, format);
						final JMenuItem item = new JMenuItem(example);
						item.setHorizontalAlignment(SwingConstants.RIGHT);
						item.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								projectNumberingFormatField.setText(format);
							}
						});
						popupMenu.add(item);
					} else {
						popupMenu.addSeparator();
					}
				}
				
				// x 0 and y equal to the link's height place the popup's top-left corner just
				// below the link's bottom-left corner.
				int x = 0;
				int y = projectNumberingFormatFieldExamplesLink.getHeight();
				popupMenu.show(projectNumberingFormatFieldExamplesLink, x, y);
			}
		});
		
		final JPanel projectNumberFormatPanel = new JPanel();
		projectNumberFormatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		projectNumberFormatPanel.add(projectNumberingFormatField);
		projectNumberFormatPanel.add(Box.createHorizontalStrut(5));
		projectNumberFormatPanel.add(projectNumberingFormatFieldExamplesLink);

		// Computes a first preview from the default counter 1 and the default format; the
		// constructor later replaces both values, and their listeners redo it.
		updateProjectNumberPreview();
		
		JXLinkLabel projectNumberingLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		projectNumberingLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					// A help page that cannot be opened is only logged; the dialog keeps working
					// and the user sees no message.
					SystemUtilities.openHelpFile("projects.html#projects-numbering");
				} catch (Exception exception) {
					logger.warn("Can't open help for automatic project numbering", exception);
				}
			}
		});
		
		JPanel checkboxPanel = new JPanel();
		checkboxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		checkboxPanel.add(projectNumberingCheckBox);
		checkboxPanel.add(Box.createHorizontalStrut(5));
		checkboxPanel.add(projectNumberingLearnMoreLink);

		// Each of the six numbering widgets is shown only while the box is selected, and pack
		// resizes the dialog to the new set of visible rows.
		projectNumberingCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				formatLabel.setVisible(projectNumberingCheckBox.isSelected());
				projectNumberFormatPanel.setVisible(projectNumberingCheckBox.isSelected());
				counterLabel.setVisible(projectNumberingCheckBox.isSelected());
				projectNumberingCounterSpinner.setVisible(projectNumberingCheckBox.isSelected());
				numberLabel.setVisible(projectNumberingCheckBox.isSelected());
				projectNumberPreviewLabel.setVisible(projectNumberingCheckBox.isSelected());
				BusinessEditDialog.this.pack();
			}
		});

		JLabel taskHeadingLabel = new JLabel(I18nSupport.getString("tasks"));
		taskHeadingLabel.setFont(taskHeadingLabel.getFont().deriveFont(Font.BOLD));
		
		taskBillingLabel = new JLabel(I18nSupport.getStringWithColon("task.billing"));
		
		timeRoundingRule = new TimeRoundingLabel();
		timeRoundingPanel = UiFactory.keyedLabeledField("business.tasks.timerounding.explanation", timeRoundingRule);

		// Holds the business's billable-time exact precision flag; it is hidden together with the
		// task billing rows when billing is off.
		billableTimeExactPrecisionCheckBox = new JCheckBox(I18nSupport.getString("business.tasks.exactprecision.explanation"));
		
		JXLinkLabel billableTimeExactPrecisionLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		billableTimeExactPrecisionLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("tasks.html#tasks-billable-time-precision");
				} catch (Exception exception) {
					logger.warn("Can't open help for billable time precision", exception);
				}
			}
		});

		billableExactPrecisionPanel = new JPanel();
		billableExactPrecisionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		billableExactPrecisionPanel.add(billableTimeExactPrecisionCheckBox);
		billableExactPrecisionPanel.add(Box.createHorizontalStrut(5));
		billableExactPrecisionPanel.add(billableTimeExactPrecisionLearnMoreLink);
		
		// The combo box model is filled with every CompleteTasksMode constant, in declaration
		// order.
		completeTasksComboBox = new JComboBox(Business.CompleteTasksMode.values());
		completeTasksComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The default renderer first sets colours and text from the value; for the three
				// known modes the text is then replaced by a localized label, and any other value
				// keeps its default text.
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value.equals(CompleteTasksMode.NEVER)) {
					setText(I18nSupport.getString("business.tasks.completetasks.never"));
				} else if (value.equals(CompleteTasksMode.PROMPT)) { 
					setText(I18nSupport.getString("business.tasks.completetasks.prompt"));
				} else if (value.equals(CompleteTasksMode.AUTOMATICALLY)) { 
					setText(I18nSupport.getString("business.tasks.completetasks.automatically"));
				}
				return c;
			}
		});
		JXLinkLabel completeTasksLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		completeTasksLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("tasks.html#tasks-marking-invoiced-tasks-as-completed");
				} catch (Exception exception) {
					logger.warn("Can't open help for CompleteTasksMode", exception);
				}
			}
		});

		completeTasksPanel = new JPanel();
		completeTasksPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		completeTasksPanel.add(new JLabel(I18nSupport.getString("business.tasks.completetasks.explanation")));
		completeTasksPanel.add(Box.createHorizontalStrut(5));
		completeTasksPanel.add(completeTasksComboBox);
		completeTasksPanel.add(Box.createHorizontalStrut(5));
		completeTasksPanel.add(completeTasksLearnMoreLink);
		
		JLabel taskCategoriesLabel = new JLabel(I18nSupport.getStringWithColon("task.categories"));

		// expense panel
		JLabel expenseHeadingLabel = new JLabel(I18nSupport.getString("expenses"));
		// Expenses section; its checkbox hides or shows the category label and panel.
		expenseHeadingLabel.setFont(expenseHeadingLabel.getFont().deriveFont(Font.BOLD));
		
		expensesEnabledCheckBox = new JCheckBox(I18nSupport.getString("business.expenses.enabled"));
		// Selected by default so the category rows start visible; the constructor loads the real
		// value.
		expensesEnabledCheckBox.setSelected(true);
		
		final JLabel expenseCategoryLabel = new JLabel(I18nSupport.getStringWithColon("expense.categories"));
		final JPanel expenseCategoryPanel = createExpenseCategoryPanel();
		// Only the category label and panel depend on this box; the expense heading and the
		// checkbox row stay visible when expenses are off.
		expensesEnabledCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				expenseCategoryLabel.setVisible(expensesEnabledCheckBox.isSelected());
				expenseCategoryPanel.setVisible(expensesEnabledCheckBox.isSelected());
			}
		});
		
		JXLinkLabel expenseLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		expenseLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("expenses.html");
				} catch (Exception exception) {
					logger.warn("Can't open help for expenses", exception);
				}
			}
		});

		JPanel checkBoxPanel2 = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		checkBoxPanel2.add(expensesEnabledCheckBox);
		checkBoxPanel2.add(Box.createHorizontalStrut(5));
		checkBoxPanel2.add(expenseLearnMoreLink);
		
		// trip panel
		JLabel tripHeadingLabel = new JLabel(I18nSupport.getString("trips"));
		// Trips section: the distance unit row depends on trips alone, and the rate rows depend on
		// trips and billing together.
		tripHeadingLabel.setFont(tripHeadingLabel.getFont().deriveFont(Font.BOLD));

		tripsEnabledCheckBox = new JCheckBox(I18nSupport.getString("business.trips.enabled"));
		tripsEnabledCheckBox.setSelected(true);

		final JLabel distanceUnitLabel = new JLabel(I18nSupport.getStringWithColon("trip.distance.unit"));
		tripRateLabel = new JLabel(I18nSupport.getStringWithColon("trip.rates"));
		tripRatePanel = createTripRatePanel();
		
		// Each radio label appends the DistanceUnit constant's string form in parentheses after
		// the localized unit name.
		kilometerRadio = new JRadioButton(I18nSupport.getString("trip.distance.unit.kilometer") + " (" + DistanceUnit.KILOMETER + ")");
		mileRadio = new JRadioButton(I18nSupport.getString("trip.distance.unit.mile") + " (" + DistanceUnit.MILE + ")");
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(kilometerRadio);
		buttonGroup.add(mileRadio);
		kilometerRadio.setSelected(true);
		final JPanel tripDistanceUnitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		tripDistanceUnitPanel.add(kilometerRadio);
		tripDistanceUnitPanel.add(Box.createHorizontalStrut(5));
		tripDistanceUnitPanel.add(mileRadio);
		
		// Example: trips on but billing off shows the distance unit row and hides the rates; trips
		// on and billing on shows both. The billing listener applies the same combined rule to the
		// rate rows.
		tripsEnabledCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				distanceUnitLabel.setVisible(tripsEnabledCheckBox.isSelected());
				tripDistanceUnitPanel.setVisible(tripsEnabledCheckBox.isSelected());
				tripRateLabel.setVisible(tripsEnabledCheckBox.isSelected() && billingEnabledCheckBox.isSelected());
				tripRatePanel.setVisible(tripsEnabledCheckBox.isSelected() && billingEnabledCheckBox.isSelected());
			}
		});
		
		JXLinkLabel tripLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		tripLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("trips.html");
				} catch (Exception exception) {
					logger.warn("Can't open help for trips", exception);
				}
			}
		});

		JPanel checkBoxPanel3 = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		checkBoxPanel3.add(tripsEnabledCheckBox);
		checkBoxPanel3.add(Box.createHorizontalStrut(5));
		checkBoxPanel3.add(tripLearnMoreLink);
		
		// products panel
		productsLabel = new JLabel(I18nSupport.getString("products"));
		// Products section; the billing listener hides both the heading and the checkbox row when
		// billing is off.
		productsLabel.setFont(productsLabel.getFont().deriveFont(Font.BOLD));
		
		productsEnabledCheckBox = new JCheckBox(I18nSupport.getString("business.products.enabled"));
		productsEnabledCheckBox.setSelected(true);
		
		JXLinkLabel productLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		productLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("products.html");
				} catch (Exception exception) {
					logger.warn("Can't open help for products", exception);
				}
			}
		});

		productsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		productsPanel.add(productsEnabledCheckBox);
		productsPanel.add(Box.createHorizontalStrut(5));
		productsPanel.add(productLearnMoreLink);
		
		// Rows are numbered by incrementing row, so a new row can be inserted anywhere without
		// renumbering the rest. Section headings use a top inset of 15 to separate the groups; the
		// other rows use 5.
		int row = 0;
		panel.add(projectNumberingHeadingsLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(checkboxPanel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(formatLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(projectNumberFormatPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(counterLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(projectNumberingCounterSpinner, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(numberLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(projectNumberPreviewLabel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(taskHeadingLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));

		row++;
		panel.add(taskBillingLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(completeTasksPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		row++;
		panel.add(timeRoundingPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		
		row++;
		panel.add(billableExactPrecisionPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(taskCategoriesLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The task category panel has weighty 1.0, so extra vertical space goes to this table and,
		// with the same weight, to the expense and trip rate tables.
		panel.add(createTaskCategoryPanel(), new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(expenseHeadingLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(checkBoxPanel2, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(expenseCategoryLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(expenseCategoryPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(tripHeadingLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(checkBoxPanel3, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(distanceUnitLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(tripDistanceUnitPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		
		row++;
		panel.add(tripRateLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(tripRatePanel, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(productsLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(productsPanel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		// The vertical scroll step is 30 pixels and the viewport asks for 620 by 600. With the
		// horizontal bar set to never, wide content is squeezed to the viewport width instead of
		// scrolling sideways.
		JScrollPane sp = new JScrollPane(panel);
		sp.getVerticalScrollBar().setUnitIncrement(30);
		sp.getViewport().setPreferredSize(new Dimension(620, 600));
		sp.setBorder(BorderFactory.createEmptyBorder());
		sp.setOpaque(false);
		sp.getViewport().setOpaque(false);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		return sp;
	}
	
	/**
	 * Builds the task category table with New, Edit and Delete buttons under it. New and Edit open
	 * sub-dialogs that work on the table's copies, and Delete refuses any category that a stored
	 * task still uses.
	 */
	private JPanel createTaskCategoryPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		taskCategoryTable = new TaskCategoryTable();
		taskCategoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateTaskCategoryButtons();
			}
		});

		// One action object serves both as the table's edit action and as the Edit button's
		// listener, so both open the same dialog.
		BaseAction editAction = new BaseAction("") {
			public void actionPerformed(ActionEvent e) {
				TaskCategory selectedCategory = (TaskCategory) taskCategoryTable.getSelectedRowValue();
				
				// The dialog gets the selected copy, the table and the current billing checkbox
				// state, so billing-related category settings follow the unsaved checkbox rather
				// than the stored business.
				EditCategoryDialog dialog = new EditCategoryDialog(BusinessEditDialog.this, selectedCategory, taskCategoryTable, billingEnabledCheckBox.isSelected());
				dialog.pack();
				dialog.setLocationRelativeTo(BusinessEditDialog.this);
				dialog.setVisible(true);
			}
		};
		taskCategoryTable.setEditAction(editAction);

		taskCategoryNewButton = new JButton(I18nSupport.getString("common.action.new"));
		taskCategoryNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The prompt returns null when nothing is created, in which case the table is left
				// as it was.
				TaskCategory newCategory = NewCategoryDialog.promptNewCategory(BusinessEditDialog.this, billingEnabledCheckBox.isSelected());
				if (newCategory != null) {
					taskCategoryTable.addCategory(newCategory);
				}
			}
		});

		taskCategoryEditButton = new JButton(I18nSupport.getString("common.action.edit"));
		taskCategoryEditButton.addActionListener(editAction);

		taskCategoryDeleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		taskCategoryDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The scan covers every client in the repository's data, not just this business's,
				// and compares categories by UUID because the table holds copies. Tasks without a
				// category are skipped. The loops do not stop at the first match; only whether any
				// match exists matters.
				TaskCategory selectedCategory = (TaskCategory) taskCategoryTable.getSelectedRowValue();
				
				boolean hasTasks = false;
				for (Client client : Repository.getInstance().getData().getClients()) {
					for (Project project : client.getProjects()) {
						for (Task task : project.getTasks()) {
							if (task.getCategory() != null && task.getCategory().getUuid().equals(selectedCategory.getUuid())) {
								hasTasks = true;
							}
						}
					}
				}
				
				// A category still used by any task stays in the table and a warning is shown;
				// otherwise it is removed from the table only, and from the business when
				// doInputAction runs.
				if (hasTasks) {
					JOptionPane.showMessageDialog(
							BusinessEditDialog.this,
							I18nSupport.getString("task.category.message.nondeletablewarning"),
							I18nSupport.getString("task.category.action.delete"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					taskCategoryTable.removeCategory(selectedCategory);
				}
			}
		});

		// The new table has no selection yet, so this starts Edit and Delete disabled.
		updateTaskCategoryButtons();
		
		JPanel buttonsPanel = new JPanel();

		// Three preferred-width columns with 5-pixel gaps, one row centred vertically.
		buttonsPanel.setLayout(new FormLayout("pref, 5px, pref, 5px, pref", "center:pref:grow"));
		buttonsPanel.add(taskCategoryNewButton, new CellConstraints(1, 1));
		buttonsPanel.add(taskCategoryEditButton, new CellConstraints(3, 1));
		buttonsPanel.add(taskCategoryDeleteButton, new CellConstraints(5, 1));
		
		// The table uses grid row 1 and the buttons row 2; only the table takes extra width and
		// height.
		panel.add(StripedTable.createStripedScrollPane(taskCategoryTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Builds the expense category list with New, Edit and Delete buttons, working like the task
	 * category panel: edits go to copies, and Delete refuses a category any stored expense still
	 * uses.
	 */
	private JPanel createExpenseCategoryPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		expenseCategoryTable = new ExpenseCategoryPanel();
		expenseCategoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateExpenseCategoryButtons();
			}
		});

		BaseAction editAction = new BaseAction("") {
			public void actionPerformed(ActionEvent e) {
				ExpenseCategory selectedCategory = (ExpenseCategory) expenseCategoryTable.getSelectedRowValue();
				
				// The dialog receives the selected copy and the table, so the edit stays within
				// this dialog's copies until confirmation.
				EditExpenseCategoryDialog dialog = new EditExpenseCategoryDialog(BusinessEditDialog.this, selectedCategory, expenseCategoryTable);
				dialog.pack();
				dialog.setLocationRelativeTo(BusinessEditDialog.this);
				dialog.setVisible(true);
			}
		};
		expenseCategoryTable.setEditAction(editAction);

		expenseCategoryNewButton = new JButton(I18nSupport.getString("common.action.new"));
		expenseCategoryNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means no category was created, so nothing is added.
				ExpenseCategory newCategory = NewExpenseCategoryDialog.showNewCategoryDialog(BusinessEditDialog.this);
				if (newCategory != null) {
					expenseCategoryTable.addCategory(newCategory);
				}
			}
		});

		expenseCategoryEditButton = new JButton(I18nSupport.getString("common.action.edit"));
		expenseCategoryEditButton.addActionListener(editAction);

		expenseCategoryDeleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		expenseCategoryDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ExpenseCategory selectedCategory = (ExpenseCategory) expenseCategoryTable.getSelectedRowValue();
				
				// Checks expenses of every project of every client in the repository, matching by
				// UUID; expenses without a category are skipped.
				boolean hasExpenses = false;
				for (Client client : Repository.getInstance().getData().getClients()) {
					for (Project project : client.getProjects()) {
						for (Expense expense : project.getExpenses()) {
							if (expense.getCategory() != null && expense.getCategory().getUuid().equals(selectedCategory.getUuid())) {
								hasExpenses = true;
							}
						}
					}
				}
				
				// Used categories stay and a warning is shown; unused ones are removed from the
				// list only until doInputAction applies the removal.
				if (hasExpenses) {
					JOptionPane.showMessageDialog(
							BusinessEditDialog.this,
							I18nSupport.getString("expense.category.message.nondeletablewarning"),
							I18nSupport.getString("expense.category.action.delete"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					expenseCategoryTable.removeCategory(selectedCategory);
				}
			}
		});

		updateExpenseCategoryButtons();
		
		JPanel buttonsPanel = new JPanel();

		buttonsPanel.setLayout(new FormLayout("pref, 5px, pref, 5px, pref", "center:pref:grow"));
		buttonsPanel.add(expenseCategoryNewButton, new CellConstraints(1, 1));
		buttonsPanel.add(expenseCategoryEditButton, new CellConstraints(3, 1));
		buttonsPanel.add(expenseCategoryDeleteButton, new CellConstraints(5, 1));
		
		panel.add(StripedTable.createStripedScrollPane(expenseCategoryTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Builds the trip rate table with New, Edit and Delete buttons. Edit first finds out how the
	 * selected rate is used by stored trips, and Delete refuses a rate that any trip uses.
	 */
	private JPanel createTripRatePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		tripRateTable = new TripRateTable();
		tripRateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateTripRateButtons();
			}
		});

		BaseAction editAction = new BaseAction("") {
			public void actionPerformed(ActionEvent e) {
				TripRate selectedRate = (TripRate) tripRateTable.getSelectedRowValue();
				
				// Both flags come from one scan of all trips in the repository, matched by rate
				// UUID. For example, a rate used by three trips of which one is invoiced gives
				// true and true; a rate no trip uses gives false and false; areTripsInvoiced is
				// true only if areTripsUsingRate is.
				boolean areTripsUsingRate = false;
				boolean areTripsInvoiced = false;
				for (Client client : Repository.getInstance().getData().getClients()) {
					for (Project project : client.getProjects()) {
						for (Trip trip : project.getTrips()) {
							if (trip.getRate() != null && trip.getRate().getUuid().equals(selectedRate.getUuid())) {
								areTripsUsingRate = true;
								if (trip.isInvoiced()) {
									areTripsInvoiced = true;
								}
							}
						}
					}
				}
				
				// The two flags are passed to the edit dialog along with the selected copy and the
				// table.
				TripRateEditDialog dialog = new TripRateEditDialog(BusinessEditDialog.this, selectedRate, tripRateTable, areTripsUsingRate, areTripsInvoiced);
				dialog.pack();
				dialog.setLocationRelativeTo(BusinessEditDialog.this);
				dialog.setVisible(true);
			}
		};
		tripRateTable.setEditAction(editAction);

		tripRateNewButton = new JButton(I18nSupport.getString("common.action.new"));
		tripRateNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The new rate's unit follows the distance unit selected on screen now, which may
				// differ from the stored business unit until confirmation.
				TripRate newRate = NewTripRateDialog.showDialog(
						BusinessEditDialog.this,
						kilometerRadio.isSelected() ? DistanceUnit.KILOMETER : DistanceUnit.MILE
						);
				if (newRate != null) {
					tripRateTable.addRate(newRate);
				}
			}
		});

		tripRateEditButton = new JButton(I18nSupport.getString("common.action.edit"));
		tripRateEditButton.addActionListener(editAction);

		tripRateDeleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		tripRateDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TripRate selectedRate = (TripRate) tripRateTable.getSelectedRowValue();
				
				// Same scan as in the edit action, but only whether any trip uses the rate matters
				// here.
				boolean hasTrips = false;
				for (Client client : Repository.getInstance().getData().getClients()) {
					for (Project project : client.getProjects()) {
						for (Trip trip : project.getTrips()) {
							if (trip.getRate() != null && trip.getRate().getUuid().equals(selectedRate.getUuid())) {
								hasTrips = true;
							}
						}
					}
				}
				
				// A rate still used by a trip stays and a warning is shown; otherwise it is
				// removed from the table until doInputAction applies it.
				if (hasTrips) {
					JOptionPane.showMessageDialog(
							BusinessEditDialog.this,
							I18nSupport.getString("trip.rate.message.nondeletablewarning"),
							I18nSupport.getString("trip.rate.action.delete"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					tripRateTable.removeRate(selectedRate);
				}
			}
		});

		updateTripRateButtons();
		
		JPanel buttonsPanel = new JPanel();

		buttonsPanel.setLayout(new FormLayout("pref, 5px, pref, 5px, pref", "center:pref:grow"));
		buttonsPanel.add(tripRateNewButton, new CellConstraints(1, 1));
		buttonsPanel.add(tripRateEditButton, new CellConstraints(3, 1));
		buttonsPanel.add(tripRateDeleteButton, new CellConstraints(5, 1));
		
		panel.add(StripedTable.createStripedScrollPane(tripRateTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Builds the Currency tab: the currency table on the left and Add, Remove and Default buttons
	 * stacked to its right.
	 */
	private JPanel createCurrencyPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		currencyAddButton = new JButton(I18nSupport.getString("common.action.add"));
		currencyAddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The add dialog receives the table itself, so it adds rows directly to it; the
				// model listener from the constructor then refreshes the buttons.
				final AddCurrencyDialog dialog = new AddCurrencyDialog(BusinessEditDialog.this, currencyTable);
				dialog.pack();
				dialog.setLocationRelativeTo(BusinessEditDialog.this);
				dialog.setVisible(true);				
			}
		});

		currencyRemoveButton = new JButton(I18nSupport.getString("common.action.remove"));
		currencyRemoveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Works on the selected row; updateCurrencyButtons disables Remove while nothing
				// is selected and while only one currency is left.
				currencyTable.remove(currencyTable.getSelectedRow());
			}
		});

		currencyDefaultButton = new JButton(I18nSupport.getString("common.text.default"));
		currencyDefaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Marks the selected row as the default; doInputAction reads it back with
				// getDefaultCurrency.
				currencyTable.setDefaultCurrencyAt(currencyTable.getSelectedRow());
			}
		});
		
		// The table is created after the buttons, and updateCurrencyButtons runs only after that,
		// because it reads both the table and the buttons.
		currencyTable = new CurrencyTable();
		currencyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateCurrencyButtons();
			}			
		});

		updateCurrencyButtons();
		
		// The table spans grid rows 1 to 4 and takes most of the width. The glue in row 4 has
		// weighty 10.0 against the table's 5.0, which keeps the buttons packed at the top of the
		// column.
		panel.add(StripedTable.createStripedScrollPane(currencyTable), new GridBagConstraints(0, 1, 1, 4, 1.0, 5.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(currencyAddButton, new GridBagConstraints(1, 1, 1, 1, 0.1, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(currencyRemoveButton, new GridBagConstraints(1, 2, 1, 1, 0.1, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(currencyDefaultButton, new GridBagConstraints(1, 3, 1, 1, 0.1, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 4, 1, 1, 0.0, 10.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
	}
	
	/**
	 * Both buttons follow the selection: enabled while a catalog row is selected, disabled
	 * otherwise.
	 */
	private void updateCatalogButtons() {
		boolean anySelected = catalogTable.hasSelectedRow();
		catalogDeleteButton.setEnabled(anySelected);
		catalogEditButton.setEnabled(anySelected);
	}
	
	/**
	 * Enables Edit and Delete while a task category row is selected.
	 */
	private void updateTaskCategoryButtons() {
		boolean anySelected = taskCategoryTable.hasSelectedRow();
		taskCategoryDeleteButton.setEnabled(anySelected);
		taskCategoryEditButton.setEnabled(anySelected);
	}
	
	/**
	 * Enables Edit and Delete while an expense category row is selected.
	 */
	private void updateExpenseCategoryButtons() {
		boolean anySelected = expenseCategoryTable.hasSelectedRow();
		expenseCategoryDeleteButton.setEnabled(anySelected);
		expenseCategoryEditButton.setEnabled(anySelected);
	}
	
	/**
	 * Enables Edit and Delete while a trip rate row is selected.
	 */
	private void updateTripRateButtons() {
		boolean anySelected = tripRateTable.hasSelectedRow();
		tripRateDeleteButton.setEnabled(anySelected);
		tripRateEditButton.setEnabled(anySelected);
	}
	
	/**
	 * Default needs a selected row. Remove also needs one, and is off whenever exactly one
	 * currency is left, so the last one cannot be removed. For example, two rows with none
	 * selected disables Remove, two rows with one selected enables it, and one selected row of one
	 * disables it.
	 */
	private void updateCurrencyButtons() {
		int selectedRow = currencyTable.getSelectedRow();
		currencyDefaultButton.setEnabled(selectedRow != -1);
		
		if (currencyTable.getRowCount() == 1) {
			currencyRemoveButton.setEnabled(false);
		} else {
			currencyRemoveButton.setEnabled(selectedRow != -1);
		}
	}
	
	/**
	 * Builds the Company tab: name, registration numbers, then contact details laid out in two
	 * label-and-field pairs per row. On macOS it adds a button that fills the contact fields from
	 * the address book.
	 */
	private JPanel createCompanyPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("company.name"));
		
		JLabel registrationLabel = new JLabel(I18nSupport.getString("company.registration"));
		registrationLabel.setFont(registrationLabel.getFont().deriveFont(Font.BOLD));
		
		JLabel businessNumberLabel = new JLabel(I18nSupport.getStringWithColon("company.registration.businessnumber"));
		JLabel otherNumberLabel = new JLabel(I18nSupport.getStringWithColon("company.registration.othernumber"));
		JLabel taxNumberLabel = new JLabel(I18nSupport.getStringWithColon("company.registration.taxnumber"));
		
		JLabel codeLabel = new JLabel(I18nSupport.getStringWithColon("company.registration.code"));

		JLabel contactLabel = new JLabel(I18nSupport.getString("contact"));
		contactLabel.setFont(registrationLabel.getFont().deriveFont(Font.BOLD));
		
		JLabel attentionLabel = new JLabel(I18nSupport.getStringWithColon("contact.attention"));
		JLabel addressLabel = new JLabel(I18nSupport.getStringWithColon("contact.address"));
		JLabel cityLabel = new JLabel(I18nSupport.getStringWithColon("contact.city"));
		JLabel stateLabel = new JLabel(I18nSupport.getStringWithColon("contact.state"));
		JLabel zipLabel = new JLabel(I18nSupport.getStringWithColon("contact.zip"));
		JLabel countryLabel = new JLabel(I18nSupport.getStringWithColon("contact.country"));

		JLabel phoneLabel = new JLabel(I18nSupport.getStringWithColon("contact.phone"));
		JLabel faxLabel = new JLabel(I18nSupport.getStringWithColon("contact.fax"));
		JLabel mobileLabel = new JLabel(I18nSupport.getStringWithColon("contact.mobile"));
		JLabel otherLabel = new JLabel(I18nSupport.getStringWithColon("contact.other"));
		JLabel emailLabel = new JLabel(I18nSupport.getStringWithColon("contact.email"));
		JLabel websiteLabel = new JLabel(I18nSupport.getStringWithColon("contact.website"));
		
		nameField = new UndoableTextField();
		codeField = new UndoableTextField(30);

		businessNumberField = new UndoableTextField(30);
		otherNumberField = new UndoableTextField(30);
		
		taxNumberField = new UndoableTextField(30);
		
		attentionField = new UndoableTextField();
		addressArea = new JXTextArea(3, 20);
		cityField = new UndoableTextField(20);
		stateField = new UndoableTextField(20);
		zipField = new UndoableTextField(10);
		countryField = new UndoableTextField();
		phoneField = new UndoableTextField(20);
		faxField = new UndoableTextField(20);
		mobileField = new UndoableTextField(20);
		otherField = new UndoableTextField(20);
		emailField = new UndoableTextField(20);
		websiteField = new UndoableTextField(20);
		
		// The address-book button is added only on macOS; on other systems grid row 0 stays empty.
		if (SystemUtils.IS_OS_MAC_OSX) {
			JButton updateFromAddressBookButton = new JButton(I18nSupport.getString("addressbook.action.update"));
			updateFromAddressBookButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Fields are read from the address book's own card; each ContactChooserUtils
					// call picks one value, and the address parts are looked up by the key strings
					// shown.
					ABPerson me = AddressBookUtils.getMe();
					
					String company = ContactChooserUtils.getCompany(me);
					String attention = ContactChooserUtils.getAttention(me);
					String address = ContactChooserUtils.getWorkHomeAddressField(me, "kABAddressStreetKey");
					String city = ContactChooserUtils.getWorkHomeAddressField(me, "kABAddressCityKey");
					String state = ContactChooserUtils.getWorkHomeAddressField(me, "kABAddressStateKey");
					String zip = ContactChooserUtils.getWorkHomeAddressField(me, "kABAddressZIPKey");
					String country = ContactChooserUtils.getWorkHomeAddressField(me, "kABAddressCountryKey");
					String phone = ContactChooserUtils.getPhone(me);
					String mobile = ContactChooserUtils.getMobile(me);
					String fax = ContactChooserUtils.getFax(me);
					String other = ContactChooserUtils.getOther(me);
					String email = ContactChooserUtils.getEmail(me);
					String website = ContactChooserUtils.getWebsite(me);
					
					// Overwrites the name and all twelve contact fields, including with whatever
					// empty values the card gives; the registration numbers and the code are left
					// as they are.
					nameField.setText(company);
					attentionField.setText(attention);
					addressArea.setText(address);
					cityField.setText(city);
					stateField.setText(state);
					zipField.setText(zip);
					countryField.setText(country);
					phoneField.setText(phone);
					mobileField.setText(mobile);
					faxField.setText(fax);
					otherField.setText(other);
					emailField.setText(email);
					websiteField.setText(website);
				}
			});
			
			panel.add(updateFromAddressBookButton, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
		}
		
		// Rows start at 1 because row 0 is kept for the address-book button.
		int row = 1;
		panel.add(nameLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(nameField, new GridBagConstraints(1, row, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(registrationLabel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(businessNumberLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(businessNumberField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(taxNumberLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taxNumberField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(otherNumberLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(otherNumberField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(codeLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(codeField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(contactLabel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(attentionLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(attentionField, new GridBagConstraints(1, row, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		// An empty glue row used as vertical spacing between field groups.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, row, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(addressLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The address area sits in its own scroll pane so text longer than its three rows can
		// scroll.
		panel.add(new JScrollPane(addressArea), new GridBagConstraints(1, row, 3, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(cityLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(cityField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(stateLabel, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(stateField, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(countryLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(countryField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(zipLabel, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(zipField, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, row, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(phoneLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(phoneField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(faxLabel, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(faxField, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(mobileLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(mobileField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(otherLabel, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(otherField, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(emailLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(emailField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(websiteLabel, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(websiteField, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		// The last glue row has weighty 1.0, so it takes all extra height and keeps the fields at
		// the top.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, row, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}
	
	/**
	 * Builds the Billing tab: a billing checkbox above a panel with invoice terms, the catalog,
	 * invoice numbering, the financial year and taxes. The checkbox hides the whole panel when
	 * cleared, and the result is wrapped in a vertical-only scroll pane.
	 */
	private JComponent createBillingPanel() {
		// Final so the billing listener can hide this panel; the checkbox itself is placed outside
		// it, in contentPanel, so it stays visible.
		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		billingEnabledCheckBox = new JCheckBox(I18nSupport.getString("business.billing.enabled"));
		billingEnabledCheckBox.setSelected(true);
		// Besides hiding this tab's panel, the listener also reaches into the Projects tab. The
		// trip rate rows need trips and billing, and the task billing, completion, precision and
		// product rows need billing. The billing state is passed to the task category table, and
		// pack resizes the dialog.
		billingEnabledCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				panel.setVisible(billingEnabledCheckBox.isSelected());
				
				tripRateLabel.setVisible(tripsEnabledCheckBox.isSelected() && billingEnabledCheckBox.isSelected());
				tripRatePanel.setVisible(tripsEnabledCheckBox.isSelected() && billingEnabledCheckBox.isSelected());
				taskBillingLabel.setVisible(billingEnabledCheckBox.isSelected());
				timeRoundingPanel.setVisible(billingEnabledCheckBox.isSelected());
				billableExactPrecisionPanel.setVisible(billingEnabledCheckBox.isSelected());
				completeTasksPanel.setVisible(billingEnabledCheckBox.isSelected());
				taskCategoryTable.setSelectedOnly(billingEnabledCheckBox.isSelected());
				productsLabel.setVisible(billingEnabledCheckBox.isSelected());
				productsPanel.setVisible(billingEnabledCheckBox.isSelected());
				
				BusinessEditDialog.this.pack();
			}
		});
		
		JLabel invoicingHeadingLabel = new JLabel(I18nSupport.getString("invoice"));
		invoicingHeadingLabel.setFont(invoicingHeadingLabel.getFont().deriveFont(Font.BOLD));
		
		JLabel catalogLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.catalog"));

		// Payment term from 0 to 365 days, starting at 0; four columns fit the widest value.
		dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 365, 1));
		dueDaysSpinner.setColumns(4);
		
		JLabel invoiceTermsLabel = new JLabel(I18nSupport.getStringWithColon("invoice.terms"));
		JPanel dueDaysPanel = UiFactory.labeledField(null, dueDaysSpinner, I18nSupport.getString("measure.days"));
		
		JLabel invoiceNumberingHeadingLabel = new JLabel(I18nSupport.getString("business.billing.invoicenumbering"));
		invoiceNumberingHeadingLabel.setFont(invoiceNumberingHeadingLabel.getFont().deriveFont(Font.BOLD));
		
		invoiceNumberingCheckBox = new JCheckBox(I18nSupport.getString("business.billing.invoicenumbering.enabled"));
		invoiceNumberingCheckBox.setSelected(true);
		
		final JLabel counterLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.invoicenumbering.counter"));
		final JLabel formatLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.invoicenumbering.format"));

		final JLabel numberLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.invoicenumbering.nextnumber"));

		// Invoice counter from 0 to 999999999, starting at 1.
		invoiceNumberingCounterSpinner = new JXSpinner(new SpinnerNumberModel(1, 0, 999999999, 1));
		invoiceNumberingCounterSpinner.setColumns(5);
		invoiceNumberingCounterSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateInvoiceNumberPreview();
			}
		});
		
		invoiceNumberingFormatField = new JTextField(35);
		invoiceNumberingFormatField.setText(Business.DEFAULT_INVOICE_NUMBERING_FORMAT);
		// As with the project format, all three document events refresh the invoice preview.
		invoiceNumberingFormatField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateInvoiceNumberPreview();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateInvoiceNumberPreview();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateInvoiceNumberPreview();
			}
		});

		invoiceNumberPreviewLabel = new JLabel();
		invoiceNumberPreviewLabel.setFont(invoiceNumberPreviewLabel.getFont().deriveFont(Font.BOLD));
		
		final JXLinkLabel invoiceNumberingFormatFieldExamplesLink = new JXLinkLabel(I18nSupport.getString("business.billing.invoicenumbering.format.examples"));
		invoiceNumberingFormatFieldExamplesLink.setIcon(new TriangleIcon(5, 3, Color.BLACK));
		invoiceNumberingFormatFieldExamplesLink.setHorizontalTextPosition(JLabel.LEFT);
		invoiceNumberingFormatFieldExamplesLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The per-client flag and the counter are read at click time, so each example
				// matches the current settings.
				boolean perClientNumbering = invoiceNumberingPerClientCheckBox.isSelected();
				int counter = (Integer) invoiceNumberingCounterSpinner.getValue();
				
				// Template choices, including client-based ones; each null entry becomes a menu
				// separator.
				final String[] formats = new String[] {
						"${counter?string(\"000\")}",
						"${counter?string(\"0000\")}",
						"${counter?string(\"00000\")}",
						null, // separator
						"ABC-${counter?string(\"000\")}",
						"${client.code}-${counter?string(\"000\")}",
						"${client.name}-${counter?string(\"000\")}",
						null, // separator
						"${.now?string(\"yy\")}-${counter?string(\"000\")}",
						"${.now?string(\"yyyy\")}-${counter?string(\"000\")}",
						"${.now?string(\"MMddyyyy\")}-${counter?string(\"000\")}",
				};
				
				JPopupMenu popupMenu = new JPopupMenu();
				for (final String format : formats) {
					if (format != null) {
						// Each menu item shows the generated example, and choosing it writes the
						// template into the format field, which triggers the preview update.
						String example = Business.generateInvoiceNumber(perClientNumbering, counter, format);
						final JMenuItem item = new JMenuItem(example);
						item.setHorizontalAlignment(SwingConstants.RIGHT);
						item.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								invoiceNumberingFormatField.setText(format);
							}
						});
						popupMenu.add(item);
					} else {
						popupMenu.addSeparator();
					}
				}
				
				int x = 0;
				int y = invoiceNumberingFormatFieldExamplesLink.getHeight();
				popupMenu.show(invoiceNumberingFormatFieldExamplesLink, x, y);
			}
		});
		
		final JPanel invoiceNumberFormatPanel = new JPanel();
		invoiceNumberFormatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		invoiceNumberFormatPanel.add(invoiceNumberingFormatField);
		invoiceNumberFormatPanel.add(Box.createHorizontalStrut(5));
		invoiceNumberFormatPanel.add(invoiceNumberingFormatFieldExamplesLink);

		invoiceNumberingPerClientCheckBox = new JCheckBox(I18nSupport.getString("business.billing.invoicenumbering.perclient"));
		// With per-client numbering the counter row is hidden, since it applies only when a single
		// counter is used; the preview is recomputed because the flag is passed to the generator.
		invoiceNumberingPerClientCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateInvoiceNumberPreview();
				counterLabel.setVisible(invoiceNumberingCheckBox.isSelected() && !invoiceNumberingPerClientCheckBox.isSelected());
				invoiceNumberingCounterSpinner.setVisible(invoiceNumberingCheckBox.isSelected() && !invoiceNumberingPerClientCheckBox.isSelected());
				BusinessEditDialog.this.pack();
			}
		});

		// First preview from the default counter and format; the constructor's loads replace it.
		updateInvoiceNumberPreview();
		
		JXLinkLabel invoiceNumberingLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		invoiceNumberingLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("invoices.html#invoices-numbering");
				} catch (Exception exception) {
					logger.warn("Can't open help for automatic invoice numbering", exception);
				}
			}
		});
		
		JPanel invoiceNumberingCheckboxPanel = new JPanel();
		invoiceNumberingCheckboxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		invoiceNumberingCheckboxPanel.add(invoiceNumberingCheckBox);
		invoiceNumberingCheckboxPanel.add(Box.createHorizontalStrut(5));
		invoiceNumberingCheckboxPanel.add(invoiceNumberingLearnMoreLink);

		// Toggles the numbering rows. The counter row is shown only when numbering is on and
		// per-client numbering is off, the same rule the per-client listener applies.
		invoiceNumberingCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				formatLabel.setVisible(invoiceNumberingCheckBox.isSelected());
				invoiceNumberFormatPanel.setVisible(invoiceNumberingCheckBox.isSelected());
				invoiceNumberingPerClientCheckBox.setVisible(invoiceNumberingCheckBox.isSelected());
				counterLabel.setVisible(invoiceNumberingCheckBox.isSelected() && !invoiceNumberingPerClientCheckBox.isSelected());
				invoiceNumberingCounterSpinner.setVisible(invoiceNumberingCheckBox.isSelected() && !invoiceNumberingPerClientCheckBox.isSelected());
				numberLabel.setVisible(invoiceNumberingCheckBox.isSelected());
				invoiceNumberPreviewLabel.setVisible(invoiceNumberingCheckBox.isSelected());
				BusinessEditDialog.this.pack();
			}
		});
		
		JLabel financialYearHeadingLabel = new JLabel(I18nSupport.getString("business.financialyear"));
		financialYearHeadingLabel.setFont(financialYearHeadingLabel.getFont().deriveFont(Font.BOLD));
		
		JLabel financialYearLabel = new JLabel(I18nSupport.getStringWithColon("business.financialyear.startdate"));
		financialYearDatePicker = new LocalizedDatePicker();
		// The pattern shows only the month name and day; no year is displayed.
		financialYearDatePicker.setDateFormat("MMMM dd");
		try {
			// Turns off empty selection so the picker keeps a date; the exception this call
			// declares is caught and ignored.
			financialYearDatePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException exception) {
		}
		
		JLabel taxesHeadingLabel = new JLabel(I18nSupport.getString("taxes"));
		taxesHeadingLabel.setFont(taxesHeadingLabel.getFont().deriveFont(Font.BOLD));
		
		final JLabel taxesLabel = new JLabel(I18nSupport.getStringWithColon("taxes"));
		// The tax panel is built before the tax group panel. The tax table's second selection
		// listener calls updateTaxGroupButtons, which needs the group table and its buttons, and
		// that listener first runs on a later selection change, after both exist.
		final JPanel taxTablePanel = createTaxPanel();
		final JLabel taxGroupsLabel = new JLabel(I18nSupport.getStringWithColon("taxgroups"));
		final JPanel taxGroupTablePanel = createTaxGroupPanel();
		
		final JButton taxWizardButton = new JButton(I18nSupport.getString("taxes.action.wizard.create"));
		taxWizardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The wizard receives both tables, so whatever it creates goes into the copies
				// shown here.
				JDialog d = new TaxWizardDialog(BusinessEditDialog.this, taxTable, taxGroupTable);
				d.pack();
				d.setLocationRelativeTo(BusinessEditDialog.this);
				d.setVisible(true);
			}
		});
		
		taxesEnabledCheckBox = new JCheckBox(I18nSupport.getString("taxes.enabled"));
		taxesEnabledCheckBox.setSelected(true);
		// Only the tax rows and the wizard button depend on this box; the taxes heading and the
		// checkbox row stay visible.
		taxesEnabledCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				taxesLabel.setVisible(taxesEnabledCheckBox.isSelected());
				taxTablePanel.setVisible(taxesEnabledCheckBox.isSelected());
				taxGroupsLabel.setVisible(taxesEnabledCheckBox.isSelected());
				taxGroupTablePanel.setVisible(taxesEnabledCheckBox.isSelected());
				taxWizardButton.setVisible(taxesEnabledCheckBox.isSelected());
				BusinessEditDialog.this.pack();
			}
		});
		
		JXLinkLabel taxesLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		taxesLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("invoices.html#invoices-taxes");
				} catch (Exception exception) {
					logger.warn("Can't open help for taxes", exception);
				}
			}
		});

		JPanel taxesPanel = new JPanel();
		taxesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		taxesPanel.add(taxesEnabledCheckBox);
		taxesPanel.add(Box.createHorizontalStrut(5));
		taxesPanel.add(taxesLearnMoreLink);
		
		// Same layout scheme as the Projects tab: labels right-aligned in column 0, inputs in
		// column 1, headings spanning both with a larger top inset.
		int row = 0;
		panel.add(invoicingHeadingLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(invoiceTermsLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(dueDaysPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(catalogLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The catalog panel has weighty 1.0, so it takes the panel's extra height.
		panel.add(createCatalogPanel(), new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(invoiceNumberingHeadingLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(invoiceNumberingCheckboxPanel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(formatLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(invoiceNumberFormatPanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(invoiceNumberingPerClientCheckBox, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(counterLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(invoiceNumberingCounterSpinner, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(numberLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(invoiceNumberPreviewLabel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(financialYearHeadingLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(financialYearLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(financialYearDatePicker, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(taxesHeadingLabel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(taxesPanel, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		panel.add(taxWizardButton, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(taxesLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taxTablePanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		row++;
		panel.add(taxGroupsLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(taxGroupTablePanel, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// The checkbox sits in row 0 and the panel in row 1; the empty box in row 2 takes all
		// extra height, so hiding the panel leaves the checkbox at the top.
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		
		row = 0;
		contentPanel.add(billingEnabledCheckBox, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		row++;
		contentPanel.add(panel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		row++;
		contentPanel.add(Box.createHorizontalBox(), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// 30-pixel scroll step, a 600 by 600 viewport and no horizontal scrollbar, like the
		// Projects tab.
		JScrollPane sp = new JScrollPane(contentPanel);
		sp.getVerticalScrollBar().setUnitIncrement(30);
		sp.getViewport().setPreferredSize(new Dimension(600, 600));
		sp.setBorder(BorderFactory.createEmptyBorder());
		sp.setOpaque(false);
		sp.getViewport().setOpaque(false);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		return sp;
	}
	
	/**
	 * Builds the tax table with New and Delete buttons; Delete refuses a tax that a tax group in
	 * the table still uses.
	 */
	private JPanel createTaxPanel() {
		taxTable = new TaxTable();
		taxTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateTaxButtons();
			}
		});

		taxNewButton = new JButton(I18nSupport.getString("common.action.new"));
		taxNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The create dialog receives the table and adds the new tax to the table's copies.
				TaxCreateDialog createTaxDialog = new TaxCreateDialog(BusinessEditDialog.this, taxTable);
				createTaxDialog.pack();
				createTaxDialog.setLocationRelativeTo(BusinessEditDialog.this);
				createTaxDialog.setVisible(true);
			}
		});
		
		taxDeleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		taxDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Delete is enabled only while a row is selected, so selectedRow is a valid index
				// here.
				int selectedRow = taxTable.getSelectedRow();
				Tax tax = taxTable.getTax(selectedRow);
				
				// A tax used by a group stays and an error message is shown; otherwise it is
				// removed from the table, and from the business in doInputAction.
				if (canDeleteTax(tax)) {
					taxTable.removeTax(selectedRow);
				} else {
					JOptionPane.showMessageDialog(
							BusinessEditDialog.this,
							I18nSupport.getString("tax.message.deletewarning"),
							I18nSupport.getString("common.action.delete"),
							JOptionPane.ERROR_MESSAGE
							);
				}
			}
		});
		updateTaxButtons();
		
		// A second listener on the same selection model, because the New button of the tax group
		// panel is enabled only while a tax row is selected.
		taxTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateTaxGroupButtons();
			}
		});

		// New and Delete share one row of equal-width cells with a 5-pixel gap; the glue beside
		// them keeps them at their packed width.
		JPanel taxButtonsPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		taxButtonsPanel.add(taxNewButton);
		taxButtonsPanel.add(taxDeleteButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		panel.add(StripedTable.createStripedScrollPane(taxTable), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
		panel.add(taxButtonsPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Delete needs a selected row in a non-empty table.
	 */
	private void updateTaxButtons() {
		boolean anySelected = taxTable.getSelectedRow() != -1 && taxTable.getRowCount() != 0;
		taxDeleteButton.setEnabled(anySelected);
	}
	
	/**
	 * Builds the tax group table with New, Edit and Delete buttons; Delete refuses a group that an
	 * invoice of this business uses.
	 */
	private JPanel createTaxGroupPanel() {
		taxGroupTable = new TaxGroupTable();
		taxGroupTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateTaxGroupButtons();
			}
		});
		
		taxGroupNewButton = new JButton(I18nSupport.getString("common.action.new"));
		taxGroupNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The create dialog gets the table and the current list of tax copies to choose
				// from.
				TaxGroupCreateDialog createTaxGroupDialog = new TaxGroupCreateDialog(BusinessEditDialog.this, taxGroupTable, taxTable.getTaxes());
				createTaxGroupDialog.pack();
				createTaxGroupDialog.setLocationRelativeTo(BusinessEditDialog.this);
				createTaxGroupDialog.setVisible(true);
			}
		});
		
		taxGroupEditButton = new JButton(I18nSupport.getString("common.action.edit"));
		taxGroupEditButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = taxGroupTable.getSelectedRow();
				// Edit is enabled only while a group is selected, but the -1 check still guards
				// against an empty selection.
				if (selectedRow != -1) {
					TaxGroup group = taxGroupTable.getGroup(selectedRow);
					TaxGroupEditDialog taxGroupEditDialog = new TaxGroupEditDialog(BusinessEditDialog.this, group);
					taxGroupEditDialog.pack();
					taxGroupEditDialog.setLocationRelativeTo(BusinessEditDialog.this);
					taxGroupEditDialog.setVisible(true);
					// TaxGroupEditDialog gets the group object and not the table, so the table is
					// repainted after the call to show changes made to that object.
					taxGroupTable.repaint();
				}
			}
		});
		
		taxGroupDeleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		taxGroupDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = taxGroupTable.getSelectedRow();
				// Delete is enabled only while a group is selected, so the row index is valid.
				TaxGroup group = taxGroupTable.getGroup(selectedRow);

				if (canDeleteTaxGroup(group)) {
					taxGroupTable.removeGroup(group);
				} else {
					JOptionPane.showMessageDialog(
							BusinessEditDialog.this,
							I18nSupport.getString("taxgroup.message.deletewarning"),
							I18nSupport.getString("common.action.delete"),
							JOptionPane.ERROR_MESSAGE
							);
				}
			}
		});
		updateTaxGroupButtons();
		
		JPanel taxGroupButtonsPanel = new JPanel(new GridLayout(1, 3, 5, 0));
		taxGroupButtonsPanel.add(taxGroupNewButton);
		taxGroupButtonsPanel.add(taxGroupEditButton);
		taxGroupButtonsPanel.add(taxGroupDeleteButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		panel.add(StripedTable.createStripedScrollPane(taxGroupTable), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
		panel.add(taxGroupButtonsPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Edit and Delete need a selected group in a non-empty table. New needs a selected row in the
	 * tax table, whatever the group selection. For example, with three taxes and none selected,
	 * New is disabled; selecting any tax enables it.
	 */
	private void updateTaxGroupButtons() {
		boolean selectedRowFound = taxGroupTable.getSelectedRow() != -1;
		boolean taxGroupsAvailable = taxTable.getSelectedRow() != -1 && taxTable.getRowCount() != 0;
		boolean anySelected = selectedRowFound && taxGroupTable.getRowCount() != 0;
		taxGroupDeleteButton.setEnabled(anySelected);
		taxGroupEditButton.setEnabled(anySelected);
		taxGroupNewButton.setEnabled(taxGroupsAvailable);
	}
	
	// a tax can be deleted only if no tax group uses it
	private boolean canDeleteTax(Tax tax) {
		// containsTax checks the groups in the table, that is, the copies; a group deleted in this
		// session no longer blocks deleting its taxes.
		return !taxGroupTable.containsTax(tax);
	}
	
	/**
	 * Collects every invoice of this business's clients and compares their tax groups with the
	 * given group by UUID. Invoices without a tax group are skipped. For example, one invoice that
	 * uses the group makes the result false, and no invoices at all leaves it true.
	 */
	private boolean canDeleteTaxGroup(TaxGroup group) {
		boolean canDelete = true;

		List<Invoice> invoices = new ArrayList<Invoice>();
		for (Client client : business.getClients()) {
			invoices.addAll(client.getInvoices());
		}
		
		for (Invoice invoice : invoices) {
			if (invoice.getTaxGroup() != null) {
				if (invoice.getTaxGroup().getUuid().equals(group.getUuid())) {
					canDelete = false;
				}
			}
		}
		return canDelete;
	}
	
	/**
	 * Builds the catalog table with an explanation line, the table itself and New, Edit and Delete
	 * buttons. Delete refuses any item that an invoice item or a project product refers to.
	 */
	private JPanel createCatalogPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		catalogTable = new CatalogItemTable();
		catalogTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateCatalogButtons();
			}
		});

		BaseAction editAction = new BaseAction("") {
			public void actionPerformed(ActionEvent e) {
				CatalogItem selectedCatalogItem = (CatalogItem) catalogTable.getSelectedRowValue();

				// The edit dialog gets the selected copy and the table, so changes stay within
				// this dialog until confirmation.
				CatalogItemEditDialog dialog = new CatalogItemEditDialog(BusinessEditDialog.this, selectedCatalogItem, catalogTable);
				dialog.pack();
				dialog.setLocationRelativeTo(BusinessEditDialog.this);
				dialog.setVisible(true);
			}
		};
		catalogTable.setEditAction(editAction);

		catalogNewButton = new JButton(I18nSupport.getString("common.action.new"));
		catalogNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means no item was created, and the table is left unchanged.
				CatalogItem newCatalogItem = CatalogItemDialog2.createCatalogItem(BusinessEditDialog.this);
				if (newCatalogItem != null) {
					catalogTable.addCatalogItem(newCatalogItem);
				}
			}
		});

		catalogEditButton = new JButton(I18nSupport.getString("common.action.edit"));
		catalogEditButton.addActionListener(editAction);

		catalogDeleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		catalogDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CatalogItem selectedCatalogItem = (CatalogItem) catalogTable.getSelectedRowValue();
				
				boolean catalogItemFound = false;
				
				// Searches every client in the repository twice, through invoice items and through
				// project products, matching catalog items by UUID; entries without a catalog item
				// are skipped.
				for (Client client : Repository.getInstance().getData().getClients()) {
					for (Invoice invoice : client.getInvoices()) {
						for (Item item : invoice.getItems()) {
							CatalogItem catalogItem = item.getCatalogItem();
							if (catalogItem != null && catalogItem.getUuid().equals(selectedCatalogItem.getUuid())) {
								catalogItemFound = true;
							}
						}
					}

					for (Project project : client.getProjects()) {
						for (Product product : project.getProducts()) {
							CatalogItem catalogItem = product.getCatalogItem();
							if (catalogItem != null && catalogItem.getUuid().equals(selectedCatalogItem.getUuid())) {
								catalogItemFound = true;
							}
						}
					}
				}
				
				// A referenced item stays and a warning is shown; otherwise it is removed from the
				// table, and from the business at confirmation.
				if (catalogItemFound) {
					JOptionPane.showMessageDialog(
							BusinessEditDialog.this,
							I18nSupport.getString("item.catalogItem.message.nondeletablewarning"),
							I18nSupport.getString("item.catalogItem.action.delete"),
							JOptionPane.WARNING_MESSAGE);					
				} else {
					catalogTable.removeItem(selectedCatalogItem);
				}
			}
		});

		updateCatalogButtons();

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FormLayout("pref, 5px, pref, 5px, pref", "center:pref:grow"));
		buttonsPanel.add(catalogNewButton, new CellConstraints(1, 1));
		buttonsPanel.add(catalogEditButton, new CellConstraints(3, 1));
		buttonsPanel.add(catalogDeleteButton, new CellConstraints(5, 1));
		
		JXLinkLabel catalogLearnMoreLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
		catalogLearnMoreLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					SystemUtilities.openHelpFile("invoices.html#invoices-regularinvoice");
				} catch (Exception exception) {
					logger.warn("Can't open help for taxes", exception);
				}
			}
		});

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		headerPanel.add(new JLabel(I18nSupport.getString("business.billing.catalog.explanation")));
		headerPanel.add(Box.createHorizontalStrut(5));
		headerPanel.add(catalogLearnMoreLink);
		
		// The explanation header uses grid row 0 and keeps its height, the table in row 1 takes
		// the extra space, and the buttons follow in row 2.
		panel.add(headerPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		panel.add(StripedTable.createStripedScrollPane(catalogTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		panel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		return panel;
	}
	
	/**
	 * Rebuilds the invoice preview from the per-client flag, the counter and the format text
	 * currently on screen; it is called by the counter, format and per-client listeners and once
	 * at build time.
	 */
	private void updateInvoiceNumberPreview() {
		boolean perClientNumbering = invoiceNumberingPerClientCheckBox.isSelected();
		String format = invoiceNumberingFormatField.getText();
		String preview = Business.generateInvoiceNumber(
				perClientNumbering,
				(Integer) invoiceNumberingCounterSpinner.getValue(),
				format);
		invoiceNumberPreviewLabel.setText(preview);
	}

	/**
	 * Rebuilds the project preview from the counter and the format text on screen; it is called by
	 * the counter and format listeners and once at build time.
	 */
	private void updateProjectNumberPreview() {
		String format = projectNumberingFormatField.getText();
		String preview = Business.generateProjectNumber(
				(Integer) projectNumberingCounterSpinner.getValue(),
				format);
		projectNumberPreviewLabel.setText(preview);
	}
	
	/**
	 * Sets Money's currency list and default currency back to the business's stored values before
	 * the base class closes the dialog, so Money does not keep any currency state from this dialog
	 * that was never confirmed.
	 */
	@Override
	protected void cancelHandler() {
		Money.setCurrencyList(new ArrayList<>(business.getCurrencies()));
		Money.setDefaultCurrency(business.getDefaultCurrency());
		super.cancelHandler();
	}

	/**
	 * Asks for confirmation only when billing is being turned off on a business that currently has
	 * billing and billable clients. Answering No reselects the box and returns false, which keeps
	 * the dialog open; any other answer, including closing the prompt, lets the save go ahead.
	 */
	@Override
	protected boolean isInputValid() {
		if (!billingEnabledCheckBox.isSelected() && business.isBillingEnabled() && business.hasBillableClients()) {
			if (JOptionPane.showConfirmDialog(this, I18nSupport.getString("business.billing.disablewarning"), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				billingEnabledCheckBox.setSelected(true);
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies every widget value onto the live business, stamps it and persists it. If billing is
	 * now off, it clears the billable flags below it. Then it reconciles each copied list with the
	 * business, in this order: task categories, expense categories, catalog items, trip rates,
	 * taxes and tax groups, then removed tax groups, then removed taxes.
	 */
	@Override
	protected void doInputAction() {
		business.setAttention(attentionField.getText());
		business.setAddress(addressArea.getText());
		business.setCity(cityField.getText());
		business.setState(stateField.getText());
		business.setZip(zipField.getText());
		business.setCountry(countryField.getText());
		business.setPhone(phoneField.getText());
		business.setFax(faxField.getText());
		business.setMobile(mobileField.getText());
		business.setOther(otherField.getText());
		business.setEmail(emailField.getText());
		business.setWebsite(websiteField.getText());
		
		// A switch disabled in the constructor still has its loaded value, so saving it does not
		// change it.
		business.setBillingEnabled(billingEnabledCheckBox.isSelected());
		business.setTripsEnabled(tripsEnabledCheckBox.isSelected());
		business.setExpensesEnabled(expensesEnabledCheckBox.isSelected());
		business.setProductsEnabled(productsEnabledCheckBox.isSelected());
		business.setTaxesEnabled(taxesEnabledCheckBox.isSelected());
		business.setName(nameField.getText());
		business.setCode(codeField.getText());
		
		business.setTaxNumber(taxNumberField.getText());
		business.setBusinessNumber(businessNumberField.getText());
		business.setOtherNumber(otherNumberField.getText());
		
		// The business gets a new set built from the table's list, plus the table's chosen
		// default.
		business.setCurrencies(new HashSet<>(currencyTable.getCurrencies()));
		business.setDefaultCurrency(currencyTable.getDefaultCurrency());
		
		business.setDueDays((Integer) dueDaysSpinner.getValue());
		business.setTimeRoundingRule(timeRoundingRule.getRoundingRule());
		business.setBillableTimeExactPrecisionEnabled(billableTimeExactPrecisionCheckBox.isSelected());
		business.setFinancialYearStartDate(financialYearDatePicker.getSelectedDate());
		
		business.setInvoiceNumberingEnabled(invoiceNumberingCheckBox.isSelected());
		business.setInvoiceNumberingCounter((Integer) invoiceNumberingCounterSpinner.getValue());
		business.setInvoiceNumberingFormat(invoiceNumberingFormatField.getText());
		business.setInvoiceNumberingPerClientEnabled(invoiceNumberingPerClientCheckBox.isSelected());
		business.setProjectNumberingEnabled(projectNumberingCheckBox.isSelected());
		business.setProjectNumberingCounter((Integer) projectNumberingCounterSpinner.getValue());
		business.setProjectNumberingFormat(projectNumberingFormatField.getText());
		
		business.setDefaultDistanceUnit(kilometerRadio.isSelected() ? DistanceUnit.KILOMETER : DistanceUnit.MILE);
		
		business.setCompleteTasksMode((CompleteTasksMode) completeTasksComboBox.getSelectedItem());
		
		// Marks the business as changed now, just before it is persisted.
		business.setUpdated(new Date());
		
		DAOAccess dao = Repository.getInstance().getDAOAccess();
		// The business is persisted first; the billable flags and the copied lists are written
		// after it.
		dao.getBusinessDAO().persist(business);
		
		// mark all clients, projects, tasks, expenses and trips as non-billable if billing is disabled
		if (!business.isBillingEnabled()) {
			// Descends only into clients that are still billable, and only into their billable
			// projects. A billable task under a project that was already non-billable is left as
			// it is. Each changed object is persisted on its own.
			for (Client client : business.getClients()) {
				if (client.isBillable()) {
					client.setBillable(false);
					dao.getClientDAO().persist(client);
					
					for (Project project : client.getProjects()) {
						if (project.isBillable()) {
							project.setBillable(false);
							dao.getProjectDAO().persist(project);
							
							for (Task task : project.getTasks()) {
								if (task.isBillable()) {
									task.setBillable(false);
									dao.getTaskDAO().persist(task);
								}
							}
							
							for (Expense expense : project.getExpenses()) {
								if (expense.isBillable()) {
									expense.setBillable(false);
									dao.getExpenseDAO().persist(expense);
								}
							}
							
							for (Trip trip : project.getTrips()) {
								if (trip.isBillable()) {
									trip.setBillable(false);
									dao.getTripDAO().persist(trip);
								}
							}
						}
					}
				}
			}
		}

		// the table holds copies of the business categories, not the live category list.
		List<TaskCategory> copyCategories = taskCategoryTable.getAllCategories();
		
		// determine new categories and updated categories
		for (TaskCategory category : copyCategories) {
			// New categories are added to the business through the DAO; existing ones changed
			// after opening are copied onto the live category found by UUID and persisted.
			// getCreated is dereferenced directly, while getUpdated may be null for entries never
			// edited.
			if (category.getCreated().after(openedDate)) {
				// category is new
				Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory(business, category);
			} else {
				if (category.getUpdated() != null && category.getUpdated().after(openedDate)) {
					// category is updated
					TaskCategory existingCategory = business.getTaskCategory(category.getUuid());
					existingCategory.copyFrom(category);
					Repository.getInstance().getDAOAccess().getTaskDAO().persist(existingCategory);
				}
			}
		}
		
		// determine deleted categories
		TaskCategory[] existingCategories = business.getTaskCategories().toArray(new TaskCategory[0]);
		// The live categories are copied into an array first, so the loop keeps working even if
		// removeTaskCategory changes the business's own collection. A live category whose UUID
		// appears in no table copy was deleted in the dialog.
		for (TaskCategory category : existingCategories) {
			boolean found = false;
			for (TaskCategory updatedCategory : copyCategories) {
				if (updatedCategory.getUuid().equals(category.getUuid())) {
					found = true;
				}
			}
				
			if (!found) {
				Repository.getInstance().getDAOAccess().getTaskDAO().removeTaskCategory(category);
			}
		}
		
		// the table holds copies of the business categories, not the live category list.
		List<ExpenseCategory> expenseCategories = expenseCategoryTable.getCategories();
		
		// determine new categories and updated categories
		for (ExpenseCategory category : expenseCategories) {
			// Same add-or-update rule as for task categories: created after openedDate adds it,
			// updated after openedDate copies it onto the live category by UUID.
			if (category.getCreated().after(openedDate)) {
				// category is new
				Repository.getInstance().getDAOAccess().getExpenseDAO().addExpenseCategory(business, category);
			} else {
				if (category.getUpdated() != null && category.getUpdated().after(openedDate)) {
					// category is updated
					ExpenseCategory existingCategory = business.getExpenseCategory(category.getUuid());
					existingCategory.copyFrom(category);
					Repository.getInstance().getDAOAccess().getExpenseDAO().persist(existingCategory);
				}
			}
		}
		
		// determine deleted categories
		ExpenseCategory[] existingExpenseCategories = business.getExpenseCategories().toArray(new ExpenseCategory[0]);
		// Array snapshot of the live expense categories; any without a matching UUID in the list
		// are removed.
		for (ExpenseCategory category : existingExpenseCategories) {
			boolean found = false;
			for (ExpenseCategory updatedCategory : expenseCategories) {
				if (updatedCategory.getUuid().equals(category.getUuid())) {
					found = true;
				}
			}
				
			if (!found) {
				Repository.getInstance().getDAOAccess().getExpenseDAO().removeExpenseCategory(category);
			}
		}
		
		// the table holds copies of the business catalog items, not the
		// live catalog item list.
		List<CatalogItem> catalogItems = catalogTable.getAllItems();
		
		// determine new catalog items and updated catalog items
		for (CatalogItem catalogItem : catalogItems) {
			// A catalog item created during this session is added to the business; an older one
			// edited during it is copied onto the live item and persisted.
			if (catalogItem.getCreated().after(openedDate)) {
				// catalog item is new
				Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(business, catalogItem);
			} else {
				if (catalogItem.getUpdated() != null && catalogItem.getUpdated().after(openedDate)) {
					// catalog item is updated
					CatalogItem existingCatalogItem = business.getCatalogItem(catalogItem.getUuid());
					existingCatalogItem.copyFrom(catalogItem);
					Repository.getInstance().getDAOAccess().getItemDAO().persist(existingCatalogItem);
				}
			}
		}
		
		// determine deleted catalog items
		CatalogItem[] existingCatalogItems = business.getCatalogItems().toArray(new CatalogItem[0]);
		// Live catalog items are checked against the table copies by UUID, and unmatched ones are
		// removed through the item DAO.
		for (CatalogItem catalogItem : existingCatalogItems) {
			boolean found = false;
			for (CatalogItem updatedCatalogItem : catalogItems) {
				if (updatedCatalogItem.getUuid().equals(catalogItem.getUuid())) {
					found = true;
				}
			}
				
			if (!found) {
				Repository.getInstance().getDAOAccess().getItemDAO().removeCatalogItem(catalogItem);
			}
		}
		
		// the table holds copies of the trip rates, not the live trip rate list.
		List<TripRate> tripRates = tripRateTable.getRates();
		
		// determine new trip rates and updated trip rates
		for (TripRate rate : tripRates) {
			// Same rule for trip rates: new ones are added, and edited older ones are copied onto
			// the live rate found by UUID.
			if (rate.getCreated().after(openedDate)) {
				// rate is new
				Repository.getInstance().getDAOAccess().getTripDAO().addTripRate(business, rate);
			} else {
				if (rate.getUpdated() != null && rate.getUpdated().after(openedDate)) {
					// rate is updated
					TripRate existingRate = business.getTripRate(rate.getUuid());
					existingRate.copyFrom(rate);
					Repository.getInstance().getDAOAccess().getTripDAO().persist(existingRate);
				}
			}
		}
		
		// determine removed trip rates
		TripRate[] existingRates = business.getTripRates().toArray(new TripRate[0]);
		// Live rates absent from the table, matched by UUID, are removed.
		for (TripRate rate : existingRates) {
			boolean found = false;
			for (TripRate updatedRate : tripRates) {
				if (updatedRate.getUuid().equals(rate.getUuid())) {
					found = true;
				}
			}
				
			if (!found) {
				Repository.getInstance().getDAOAccess().getTripDAO().removeTripRate(rate);
			}
		}

		// the table holds copies of the business taxes, not the
		// live tax list.
		List<Tax> taxes = taxTable.getTaxes();
		
		// determine new taxes and updated taxes
		for (Tax tax : taxes) {
			// Table taxes belong to the copied business, so a new one is copied again with the
			// live business set before copyFrom, and that second copy is added. Edited older taxes
			// are copied onto the live tax as usual.
			if (tax.getCreated().after(openedDate)) {
				// tax is new
				Tax copy = new Tax();
				copy.setBusiness(business);
				copy.copyFrom(tax);
				Repository.getInstance().getDAOAccess().getTaxDAO().addTax(business, copy);
			} else {
				if (tax.getUpdated() != null && tax.getUpdated().after(openedDate)) {
					// tax is updated
					Tax existingTax = business.getTax(tax.getUuid());
					existingTax.copyFrom(tax);
					Repository.getInstance().getDAOAccess().getTaxDAO().persist(existingTax);
				}
			}
		}
		
		// Tax groups are reconciled after taxes are added, so a new group can refer to a tax added
		// just above.
		List<TaxGroup> taxGroups = taxGroupTable.getGroups();
		
		// determine new tax groups and updated tax groups
		for (TaxGroup group : taxGroups) {
			if (group.getCreated().after(openedDate)) {
				// group is new
				TaxGroup copy = new TaxGroup();
				// A new group is likewise copied again onto the live business before it is added.
				copy.setBusiness(business);
				copy.copyFrom(group);
				Repository.getInstance().getDAOAccess().getTaxDAO().addTaxGroup(business, copy);
			} else {
				if (group.getUpdated() != null && group.getUpdated().after(openedDate)) {
					// group is updated
					TaxGroup existingGroup = business.getTaxGroup(group.getUuid());
					existingGroup.copyFrom(group);
					Repository.getInstance().getDAOAccess().getTaxDAO().persist(existingGroup);
				}
			}
		}
		
		// determine removed tax groups
		TaxGroup[] existingGroups = business.getTaxGroups().toArray(new TaxGroup[0]);
		// Removed groups are handled before removed taxes, so by the time a tax is removed, any
		// group deleted in this session is already gone.
		for (TaxGroup group : existingGroups) {
			boolean found = false;
			for (TaxGroup updatedGroup : taxGroups) {
				if (updatedGroup.getUuid().equals(group.getUuid())) {
					found = true;
				}
			}
				
			if (!found) {
				Repository.getInstance().getDAOAccess().getTaxDAO().removeTaxGroup(group);
			}
		}
		
		// determine removed taxes
		Tax[] existingTaxes = business.getTaxes().toArray(new Tax[0]);
		// Last step: live taxes whose UUID is missing from the table copies are removed.
		for (Tax tax : existingTaxes) {
			boolean found = false;
			for (Tax updatedTax : taxes) {
				if (updatedTax.getUuid().equals(tax.getUuid())) {
					found = true;
				}
			}
				
			if (!found) {
				Repository.getInstance().getDAOAccess().getTaxDAO().removeTax(tax);
			}
		}
	}
}
