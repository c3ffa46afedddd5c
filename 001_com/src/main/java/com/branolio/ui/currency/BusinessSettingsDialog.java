/*
 * An editor for one business's settings, laid out as five tabs: company details, currencies,
 * taxes, billing and projects. The constructor fills the catalog item, trip rate, task category,
 * expense category, tax and tax group tables with copies of the business's own objects, and
 * loadBusiness fills the other controls, so edits stay in memory while the dialog is open. The
 * overridden OkCancelDialog hooks let isInputValid veto the input and let doInputAction write the
 * controls back and merge each table into the business, using creation and update times compared
 * with the opening time and UUID matching. Cancelling resets Money's currencies, and a business
 * DAO listener offers to reload the form when the same business changes elsewhere.
 */
package com.branolio.ui.currency;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.common.system.addressbook.AddressBookService;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.tax.EditTaxGroupDialog;
import com.branolio.ui.tax.NewTaxDialog;
import com.branolio.ui.tax.TaxGroupDialog;
import com.branolio.ui.tax.TaxGroupTable;
import com.branolio.ui.tax.TaxTable2;
import com.branolio.ui.tax.TaxWizardDialog;
import com.branolio.ui.expense.ExpenseCategoryChooser;
import com.branolio.ui.expense.ExpenseCategoryDialog;
import com.branolio.ui.expense.ExpenseCategoryTable;
import com.branolio.ui.item.CatalogItemEditDialog;
import com.branolio.ui.item.CatalogItemTable;
import com.branolio.ui.item.NewCatalogItemDialog;
import com.branolio.ui.tasks.EditTaskCategoryDialog;
import com.branolio.ui.tasks.NewTaskCategoryDialog;
import com.branolio.ui.tasks.TaskCategoryTable;
import com.branolio.ui.thirdparty.clients.ContactChooserUtils;
import com.branolio.ui.trips.NewRateDialog;
import com.branolio.ui.trips.EditTripRateDialog;
import com.branolio.ui.trips.TripRateTable;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.dialogs.TimeRoundingLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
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
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the persisted business in a field; saveToBusiness and doInputAction write into it, while
 * every table shows separate copies until doInputAction merges them. Control fields are assigned
 * by the create* builders rather than at declaration, and several listeners read fields that
 * another tab's builder creates, so those listeners only work once createContentPanel has built
 * all five tabs.
 */
public class BusinessSettingsDialog extends OkCancelDialog {
  /**
   * Used only to log a warning when a help page cannot be opened from one of the help links.
   */
  private static Logger logger = LoggerFactory.getLogger(BusinessSettingsDialog.class.getName());

  /**
   * The company, registration and contact fields are built in createCompanyTab, each with its own
   * character limit; loadBusiness fills them and saveToBusiness copies their text back unchanged,
   * with isInputValid's limit check as the only test before saving.
   */
  protected LimitedTextField nameField;

  protected LimitedTextField codeField;

  protected LimitedTextField businessNumberField;

  protected LimitedTextField otherNumberField;

  protected LimitedTextField taxNumberField;

  protected LimitedTextField attentionField;

  protected JXTextArea addressField;

  protected LimitedTextField cityField;

  protected LimitedTextField stateField;

  protected LimitedTextField zipField;

  protected LimitedTextField countryField;

  protected LimitedTextField phoneField;

  protected LimitedTextField faxField;

  protected LimitedTextField mobileField;

  protected LimitedTextField otherContactField;

  protected LimitedTextField emailField;

  protected LimitedTextField websiteField;

  /**
   * Ticking or clearing it shows or hides the format, counter and preview rows through the item
   * listener added in createProjectsTab, then repacks the dialog.
   */
  private JCheckBox projectNumberingEnabledBox;

  /**
   * Uses an integer SpinnerNumberModel starting at 1 and bounded 0 to 99999, so getValue always
   * returns an Integer, which the casts elsewhere in this class rely on.
   */
  private JXSpinner projectNumberingCounterSpinner;

  private LimitedTextField projectNumberingFormatField;

  /**
   * Holds the project number produced from the current format and counter;
   * updateProjectNumberPreview recomputes it after each change to either.
   */
  private JLabel projectNumberPreviewLabel;

  /**
   * Payment terms in days, bounded 0 to 365 by its SpinnerNumberModel; saved as the business's due
   * days.
   */
  private JXSpinner dueDaysSpinner;

  /**
   * Built in createBillingTab around roundingModeCombo, yet shown or hidden by the taxes checkbox
   * listener on the taxes tab.
   */
  private JPanel roundingPanel;

  /**
   * Its item listener changes visibility on the billing tab and the projects tab; loadBusiness
   * disables it once the business has invoices, recurring invoices or products, so billing cannot
   * be switched off then.
   */
  protected JCheckBox billingEnabledBox;

  /**
   * Its tick is saved only while billing is ticked; with billing cleared, saveToBusiness stores
   * recurring invoices as disabled.
   */
  protected JCheckBox recurringInvoicesEnabledBox;

  protected JCheckBox tripsEnabledBox;

  protected JCheckBox expensesEnabledBox;
  
  /**
   * The products label and panel are hidden by the billing checkbox listener whenever billing is
   * cleared.
   */
  protected JLabel productsLabel;

  protected JCheckBox productsEnabledBox;

  protected JPanel productsPanel;

  /**
   * Set to show month and day only, with an empty selection disallowed, in createBillingTab.
   */
  protected LocalizedDatePicker financialYearStartDateChooser;

  protected JCheckBox taxesEnabledBox;

  private JButton newCatalogItemButton;

  private JButton editCatalogItemButton;

  private JButton deleteCatalogItemButton;

  /**
   * Shows copies of the business's catalog items; doInputAction merges them back by creation time,
   * update time and UUID.
   */
  private CatalogItemTable catalogItemTable;

  private JButton newTaskCategoryButton;

  private JButton editTaskCategoryButton;

  private JButton deleteTaskCategoryButton;

  private TaskCategoryTable taskCategoryTable;

  private JButton newExpenseCategoryButton;

  private JButton editExpenseCategoryButton;

  private JButton deleteExpenseCategoryButton;

  private ExpenseCategoryTable expenseCategoryTable;

  private JButton newTripRateButton;

  private JButton editTripRateButton;

  private JButton deleteTripRateButton;

  /**
   * The trip rates label and panel are visible only while both trips and billing are ticked; the
   * trips and billing listeners each compute that same condition.
   */
  private JLabel tripRatesLabel;

  private JPanel tripRatesPanel;

  private TripRateTable tripRateTable;

  private JButton newTaxButton;

  private JButton deleteTaxButton;

  private JButton newTaxGroupButton;

  private JButton editTaxGroupButton;

  private JButton deleteTaxGroupButton;

  private JButton addCurrencyButton;

  private JButton removeCurrencyButton;

  private JButton defaultCurrencyButton;

  /**
   * The business being edited; it is left untouched until doInputAction, and
   * BusinessChangeListener compares incoming events against its UUID.
   */
  private Business business;

  /**
   * Holds the editable currency list and default; updateCurrencyButtons reads its selection and
   * row count.
   */
  private CurrencyTable currencyTable;

  /**
   * Tax copies owned by a detached business copy; tax and tax group dialogs edit these copies
   * directly.
   */
  private TaxTable2 taxTable;

  /**
   * Tax group copies; canDeleteTax asks it whether a tax is still part of any group shown here.
   */
  private TaxGroupTable taxGroupTable;

  /**
   * Offers only three rounding modes; created on the taxes tab but displayed on the billing tab
   * inside roundingPanel.
   */
  private JComboBox roundingModeCombo;

  /**
   * The task billing label and the three task billing panels below are hidden whenever billing is
   * cleared.
   */
  private JLabel taskBillingLabel;

  private JPanel timeRoundingPanel;

  private JPanel completeTasksPanel;

  private TimeRoundingLabel timeRoundingRuleEditor;

  private JPanel billableTimePrecisionPanel;

  private JCheckBox billableTimeExactPrecisionBox;

  private JCheckBox invoiceNumberingEnabledBox;

  private JXSpinner invoiceNumberingCounterSpinner;

  private LimitedTextField invoiceNumberingFormatField;

  /**
   * When ticked, the invoice counter row is hidden and the preview is generated in per-client
   * mode.
   */
  private JCheckBox invoiceNumberingPerClientBox;

  private JLabel invoiceNumberPreviewLabel;

  /**
   * Lists every Business.CompleteTasksMode value, with localized text supplied by its renderer.
   */
  private JComboBox completeTasksModeCombo;
  
  /**
   * The kilometer and mile radios share one ButtonGroup, so exactly one stays ticked once either
   * has been selected.
   */
  private JRadioButton kilometerRadio;
  private JRadioButton mileRadio;

  /**
   * Set before any table copy is made; doInputAction treats entries created after this instant as
   * new and entries updated after it as edited.
   */
  private Date openedAt;

  /**
   * Registered with the business DAO in the constructor and removed in both doInputAction and
   * cancelHandler.
   */
  private BusinessChangeListener businessListener;

  /**
   * Registers the business listener, copies each collection into its table, then fills the
   * controls; the tables must already exist, which means createContentPanel has to have run during
   * the superclass constructor.
   */
  public BusinessSettingsDialog(Frame owner, Business business) {
    super(owner, I18nSupport.getString("business.action.edit"), true);

    this.business = business;
    // okButton comes from OkCancelDialog; only its label is changed here.
    okButton.setText(I18nSupport.getString("common.action.done"));

    businessListener = new BusinessChangeListener();
    Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(businessListener);
    // Taken before the copies and before any dialog can create or edit an entry, so every change
    // the user makes here carries a later timestamp.
    openedAt = new Date();

    // Connect the catalog item table to a cloned list of the items
    List catalogItems = new ArrayList();
    // Each copy is a new CatalogItem filled by copyFrom, so table edits change the copy and never
    // the business's item; doInputAction later looks the original up by the copy's UUID.
    CatalogItem copy;
    for (CatalogItem source : business.getCatalogItems()) {
      copy = new CatalogItem();
      copy.copyFrom(source);
      catalogItems.add(copy);
    }
    // catalogItemTable is only assigned in createCatalogItemsPanel, which runs through
    // createContentPanel, so this call depends on the content panel having been built before the
    // constructor body.
    catalogItemTable.setCatalogItems(catalogItems);

    // Connect the rates table to a cloned list of the rates
    List rates = new ArrayList();
    // Trip rates are copied the same way; edits made through the rate dialogs touch only these
    // copies.
    TripRate tripRateCopy;
    for (TripRate rate : business.getTripRates()) {
      tripRateCopy = new TripRate();
      tripRateCopy.copyFrom(rate);
      rates.add(tripRateCopy);
    }
    tripRateTable.setRates(rates);

    // Connect the task categories table to a cloned list of the categories
    List categories = new ArrayList();
    // Task category copies; doInputAction finds the business's own category by UUID when an edited
    // copy must be written back.
    TaskCategory copy2;
    for (TaskCategory source2 : business.getTaskCategories()) {
      copy2 = new TaskCategory();
      copy2.copyFrom(source2);
      categories.add(copy2);
    }
    taskCategoryTable.setCategories(categories);

    // Connect the expense categories table to a cloned list of the categories
    List expenseCategories = new ArrayList();
    // Expense category copies, merged back by doInputAction with the same created, updated and
    // UUID rules.
    ExpenseCategory copy3;
    for (ExpenseCategory source3 : business.getExpenseCategories()) {
      copy3 = new ExpenseCategory();
      copy3.copyFrom(source3);
      expenseCategories.add(copy3);
    }
    expenseCategoryTable.setCategories(expenseCategories);

    // Create new Business used for cloning the taxes
    Business newBusiness = new Business();
    // A detached business copy that owns the tax and tax group copies, with its catalog items
    // replaced by the catalog copies built above; it is never persisted, and doInputAction
    // reparents new taxes and groups onto the real business when cloning them.
    newBusiness.copyFrom(business);
    newBusiness.setCatalogItems(new HashSet(catalogItems));

    // Connect the tax table to a cloned list of the taxes
    List taxes = new ArrayList();
    Tax copy4;
    for (Tax source4 : business.getTaxes()) {
      copy4 = new Tax();
      // The owner is set before copyFrom, the same order doInputAction uses when it clones a new
      // tax onto the real business.
      copy4.setBusiness(newBusiness);
      copy4.copyFrom(source4);
      taxes.add(copy4);
    }
    taxTable.setTaxes(taxes);
    // Replaces the copy's tax set with the table's copies, so anything reached through newBusiness
    // sees the taxes being edited.
    newBusiness.setTaxes(new HashSet(taxes));

    // Connect the tax group table to a cloned list of the groups
    List taxGroups = new ArrayList();
    for (TaxGroup source5 : business.getTaxGroups()) {
      TaxGroup group = new TaxGroup();
      // Groups are parented to newBusiness, whose taxes are the copies, before their fields are
      // copied.
      group.setBusiness(newBusiness);
      group.copyFrom(source5);
      taxGroups.add(group);
    }
    taxGroupTable.setTaxGroups(taxGroups);

    // Runs after the tables are filled; it sets only form controls and the currency table.
    loadBusiness(business);

    WindowFocuser.attachFocusListener(this, nameField);
  }

