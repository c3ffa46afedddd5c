/*
 * Builds an abstract two-tab dialog for editing an Item. One tab holds the name, description,
 * pricing type, quantity, price, discount and tax controls; the other lists the item's time
 * entries with edit and remove buttons and a time summary. createContentPanel builds both tabs and
 * wires property-change listeners, so that changing the pricing type toggles the time and units
 * fields and pushes the type into the price and quantity widgets, while edits to price, units or
 * time flow into the discount labels. Subclasses call populateFields to load values, setItem to
 * bind an item to the time table, and applyFields to write the controls back. copyItem clones an
 * item's business, client, project, task and time entries into the dialog's own in-memory
 * DAOAccess, whose time-entry events drive refreshTimeSummary.
 */
package com.branolio.ui.item;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.AmountField;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.repository.dao.memory.DAOAccessMemory;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.branolio.ui.timeentry.TimeEntryDialog2;
import com.branolio.util.widgets.DiscountLabel;
import com.branolio.util.widgets.MoneyField;
import com.branolio.util.widgets.PricingTypeSelector;
import com.branolio.util.widgets.QuantityDiscountLabel;
import com.branolio.util.widgets.TimeRoundingLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base class for item dialogs controlling the
 * layout of common controls.
 */
abstract class ItemDialog extends BaseDialog {
    /**
     * Various fields used by the subclasses for data input
     */
    protected ProjectLinkLabel projectField;
    protected UndoableTextField nameField;
    protected JXTextArea descriptionArea;
    protected MoneyField priceField;
    protected AmountField unitsField;
    protected JComboBox unitOfMeasureBox;
    protected AmountField timeField;
    protected TimeRoundingLabel timeRoundingField;
    protected QuantityDiscountLabel quantityField;
    protected DiscountLabel priceDiscountField;
    protected PricingTypeSelector quantityTypeField;
    protected JCheckBox taxExemptBox;

    /**
     * Table on the time tab listing the bound item's entries; its selection decides whether
     * editButton and removeButton are enabled.
     */
    protected ItemTable timeEntryList;
    protected JButton editButton;
    protected JButton removeButton;

    /**
     * Written only by refreshTimeSummary, with the localized time caption followed by the item's
     * elapsed hours.
     */
    private JLabel timeLabel;
    /**
     * In-memory store created by createTimeEntryPanel and null before then. copyItem fills it, and
     * the edit and remove actions work against it, so its listener is what keeps the summary
     * current.
     */
    protected DAOAccess daoAccess;

    /**
     * Item bound by setItem and null until then; while null, refreshTimeSummary and the rounding
     * listener do nothing.
     */
    protected Item item;

