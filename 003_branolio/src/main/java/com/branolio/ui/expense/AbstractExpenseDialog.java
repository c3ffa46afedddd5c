/*
 * Builds a two-tab expense editor (expense fields and notes) that concrete dialogs extend, and
 * copies values between its widgets and an Expense through loadExpense and saveToExpense. The
 * constructor's setup steps read the widget fields that createExpensePanel assigns, so those
 * widgets must already exist when the super constructor returns. Changing the project rebuilds the
 * billing controls through updateBillingVisibility and updateTaxVisibility, and the billable box
 * shows or hides the total row. The reference, tags and category rows can be hidden, using a JSON
 * preference laid over built-in defaults.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.widgets.TagsPanel;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Base functionality for expense dialogs.
 */
abstract class AbstractExpenseDialog extends BaseDialog {

  /** Cache of optional field default values. */
  private static final Map<String, Boolean> fieldDefaults = new HashMap<String, Boolean>();
  static {
    // Reference and tags start hidden and category starts shown; applyFieldVisibility looks up
    // components for each key here, so every key must also be registered in initFieldComponents or
    // that lookup yields null.
    fieldDefaults.put("expense.reference", false);
    fieldDefaults.put("expense.tags", false);
    fieldDefaults.put("expense.category", true);
  }

  /** Used to change the project for the expense. */
  protected ProjectLinkLabel projectField;
  
  /** Used to change the date for the expense. */
  protected LocalizedDatePicker dateChooser;
  
  /** Category label. */
  protected JLabel categoryLabel;
  
  /** Category combo box. */
  protected JComboBox categoryComboBox;
  
  /** Link to create a new category. */
  protected JXLinkLabel newCategoryLink;
  
  /** Category panel. */
  protected JPanel categoryPanel;
  
  /** Used to change the amount for the expense. */
  protected MoneyField amountField;
  
  /** Used to change the description for the expense. */
  protected JXTextArea descriptionArea;

  /** Actual notes. */
  protected JXTextArea notesArea;
  
  /** Tags label. */
  protected JLabel tagsLabel;
  
  /** Tags panel. */
  protected TagsPanel tagsField;
  
  /** Reference label. */
  protected JLabel referenceLabel;
  
  /** Reference text field. */
  protected UndoableTextField referenceField;
  
  /** Billable check box. */
  protected JCheckBox billableCheckBox;
  
  /** Expense total label. */
  protected JLabel totalLabel;
  
  /** Used to change the total amount for the expense. */
  protected MoneyField totalAmountField;

  /** Total panel. */
  private JPanel totalPanel;
  
  /** Tax Exempt check box. */
  protected JCheckBox taxExemptCheckBox;
  
  /** Button used to configure optional fields. */
  protected JButton configureButton;
  
  /** Cached map of optional field components. */
  private Map<String, List<JComponent>> fieldComponents;

  /**
   * Return a map of field default values.
   * @return a map of field default values
   */
  public static Map<String, Boolean> getFieldDefaults() {
    // Hands out the static map itself, so a caller's change affects every dialog that applies
    // visibility afterwards.
    return fieldDefaults;
  }

  /**
   * Initialize field components.
   */
  private void initFieldComponents() {
    // Pairs each optional field key with its label and its input so that hiding a field removes
    // both from the form; this must run after createExpensePanel has built the widgets.
    fieldComponents = new HashMap<String, List<JComponent>>();
    fieldComponents.put("expense.reference", Arrays
        .asList(new JComponent[] {referenceLabel, referenceField}));
    fieldComponents.put("expense.tags", Arrays
        .asList(new JComponent[] {tagsLabel, tagsField}));
    fieldComponents.put("expense.category", Arrays
        .asList(new JComponent[] {categoryLabel, categoryPanel}));
  }

  /**
   * Apply field hidden/shown settings.
   */
  void applyFieldVisibility() {
    /* Retrieve settings for which fields are visible */
    JSONObject json = new JSONObject();
    // Any parse failure, including a wrong top-level JSON type, leaves the empty object so that
    // every default applies.
    try {
      json =
          (JSONObject) new JSONParser().parse(Settings.getInstance().getString(
              PreferenceKeys.uiExpensesOptionalFields));
    } catch (Exception e) {
      // It's not valid so just leave the defaults
    }

    /* Apply field visibility. */
    for (String field : fieldDefaults.keySet()) {

      /* Get the default. */
      boolean visible = fieldDefaults.get(field);

      /* Overwrite default with specific setting. */
      if (json.containsKey(field)) {
        // The stored value must be a JSON boolean; for example {"expense.tags": true} shows tags
        // while reference stays hidden and category stays shown. Keys that are absent from
        // fieldDefaults are never read.
        visible = ((Boolean) json.get(field)).booleanValue();
      }

      /* Set visibility. */
      for (JComponent comp : fieldComponents.get(field)) {
        // Toggles label and input together; the layout then drops or restores their row.
        comp.setVisible(visible);
      }
    }
  }