  /**
   * Copies the business's settings into the controls. Besides the constructor it is called by
   * BusinessChangeListener with the changed business, and it refreshes only the form and currency
   * table; the other tables keep the copies made in the constructor. setSelected fires a
   * checkbox's item listener only when its state changes.
   */
  protected void loadBusiness(Business business) {
    nameField.setText(business.getName());
    taxNumberField.setText(business.getTaxNumber());
    businessNumberField.setText(business.getBusinessNumber());
    otherNumberField.setText(business.getOtherNumber());
    codeField.setText(business.getCode());
    attentionField.setText(business.getAttention());
    addressField.setText(business.getAddress());
    cityField.setText(business.getCity());
    stateField.setText(business.getState());
    zipField.setText(business.getZip());
    countryField.setText(business.getCountry());
    phoneField.setText(business.getPhone());
    faxField.setText(business.getFax());
    mobileField.setText(business.getMobile());
    otherContactField.setText(business.getOther());
    emailField.setText(business.getEmail());
    websiteField.setText(business.getWebsite());
    tripsEnabledBox.setSelected(business.isTripsEnabled());
    expensesEnabledBox.setSelected(business.isExpensesEnabled());
    productsEnabledBox.setSelected(business.isProductsEnabled());
    taxesEnabledBox.setSelected(business.isTaxesEnabled());
    // A non-editable JComboBox ignores an item not in its list, so a stored mode other than the
    // three offered leaves the previous selection, which saveToBusiness then writes back.
    roundingModeCombo.setSelectedItem(business.getTaxesTotalRoundingMode());
    financialYearStartDateChooser.setSelectedDate(business.getFinancialYearStartDate());
    dueDaysSpinner.setValue(business.getDueDays());
    timeRoundingRuleEditor.setRule(business.getTimeRoundingRule());
    invoiceNumberingEnabledBox.setSelected(business.getInvoiceNumberingEnabled());
    invoiceNumberingCounterSpinner.setValue(business.getInvoiceNumberingCounter());
    invoiceNumberingFormatField.setText(business.getInvoiceNumberingFormat());
    invoiceNumberingPerClientBox.setSelected(business.getInvoiceNumberingPerClientEnabled());
    billableTimeExactPrecisionBox.setSelected(business.getBillableTimeExactPrecisionEnabled());
    // The same JComboBox rule applies here: a mode missing from the list leaves the current
    // selection in place.
    completeTasksModeCombo.setSelectedItem(business.getCompleteTasksMode());

    // Populate currency table
    currencyTable.setCurrencies(new ArrayList(business.getCurrencies()));
    // Applied after the currency list is set, so the default can be matched against the rows just
    // loaded.
    currencyTable.setDefaultCurrency(business.getDefaultCurrency());
    // Added on every loadBusiness call, so after a reload updateCurrencyButtons runs once per
    // registration; repeated runs give the same button states.
    currencyTable.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        updateCurrencyButtons();
      }
    });

    // Populate project numbering
    projectNumberingEnabledBox.setSelected(business.getProjectNumberingEnabled());
    // The stored counter is shown as is; the spinner's change listener refreshes the project
    // number preview.
    projectNumberingCounterSpinner.setValue(business.getProjectNumberingCounter());
    projectNumberingFormatField.setText(business.getProjectNumberingFormat());

    // Populate distance unit
    kilometerRadio.setSelected(business.getDefaultDistanceUnit().equals(DistanceUnit.KILOMETER));
    // In a ButtonGroup, setSelected(false) on the ticked radio leaves it ticked, so only the true
    // call changes anything; a unit matching neither keeps whichever radio was ticked before,
    // kilometer when freshly built.
    mileRadio.setSelected(business.getDefaultDistanceUnit().equals(DistanceUnit.MILE));
    
    // Populate billing option
    billingEnabledBox.setSelected(business.isBillingEnabled());
    // Billing can be switched off only while nothing depends on it; for example a business with
    // one invoice and no products gets a disabled billing box that stays ticked.
    billingEnabledBox.setEnabled(!business.hasInvoices() && !business.hasRecurringInvoices() && !business.hasProducts());
    recurringInvoicesEnabledBox.setSelected(business.isRecurringInvoicesEnabled());
    // Each feature box is locked once data of that kind exists, so recurring invoices, expenses,
    // trips or products already recorded cannot be switched off here.
    recurringInvoicesEnabledBox.setEnabled(!business.hasRecurringInvoices());
    expensesEnabledBox.setEnabled(!business.hasExpenses());
    tripsEnabledBox.setEnabled(!business.hasTrips());
    productsEnabledBox.setEnabled(!business.hasProducts());
    // A business that has products with products switched off shows the box ticked; since the box
    // was just disabled, saveToBusiness then stores products as enabled.
    if (!business.isProductsEnabled() && business.hasProducts()) {
      productsEnabledBox.setSelected(true);
    }
  }

  /**
   * Copies every control onto the given business without persisting it; doInputAction persists
   * afterwards. The casts hold because the spinners use integer models and the combos hold only
   * RoundingMode and CompleteTasksMode values built in this class.
   */
  protected void saveToBusiness(Business business) {
    business.setAttention(attentionField.getText());
    business.setAddress(addressField.getText());
    business.setCity(cityField.getText());
    business.setState(stateField.getText());
    business.setZip(zipField.getText());
    business.setCountry(countryField.getText());
    business.setPhone(phoneField.getText());
    business.setFax(faxField.getText());
    business.setMobile(mobileField.getText());
    business.setOther(otherContactField.getText());
    business.setEmail(emailField.getText());
    business.setWebsite(websiteField.getText());
    business.setBillingEnabled(billingEnabledBox.isSelected());
    // With billing cleared this stores false whatever the recurring box shows; with billing ticked
    // and recurring cleared it also stores false.
    business.setRecurringInvoicesEnabled(billingEnabledBox.isSelected() ? recurringInvoicesEnabledBox.isSelected() : false);
    business.setTripsEnabled(tripsEnabledBox.isSelected());
    business.setExpensesEnabled(expensesEnabledBox.isSelected());
    business.setProductsEnabled(productsEnabledBox.isSelected());
    business.setTaxesEnabled(taxesEnabledBox.isSelected());
    business.setTaxesTotalRoundingMode((RoundingMode) roundingModeCombo.getSelectedItem());
    business.setName(nameField.getText());
    business.setCode(codeField.getText());
    business.setTaxNumber(taxNumberField.getText());
    business.setBusinessNumber(businessNumberField.getText());
    business.setOtherNumber(otherNumberField.getText());
    // Wrapping in a HashSet drops the table's order and merges rows whose currencies are equal.
    business.setCurrencies(new HashSet(currencyTable.getCurrencies()));
    business.setDefaultCurrency(currencyTable.getDefaultCurrency());
    business.setDueDays((Integer) dueDaysSpinner.getValue());
    business.setTimeRoundingRule(timeRoundingRuleEditor.getRule());
    business.setBillableTimeExactPrecisionEnabled(billableTimeExactPrecisionBox.isSelected());
    business.setFinancialYearStartDate(financialYearStartDateChooser.getSelectedDate());
    business.setInvoiceNumberingEnabled(invoiceNumberingEnabledBox.isSelected());
    business.setInvoiceNumberingCounter((Integer) invoiceNumberingCounterSpinner.getValue());
    business.setInvoiceNumberingFormat(invoiceNumberingFormatField.getText());
    business.setInvoiceNumberingPerClientEnabled(invoiceNumberingPerClientBox.isSelected());
    business.setProjectNumberingEnabled(projectNumberingEnabledBox.isSelected());
    business.setProjectNumberingCounter((Integer) projectNumberingCounterSpinner.getValue());
    business.setProjectNumberingFormat(projectNumberingFormatField.getText());
    // Any state other than kilometer ticked is saved as miles.
    business.setDefaultDistanceUnit(kilometerRadio.isSelected() ? DistanceUnit.KILOMETER : DistanceUnit.MILE);
    business.setCompleteTasksMode((Business.CompleteTasksMode) completeTasksModeCombo.getSelectedItem());
  }

  @Override
  protected JPanel createContentPanel() {
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());

    TransparentTabbedPane tabbedPane = new TransparentTabbedPane();
    tabbedPane.addTab(I18nSupport.getString("company"), createCompanyTab());
    tabbedPane.addTab(I18nSupport.getString("currency"), createCurrencyTab());
    // createTaxesTab builds the tax table before the tax group table, which updateTaxGroupButtons
    // needs when it is first called.
    tabbedPane.addTab(I18nSupport.getString("taxes"), createTaxesTab());
    tabbedPane.addTab(I18nSupport.getString("business.billing"), createBillingTab());
    tabbedPane.addTab(I18nSupport.getString("projects"), createProjectsTab());
    contentPanel.add(tabbedPane, BorderLayout.CENTER);

    return contentPanel;
  }

  /**
   * Enables delete only with a selected row in a non-empty tax table; getSelectedRow returns -1
   * when nothing is selected.
   */
  private void updateTaxButtons() {
    boolean enabled = taxTable.getSelectedRow() != -1 && taxTable.getRowCount() != 0;
    deleteTaxButton.setEnabled(enabled);
  }

  /**
   * Edit and delete follow the tax group selection, while new follows the tax table's selection,
   * so a group can only be started with a tax row selected.
   */
  private void updateTaxGroupButtons() {
    int selectedRow = taxGroupTable.getSelectedRow();
    boolean enabled = taxTable.getSelectedRow() != -1 && taxTable.getRowCount() != 0;
    boolean edit = selectedRow != -1 && taxGroupTable.getRowCount() != 0;
    deleteTaxGroupButton.setEnabled(edit);
    editTaxGroupButton.setEnabled(edit);
    newTaxGroupButton.setEnabled(enabled);
  }

  /**
   * Builds the tax table with new and delete buttons; it runs before createTaxGroupTablePanel, so
   * taxGroupTable is still null while this method runs.
   */
  private JPanel createTaxTablePanel() {
    taxTable = new TaxTable2();
    taxTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Keeps delete in step with the tax table's selection.
        updateTaxButtons();
      }
    });

    AbstractAction action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // The dialog is handed the tax table itself, so a tax it creates goes into the in-memory
        // copies.
        NewTaxDialog newDialog = new NewTaxDialog(BusinessSettingsDialog.this, taxTable);
        newDialog.pack();
        newDialog.setLocationRelativeTo(BusinessSettingsDialog.this);
        newDialog.setVisible(true);
      }
    };
    // The table's own new action is the same one the button runs, so both paths open the same
    // dialog.
    taxTable.setNewAction(action);
    newTaxButton = new JButton(I18nSupport.getString("common.action.new"));
    newTaxButton.addActionListener(action);

    deleteTaxButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteTaxButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The delete button is enabled only while a row is selected, so the row read here is a
        // valid index.
        int selectedRow = taxTable.getSelectedRow();
        Tax tax = taxTable.getTax(selectedRow);
        // A tax still used by any group in the tax group table, including groups added or edited
        // in this dialog, is refused with an error message.
        boolean canDelete = canDeleteTax(tax);
        if (canDelete) {
          taxTable.removeTax(selectedRow);
        } else {
          JOptionPane.showMessageDialog(BusinessSettingsDialog.this,
              I18nSupport.getString("tax.message.deletewarning"),
              I18nSupport.getString("common.action.delete"),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // Sets the initial state; nothing is selected yet, so delete starts disabled.
    updateTaxButtons();
    // The group buttons depend on the tax selection too; this listener fires only on later
    // selection changes, after the tax group table exists, so calling updateTaxGroupButtons here
    // directly would fail.
    taxTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateTaxGroupButtons();
      }
    });

    // A single-row grid keeps the buttons the same width with a 5-pixel gap.
    JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    buttonsPanel.add(newTaxButton);
    buttonsPanel.add(deleteTaxButton);

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(StripedTable.createStripedScrollPane(taxTable),
      new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
    // The glue in column 1 takes all spare width, so the buttons keep their natural width beneath
    // the table, which spans both columns.
    panel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    
    return panel;
  }

  /**
   * Builds the tax group table with new, edit and delete buttons; new is gated by the tax table's
   * selection through updateTaxGroupButtons.
   */
  private JPanel createTaxGroupTablePanel() {
    taxGroupTable = new TaxGroupTable();
    taxGroupTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateTaxGroupButtons();
      }
    });

    AbstractAction action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // The table can trigger this action by itself, so this check applies the button's rule
        // there too: no new group without a selected tax.
        if (!newTaxGroupButton.isEnabled()) {
          return;
        }
        // The group dialog receives the tax table's current copies to choose from.
        TaxGroupDialog dialog = new TaxGroupDialog(BusinessSettingsDialog.this, taxGroupTable, taxTable.getTaxes());
        dialog.pack();
        dialog.setLocationRelativeTo(BusinessSettingsDialog.this);
        dialog.setVisible(true);
      }
    };
    taxGroupTable.setNewAction(action);
    newTaxGroupButton = new JButton(I18nSupport.getString("common.action.new"));
    newTaxGroupButton.addActionListener(action);

    editTaxGroupButton = new JButton(I18nSupport.getString("common.action.edit"));
    editTaxGroupButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Does nothing without a selection; the group object is edited in place by the dialog.
        int selectedRow = taxGroupTable.getSelectedRow();
        if (selectedRow != -1) {
          TaxGroup group = taxGroupTable.getGroupAt(selectedRow);
          EditTaxGroupDialog dialog = new EditTaxGroupDialog(BusinessSettingsDialog.this, group);
          dialog.pack();
          dialog.setLocationRelativeTo(BusinessSettingsDialog.this);
          dialog.setVisible(true);
          // Repaints so any change the dialog made to the group object shows in its row.
          taxGroupTable.repaint();
        }
      }
    });

    deleteTaxGroupButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteTaxGroupButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Delete is enabled only with a selection, so the row read here is valid.
        int selectedRow = taxGroupTable.getSelectedRow();
        TaxGroup group = taxGroupTable.getGroupAt(selectedRow);
        // canDeleteTaxGroup scans the persisted business's data by UUID, because the table holds
        // copies; a group still referenced anywhere is kept and an error is shown.
        boolean canDelete = canDeleteTaxGroup(group);
        if (canDelete) {
          taxGroupTable.removeGroup(group);
        } else {
          JOptionPane.showMessageDialog(BusinessSettingsDialog.this,
              I18nSupport.getString("taxgroup.message.deletewarning"),
              I18nSupport.getString("common.action.delete"),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Runs after both tables and all three buttons exist, giving the initial enabled states.
    updateTaxGroupButtons();

    JPanel buttonsPanel = new JPanel(new GridLayout(1, 3, 5, 0));
    buttonsPanel.add(newTaxGroupButton);
    buttonsPanel.add(editTaxGroupButton);
    buttonsPanel.add(deleteTaxGroupButton);

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(StripedTable.createStripedScrollPane(taxGroupTable),
      new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
    panel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    
    return panel;
  }

  /**
   * Builds the catalog table with new, edit, delete and export buttons plus an explanation line
   * with a help link.
   */
  private JPanel createCatalogItemsPanel() {
    JPanel catalogItemsPanel = new JPanel();
    catalogItemsPanel.setLayout(new GridBagLayout());

    catalogItemTable = new CatalogItemTable();
    catalogItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateCatalogItemButtons();
      }
    });

    // Shared by the edit button and the table's edit action; the dialog edits the selected copy
    // and is given the table.
    BaseAction action = new BaseAction("") {
      public void actionPerformed(ActionEvent e) {
        CatalogItem selectedItem = (CatalogItem) catalogItemTable.getSelectedRowValue();
        CatalogItemEditDialog dialog = new CatalogItemEditDialog(BusinessSettingsDialog.this, selectedItem, catalogItemTable);
        dialog.pack();
        dialog.setLocationRelativeTo(BusinessSettingsDialog.this);
        dialog.setVisible(true);
      }
    };
    catalogItemTable.setEditAction(action);

    AbstractAction action2 = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // A null result adds nothing; any other item is added to the table and later saved by
        // doInputAction because its creation time is after openedAt.
        CatalogItem newItem = NewCatalogItemDialog.showNewDialog(BusinessSettingsDialog.this);
        if (newItem != null) {
          catalogItemTable.addCatalogItem(newItem);
        }
      }
    };
    catalogItemTable.setNewAction(action2);

    newCatalogItemButton = new JButton(I18nSupport.getString("common.action.new"));
    newCatalogItemButton.addActionListener(action2);

    editCatalogItemButton = new JButton(I18nSupport.getString("common.action.edit"));
    editCatalogItemButton.addActionListener(action);

    deleteCatalogItemButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteCatalogItemButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Scans every client in the repository's data, not only this business's clients, and
        // compares by UUID since the selected row is a copy.
        CatalogItem selectedItem = (CatalogItem) catalogItemTable.getSelectedRowValue();
        boolean found = false;
        // Check if there's anything that is linked to the catalog item
        for (Client client : Repository.getInstance().getData().getClients()) {
          // Check for Items
          for (Invoice invoice : client.getInvoices()) {
            for (Item item : invoice.getItems()) {
              CatalogItem catalogItem = item.getCatalogItem();
              // Invoice items and project products are both checked; any single match blocks the
              // delete and shows a warning instead.
              if (catalogItem != null && catalogItem.getUuid().equals(selectedItem.getUuid())) {
                found = true;
              }
            }
          }
          // Check for Products
          for (Project project : client.getProjects()) {
            for (Product product : project.getProducts()) {
              CatalogItem catalogItem = product.getCatalogItem();
              if (catalogItem != null && catalogItem.getUuid().equals(selectedItem.getUuid())) {
                found = true;
              }
            }
          }
        }
        if (!found) {
          catalogItemTable.removeItem(selectedItem);
        }
        else {
          JOptionPane.showMessageDialog(BusinessSettingsDialog.this,
              I18nSupport.getString("item.catalogItem.message.nondeletablewarning"),
              I18nSupport.getString("item.catalogItem.action.delete"),
              JOptionPane.WARNING_MESSAGE);
        }
      }
    });
    // The export action works on the same table, so it exports the in-memory copies, unsaved edits
    // included.
    JButton exportButton = new JButton(new ExportTableAction(catalogItemTable, I18nSupport.getString("business.billing.catalog")));

    updateCatalogItemButtons();
    JPanel buttonsPanel = new JPanel();
    // A JGoodies FormLayout row: three buttons separated by related gaps, then a wider unrelated
    // gap before export.
    buttonsPanel.setLayout(new FormLayout("pref, $rg, pref, $rg, pref, $ug, pref", "center:pref:grow"));
    buttonsPanel.add(newCatalogItemButton, new CellConstraints(1, 1));
    buttonsPanel.add(editCatalogItemButton, new CellConstraints(3, 1));
    buttonsPanel.add(deleteCatalogItemButton, new CellConstraints(5, 1));
    buttonsPanel.add(exportButton, new CellConstraints(7, 1));

    JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    helpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          // A failure to open the help page is logged as a warning and otherwise ignored.
          SystemUtilities.openHelpFile("invoices.html#invoices-regularinvoice");
        } catch (Exception ex) {
          logger.warn("Can't open help for taxes", ex);
        }
      }
    });

    JPanel explanationPanel = new JPanel();
    explanationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    explanationPanel.add(new JLabel(I18nSupport.getString("business.billing.catalog.explanation")));
    explanationPanel.add(Box.createHorizontalStrut(5));
    explanationPanel.add(helpLink);

    // The explanation line sits above the table, which takes all spare space, with the buttons
    // below.
    catalogItemsPanel.add(explanationPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    catalogItemsPanel.add(StripedTable.createStripedScrollPane(catalogItemTable),
      new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
    catalogItemsPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

    return catalogItemsPanel;
  }

  /**
   * Updates the project number preview label.
   */
  private void updateProjectNumberPreview() {
    String format = projectNumberingFormatField.getText();
    // The cast is safe because the counter spinner uses an integer model.
    int counter = (Integer) projectNumberingCounterSpinner.getValue();
    // The template rendering is done by Business.generateProjectNumber with the given counter and
    // format.
    String previewNumber = Business.generateProjectNumber(counter, format);
    projectNumberPreviewLabel.setText(previewNumber);
  }

  /**
   * Builds the "Projects" tab component.
   *
   * @return "Projects" tab component
   */
  private JComponent createProjectsTab() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // Numbering section
    JLabel numberingLabel = new JLabel(I18nSupport.getString("business.projects.numbering"));
    numberingLabel.setFont(numberingLabel.getFont().deriveFont(Font.BOLD));

    projectNumberingEnabledBox = new JCheckBox(I18nSupport.getString("business.projects.numbering.enabled"));
    // Starts ticked so that loadBusiness clearing it changes the state and fires the listener that
    // hides the numbering rows.
    projectNumberingEnabledBox.setSelected(true);

    final JLabel numberingCounterLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.counter"));
    final JLabel numberingFormatLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.format"));
    final JLabel nextNumberLabel = new JLabel(I18nSupport.getStringWithColon("business.projects.numbering.nextnumber"));

    // Starts at 1, step 1, bounded 0 to 99999.
    SpinnerNumberModel model = new SpinnerNumberModel(1, 0, 99999, 1);
    projectNumberingCounterSpinner = new JXSpinner(model);
    projectNumberingCounterSpinner.setColumns(5);
    projectNumberingCounterSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        updateProjectNumberPreview();
      }
    });

    // Shows 35 columns but accepts up to 100 characters.
    projectNumberingFormatField = new LimitedTextField(35);
    projectNumberingFormatField.setName("business.projects.numbering.format");
    projectNumberingFormatField.setCharactersLimit(100);
    // The default text is set before the document listener is added; the listener reads
    // projectNumberPreviewLabel, which does not exist yet at this point.
    projectNumberingFormatField.setText(Business.DEFAULT_PROJECT_NUMBERING_FORMAT);
    projectNumberingFormatField.getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {
        updateProjectNumberPreview();
      }
      public void insertUpdate(DocumentEvent e) {
        updateProjectNumberPreview();
      }
      public void changedUpdate(DocumentEvent e) {
        updateProjectNumberPreview();
      }
    });

    projectNumberPreviewLabel = new JLabel();
    projectNumberPreviewLabel.setFont(projectNumberPreviewLabel.getFont().deriveFont(Font.BOLD));

    final JXLinkLabel formatExamplesButton = new JXLinkLabel(I18nSupport.getString("business.projects.numbering.format.examples"));
    formatExamplesButton.setIcon(new TriangleIcon(5, 3));
    formatExamplesButton.setHorizontalTextPosition(SwingConstants.LEFT);
    formatExamplesButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int counter = (Integer) projectNumberingCounterSpinner.getValue();
        // Null entries become separators in the popup, grouping plain counters, a prefixed counter
        // and date-based formats.
        String[] formats = new String[]{
            "${counter?string(\"000\")}",
            "${counter?string(\"0000\")}",
            "${counter?string(\"00000\")}",
            null,
            "ABC-${counter?string(\"0000\")}",
            null,
            "${.now?string(\"yy\")}-${counter?string(\"0000\")}",
            "${.now?string(\"yyyy\")}-${counter?string(\"0000\")}"
        };
        JPopupMenu exampleMenu = new JPopupMenu();
        for (final String example : formats) {
          if (example != null) {
            // Each menu item shows the number its format would produce with the current counter,
            // not the format itself.
            String text = Business.generateProjectNumber(counter, example);
            JMenuItem item = new JMenuItem(text);
            item.setHorizontalAlignment(SwingConstants.RIGHT);
            item.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                // Setting the text fires the document listener, which refreshes the preview.
                projectNumberingFormatField.setText(example);
              }
            });
            exampleMenu.add(item);
          }
          else {
            exampleMenu.addSeparator();
          }
        }
        // Opens the popup just below the link label.
        exampleMenu.show(formatExamplesButton, 0, formatExamplesButton.getHeight());
      }
    });
    final JPanel manualNumberPanel = new JPanel();
    manualNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    manualNumberPanel.add(projectNumberingFormatField);
    manualNumberPanel.add(Box.createHorizontalStrut(5));
    manualNumberPanel.add(formatExamplesButton);
    // Runs once everything the preview reads exists, giving the label its first value.
    updateProjectNumberPreview();

    JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    helpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("projects.html#projects-numbering");
        } catch (Exception ex) {
          logger.warn("Can't open help for automatic project numbering", ex);
        }
      }
    });

    JPanel manualNumberBox = new JPanel();
    manualNumberBox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    manualNumberBox.add(projectNumberingEnabledBox);
    manualNumberBox.add(Box.createHorizontalStrut(5));
    manualNumberBox.add(helpLink);

    // Every numbering row follows the checkbox; pack resizes the dialog for the changed rows.
    projectNumberingEnabledBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        numberingFormatLabel.setVisible(projectNumberingEnabledBox.isSelected());
        manualNumberPanel.setVisible(projectNumberingEnabledBox.isSelected());
        numberingCounterLabel.setVisible(projectNumberingEnabledBox.isSelected());
        projectNumberingCounterSpinner.setVisible(projectNumberingEnabledBox.isSelected());
        nextNumberLabel.setVisible(projectNumberingEnabledBox.isSelected());
        projectNumberPreviewLabel.setVisible(projectNumberingEnabledBox.isSelected());
        pack();
      }
    });

    // Task section
    JLabel taskLabel = new JLabel(I18nSupport.getString("tasks"));
    taskLabel.setFont(taskLabel.getFont().deriveFont(Font.BOLD));

    // The task billing label and the three task billing panels are hidden together when billing is
    // cleared.
    taskBillingLabel = new JLabel(I18nSupport.getStringWithColon("task.billing"));

    timeRoundingRuleEditor = new TimeRoundingLabel();
    // Wraps the rule editor with its explanation text in a labelled row.
    timeRoundingPanel = SwingUtils.createLabeledFieldFromKey("business.tasks.timerounding.explanation", timeRoundingRuleEditor);

    billableTimeExactPrecisionBox = new JCheckBox(I18nSupport.getString("business.tasks.exactprecision.explanation"));
    JXLinkLabel billableHourPrecisionHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    billableHourPrecisionHelpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("tasks.html#tasks-billable-time-precision");
        } catch (Exception ex) {
          logger.warn("Can't open help for billable time precision", ex);
        }
      }
    });
    billableTimePrecisionPanel = new JPanel();
    billableTimePrecisionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    billableTimePrecisionPanel.add(billableTimeExactPrecisionBox);
    billableTimePrecisionPanel.add(Box.createHorizontalStrut(5));
    billableTimePrecisionPanel.add(billableHourPrecisionHelpLink);

    // Holds every Business.CompleteTasksMode value in declaration order.
    completeTasksModeCombo = new JComboBox(Business.CompleteTasksMode.values());
    completeTasksModeCombo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Each of the three modes gets localized text; any other value keeps the default
        // renderer's text.
        if (value.equals(Business.CompleteTasksMode.NEVER)) {
          setText(I18nSupport.getString("business.tasks.completetasks.never"));
        }
        else if (value.equals(Business.CompleteTasksMode.PROMPT)) {
          setText(I18nSupport.getString("business.tasks.completetasks.prompt"));
        }
        else if (value.equals(Business.CompleteTasksMode.AUTOMATICALLY)) {
          setText(I18nSupport.getString("business.tasks.completetasks.automatically"));
        }
        return component;
      }
    });

    JXLinkLabel completeTasksHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    completeTasksHelpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("tasks.html#tasks-marking-invoiced-tasks-as-completed");
        } catch (Exception ex) {
          logger.warn("Can't open help for CompleteTasksMode", ex);
        }
      }
    });

    completeTasksPanel = new JPanel();
    completeTasksPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    completeTasksPanel.add(new JLabel(I18nSupport.getString("business.tasks.completetasks.explanation")));
    completeTasksPanel.add(Box.createHorizontalStrut(5));
    completeTasksPanel.add(completeTasksModeCombo);
    completeTasksPanel.add(Box.createHorizontalStrut(5));
    completeTasksPanel.add(completeTasksHelpLink);

    JLabel taskCategoriesLabel = new JLabel(I18nSupport.getStringWithColon("task.categories"));

    // Expenses setting
    JLabel expenseLabel = new JLabel(I18nSupport.getString("expenses"));
    expenseLabel.setFont(expenseLabel.getFont().deriveFont(Font.BOLD));

    expensesEnabledBox = new JCheckBox(I18nSupport.getString("business.expenses.enabled"));
    // Starts ticked so loadBusiness clearing it fires the listener that hides the category rows.
    expensesEnabledBox.setSelected(true);
    final JLabel expenseCategoriesLabel = new JLabel(I18nSupport.getStringWithColon("expense.categories"));
    final JPanel expenseCategoriesTablePanel = createExpenseCategoriesPanel();
    expensesEnabledBox.addItemListener(new ItemListener() {
      // Shows the expense categories label and table only while expenses are ticked.
      public void itemStateChanged(ItemEvent e) {
        expenseCategoriesLabel.setVisible(expensesEnabledBox.isSelected());
        expenseCategoriesTablePanel.setVisible(expensesEnabledBox.isSelected());
      }
    });
    JXLinkLabel expensesHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    expensesHelpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("expenses.html");
        } catch (Exception ex) {
          logger.warn("Can't open help for expenses", ex);
        }
      }
    });
    JPanel expensesPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    expensesPanel.add(expensesEnabledBox);
    expensesPanel.add(Box.createHorizontalStrut(5));
    expensesPanel.add(expensesHelpLink);

    // Trips section
    JLabel tripsLabel = new JLabel(I18nSupport.getString("trips"));
    tripsLabel.setFont(tripsLabel.getFont().deriveFont(Font.BOLD));
    tripsEnabledBox = new JCheckBox(I18nSupport.getString("business.trips.enabled"));
    // Starts ticked, so loadBusiness clearing it fires the listener hiding the trip rows.
    tripsEnabledBox.setSelected(true);
    final JLabel distanceUnitLabel = new JLabel(I18nSupport.getStringWithColon("trip.distance.unit"));
    tripRatesLabel = new JLabel(I18nSupport.getStringWithColon("trip.rates"));
    tripRatesPanel = createTripRatesPanel();

    // Each radio shows the localized unit name followed by the DistanceUnit value in parentheses.
    kilometerRadio = new JRadioButton(I18nSupport.getString("trip.distance.unit.kilometer") + " (" + DistanceUnit.KILOMETER + ")");
    mileRadio = new JRadioButton(I18nSupport.getString("trip.distance.unit.mile") + " (" + DistanceUnit.MILE + ")");
    ButtonGroup group = new ButtonGroup();
    group.add(kilometerRadio);
    group.add(mileRadio);
    // Kilometer is the preset choice until loadBusiness applies the stored unit.
    kilometerRadio.setSelected(true);
    final JPanel distanceUnitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    distanceUnitPanel.add(kilometerRadio);
    distanceUnitPanel.add(Box.createHorizontalStrut(5));
    distanceUnitPanel.add(mileRadio);

    tripsEnabledBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        distanceUnitLabel.setVisible(tripsEnabledBox.isSelected());
        distanceUnitPanel.setVisible(tripsEnabledBox.isSelected());
        // Trip rates need both trips and billing; the billing checkbox listener repeats this
        // condition, so the two must change together.
        tripRatesLabel.setVisible(tripsEnabledBox.isSelected() && billingEnabledBox.isSelected());
        tripRatesPanel.setVisible(tripsEnabledBox.isSelected() && billingEnabledBox.isSelected());
      }
    });
    JXLinkLabel tripsHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    tripsHelpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("trips.html");
        } catch (Exception ex) {
          logger.warn("Can't open help for trips", ex);
        }
      }
    });
    JPanel tripsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    tripsPanel.add(tripsEnabledBox);
    tripsPanel.add(Box.createHorizontalStrut(5));
    tripsPanel.add(tripsHelpLink);

    // Products setting
    productsLabel = new JLabel(I18nSupport.getString("products"));
    productsLabel.setFont(productsLabel.getFont().deriveFont(Font.BOLD));

    productsEnabledBox = new JCheckBox(I18nSupport.getString("business.products.enabled"));
    // Starts ticked for the same reason as the other feature boxes on this tab.
    productsEnabledBox.setSelected(true);
    JXLinkLabel productsHelpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    productsHelpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("products.html");
        } catch (Exception ex) {
          logger.warn("Can't open help for products", ex);
        }
      }
    });
    productsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    productsPanel.add(productsEnabledBox);
    productsPanel.add(Box.createHorizontalStrut(5));
    productsPanel.add(productsHelpLink);

    // Project Numbering Settings
    panel.add(numberingLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(manualNumberBox, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(numberingFormatLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(manualNumberPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(numberingCounterLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(projectNumberingCounterSpinner, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(nextNumberLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(projectNumberPreviewLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // Task Settings
    panel.add(taskLabel, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
    panel.add(taskBillingLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    panel.add(completeTasksPanel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    panel.add(timeRoundingPanel, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    panel.add(billableTimePrecisionPanel, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(taskCategoriesLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The task categories table takes spare height, as do the expense category and trip rate
    // tables further down.
    panel.add(createTaskCategoriesPanel(), new GridBagConstraints(1, 9, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // Expense Settings
    panel.add(expenseLabel, new GridBagConstraints(0, 10, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
    panel.add(expensesPanel, new GridBagConstraints(0, 11, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(expenseCategoriesLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(expenseCategoriesTablePanel, new GridBagConstraints(1, 12, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // Trip Settings
    panel.add(tripsLabel, new GridBagConstraints(0, 13, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
    panel.add(tripsPanel, new GridBagConstraints(0, 14, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(distanceUnitLabel, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(distanceUnitPanel, new GridBagConstraints(1, 15, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(tripRatesLabel, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(tripRatesPanel, new GridBagConstraints(1, 16, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // Products Settings
    panel.add(productsLabel, new GridBagConstraints(0, 17, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
    panel.add(productsPanel, new GridBagConstraints(0, 18, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // Scrolls vertically only, with a 620 by 600 preferred viewport and a 30-pixel scroll step.
    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.getVerticalScrollBar().setUnitIncrement(30);
    scrollPane.getViewport().setPreferredSize(new Dimension(620, 600));
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    return scrollPane;
  }

  /**
   * Builds the task category table with new, edit, delete and export buttons; the dialogs edit
   * copies only.
   */
  private JPanel createTaskCategoriesPanel() {
    JPanel taskCategoriesPanel = new JPanel();
    taskCategoriesPanel.setLayout(new GridBagLayout());

    taskCategoryTable = new TaskCategoryTable();
    taskCategoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateTaskCategoryButtons();
      }
    });

    BaseAction action = new BaseAction("") {
      public void actionPerformed(ActionEvent e) {
        TaskCategory selectedCategory = (TaskCategory) taskCategoryTable.getSelectedRowValue();
        // The billing flag is read when the dialog opens, so an unsaved change to the billing box
        // already affects the category dialog, along with the task units of measure from the task
        // DAO.
        EditTaskCategoryDialog dialog = new EditTaskCategoryDialog(BusinessSettingsDialog.this, selectedCategory,
            taskCategoryTable, billingEnabledBox.isSelected(),
            Repository.getInstance().getDAOAccess().getTaskDAO().getTaskUnitsOfMeasure());
        dialog.pack();
        dialog.setLocationRelativeTo(BusinessSettingsDialog.this);
        dialog.setVisible(true);
      }
    };
    taskCategoryTable.setEditAction(action);

    AbstractAction action2 = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // A null result adds nothing; a new category is saved later because it was created after
        // openedAt.
        TaskCategory newCategory = NewTaskCategoryDialog.showDialog(BusinessSettingsDialog.this,
            billingEnabledBox.isSelected(),
            Repository.getInstance().getDAOAccess().getTaskDAO().getTaskUnitsOfMeasure());
        if (newCategory != null) {
          taskCategoryTable.addCategory(newCategory);
        }
      }
    };
    taskCategoryTable.setNewAction(action2);

    newTaskCategoryButton = new JButton(I18nSupport.getString("common.action.new"));
    newTaskCategoryButton.addActionListener(action2);

    editTaskCategoryButton = new JButton(I18nSupport.getString("common.action.edit"));
    editTaskCategoryButton.addActionListener(action);

    deleteTaskCategoryButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteTaskCategoryButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Looks through every project task of every client in the repository, comparing categories
        // by UUID; any use blocks the delete.
        TaskCategory selectedCategory = (TaskCategory) taskCategoryTable.getSelectedRowValue();
        boolean found = false;
        // Check if there's anything that is linked to this category
        for (Client client : Repository.getInstance().getData().getClients()) {
          for (Project project : client.getProjects()) {
            for (Task task : project.getTasks()) {
              TaskCategory category = task.getCategory();
              if (category != null && category.getUuid().equals(selectedCategory.getUuid())) {
                found = true;
              }
            }
          }
        }
        if (!found) {
          taskCategoryTable.removeCategory(selectedCategory);
        }
        else {
          JOptionPane.showMessageDialog(BusinessSettingsDialog.this,
              I18nSupport.getString("task.category.message.nondeletablewarning"),
              I18nSupport.getString("task.category.action.delete"),
              JOptionPane.WARNING_MESSAGE);
        }
      }
    });
    // The export name joins the tasks and task categories strings with a hyphen.
    JButton exportButton = new JButton(new ExportTableAction(taskCategoryTable, I18nSupport.getString("tasks") + "-" + I18nSupport.getString("task.categories")));

    updateTaskCategoryButtons();
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FormLayout("pref, $rg, pref, $rg, pref, $ug, pref", "center:pref:grow"));
    buttonsPanel.add(newTaskCategoryButton, new CellConstraints(1, 1));
    buttonsPanel.add(editTaskCategoryButton, new CellConstraints(3, 1));
    buttonsPanel.add(deleteTaskCategoryButton, new CellConstraints(5, 1));
    buttonsPanel.add(exportButton, new CellConstraints(7, 1));

    taskCategoriesPanel.add(StripedTable.createStripedScrollPane(taskCategoryTable),
      new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    taskCategoriesPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

    return taskCategoriesPanel;
  }

  /**
   * Builds the expense category table with new, edit, delete and export buttons, the same layout
   * as the task category panel.
   */
  private JPanel createExpenseCategoriesPanel() {
    JPanel expenseCategoriesPanel = new JPanel();
    expenseCategoriesPanel.setLayout(new GridBagLayout());

    expenseCategoryTable = new ExpenseCategoryTable();
    expenseCategoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateExpenseCategoryButtons();
      }
    });

    BaseAction action = new BaseAction("") {
      public void actionPerformed(ActionEvent e) {
        ExpenseCategory selectedCategory = (ExpenseCategory) expenseCategoryTable.getSelectedRowValue();
        ExpenseCategoryDialog dialog = new ExpenseCategoryDialog(BusinessSettingsDialog.this, selectedCategory, expenseCategoryTable);
        dialog.pack();
        dialog.setLocationRelativeTo(BusinessSettingsDialog.this);
        dialog.setVisible(true);
      }
    };
    expenseCategoryTable.setEditAction(action);

    AbstractAction action2 = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // ExpenseCategoryChooser picks or creates the category; a null result adds nothing.
        ExpenseCategory newCategory = ExpenseCategoryChooser.choose(BusinessSettingsDialog.this);
        if (newCategory != null) {
          expenseCategoryTable.addCategory(newCategory);
        }
      }
    };
    expenseCategoryTable.setNewAction(action2);

    newExpenseCategoryButton = new JButton(I18nSupport.getString("common.action.new"));
    newExpenseCategoryButton.addActionListener(action2);

    editExpenseCategoryButton = new JButton(I18nSupport.getString("common.action.edit"));
    editExpenseCategoryButton.addActionListener(action);

    deleteExpenseCategoryButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteExpenseCategoryButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Checks every project expense of every client in the repository, comparing categories by
        // UUID before allowing removal.
        ExpenseCategory selectedCategory = (ExpenseCategory) expenseCategoryTable.getSelectedRowValue();
        boolean found = false;
        // Check if there's anything that is linked to this category
        for (Client client : Repository.getInstance().getData().getClients()) {
          for (Project project : client.getProjects()) {
            for (Expense expense : project.getExpenses()) {
              ExpenseCategory category = expense.getCategory();
              if (category != null && category.getUuid().equals(selectedCategory.getUuid())) {
                found = true;
              }
            }
          }
        }
        if (!found) {
          expenseCategoryTable.removeCategory(selectedCategory);
        }
        else {
          JOptionPane.showMessageDialog(BusinessSettingsDialog.this,
              I18nSupport.getString("expense.category.message.nondeletablewarning"),
              I18nSupport.getString("expense.category.action.delete"),
              JOptionPane.WARNING_MESSAGE);
        }
      }
    });
    JButton exportButton = new JButton(new ExportTableAction(expenseCategoryTable, I18nSupport.getString("expenses") + "-" + I18nSupport.getString("expense.categories")));

    updateExpenseCategoryButtons();
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FormLayout("pref, $rg, pref, $rg, pref, $ug, pref", "center:pref:grow"));
    buttonsPanel.add(newExpenseCategoryButton, new CellConstraints(1, 1));
    buttonsPanel.add(editExpenseCategoryButton, new CellConstraints(3, 1));
    buttonsPanel.add(deleteExpenseCategoryButton, new CellConstraints(5, 1));
    buttonsPanel.add(exportButton, new CellConstraints(7, 1));
    
    expenseCategoriesPanel.add(StripedTable.createStripedScrollPane(expenseCategoryTable),
      new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    expenseCategoriesPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    
    return expenseCategoriesPanel;
  }

  /**
   * Builds the trip rate table; the edit action also tells the dialog whether the rate is in use.
   */
  private JPanel createTripRatesPanel() {
    JPanel tripRatesPanel = new JPanel();
    tripRatesPanel.setLayout(new GridBagLayout());

    tripRateTable = new TripRateTable();
    tripRateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateTripRateButtons();
      }
    });

    BaseAction action = new BaseAction("") {
      public void actionPerformed(ActionEvent e) {
        // The scan sets found when any trip uses the rate and invoiceFound when at least one of
        // those trips is invoiced; both flags go to the edit dialog.
        TripRate selectedRate = (TripRate) tripRateTable.getSelectedRowValue();
        boolean found = false;
        boolean invoiceFound = false;
        // Check if there's anything that is linked to this rate
        for (Client client : Repository.getInstance().getData().getClients()) {
          for (Project project : client.getProjects()) {
            for (Trip trip : project.getTrips()) {
              TripRate rate = trip.getRate();
              if (rate != null && rate.getUuid().equals(selectedRate.getUuid())) {
                found = true;
                if (trip.isInvoiced()) {
                  invoiceFound = true;
                }
              }
            }
          }
        }
        EditTripRateDialog dialog = new EditTripRateDialog(BusinessSettingsDialog.this, selectedRate, tripRateTable, found, invoiceFound);
        dialog.pack();
        dialog.setLocationRelativeTo(BusinessSettingsDialog.this);
        dialog.setVisible(true);
      }
    };
    tripRateTable.setEditAction(action);

    AbstractAction action2 = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // The new rate takes the unit currently ticked on the radios, which may not be saved yet.
        TripRate newRate = NewRateDialog.createRate(BusinessSettingsDialog.this,
            kilometerRadio.isSelected() ? DistanceUnit.KILOMETER : DistanceUnit.MILE);
        if (newRate != null) {
          tripRateTable.addRate(newRate);
        }
      }
    };
    tripRateTable.setNewAction(action2);

    newTripRateButton = new JButton(I18nSupport.getString("common.action.new"));
    newTripRateButton.addActionListener(action2);

    editTripRateButton = new JButton(I18nSupport.getString("common.action.edit"));
    editTripRateButton.addActionListener(action);

    deleteTripRateButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteTripRateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A rate used by any trip of any client in the repository cannot be removed and a warning
        // is shown.
        TripRate selectedRate = (TripRate) tripRateTable.getSelectedRowValue();
        boolean found = false;
        // Check if there's anything that is linked to this rate
        for (Client client : Repository.getInstance().getData().getClients()) {
          for (Project project : client.getProjects()) {
            for (Trip trip : project.getTrips()) {
              TripRate rate = trip.getRate();
              if (rate != null && rate.getUuid().equals(selectedRate.getUuid())) {
                found = true;
              }
            }
          }
        }
        if (!found) {
          tripRateTable.removeRate(selectedRate);
        }
        else {
          JOptionPane.showMessageDialog(BusinessSettingsDialog.this,
              I18nSupport.getString("trip.rate.message.nondeletablewarning"),
              I18nSupport.getString("trip.rate.action.delete"),
              JOptionPane.WARNING_MESSAGE);
        }
      }
    });
    JButton exportButton = new JButton(new ExportTableAction(tripRateTable, I18nSupport.getString("trips") + "-" + I18nSupport.getString("trip.rates")));

    updateTripRateButtons();
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new FormLayout("pref, $rg, pref, $rg, pref, $ug, pref", "center:pref:grow"));
    buttonsPanel.add(newTripRateButton, new CellConstraints(1, 1));
    buttonsPanel.add(editTripRateButton, new CellConstraints(3, 1));
    buttonsPanel.add(deleteTripRateButton, new CellConstraints(5, 1));
    buttonsPanel.add(exportButton, new CellConstraints(7, 1));

    tripRatesPanel.add(StripedTable.createStripedScrollPane(tripRateTable),
      new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    tripRatesPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    
    return tripRatesPanel;
  }

  /**
   * Builds the currency table with add, remove and default buttons in a column to its right.
   */
  private JPanel createCurrencyTab() {
    JPanel currencyPanel = new JPanel();
    currencyPanel.setLayout(new GridBagLayout());

    AbstractAction action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // The add dialog gets the table directly, so added currencies appear in the in-memory list
        // that saveToBusiness reads.
        AddCurrencyDialog newDialog = new AddCurrencyDialog(BusinessSettingsDialog.this, currencyTable);
        newDialog.pack();
        newDialog.setLocationRelativeTo(BusinessSettingsDialog.this);
        newDialog.setVisible(true);
      }
    };
    addCurrencyButton = new JButton(I18nSupport.getString("common.action.add"));
    addCurrencyButton.addActionListener(action);

    removeCurrencyButton = new JButton(I18nSupport.getString("common.action.remove"));
    removeCurrencyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Remove is disabled without a selection and when only one row remains, so this index is
        // valid and at least one currency stays.
        int selectedRow = currencyTable.getSelectedRow();
        currencyTable.removeCurrency(selectedRow);
      }
    });
    defaultCurrencyButton = new JButton(I18nSupport.getString("common.text.default"));
    defaultCurrencyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        currencyTable.makeDefaultCurrency(currencyTable.getSelectedRow());
      }
    });

    // The table is created after the buttons; the button listeners only reach it when clicked.
    currencyTable = new CurrencyTable();
    currencyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateCurrencyButtons();
      }
    });
    // Runs after the table exists, giving the initial button states.
    updateCurrencyButtons();

    currencyTable.setNewAction(action);
    // The table spans four rows with weighty 5 against the glue's 10, leaving the buttons packed
    // at the top of the right column.
    currencyPanel.add(StripedTable.createStripedScrollPane(currencyTable),
        new GridBagConstraints(0, 1, 1, 4, 1, 5, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    currencyPanel.add(addCurrencyButton,
        new GridBagConstraints(1, 1, 1, 1, 0.1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    currencyPanel.add(removeCurrencyButton,
        new GridBagConstraints(1, 2, 1, 1, 0.1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    currencyPanel.add(defaultCurrencyButton,
        new GridBagConstraints(1, 3, 1, 1, 0.1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    currencyPanel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(1, 4, 1, 1, 0, 10, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    return currencyPanel;
  }

  /**
   * Updates the delete and edit buttons.
   */
  private void updateCatalogItemButtons() {
    boolean enabled = catalogItemTable.hasSelectedRow();
    deleteCatalogItemButton.setEnabled(enabled);
    editCatalogItemButton.setEnabled(enabled);
  }

  /**
   * Updates the delete and edit buttons.
   */
  private void updateTaskCategoryButtons() {
    boolean enabled = taskCategoryTable.hasSelectedRow();
    deleteTaskCategoryButton.setEnabled(enabled);
    editTaskCategoryButton.setEnabled(enabled);
  }

  /**
   * Updates the delete and edit buttons.
   */
  private void updateExpenseCategoryButtons() {
    boolean enabled = expenseCategoryTable.hasSelectedRow();
    deleteExpenseCategoryButton.setEnabled(enabled);
    editExpenseCategoryButton.setEnabled(enabled);
  }

  /**
   * Updates the delete and edit buttons.
   */
  private void updateTripRateButtons() {
    boolean enabled = tripRateTable.hasSelectedRow();
    deleteTripRateButton.setEnabled(enabled);
    editTripRateButton.setEnabled(enabled);
  }

  /**
   * Updates the remove and default buttons.
   */
  private void updateCurrencyButtons() {
    // For example, with one row selected, default is enabled and remove disabled; with three rows
    // and none selected, both are disabled.
    int selectedRow = currencyTable.getSelectedRow();
    defaultCurrencyButton.setEnabled(selectedRow != -1);
    if (currencyTable.getRowCount() == 1) {
      removeCurrencyButton.setEnabled(false);
    }
    else {
      removeCurrencyButton.setEnabled(selectedRow != -1);
    }
  }

  /**
   * Builds the company tab: name, registration numbers and contact fields in a four-column grid,
   * with an address book button on Mac OS X only.
   */
  private JPanel createCompanyTab() {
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
    // Takes its bold font from registrationLabel's font, giving both headings the same style.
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
    JLabel otherContactLabel = new JLabel(I18nSupport.getStringWithColon("contact.other"));
    JLabel emailLabel = new JLabel(I18nSupport.getStringWithColon("contact.email"));
    JLabel websiteLabel = new JLabel(I18nSupport.getStringWithColon("contact.website"));

    // Each field gets a name and a character limit; the limits differ per field, for example 15
    // for the code and 10 for the zip.
    nameField = new LimitedTextField();
    nameField.setName("company.name");
    nameField.setCharactersLimit(255);
    codeField = new LimitedTextField(30);
    codeField.setName("company.registration.code");
    codeField.setCharactersLimit(15);
    businessNumberField = new LimitedTextField(30);
    businessNumberField.setName("company.registration.businessnumber");
    businessNumberField.setCharactersLimit(30);
    otherNumberField = new LimitedTextField(30);
    otherNumberField.setName("company.registration.othernumber");
    otherNumberField.setCharactersLimit(30);
    taxNumberField = new LimitedTextField(30);
    taxNumberField.setName("company.registration.taxnumber");
    taxNumberField.setCharactersLimit(30);
    attentionField = new LimitedTextField();
    attentionField.setName("contact.attention");
    attentionField.setCharactersLimit(255);
    addressField = new JXTextArea(3, 20);
    addressField.setName("contact.address");
    addressField.setCharactersLimit(255);
    cityField = new LimitedTextField(20);
    cityField.setName("contact.city");
    cityField.setCharactersLimit(100);
    stateField = new LimitedTextField(20);
    stateField.setName("contact.state");
    stateField.setCharactersLimit(100);
    zipField = new LimitedTextField(10);
    zipField.setName("contact.zip");
    zipField.setCharactersLimit(10);
    countryField = new LimitedTextField();
    countryField.setName("contact.country");
    countryField.setCharactersLimit(100);
    phoneField = new LimitedTextField(20);
    phoneField.setName("contact.phone");
    phoneField.setCharactersLimit(20);
    faxField = new LimitedTextField(20);
    faxField.setName("contact.fax");
    faxField.setCharactersLimit(20);
    mobileField = new LimitedTextField(20);
    mobileField.setName("contact.mobile");
    mobileField.setCharactersLimit(20);
    otherContactField = new LimitedTextField(20);
    otherContactField.setName("contact.other");
    otherContactField.setCharactersLimit(255);
    emailField = new LimitedTextField(20);
    emailField.setName("contact.email");
    emailField.setCharactersLimit(255);
    websiteField = new LimitedTextField(20);
    websiteField.setName("contact.website");
    websiteField.setCharactersLimit(255);

    // Commons Lang's SystemUtils decides whether the address book button is added at all.
    if (SystemUtils.IS_OS_MAC_OSX) {
      JButton addressBookButton = new JButton(I18nSupport.getString("addressbook.action.update"));
      addressBookButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Reads the user's own address book card and copies its company and contact values into
          // the fields.
          String me = AddressBookService.getInstance().getMe();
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

          // Overwrites the name and contact fields only; registration numbers and code are left as
          // they are.
          nameField.setText(company);
          attentionField.setText(attention);
          addressField.setText(address);
          cityField.setText(city);
          stateField.setText(state);
          zipField.setText(zip);
          countryField.setText(country);
          phoneField.setText(phone);
          mobileField.setText(mobile);
          faxField.setText(fax);
          otherContactField.setText(other);
          emailField.setText(email);
          websiteField.setText(website);
        }
      });
      // Row 0 holds this button only on Mac OS X; elsewhere the grid starts at row 1.
      panel.add(addressBookButton, new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
    }

    panel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(nameField, new GridBagConstraints(1, 1, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(registrationLabel, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 5), 0, 0));
    panel.add(businessNumberLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(businessNumberField, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(taxNumberLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(taxNumberField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(otherNumberLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(otherNumberField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(codeLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(codeField, new GridBagConstraints(1, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(contactLabel, new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 5), 0, 0));
    panel.add(attentionLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(attentionField, new GridBagConstraints(1, 8, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // Empty glue rows add spacing between the groups of contact fields.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 9, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(addressLabel, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JScrollPane(addressField), new GridBagConstraints(1, 10, 3, 1, 2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(cityLabel, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(cityField, new GridBagConstraints(1, 11, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(stateLabel, new GridBagConstraints(2, 11, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(stateField, new GridBagConstraints(3, 11, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(countryLabel, new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(countryField, new GridBagConstraints(1, 12, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(zipLabel, new GridBagConstraints(2, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(zipField, new GridBagConstraints(3, 12, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 13, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(phoneLabel, new GridBagConstraints(0, 14, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(phoneField, new GridBagConstraints(1, 14, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(faxLabel, new GridBagConstraints(2, 14, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(faxField, new GridBagConstraints(3, 14, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(mobileLabel, new GridBagConstraints(0, 15, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(mobileField, new GridBagConstraints(1, 15, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(otherContactLabel, new GridBagConstraints(2, 15, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(otherContactField, new GridBagConstraints(3, 15, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(emailLabel, new GridBagConstraints(0, 16, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(emailField, new GridBagConstraints(1, 16, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(websiteLabel, new GridBagConstraints(2, 16, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(websiteField, new GridBagConstraints(3, 16, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // The last glue row takes all spare height, keeping the fields at the top.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 17, 4, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  /**
   * Builds the taxes tab: an enabling checkbox with help link, a tax wizard button, and the tax
   * and tax group tables.
   */
  private JComponent createTaxesTab() {
    JPanel taxesPanel = new JPanel();
    taxesPanel.setLayout(new GridBagLayout());

    final JLabel taxesLabel = new JLabel(I18nSupport.getStringWithColon("taxes"));
    final JPanel taxesTablePanel = createTaxTablePanel();

    final JLabel taxGroupsLabel = new JLabel(I18nSupport.getStringWithColon("taxgroups"));
    final JPanel taxGroupTablePanel = createTaxGroupTablePanel();

    // Each mode differs only on exact halves: rounding 2.5 gives 2 with HALF_EVEN, 3 with HALF_UP
    // and 2 with HALF_DOWN, while 3.5 gives 4 with HALF_EVEN.
    roundingModeCombo = new JComboBox(new RoundingMode[]{RoundingMode.HALF_EVEN, RoundingMode.HALF_UP, RoundingMode.HALF_DOWN});
    roundingModeCombo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The null and type check keeps the default text for anything that is not a RoundingMode.
        if (value != null && value instanceof RoundingMode) {
          if (value.equals(RoundingMode.HALF_UP)) {
            setText(I18nSupport.getString("invoice.taxtotal.rounding.half_up"));
          }
          else if (value.equals(RoundingMode.HALF_DOWN)) {
            setText(I18nSupport.getString("invoice.taxtotal.rounding.half_down"));
          }
          else if (value.equals(RoundingMode.HALF_EVEN)) {
            setText(I18nSupport.getString("invoice.taxtotal.rounding.half_even"));
          }
        }
        return component;
      }
    });

    final JButton taxWizardButton = new JButton(I18nSupport.getString("taxes.action.wizard.create"));
    taxWizardButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The wizard gets both tables, so any taxes and groups it creates join the in-memory
        // copies.
        JDialog taxWizard = new TaxWizardDialog(BusinessSettingsDialog.this, taxTable, taxGroupTable);
        taxWizard.pack();
        taxWizard.setLocationRelativeTo(BusinessSettingsDialog.this);
        taxWizard.setVisible(true);
      }
    });

    taxesEnabledBox = new JCheckBox(I18nSupport.getString("taxes.enabled"));
    // Starts ticked so loadBusiness clearing it fires the listener below.
    taxesEnabledBox.setSelected(true);
    taxesEnabledBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        taxesLabel.setVisible(taxesEnabledBox.isSelected());
        taxesTablePanel.setVisible(taxesEnabledBox.isSelected());
        taxGroupsLabel.setVisible(taxesEnabledBox.isSelected());
        taxGroupTablePanel.setVisible(taxesEnabledBox.isSelected());
        taxWizardButton.setVisible(taxesEnabledBox.isSelected());
        // roundingPanel sits on the billing tab; it is created by createBillingTab, which runs
        // after this tab is built, before this listener can fire.
        roundingPanel.setVisible(taxesEnabledBox.isSelected());
        pack();
      }
    });
    JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    helpLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("business.html#business-taxes");
        } catch (Exception ex) {
          logger.warn("Can't open help for taxes", ex);
        }
      }
    });
    
    JPanel taxesPanel1 = new JPanel();
    taxesPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    taxesPanel1.add(taxesEnabledBox);
    taxesPanel1.add(Box.createHorizontalStrut(5));
    taxesPanel1.add(helpLink);
    // The checkbox row spans both columns; the tables sit in column 1 with labels in column 0.
    taxesPanel.add(taxesPanel1, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    taxesPanel.add(taxWizardButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    taxesPanel.add(taxesLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    taxesPanel.add(taxesTablePanel, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    taxesPanel.add(taxGroupsLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    taxesPanel.add(taxGroupTablePanel, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // An empty box in the last row takes all spare height, keeping the content at the top.
    taxesPanel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    return taxesPanel;
  }

  /**
   * Builds the billing tab: invoice terms, catalog items, tax total rounding, invoice numbering,
   * recurring invoices and financial year, under a billing checkbox.
   */
  private JComponent createBillingTab() {
    final JPanel billingPanel = new JPanel();
    billingPanel.setLayout(new GridBagLayout());

    billingEnabledBox = new JCheckBox(I18nSupport.getString("business.billing.enabled"));
    // Ticked before its listener is added, so the listener's references to projects tab fields,
    // created later, are only reached on later changes.
    billingEnabledBox.setSelected(true);
    billingEnabledBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Hides the whole billing panel; the checkbox itself lives outside that panel, so it stays
        // visible to switch billing back on.
        billingPanel.setVisible(billingEnabledBox.isSelected());
        tripRatesLabel.setVisible(tripsEnabledBox.isSelected() && billingEnabledBox.isSelected());
        tripRatesPanel.setVisible(tripsEnabledBox.isSelected() && billingEnabledBox.isSelected());
        taskBillingLabel.setVisible(billingEnabledBox.isSelected());
        timeRoundingPanel.setVisible(billingEnabledBox.isSelected());
        billableTimePrecisionPanel.setVisible(billingEnabledBox.isSelected());
        completeTasksPanel.setVisible(billingEnabledBox.isSelected());
        // Also passes the billing state on to the task category table.
        taskCategoryTable.setSelectedOnly(billingEnabledBox.isSelected());
        productsLabel.setVisible(billingEnabledBox.isSelected());
        productsPanel.setVisible(billingEnabledBox.isSelected());
        pack();
      }
    });

    JLabel invoicesLabel = new JLabel(I18nSupport.getString("invoices"));
    invoicesLabel.setFont(invoicesLabel.getFont().deriveFont(Font.BOLD));

    JLabel catalogLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.catalog"));

    // Due days run from 0 to 365 in steps of 1.
    dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 365, 1));
    dueDaysSpinner.setColumns(4);
    JLabel dueLabel = new JLabel(I18nSupport.getStringWithColon("invoice.terms"));
    // A field with no leading label and the days unit text after the spinner.
    JPanel dueLabelPanel = SwingUtils.createLabeledField(null, dueDaysSpinner, I18nSupport.getString("measure.days"));

    // Wraps the combo created by createTaxesTab, which is why the taxes tab must be built first.
    roundingPanel = SwingUtils.createLabeledFieldFromKey("invoice.taxtotal.rounding", roundingModeCombo);

    //
    // INVOICE NUMBERING SECTION
    //
    JLabel invoiceNumberingLabel = new JLabel(I18nSupport.getString("business.billing.invoicenumbering"));
    invoiceNumberingLabel.setFont(invoiceNumberingLabel.getFont().deriveFont(Font.BOLD));

    invoiceNumberingEnabledBox = new JCheckBox(I18nSupport.getString("business.billing.invoicenumbering.enabled"));
    // Starts ticked so loadBusiness clearing it fires the listener that hides the numbering rows.
    invoiceNumberingEnabledBox.setSelected(true);

    final JLabel invoiceNumberingCounterLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.invoicenumbering.counter"));
    final JLabel invoiceNumberingFormatLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.invoicenumbering.format"));
    final JLabel invoiceNumberingNextNumberLabel = new JLabel(I18nSupport.getStringWithColon("business.billing.invoicenumbering.nextnumber"));

    // Starts at 1, step 1, bounded 0 to 999999999.
    SpinnerNumberModel model = new SpinnerNumberModel(1, 0, 999999999, 1);
    invoiceNumberingCounterSpinner = new JXSpinner(model);
    invoiceNumberingCounterSpinner.setColumns(5);
    invoiceNumberingCounterSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        updateInvoiceNumberPreview();
      }
    });

    invoiceNumberingFormatField = new LimitedTextField(35);
    // The default format is set before the document listener is added; the listener's preview
    // update reads the per-client box and preview label, which are created further down.
    invoiceNumberingFormatField.setText(Business.DEFAULT_INVOICE_NUMBERING_FORMAT);
    invoiceNumberingFormatField.setName("business.billing.invoicenumbering.format");
    invoiceNumberingFormatField.setCharactersLimit(100);
    invoiceNumberingFormatField.getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {
        updateInvoiceNumberPreview();
      }
      public void insertUpdate(DocumentEvent e) {
        updateInvoiceNumberPreview();
      }
      public void changedUpdate(DocumentEvent e) {
        updateInvoiceNumberPreview();
      }
    });

    invoiceNumberPreviewLabel = new JLabel();
    invoiceNumberPreviewLabel.setFont(invoiceNumberPreviewLabel.getFont().deriveFont(Font.BOLD));

    final JXLinkLabel invoiceNumberingFormatExamplesButton = new JXLinkLabel(I18nSupport.getString("business.billing.invoicenumbering.format.examples"));
    invoiceNumberingFormatExamplesButton.setIcon(new TriangleIcon(5, 3));
    invoiceNumberingFormatExamplesButton.setHorizontalTextPosition(SwingConstants.LEFT);
    invoiceNumberingFormatExamplesButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // The preview uses the current per-client setting and counter.
        boolean client = invoiceNumberingPerClientBox.isSelected();
        int counter = (Integer) invoiceNumberingCounterSpinner.getValue();
        // Besides plain and date-based formats, this list includes templates that use the client's
        // code or name.
        String[] formats = new String[]{
            "${counter?string(\"000\")}",
            "${counter?string(\"0000\")}",
            "${counter?string(\"00000\")}",
            null,
            "ABC-${counter?string(\"000\")}",
            "${client.code}-${counter?string(\"000\")}",
            "${client.name}-${counter?string(\"000\")}",
            null,
            "${.now?string(\"yy\")}-${counter?string(\"000\")}",
            "${.now?string(\"yyyy\")}-${counter?string(\"000\")}",
            "${.now?string(\"MMddyyyy\")}-${counter?string(\"000\")}"
        };
        JPopupMenu exampleMenu = new JPopupMenu();
        for (final String example : formats) {
          if (example != null) {
            // Every example is shown as the number it would produce, passed through the same
            // generator as the preview.
            String text = Business.generateInvoiceNumber(client, Integer.valueOf(counter), example);
            JMenuItem item = new JMenuItem(text);
            item.setHorizontalAlignment(SwingConstants.RIGHT);
            item.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                // Setting the text fires the document listener, so the preview follows the chosen
                // example.
                invoiceNumberingFormatField.setText(example);
              }
            });
            exampleMenu.add(item);
          }
          else {
            exampleMenu.addSeparator();
          }
        }
        exampleMenu.show(invoiceNumberingFormatExamplesButton, 0, invoiceNumberingFormatExamplesButton.getHeight());
      }
    });
    final JPanel manualNumberPanel = new JPanel();
    manualNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    manualNumberPanel.add(invoiceNumberingFormatField);
    manualNumberPanel.add(Box.createHorizontalStrut(5));
    manualNumberPanel.add(invoiceNumberingFormatExamplesButton);

    invoiceNumberingPerClientBox = new JCheckBox(I18nSupport.getString("business.billing.invoicenumbering.perclient"));
    invoiceNumberingPerClientBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Per-client numbering hides the counter row, since the shared counter is not shown then.
        updateInvoiceNumberPreview();
        invoiceNumberingCounterLabel.setVisible(invoiceNumberingEnabledBox.isSelected() && !invoiceNumberingPerClientBox.isSelected());
        invoiceNumberingCounterSpinner.setVisible(invoiceNumberingEnabledBox.isSelected() && !invoiceNumberingPerClientBox.isSelected());
        pack();
      }
    });

    // The first preview is computed once the per-client box and preview label exist.
    updateInvoiceNumberPreview();

    JXLinkLabel invoiceNumberingHelpButton = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    invoiceNumberingHelpButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("invoices.html#invoices-numbering");
        } catch (Exception ex) {
          logger.warn("Can't open help for automatic invoice numbering", ex);
        }
      }
    });

    JPanel invoiceNumberingEnabledPanel = new JPanel();
    invoiceNumberingEnabledPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    invoiceNumberingEnabledPanel.add(invoiceNumberingEnabledBox);
    invoiceNumberingEnabledPanel.add(Box.createHorizontalStrut(5));
    invoiceNumberingEnabledPanel.add(invoiceNumberingHelpButton);
    
    // Per-client numbering keeps the counter row hidden even while numbering is ticked.
    invoiceNumberingEnabledBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        invoiceNumberingFormatLabel.setVisible(invoiceNumberingEnabledBox.isSelected());
        manualNumberPanel.setVisible(invoiceNumberingEnabledBox.isSelected());
        invoiceNumberingPerClientBox.setVisible(invoiceNumberingEnabledBox.isSelected());
        invoiceNumberingCounterLabel.setVisible(invoiceNumberingEnabledBox.isSelected() && !invoiceNumberingPerClientBox.isSelected());
        invoiceNumberingCounterSpinner.setVisible(invoiceNumberingEnabledBox.isSelected() && !invoiceNumberingPerClientBox.isSelected());
        invoiceNumberingNextNumberLabel.setVisible(invoiceNumberingEnabledBox.isSelected());
        invoiceNumberPreviewLabel.setVisible(invoiceNumberingEnabledBox.isSelected());
        pack();
      }
    });

    //
    // RECURRING INVOICE SECTION
    //
    JLabel recurringInvoicesLabel = new JLabel(I18nSupport.getString("recurringinvoices"));
    recurringInvoicesLabel.setFont(recurringInvoicesLabel.getFont().deriveFont(Font.BOLD));
    // Unlike the other feature boxes it starts cleared; loadBusiness sets the stored value.
    recurringInvoicesEnabledBox = new JCheckBox(I18nSupport.getString("business.recurringinvoices.enabled"));
    JXLinkLabel recurringInvoicesHelpButton = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
    recurringInvoicesHelpButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          SystemUtilities.openHelpFile("recurringinvoices.html");
        } catch (Exception ex) {
          logger.warn("Can't open help for recurring invoices", ex);
        }
      }
    });

    JPanel recurringInvoicesPanel = new JPanel();
    recurringInvoicesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    recurringInvoicesPanel.add(recurringInvoicesEnabledBox);
    recurringInvoicesPanel.add(Box.createHorizontalStrut(5));
    recurringInvoicesPanel.add(recurringInvoicesHelpButton);

    //
    // FINANCIAL YEAR SECTION
    //
    JLabel financialYearLabel = new JLabel(I18nSupport.getString("business.financialyear"));
    financialYearLabel.setFont(financialYearLabel.getFont().deriveFont(Font.BOLD));
    JLabel financialYearStartDateLabel = new JLabel(I18nSupport.getStringWithColon("business.financialyear.startdate"));
    financialYearStartDateChooser = new LocalizedDatePicker();
    // The pattern shows month name and day, with no year.
    financialYearStartDateChooser.setDateFormat("MMMM dd");
    // Disallowing an empty selection can throw DateSelectionException, which is caught and
    // ignored.
    try {
      financialYearStartDateChooser.setEmptySelectionAllowed(false);
    } catch (DateSelectionException e) {
      // Ignored
    }

    // The billing panel is a two-column grid: labels right-aligned in column 0, controls in column
    // 1, headings spanning both.
    billingPanel.add(invoicesLabel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(dueLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(dueLabelPanel, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(catalogLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The catalog panel takes spare height in the billing grid.
    billingPanel.add(createCatalogItemsPanel(), new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(roundingPanel, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberingLabel, new GridBagConstraints(0, 4, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberingEnabledPanel, new GridBagConstraints(0, 5, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberingFormatLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(manualNumberPanel, new GridBagConstraints(1, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberingPerClientBox, new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberingCounterLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberingCounterSpinner, new GridBagConstraints(1, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberingNextNumberLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(invoiceNumberPreviewLabel, new GridBagConstraints(1, 9, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(recurringInvoicesLabel, new GridBagConstraints(0, 10, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
    billingPanel.add(recurringInvoicesPanel, new GridBagConstraints(0, 11, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(financialYearLabel, new GridBagConstraints(0, 12, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
    billingPanel.add(financialYearStartDateLabel, new GridBagConstraints(0, 13, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    billingPanel.add(financialYearStartDateChooser, new GridBagConstraints(1, 13, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    // The outer panel holds the billing checkbox above billingPanel, so hiding billingPanel leaves
    // the checkbox visible.
    panel.add(billingEnabledBox, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(billingPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // Scrolls vertically only, with a 600 by 600 preferred viewport.
    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.getVerticalScrollBar().setUnitIncrement(30);
    scrollPane.getViewport().setPreferredSize(new Dimension(600, 600));
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    return scrollPane;
  }

  /**
   * Updates the invoice number preview label.
   */
  private void updateInvoiceNumberPreview() {
    // Reads the same three inputs the examples menu uses and renders them through
    // Business.generateInvoiceNumber.
    boolean includeClient = invoiceNumberingPerClientBox.isSelected();
    String format = invoiceNumberingFormatField.getText();
    // The cast is safe because the counter spinner uses an integer model.
    int counter = (Integer) invoiceNumberingCounterSpinner.getValue();
    String previewNumber = Business.generateInvoiceNumber(includeClient, Integer.valueOf(counter), format);
    invoiceNumberPreviewLabel.setText(previewNumber);
  }

  /**
   * Consults only the in-memory tax group table, so a group created but not yet saved still blocks
   * the delete.
   */
  private boolean canDeleteTax(Tax tax) {
    boolean canDelete = !taxGroupTable.containsTax(tax);
    return canDelete;
  }

  /**
   * Walks the persisted business's clients and returns false at the first reference by UUID: an
   * invoice's tax group, invoice items, recurring invoice items, tasks, expenses through either of
   * their two tax group fields, or products.
   */
  private boolean canDeleteTaxGroup(TaxGroup taxGroup) {
    for (Client client : business.getClients()) {
      for (Invoice invoice : client.getInvoices()) {
        if (invoice.getTaxGroup() != null &&
            invoice.getTaxGroup().getUuid().equals(taxGroup.getUuid())) {
          return false;
        }
        for (Item item : invoice.getItems()) {
          if (item.getTaxGroup() != null &&
            item.getTaxGroup().getUuid().equals(taxGroup.getUuid())) {
            return false;
          }
        }
      }
      for (RecurringInvoice invoice : client.getRecurringInvoices()) {
        for (RecurringInvoiceItem item : invoice.getRecurringInvoiceItems()) {
          if (item.getTaxGroup() != null &&
            item.getTaxGroup().getUuid().equals(taxGroup.getUuid())) {
            return false;
          }
        }
      }
      for (Project project : client.getProjects()) {
        for (Task task : project.getTasks()) {
          if (task.getTaxGroup() != null &&
            task.getTaxGroup().getUuid().equals(taxGroup.getUuid())) {
            return false;
          }
        }
        for (Expense expense : project.getExpenses()) {
          if (expense.getTaxGroup() != null &&
            expense.getTaxGroup().getUuid().equals(taxGroup.getUuid())) {
            return false;
          }
          if (expense.getTaxAmountsTaxGroup() != null &&
            expense.getTaxAmountsTaxGroup().getUuid().equals(taxGroup.getUuid())) {
            return false;
          }
        }
        for (Product product : project.getProducts()) {
          if (product.getTaxGroup() != null &&
            product.getTaxGroup().getUuid().equals(taxGroup.getUuid())) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * {@inheritDoc}
   * Restores modified elements like the default currency in {@link com.branolio.common.money.Money}.
   */
  @Override
  protected void cancelHandler() {
    // Restore the currencies of the unsaved business
    Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessListener);
    // Money holds a static currency list and default, reset here from the unsaved business's own
    // currencies before the dialog closes.
    Money.setCurrencyList(new ArrayList(business.getCurrencies()));
    Money.setDefaultCurrency(business.getDefaultCurrency());
    // The superclass handler runs last, after the listener is removed and Money is restored.
    super.cancelHandler();
  }

  /**
   * Vetoes input in two cases. Clearing billing on a business that had it, while some client is
   * billable, asks for confirmation; any answer but yes ticks the box again and rejects. Then any
   * text component over its character limit gets an error and rejects.
   */
  @Override
  protected boolean isInputValid() {
    // Ask for confirmation on disabling billing
    if (!billingEnabledBox.isSelected() && business.isBillingEnabled()) {
      // With no billable clients the prompt is skipped and billing can be switched off directly.
      if (business.hasBillableClients() &&
          JOptionPane.showConfirmDialog(this, I18nSupport.getString("business.billing.disablewarning"),
          this.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        // Re-ticking fires the billing listener, which shows the billing panels again.
        billingEnabledBox.setSelected(true);
        return false;
      }
    }
    // The search covers the whole dialog, so it checks fields on every tab, hidden ones included.
    JTextComponent exceededComponent = TextComponentSupport.findExceededComponent(this);
    if (exceededComponent != null) {
      JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(exceededComponent), this.getTitle(), JOptionPane.ERROR_MESSAGE);
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Writes the form and tables into the business and persists them. The listener is removed first
   * so this dialog's own persist is not reported back to it as an outside change. The order
   * matters: business fields, the non-billable cascade, then categories, catalog items, trip
   * rates, taxes and tax groups.
   */
  @Override
  protected void doInputAction() {
    // Update business fields
    Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessListener);
    // Writes all controls onto the business object, which is then stamped and persisted.
    saveToBusiness(business);
    business.setUpdated(new Date());

    DAOAccess DAOAccess = Repository.getInstance().getDAOAccess();
    DAOAccess.getBusinessDAO().persist(business);

    // With billing disabled, mark all clients and their work as non-billable
    if (!business.isBillingEnabled()) {
      // Only billable clients are changed, and within them only billable projects; a project that
      // is already non-billable keeps its tasks, expenses and trips untouched.
      for (Client client : business.getClients()) {
        if (client.isBillable()) {
          client.setBillable(false);
          DAOAccess.getClientDAO().persist(client);
          // Set all client's projects, tasks, expenses and trips to non-billable
          for (Project project : client.getProjects()) {
            if (project.isBillable()) {
              project.setBillable(false);
              DAOAccess.getProjectDAO().persist(project);
              for (Task task : project.getTasks()) {
                if (task.isBillable()) {
                  task.setBillable(false);
                  DAOAccess.getTaskDAO().persist(task);
                  // Every time entry of a task being switched off is marked non-billable with a
                  // new update time, whatever its own state.
                  for (TimeEntry time : task.getTimeEntries()) {
                    time.setBillable(false);
                    time.setUpdated(new Date());
                    DAOAccess.getTimeEntryDAO().persist(time);
                  }
                }
              }
              for (Expense expense : project.getExpenses()) {
                if (expense.isBillable()) {
                  expense.setBillable(false);
                  DAOAccess.getExpenseDAO().persist(expense);
                }
              }
              for (Trip trip : project.getTrips()) {
                if (trip.isBillable()) {
                  trip.setBillable(false);
                  DAOAccess.getTripDAO().persist(trip);
                }
              }
            }
          }
        }
      }
    }

    // Update business task categories according to changes in the
    // category table that was kept in memory. Determine which categories
    // were modified, added or deleted from the category table.

    // First update existing categories and add new ones
    List taskCategories = taskCategoryTable.getAllCategories();
    // Each category counts as new when created after openedAt, or as edited when updated after it;
    // anything else is left alone.
    for (TaskCategory category : (List<TaskCategory>) taskCategories) {
      // Check if it's a new category, if so add it to business table
      if (category.getCreated().after(openedAt)) {
        // New categories are handed to the task DAO as they are, attached to the business.
        Repository.getInstance().getDAOAccess().getTaskDAO().addTaskCategory(business, category);
      }
      // Check if it's an existing updated category
      else if (category.getUpdated() != null && category.getUpdated().after(openedAt)) {
        // For an edited copy, the business's own category with the same UUID takes its values and
        // is persisted.
        TaskCategory businessCategory = business.getTaskCategory(category.getUuid());
        businessCategory.copyFrom(category);
        Repository.getInstance().getDAOAccess().getTaskDAO().persist(businessCategory);
      }
    }

    // Then remove task categories from business that are gone from the current
    for (TaskCategory category : business.getTaskCategories().toArray(new TaskCategory[]{})) {
      // The set is copied to an array first, because removing a category changes the business's
      // set while it is being iterated. For example, with table rows A and B (B new) and business
      // categories A and C, B was added above and C is removed here.
      boolean exists = false;
      for (TaskCategory updatedCategory : (List<TaskCategory>) taskCategories) {
        if (updatedCategory.getUuid().equals(category.getUuid())) {
          exists = true;
        }
      }
      if (!exists) {
        Repository.getInstance().getDAOAccess().getTaskDAO().removeTaskCategory(category);
      }
    }

    // Update business expense categories according to changes in the
    // category table that was kept in memory. Determine which categories
    // were modified, added or deleted from the category table.

    // First update existing categories and add new ones to business
    List expenseCategories = expenseCategoryTable.getCategories();
    // Expense categories use the same created, updated and UUID rules as task categories.
    for (ExpenseCategory category : (List<ExpenseCategory>) expenseCategories) {
      // Check if it's a new category, if so add it to business table
      if (category.getCreated().after(openedAt)) {
        Repository.getInstance().getDAOAccess().getExpenseDAO().addExpenseCategory(business, category);
      }
      // Check if it's an existing updated category
      else if (category.getUpdated() != null && category.getUpdated().after(openedAt)) {
        ExpenseCategory businessCategory = business.getExpenseCategory(category.getUuid());
        businessCategory.copyFrom(category);
        Repository.getInstance().getDAOAccess().getExpenseDAO().persist(businessCategory);
      }
    }

    // Then remove expense categories from business that are gone from the current
    for (ExpenseCategory category : business.getExpenseCategories().toArray(new ExpenseCategory[]{})) {
      // Iterates a snapshot array so removals do not disturb the business's set; categories whose
      // UUID is missing from the table are removed.
      boolean exists = false;
      for (ExpenseCategory updatedCategory : (List<ExpenseCategory>) expenseCategories) {
        if (updatedCategory.getUuid().equals(category.getUuid())) {
          exists = true;
        }
      }
      if (!exists) {
        Repository.getInstance().getDAOAccess().getExpenseDAO().removeExpenseCategory(category);
      }
    }

    // Update business catalog items according to changes in the
    // catalog item table that was kept in memory. Determine which items
    // were modified, added or deleted from the catalog item table.

    // First update existing catalog items and add new ones
    List items = catalogItemTable.getAllItems();
    // Catalog items use the same created, updated and UUID rules.
    for (CatalogItem item : (List<CatalogItem>) items) {
      // Check if it's a new catalog item, if so add it to business table
      if (item.getCreated().after(openedAt)) {
        Repository.getInstance().getDAOAccess().getItemDAO().addCatalogItem(business, item);
      }
      // Check if it's an existing updated catalog item
      else if (item.getUpdated() != null && item.getUpdated().after(openedAt)) {
        // The business's original item takes the copy's values by UUID and is persisted.
        CatalogItem businessItem = business.getCatalogItem(item.getUuid());
        businessItem.copyFrom(item);
        Repository.getInstance().getDAOAccess().getItemDAO().persist(businessItem);
      }
    }

    // Then remove items from business that are gone from the items list
    for (CatalogItem item : business.getCatalogItems().toArray(new CatalogItem[]{})) {
      // Any business item whose UUID no longer appears in the table is removed through the item
      // DAO.
      boolean exists = false;
      for (CatalogItem updatedItem : (List<CatalogItem>) items) {
        if (updatedItem.getUuid().equals(item.getUuid())) {
          exists = true;
        }
      }
      if (!exists) {
        Repository.getInstance().getDAOAccess().getItemDAO().removeCatalogItem(item);
      }
    }

    // Update business trip rates according to changes in the
    // trip rate table that was kept in memory. Determine which rates
    // were modified, added or deleted from the trip rate table.

    // First update existing trip rates and add new ones
    List rates = tripRateTable.getRates();
    // Trip rates use the same rules; new rates are added directly to the business.
    for (TripRate rate : (List<TripRate>) rates) {
      // Check if it's a new trip rate, if so add it to business table
      if (rate.getCreated().after(openedAt)) {
        Repository.getInstance().getDAOAccess().getTripDAO().addTripRate(business, rate);
      }
      // Check if it's an existing updated trip rate
      else if (rate.getUpdated() != null && rate.getUpdated().after(openedAt)) {
        TripRate businessRate = business.getTripRate(rate.getUuid());
        businessRate.copyFrom(rate);
        Repository.getInstance().getDAOAccess().getTripDAO().persist(businessRate);
      }
    }

    // Then remove trip rates from business that are gone from the current
    for (TripRate rate : business.getTripRates().toArray(new TripRate[]{})) {
      // Any business rate with no matching UUID in the table is removed.
      boolean exists = false;
      for (TripRate updatedRate : (List<TripRate>) rates) {
        if (updatedRate.getUuid().equals(rate.getUuid())) {
          exists = true;
        }
      }
      if (!exists) {
        Repository.getInstance().getDAOAccess().getTripDAO().removeTripRate(rate);
      }
    }

    // Update business taxes according to changes in the
    // tax table that was kept in memory. Determine which taxes
    // were modified, added or deleted from the tax table.

    // First update existing taxes and add new ones to business
    List taxes = taxTable.getTaxes();
    // Taxes are added and updated here, but their removal is left until after the tax group
    // passes, since groups hold taxes and may need to drop a tax first.
    for (Tax tax : (List<Tax>) taxes) {
      // Check if it's a new tax, if so add it to business table
      if (tax.getCreated().after(openedAt)) {
        // A new tax is cloned onto the real business rather than kept, because the table copy
        // belongs to the detached business copy.
        Tax taxClone = new Tax();
        taxClone.setBusiness(business);
        taxClone.copyFrom(tax);
        Repository.getInstance().getDAOAccess().getTaxDAO().addTax(business, taxClone);
      }
      // Check if it's an existing updated tax
      else if (tax.getUpdated() != null && tax.getUpdated().after(openedAt)) {
        // An edited tax is copied into the business's own tax with the same UUID and persisted.
        Tax businessTax = business.getTax(tax.getUuid());
        businessTax.copyFrom(tax);
        Repository.getInstance().getDAOAccess().getTaxDAO().persist(businessTax);
      }
    }

    // Update business tax groups according to changes in the
    // tax group table that was kept in memory. Determine which groups
    // were modified, added or deleted from the tax group table.

    // First update existing tax groups and add new ones
    List taxGroups = taxGroupTable.getTaxGroups();
    // New groups are cloned onto the real business after the new taxes are added, so the taxes
    // they may hold already belong to it.
    for (TaxGroup group : (List<TaxGroup>) taxGroups) {
      // Check if it's a new tax group, if so add it to business table
      if (group.getCreated().after(openedAt)) {
        TaxGroup groupClone = new TaxGroup();
        groupClone.setBusiness(business);
        groupClone.copyFrom(group);
        Repository.getInstance().getDAOAccess().getTaxDAO().addTaxGroup(business, groupClone);
      }
      // Check if it's an existing updated tax group
      else if (group.getUpdated() != null && group.getUpdated().after(openedAt)) {
        // An edited group's values go into the business's own group with the same UUID.
        TaxGroup businessGroup = business.getTaxGroup(group.getUuid());
        businessGroup.copyFrom(group);
        Repository.getInstance().getDAOAccess().getTaxDAO().persist(businessGroup);
      }
    }

    // Then remove tax groups from business that are gone from the current
    for (TaxGroup group : business.getTaxGroups().toArray(new TaxGroup[]{})) {
      // Groups missing from the table are removed before any tax removal.
      boolean exists = false;
      for (TaxGroup updatedGroup : (List<TaxGroup>) taxGroups) {
        if (updatedGroup.getUuid().equals(group.getUuid())) {
          exists = true;
        }
      }
      if (!exists) {
        Repository.getInstance().getDAOAccess().getTaxDAO().removeTaxGroup(group);
      }
    }

    // Finally remove taxes from business that are gone from the current
    for (Tax tax : business.getTaxes().toArray(new Tax[]{})) {
      // Runs last, after groups are updated and removed; any business tax whose UUID is missing
      // from the table is removed.
      boolean exists = false;
      for (Tax updatedTax : (List<Tax>) taxes) {
        if (updatedTax.getUuid().equals(tax.getUuid())) {
          exists = true;
        }
      }
      if (!exists) {
        Repository.getInstance().getDAOAccess().getTaxDAO().removeTax(tax);
      }
    }
  }

  /**
   * Listens for changes to businesses saved elsewhere while the dialog is open, reacting only to
   * this dialog's business.
   */
  class BusinessChangeListener implements BusinessDAOListener {
    @Override
    public void businessChanged(final BusinessDAOEvent event) {
      // Events for other businesses are ignored by comparing UUIDs.
      if (event.getBusiness().getUuid().equals(business.getUuid())) {
        // The prompt is posted to the Swing event thread, since the DAO event may arrive on
        // another thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // On yes, only the form controls and currency table are reloaded from the event's
            // business; the business field and the other table copies stay as they were.
            if (JOptionPane.showConfirmDialog(BusinessSettingsDialog.this,
                I18nSupport.getString("business.message.editupdatedquestion"),
                getTitle(),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
              // Reload the updated business
              loadBusiness(event.getBusiness());
            }
          }
        });
      }
    }
  }
}