    /**
     * Constructs an item dialog given a container frame,
     * a descriptive title and a flag indicating whether
     * the dialog should be modal.
     *
     * @param parent the container frame.
     * @param title  the descriptive title.
     * @param modal  a flag indicating whether the dialog
     *               should be modal.
     */
    public ItemDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        FocusUtil.requestFocusWhenOpened(this, nameField);
    }

    /**
     * Populates the fields with the values from
     * the passed item. If this method is called
     * when the fields are already populated values
     * from the item are overriden.
     *
     * @param item the item to populate from.
     */
    protected void populateFields(Item item) {
        nameField.setText(item.getName());
        descriptionArea.setText(item.getDescription());
        priceField.setMoney(item.getRegularPrice());
        // The price starts in UNIT mode. The item's own type reaches priceField only through the
        // "quantityType" listener registered in createItemPanel, when quantityTypeField reports a
        // change.
        priceField.setQuantityType(QuantityType.UNIT);
        unitsField.setAmount(item.getUnits());
        unitOfMeasureBox.setSelectedItem(item.getUnitOfMeasure());
        // Shows billed time, which depends on the rounding rule set on the next line only through
        // the rounding listener; applyFields never writes it back.
        timeField.setAmount(item.getBilledTimeAsDecimal());
        timeRoundingField.setRoundingRule(item.getTimeRoundingRule());
        quantityTypeField.setQuantityType(item.getQuantityType());
        // Marks the item's current type as available in the selector, which createItemPanel leaves
        // disabled for user input.
        quantityTypeField.setTypeEnabled(item.getQuantityType(), true);
        // Each discount label gets its regular value before its discount. applyFields reads back
        // only the discounts, because the base values are stored through the price and units
        // setters.
        priceDiscountField.setAmount(item.getRegularPrice());
        priceDiscountField.setDiscount(item.getPriceDiscount());
        quantityField.setAmount(item.getRegularQuantity());
        quantityField.setDiscount(item.getQuantityDiscount());
        taxExemptBox.setSelected(item.getTaxExempt());
    }

    /**
     * Copies the input fields into the item. timeField is display-only and is not written back.
     * With no unit of measure selected, the item's unit of measure is set to null.
     */
    protected void applyFields(Item item) {
        // extract fields from the input fields
        String name = nameField.getText();
        String description = descriptionArea.getText();
        QuantityType type = quantityTypeField.getQuantityType();
        Money money = priceField.getMoney();
        BigDecimal units = unitsField.getAmount();
        Object selectedUnit = unitOfMeasureBox.getSelectedItem();
        // The combo is editable, so the selection may be typed text or an entry from the task
        // units list; toString covers both, and no selection stays null.
        String unitOfMeasure = selectedUnit == null ? null : selectedUnit.toString();
        Boolean taxExempt = taxExemptBox.isSelected();

        // set the resulting fields on the item
        item.setName(name);
        item.setDescription(description);
        item.setQuantityType(type);
        item.setRegularPrice(money);
        item.setTaxExempt(taxExempt);
        item.setUnits(units);
        item.setUnitOfMeasure(unitOfMeasure);
        // The rounding listener may already have written this rule into the bound item; writing it
        // again here also covers an item that was never bound through setItem.
        item.setTimeRoundingRule(timeRoundingField.getRoundingRule());

        // Only the discounts come from the labels; the amounts they display are derived from
        // priceField, unitsField or timeField by the listeners in createItemPanel.
        item.setQuantityDiscount(quantityField.getDiscount());
        item.setPriceDiscount(priceDiscountField.getDiscount());
    }

    /**
     * Shows the tax-exempt box only when the client's business has taxes enabled and the client is
     * not itself exempt; for example, taxes enabled but an exempt client leaves it hidden. The
     * client must be non-null, and pack() resizes the dialog because the box changes its preferred
     * size.
     */
    protected void updateTaxVisibility(Client client) {
        // decide whether to display the tax control
        Business business = client.getBusiness();
        taxExemptBox.setVisible(business.isTaxesEnabled() && !client.isTaxExempt());
        pack();
    }

    /**
     * Creates the main panel and presents it to the base
     * dialog.
     *
     * @return the main panel of the dialog.
     */
    @Override
    protected JPanel createContentPanel() {
        // The item tab must be built first. createTimeEntryPanel registers a listener on
        // timeRoundingField and its actions read nameField and priceField, all of which exist only
        // after createItemPanel has run; the reverse order would fail on the null rounding field.
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(I18nSupport.getString("item"), createItemPanel());
        tabbedPane.addTab(I18nSupport.getString("item.time"), createTimeEntryPanel());

        // contruct parent panel
        JPanel parentPanel = new JPanel();
        parentPanel.setLayout(new BorderLayout());
        parentPanel.add(tabbedPane, BorderLayout.CENTER);
        return parentPanel;
    }

    /**
     * Builds the time tab: the in-memory DAOAccess, the entry table, the edit and remove buttons,
     * and the summary label placed at the bottom right.
     */
    private JPanel createTimeEntryPanel() {
        // initialize dao access
        daoAccess = new DAOAccessMemory();
        // configure time entry dao listener
        daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(new TimeEntryDAOListener() {
            public void timeEntryRemoved(TimeEntryDAOEvent e) {
                refreshTimeSummary();
            }

            public void timeEntryAdded(TimeEntryDAOEvent e) {
                refreshTimeSummary();
            }

            public void timeEntryChanged(TimeEntryDAOEvent e) {
                refreshTimeSummary();
            }

            public void timeEntryMoved(TimeEntryDAOEvent e) {
                refreshTimeSummary();
            }

            public void timeEntryAttached(TimeEntryDAOEvent e) {
                refreshTimeSummary();
            }

            public void timeEntryDetached(TimeEntryDAOEvent e) {
                refreshTimeSummary();
            }
        });

        // construct control panel
        JPanel controlPanel = new JPanel();

        // construct list
        timeEntryList = new ItemTable();
        timeEntryList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

        // create edit action
        BaseAction editAction = new BaseAction("") {
            public void actionPerformed(ActionEvent e) {
                // temporary update item name and price
                item.setName(nameField.getText());
                item.setRegularPrice(priceField.getMoney());

                // This action also serves as the table's edit action, so it can be triggered from
                // the table as well as from the button.
                TimeEntry timeEntry = (TimeEntry) timeEntryList.getSelectedRowValue();
                // The dialog works on the same daoAccess, so its changes raise the events handled
                // by the listener above. The name and price just copied into item let it see the
                // values currently typed rather than the stored ones.
                TimeEntryDialog2 timeEntryDialog = new TimeEntryDialog2(
                        JOptionPane.getFrameForComponent(ItemDialog.this),
                        timeEntry, daoAccess);
                timeEntryDialog.setSelectorsEnabled(false);
                timeEntryDialog.pack();
                timeEntryDialog.setLocationRelativeTo(ItemDialog.this);
                timeEntryDialog.setVisible(true);
            }
        };
        timeEntryList.setEditAction(editAction);

        // configure buttons
        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        editButton.addActionListener(editAction);
        removeButton = new JButton(I18nSupport.getString("common.action.remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TimeEntry timeEntry = (TimeEntry) timeEntryList.getSelectedRowValue();
                // Calls detach on the in-memory DAO rather than remove; the resulting detach event
                // triggers refreshTimeSummary.
                daoAccess.getTimeEntryDAO().detachTimeEntry(timeEntry);
            }
        });

        // A change of rounding rule is written into the bound item at once, and the billed time is
        // recomputed. If timeField reports the new amount, its listener also updates quantityField
        // while in HOUR mode.
        timeRoundingField.addPropertyChangeListener("timeRounding", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (item != null) {
                    item.setTimeRoundingRule(timeRoundingField.getRoundingRule());
                    timeField.setAmount(item.getBilledTimeAsDecimal());
                }
            }
        });

        // create labels
        timeLabel = new JLabel();

        // configure control panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));
        buttonPanel.add(editButton);
        buttonPanel.add(removeButton);
        // Nothing is selected yet, so both buttons start disabled.
        updateButtonStates();

        // layout panels
        controlPanel.setLayout(new GridBagLayout());
        // The table spans all three columns and takes all extra space; the glue in column 1
        // absorbs horizontal slack so the buttons stay left and timeLabel stays right.
        controlPanel.add(StripedTable.createStripedScrollPane(timeEntryList), new GridBagConstraints(0, 0, 3, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        controlPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        controlPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        controlPanel.add(timeLabel, new GridBagConstraints(2, 1, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return controlPanel;
    }

    protected void updateButtonStates() {
        // Both buttons share one state: enabled exactly when a table row is selected.
        boolean hasSelectedRow = timeEntryList.hasSelectedRow();
        editButton.setEnabled(hasSelectedRow);
        removeButton.setEnabled(hasSelectedRow);
    }

    /**
     * Several listeners registered here refer to quantityField and priceDiscountField, which are
     * assigned only near the end of this method, so no amount or type change may be triggered
     * before those two fields exist.
     */
    private JPanel createItemPanel() {
        // create labels
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("item.name"));
        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("item.description"));
        JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("item.price"));
        JLabel quantityLabel = new JLabel(I18nSupport.getStringWithColon("item.quantity"));
        JLabel quantityTypeLabel = new JLabel(I18nSupport.getStringWithColon("item.pricing"));

        // create project field
        projectField = new ProjectLinkLabel();
        // The field is read-only here. A non-null project re-evaluates tax visibility for its
        // client, and a null project leaves the box as it was.
        projectField.setEnabled(false);
        projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Project project = projectField.getProject();
                if (project != null) {
                    updateTaxVisibility(project.getClient());
                }
            }
        });

        // create name field
        nameField = new UndoableTextField();

        // create descriptoin area
        descriptionArea = new JXTextArea(7, 35);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);

        // create price field
        priceField = new MoneyField();

        // create unit field
        unitsField = new AmountField();

        // create time field
        timeField = new AmountField();
        timeField.setEnabled(false);

        // create time rounding field
        timeRoundingField = new TimeRoundingLabel();
        timeRoundingField.addPropertyChangeListener("timeRounding", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
            }
        });

        // create unit of measure combo
        unitOfMeasureBox = new JComboBox();
        unitOfMeasureBox.setEditable(true);
        // The entries come from the repository's task units of measure; because the combo is
        // editable, the user can also type a unit not in that list.
        unitOfMeasureBox.setModel(new DefaultComboBoxModel(Repository.getInstance().getDAOAccess().getTaskDAO().getTaskUnitsOfMeasure().toArray()));

        // create quantity type field
        quantityTypeField = new PricingTypeSelector();
        quantityTypeField.addPropertyChangeListener("quantityType", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                QuantityType quantityType = quantityTypeField.getQuantityType();
                // Both fields are made visible and rounding is enabled first, so switching for
                // example from HOUR to UNIT never leaves both fields hidden. HOUR then hides
                // units, UNIT hides time and disables rounding, and any other type keeps both
                // shown.
                timeField.setVisible(true);
                unitsField.setVisible(true);
                timeRoundingField.setEnabled(true);
                if (quantityType.equals(QuantityType.HOUR)) {
                    unitsField.setVisible(false);
                } else if (quantityType.equals(QuantityType.UNIT)) {
                    timeField.setVisible(false);
                    timeRoundingField.setEnabled(false);
                }
            }
        });
        // The type cannot be changed by the user; it arrives through setQuantityType in
        // populateFields.
        quantityTypeField.setEnabled(false);

        // create quantity field control panel
        JPanel quantityControlPanel = new JPanel();
        quantityControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityControlPanel.add(quantityTypeField);
        quantityControlPanel.add(Box.createHorizontalStrut(5));
        quantityControlPanel.add(timeRoundingField);
        // Disabled to match the UNIT default; the type listener above enables it for any type
        // other than UNIT.
        timeRoundingField.setEnabled(false);


        // create composit field panel
        JPanel quantityFieldPanel = new JPanel();
        quantityFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        quantityFieldPanel.add(timeField);
        quantityFieldPanel.add(unitsField);
        quantityFieldPanel.add(Box.createHorizontalStrut(5));
        quantityFieldPanel.add(unitOfMeasureBox);
        // Hidden to match the UNIT default until the type listener decides otherwise.
        timeField.setVisible(false);

        priceField.addPropertyChangeListener("amount", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The price discount label always follows the current price, whatever the pricing
                // type.
                priceDiscountField.setAmount(priceField.getMoney());
            }
        });
        unitsField.addPropertyChangeListener("amount", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Units feed the quantity label only in UNIT mode, and time only in HOUR mode
                // below, so changes in the field that does not apply never overwrite the quantity.
                if (quantityTypeField.getQuantityType().equals(QuantityType.UNIT)) {
                    quantityField.setAmount(unitsField.getAmount());
                }
            }
        });
        timeField.addPropertyChangeListener("amount", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (quantityTypeField.getQuantityType().equals(QuantityType.HOUR)) {
                    quantityField.setAmount(timeField.getAmount());
                }
            }
        });


        quantityTypeField.addPropertyChangeListener("quantityType", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // After a switch to UNIT, focus moves to the units field so the user can enter a
                // quantity directly.
                if (quantityTypeField.getQuantityType().equals(QuantityType.UNIT)) {
                    unitsField.requestFocus();
                }
            }
        });
        quantityTypeField.addPropertyChangeListener("quantityType", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                QuantityType quantityType = quantityTypeField.getQuantityType();
                // Price and quantity widgets take the same type as the selector, keeping them
                // consistent with whichever of the time or units fields is shown.
                priceField.setQuantityType(quantityType);
                quantityField.setQuantityType(quantityType);
            }
        });

        // create tax exempt box
        taxExemptBox = new JCheckBox(I18nSupport.getString("item.taxexempt"));
        taxExemptBox.setVisible(false);

        // update ok button status
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                updateOkButton();
            }

            public void removeUpdate(DocumentEvent e) {
                updateOkButton();
            }

            public void insertUpdate(DocumentEvent e) {
                updateOkButton();
            }
        });
        // Sets the initial state: with an empty name, OK starts disabled.
        updateOkButton();

        // create quantity label
        quantityField = new QuantityDiscountLabel(QuantityType.UNIT);
        quantityField.setAmount(quantityField.getAmount());

        // create amount label
        priceDiscountField = new DiscountLabel();
        priceDiscountField.setAmount(priceDiscountField.getAmount());

        // create composit panel
        JPanel priceUnitPanel = new JPanel();
        priceUnitPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        priceUnitPanel.add(priceField);

        // layout panels
        JPanel itemPanel = new JPanel();
        itemPanel.setLayout(new GridBagLayout());
        // The row indices skip values; GridBagLayout gives empty rows no height, so the gaps add
        // no space. The description row has a vertical weight of 1 and takes the extra height, and
        // the two discount labels use a zero top inset so they sit tight under their fields.
        itemPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(projectField, new GridBagConstraints(1, 0, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 4, 2, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        itemPanel.add(quantityTypeLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(quantityControlPanel, new GridBagConstraints(1, 8, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(quantityLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        itemPanel.add(quantityFieldPanel, new GridBagConstraints(1, 9, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        itemPanel.add(quantityField, new GridBagConstraints(1, 10, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        itemPanel.add(priceLabel, new GridBagConstraints(0, 13, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        itemPanel.add(priceUnitPanel, new GridBagConstraints(1, 13, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        itemPanel.add(priceDiscountField, new GridBagConstraints(1, 14, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        itemPanel.add(taxExemptBox, new GridBagConstraints(1, 15, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return itemPanel;
    }

    private void updateOkButton() {
        // Any non-empty name enables OK; a name of a single space counts as non-empty.
        boolean enabled = nameField.getText().length() != 0;
        okButton.setEnabled(enabled);
    }

    protected void setItem(Item item) {
        // Must be called before the edit action is used, since that action writes the name and
        // price into this field.
        this.item = item;
        timeEntryList.showItem(this.item);
        refreshTimeSummary();
    }

    /**
     * Rebuilds the whole ownership chain in the in-memory store: business, then client, project
     * and task, then the item attached to the task. The task must have a project whose client has
     * a business. The returned copy is meant to be passed to setItem.
     */
    protected Item copyItem(Task task, Item item) {
        Project project = task.getProject();
        Client client = task.getProject().getClient();
        Business business = client.getBusiness();

        Business copiedBusiness = new Business();
        copiedBusiness.copyFrom(business);

        Client copiedClient = new Client();
        copiedClient.copyFrom(client);
        daoAccess.getClientDAO().addClient(copiedBusiness, copiedClient);

        Project copiedProject = new Project();
        copiedProject.copyFrom(project);
        daoAccess.getProjectDAO().addProject(copiedClient, copiedProject);

        Task copiedTask = new Task();
        copiedTask.copyFrom(task);
        daoAccess.getTaskDAO().addTask(copiedProject, copiedTask);

        Item copiedItem = new Item();
        copiedItem.copyFrom(item);
        daoAccess.getItemDAO().attachItem(copiedTask, copiedItem);

        // add time entries
        Iterator iterator = item.getTimeEntries().iterator();
        while (iterator.hasNext()) {
            TimeEntry timeEntry = (TimeEntry) iterator.next();
            TimeEntry cTimeEntry = new TimeEntry();
            cTimeEntry.copyFrom(timeEntry);
            daoAccess.getTimeEntryDAO().addTimeEntry(copiedTask, cTimeEntry);
            daoAccess.getTimeEntryDAO().attachTimeEntry(copiedItem, cTimeEntry);
        }
        return copiedItem;
    }

    protected void refreshTimeSummary() {
        // Does nothing until setItem has bound an item. Otherwise it reloads the table, puts the
        // rounded billed time into timeField, and shows the unrounded elapsed hours in timeLabel,
        // so the two values can differ.
        if (item != null) {
            timeEntryList.refresh();
            // update time field
            timeField.setAmount(item.getBilledTimeAsDecimal());
            // update time label
            StringBuffer buffer = new StringBuffer();
            buffer.append(I18nSupport.getStringWithColon("item.time") + " " + item.getElapsedTimeAsHour());
            timeLabel.setText(buffer.toString());
        }
    }
}