  /**
   * Create the buttons panel.
   * @return the buttons panel
   */
  @Override
  protected JComponent createButtonsPanel() {

    /* Create the configure button. */
    configureButton = new JButton(I18nSupport.getString("common.action.configure"));
    // The configure button opens the optional-fields editor, anchored to this dialog.
    configureButton.setToolTipText(I18nSupport.getString("expense.action.configureoptionalfields"));
    configureButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        /* Show the dialog. */
        OptionalFieldsDialog dialog = new OptionalFieldsDialog(AbstractExpenseDialog.this);
        dialog.pack();
        dialog.setLocationRelativeTo(AbstractExpenseDialog.this);
        dialog.setVisible(true);
      }
    });
    
    // The one-row GridLayout gives OK and Cancel equal widths with a 5-pixel gap.
    JPanel otherButtonsPanel = new JPanel();
    otherButtonsPanel.setLayout(new GridLayout(1, 2, 5, 0));

    /* Determine button order. */
    if (getCancelButtonPosition() == SwingConstants.RIGHT) {
      otherButtonsPanel.add(okButton);
      otherButtonsPanel.add(cancelButton);
    } else {
      otherButtonsPanel.add(cancelButton);
      otherButtonsPanel.add(okButton);
    }

    /* Add buttons. */
    JPanel buttonsPanel = new JPanel(new FormLayout(
            "left:pref, 4dlu:grow, left:pref", 
            "center:pref:grow"));
    CellConstraints cc = new CellConstraints();
    buttonsPanel.add(configureButton, cc.xy(1, 1));
    buttonsPanel.add(otherButtonsPanel, cc.xy(3, 1));

    return buttonsPanel;
  }
  
  /**
   * Load expense data into the dialog.
   * @param e expense
   */
  protected void loadExpense(Expense e) {
    // The project is set first, so any reset of the billing controls by the project listener
    // happens before the expense's own billable flag is applied below.
    projectField.setProject(e.getProject());
    dateChooser.setSelectedDate(e.getDate());
    // initDialog loads only active categories, and a non-editable JComboBox won't select an item
    // missing from its list, so a disabled category is appended first. A null category selects the
    // leading "none" entry.
    if (e.getCategory() != null && !e.getCategory().getEnabled()) {
      categoryComboBox.addItem(e.getCategory());
    }
    categoryComboBox.setSelectedItem(e.getCategory());
    amountField.setMoney(e.getAmount());
    descriptionArea.setText(e.getDescription());
    notesArea.setText(e.getNotes());
    tagsField.setTags(e.getTags());
    referenceField.setText(e.getReference());
    billableCheckBox.setSelected(e.isBillable());
    // The checkbox holds the inverse of the taxable flag.
    taxExemptCheckBox.setSelected(!e.isTaxable());
    // The total is set last because setting the billable box fires its listener, which overwrites
    // the total with the amount or a currency-only value; this restores the stored total.
    totalAmountField.setMoney(e.getTotal());
  }
  
  /**
   * Save dialog contents to expense.
   * @param e expense
   */
  protected void saveToExpense(Expense e) {
    /* Retrieve from form. */
    Date date = dateChooser.getSelectedDate();
    Money amount = amountField.getMoney();
    ExpenseCategory category = (ExpenseCategory) categoryComboBox.getSelectedItem();
    String description = descriptionArea.getText();
    String notes = notesArea.getText();
    Tags tags = tagsField.getTags();
    String reference = referenceField.getText();
    boolean billable = billableCheckBox.isSelected();
    Money total = totalAmountField.getMoney();
    Boolean taxExempt = taxExemptCheckBox.isSelected();

    /* Reset total if not using billing. */
    if (!billable) {
      // A non-billable expense stores a Money built from the amount's currency alone, the same
      // value the billable listener uses when the box is unchecked.
      total = Money.valueOf(amount.getCurrency());
    }

    /* Update the expense. */
    e.setDate(date);
    e.setAmount(amount);
    e.setCategory(category);
    e.setDescription(description);
    e.setNotes(notes);
    e.setTags(tags);
    e.setReference(reference);
    e.setBillable(billable);
    e.setTotal(total);
    // When the box is checked the tax group is cleared. The next line reads the group after this
    // write: checked gives null with enabled true, unchecked with a group keeps it with enabled
    // true, and unchecked without a group gives enabled false.
    e.setTaxGroup(taxExempt ? null : e.getTaxGroup());
    e.setTaxGroupEnabled(taxExempt || e.getTaxGroup() != null);
  }

  /**
   * Initialize the dialog.
   */
  private void initDialog() {
    // Places keyboard focus on the date picker when the dialog opens.
    FocusUtil.requestFocusWhenOpened(this, dateChooser);
    
    // Passing null hides and unchecks all billing controls until a project is chosen.
    updateBillingVisibility(null);
    
    List<ExpenseCategory> categories = Repository.getInstance().getData().getExpenseCategoriesActive();
    Collections.sort(categories);
    List<ExpenseCategory> nonNullCategories = new ArrayList<ExpenseCategory>();
    // The null entry is the "none" choice, which the renderer in createExpensePanel labels.
    nonNullCategories.add(null);
    nonNullCategories.addAll(categories);
    // Nulls come first, then names compared case-insensitively, with ids breaking ties. For
    // example, null, "food" (id 2) and "Food" (id 1) sort as null, "Food", "food".
    Collections.sort(nonNullCategories, new Comparator<ExpenseCategory>() {
      @Override
      public int compare(ExpenseCategory o1, ExpenseCategory o2) {
        if (o1 == null && o2 == null) {
          return 0;
        } else if (o1 == null) {
          return -1;
        } else if (o2 == null) {
          return 1;
        }
        
        String c1 = o1.getName().toLowerCase();
        String c2 = o2.getName().toLowerCase();
        
        if (c1.equals(c2)) {
          return o1.getId().compareTo(o2.getId());
        }
        return c1.compareTo(c2);
      }
    });
    // Replacing the model discards any items added before, so it yields exactly the sorted active
    // list.
    categoryComboBox.setModel(new DefaultComboBoxModel(nonNullCategories.toArray()));

  }
  
  /**
   * Update tax visibility.
   * @param proj project
   */
  private void updateTaxVisibility(Project proj) {
    // Requires a non-null project whose client and business are also non-null.
    Client client = proj.getClient();
    Business business = client.getBusiness();
    // The tax-exempt box shows only when the business has taxes enabled, the client is not exempt
    // and the expense is billable.
    taxExemptCheckBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt() &&
        billableCheckBox.isSelected());
  }

  /**
   * Update the visibility of the billing fields.
   * @param proj project
   */
  private void updateBillingVisibility(Project proj) {

    // Every billing control is first hidden and cleared, so switching to a non-billable project,
    // or to none, leaves no stale state behind.
    billableCheckBox.setVisible(false);
    billableCheckBox.setSelected(false);
    totalLabel.setVisible(false);
    totalPanel.setVisible(false);
    taxExemptCheckBox.setVisible(false);
    taxExemptCheckBox.setSelected(false);
    
    if (proj != null) {
      billableCheckBox.setVisible(proj.isBillable());
      // The box starts checked only if the project is billable and its expense-billable default is
      // set; a change fires the billable listener.
      billableCheckBox.setSelected(proj.isBillable() && proj.getExpenseBillable());
      totalLabel.setVisible(billableCheckBox.isSelected());
      totalPanel.setVisible(billableCheckBox.isSelected());
    
      updateTaxVisibility(proj);
    }
    
    // Resizes the dialog to fit rows that were just shown or hidden.
    pack();
  }

  /**
   * Constructor.
   * @param parent parent frame
   * @param title dialog title
   * @param isModal is the dialog modal?
   */
  public AbstractExpenseDialog(Frame parent, String title, boolean isModal) {
    super(parent, title, isModal);

    // initDialog fills the category model and resets billing; applyFieldVisibility needs the map
    // that initFieldComponents builds, so these three calls must stay in this order.
    initDialog();
    initFieldComponents();
    applyFieldVisibility();
  }
  
  /**
   * Create content panel.
   * @return the content panel
   */
  protected JPanel createContentPanel() {
    // The first tab holds every expense field and the second holds only the notes.
    JTabbedPane tabPane = new JTabbedPane();
    
    tabPane.addTab(I18nSupport.getString("expense"), createExpensePanel());
    tabPane.addTab(I18nSupport.getString("expense.notes"), createNotesPanel());

    JPanel containingPanel = new JPanel();
    containingPanel.setLayout(new BorderLayout());
    containingPanel.add(tabPane, BorderLayout.CENTER);
    
    return containingPanel;
  }
  
  /**
   * Create notes panel.
   * @return the notes panel
   */
  private JPanel createNotesPanel() {
    JPanel notesPanel = new JPanel();
    notesPanel.setLayout(new BorderLayout());
    
    notesArea = new JXTextArea();
    // Wraps at word boundaries, so long notes need no horizontal scrolling.
    notesArea.setWrapStyleWord(true);
    notesArea.setLineWrap(true);
    
    notesPanel.add(new JScrollPane(notesArea), BorderLayout.CENTER);
    
    return notesPanel;
  }
  
  /**
   * Create expense panel.
   * @return the expense panel
   */
  private JPanel createExpensePanel() {
    JPanel containingPanel = new JPanel();
    
    JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
    JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("expense.date"));
    JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("expense.amount"));
    categoryLabel = new JLabel(I18nSupport.getStringWithColon("expense.category"));
    JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("expense.description"));
    tagsLabel = new JLabel(I18nSupport.getStringWithColon("expense.tags"));
    referenceLabel = new JLabel(I18nSupport.getStringWithColon("expense.reference"));
    totalLabel = new JLabel(I18nSupport.getStringWithColon("expense.total"));
    
    categoryComboBox = new JComboBox();
    // Shows a category by its name and shows null as the localized "none" text.
    categoryComboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value,
              int index, boolean isSelected, boolean cellHasFocus) {

        JLabel label =
            (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
        
        if (value != null) {
          ExpenseCategory category = (ExpenseCategory) value;
          label.setText(category.getName());
        } else {
          label.setText(I18nSupport.getString("expense.category.none"));
        }
        
        return label;
      }
    });
    
    newCategoryLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
    newCategoryLink.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        // A returned category is saved to the current business. It joins the combo and is selected
        // only if it is enabled, which keeps the list limited to active categories.
        ExpenseCategory ec = NewExpenseCategoryDialog.showNewCategoryDialog(AbstractExpenseDialog.this);
        
        if (ec != null) {
          Business business = Repository.getInstance().getData();
          
          Repository.getInstance().getDAOAccess().getExpenseDAO().addExpenseCategory(business, ec);
          
          if (ec.getEnabled()) {
            categoryComboBox.addItem(ec);
            categoryComboBox.setSelectedItem(ec);
          }
        }
      }
    });
    
    categoryPanel = new JPanel();
    categoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    categoryPanel.add(categoryComboBox);
    categoryPanel.add(Box.createHorizontalStrut(5));
    categoryPanel.add(newCategoryLink);
    
    descriptionArea = new JXTextArea();
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setRows(10);
    descriptionArea.setColumns(40);
    
    projectField = new ProjectLinkLabel();
    // Any project change rebuilds the billing and tax controls for the new project.
    projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        updateBillingVisibility(projectField.getProject());
      }
    });
    
    dateChooser = new LocalizedDatePicker();
    dateChooser.setEditable(true);
    // The picker can refuse this setting with a checked exception; if it does, the setting is
    // skipped.
    try {
      dateChooser.setEmptySelectionAllowed(false);
    } catch (DateSelectionException e) {
      // Ignored
    }

    amountField = new MoneyField();
    // While billable, each amount change copies the amount into the total and overwrites any
    // marked-up total. For example, a total of 120 after markup on 100 becomes 110 when the amount
    // changes to 110.
    amountField.addPropertyChangeListener("amount", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (billableCheckBox.isSelected()) {
          totalAmountField.setMoney(amountField.getMoney());
        }
      }
    });
    
    JPanel amountPanel = new JPanel();
    amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    amountPanel.add(amountField);
    
    referenceField = new UndoableTextField();
    
    tagsField = new TagsPanel(Repository.getInstance().getDAOAccess().getExpenseDAO().getTags());

    billableCheckBox = new JCheckBox(I18nSupport.getString("expense.billing.billable"));
    // Checking copies the amount into the total, and unchecking resets it to a currency-only
    // value. Both paths show or hide the total row, recompute the tax box and repack the dialog.
    billableCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (billableCheckBox.isSelected()) {
          totalAmountField.setMoney(amountField.getMoney());
        } else {
          totalAmountField.setMoney(Money.valueOf(amountField.getMoney().getCurrency()));
        }
        totalLabel.setVisible(billableCheckBox.isSelected());
        totalPanel.setVisible(billableCheckBox.isSelected());
        updateTaxVisibility(projectField.getProject());
        pack();
      }
    });
    
    totalAmountField = new MoneyField();

    JXLinkLabel calculateMarkup = new JXLinkLabel(I18nSupport.getString("expense.markup"));
    calculateMarkup.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        // Markup needs a nonzero amount, so a zero amount only shows a warning.
        if (amountField.getMoney().isZero()) {
          JOptionPane.showMessageDialog(AbstractExpenseDialog.this, I18nSupport.getString("expense.message.noamount"),
              getTitle(), JOptionPane.WARNING_MESSAGE);
          return;
        }

        // The markup dialog receives the total field itself, so it can write its result there.
        JDialog dialog = new MarkupDialog(AbstractExpenseDialog.this, amountField.getMoney(), totalAmountField);
        dialog.pack();
        dialog.setLocationRelativeTo(AbstractExpenseDialog.this);
        dialog.setVisible(true);
      }
    });
    
    totalPanel = new JPanel();
    totalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    totalPanel.add(totalAmountField);
    totalPanel.add(Box.createHorizontalStrut(10));
    totalPanel.add(calculateMarkup);
    
    taxExemptCheckBox = new JCheckBox(I18nSupport.getString("expense.taxexempt"));
    // Hidden until updateTaxVisibility decides that it applies.
    taxExemptCheckBox.setVisible(false);
    
    // Column 0 holds right-aligned labels and columns 1 and 2 hold the inputs. Only the
    // description has vertical weight, so it absorbs any extra height.
    containingPanel.setLayout(new GridBagLayout());
    
    containingPanel.add(projectLabel,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(projectField,
            new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(dateLabel,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(dateChooser,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(amountLabel,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(amountPanel,
            new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(referenceLabel,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(referenceField,
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(categoryLabel,
        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(categoryPanel,
        new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(descriptionLabel,
            new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(new JScrollPane(descriptionArea),
            new GridBagConstraints(1, 5, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(tagsLabel,
            new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(tagsField,
            new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // The billable box has no label, and its zero bottom inset keeps it close to the total row.
    containingPanel.add(billableCheckBox,
            new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    containingPanel.add(totalLabel,
        new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(totalPanel,
            new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    containingPanel.add(taxExemptCheckBox,
            new GridBagConstraints(1, 9, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    
    return containingPanel;
  }

  /**
   * Check for valid input.
   * @return true if the input is valid, false otherwise
   */
  protected boolean isInputValid() {
    
    /* Must have a non-null project. */
    if (projectField.getProject() == null) {
      // A project is required; the billing and tax logic read it.
      JOptionPane.showMessageDialog(this, I18nSupport.getString("expense.message.noprojectwarning"),
              getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }

    /* Billable cannot be set if the currencies do not match. */
    Currency currencyAmount = amountField.getMoney().getCurrency();
    Currency currencyTotal = totalAmountField.getMoney().getCurrency();
    // Amount and total must share a currency only when billable, since only then is the total
    // saved.
    if (billableCheckBox.isSelected() && !currencyAmount.equals(currencyTotal)) {
      JOptionPane.showMessageDialog(this,
              I18nSupport.getString("expense.message.currencymismatch"),
              getTitle(), JOptionPane.WARNING_MESSAGE, null);
      return false;
    }

    /* Check for zero amount. */
    if (amountField.getMoney().isZero()) {
      int result =
          JOptionPane.showConfirmDialog(this,
              I18nSupport.getString("expense.message.noamountquestion"), getTitle(),
              JOptionPane.YES_NO_OPTION);
      // Only an explicit No rejects a zero amount; Yes, or closing the prompt, counts as valid.
      if (result == JOptionPane.NO_OPTION) {
        return false;
      }
    }

    /* Input is valid. */
    return true;
  }
}
