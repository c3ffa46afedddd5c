/*
 * Provides the shared base dialog for creating or editing an invoice item, with one tab for the
 * item's fields and one for its time entries. Subclasses fill the form with loadItem, write it
 * back with saveItem, and call editItem to bind currentItem, which the time tab, the summary and
 * several listeners read. copyItemToTask copies the item and its whole owner chain into a private
 * in-memory DAO store, so time entries can be edited and detached on the copies. Listeners keep
 * the pricing type, the visible quantity or hours field, the discount labels, the tax controls and
 * the OK button consistent as the user edits.
 */
package com.branolio.ui.item;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.common.swing.AmountField;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.TaxGroup;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.repository.dao.memory.DAOAccessMemory;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.branolio.ui.timeentry.EditTimeEntryDialog;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.dialogs.QuantityDiscountLabel;
import com.branolio.util.dialogs.QuantityTypePanel;
import com.branolio.util.dialogs.TaxGroupPanel;
import com.branolio.util.dialogs.TimeRoundingLabel;
import com.branolio.util.dialogs.PriceDiscountField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
abstract class ItemDialog extends OkCancelDialog {
	/**
	 * Selects the project; its "project" property listener re-evaluates tax visibility for that
	 * project's client.
	 */
	protected ProjectLabel projectSelector;
	protected LimitedTextField nameField;
	protected JXTextArea descriptionArea;
	protected MoneyField priceField;
	protected AmountField quantityField;
	protected SearchableComboBox unitOfMeasureBox;
	protected AmountField hoursField;
	protected TimeRoundingLabel roundingField;
	protected QuantityDiscountLabel quantityDiscountField;
	protected PriceDiscountField priceDiscountField;
	protected QuantityTypePanel quantityTypeField;
	protected JCheckBox taxableBox;
	protected TaxGroupPanel taxGroupField;
	protected ItemTable timeEntryTable;
	protected JButton editButton;
	protected JButton removeButton;
	private JLabel summaryLabel;

	/**
	 * Private in-memory store created in createTimePanel; copyItemToTask puts copied items here,
	 * and time entry edits and detaches go through it.
	 */
	protected DAOAccess daoAccess;
	/**
	 * Item shown on the time tab; null until editItem is called, and every listener that reads it
	 * checks for null first.
	 */
	protected Item currentItem;

	public ItemDialog(Dialog parentDialog, String title, boolean modal) {
		super(parentDialog, title, modal);

		// Attach focuser to name field on activation
		WindowFocuser.attachFocusListener(this, nameField);

		// Fill the tax group choices with the enabled tax groups
		taxGroupField.setTaxGroups(Repository.getInstance().getData()
				.getEnabledTaxGroups());
	}

	/**
	 * Copies every item property into the form. The quantityType listener registered in
	 * createItemPanel copies the chosen type to priceField and quantityDiscountField whenever it
	 * fires.
	 */
	protected void loadItem(Item item) {
		nameField.setText(item.getName());
		descriptionArea.setText(item.getDescription());
		priceField.setMoney(item.getRegularPrice());
		priceField.setQuantityType(QuantityType.UNIT);
		quantityField.setAmount(item.getUnits());
		unitOfMeasureBox.setSelectedItem(item.getUnitOfMeasure());
		hoursField.setAmount(item.getBillableTimeAsDecimal());
		roundingField.setRule(item.getTimeRoundingRule());
		quantityTypeField.setQuantityType(item.getQuantityType());
		quantityTypeField.setQuantityTypeEnabled(item.getQuantityType(), true);
		priceDiscountField.setRegularPrice(item.getRegularPrice());
		priceDiscountField.setPriceDiscount(item.getPriceDiscount());
		quantityDiscountField.setAmount(item.getRegularQuantity());
		quantityDiscountField.setDiscount(item.getQuantityDiscount());
		taxGroupField.setSelectedTaxGroup(item.getTaxGroup());
		taxableBox.setSelected(item.isTaxable());
	}

	/**
	 * Writes the form back into the given item. Billable hours and the regular quantity are not
	 * written here; hours are only shown, read from the item's time entries.
	 */
	protected void saveItem(Item item) {
		String itemName = nameField.getText();
		String itemDescription = descriptionArea.getText();
		QuantityType itemQuantityType = quantityTypeField.getQuantityType();
		Money itemMoneyPrice = priceField.getMoney();
		BigDecimal itemUnits = quantityField.getAmount();
		// An editable combo can hold typed text or a list entry, so toString covers both; an empty
		// selection stores null.
		String itemUnitOfMeasure = unitOfMeasureBox.getSelectedItem() != null
				? unitOfMeasureBox.getSelectedItem().toString() : null;
		TaxGroup selectedTaxGroup = taxGroupField.getSelectedTaxGroup();
		boolean currentItemIsTaxable = taxableBox.isSelected();

		item.setName(itemName);
		item.setDescription(itemDescription);
		item.setQuantityType(itemQuantityType);
		item.setRegularPrice(itemMoneyPrice);
		// Reduces to "not taxable, or a group is chosen". Example: taxable ticked with no group
		// gives false; taxable unticked gives true whatever the group.
		item.setTaxGroupEnabled((currentItemIsTaxable
				&& selectedTaxGroup != null) || !currentItemIsTaxable);
		item.setTaxGroup(selectedTaxGroup);
		item.setUnits(itemUnits);
		item.setUnitOfMeasure(itemUnitOfMeasure);
		item.setTimeRoundingRule(roundingField.getRule());
		item.setQuantityDiscount(quantityDiscountField.getDiscount());
		item.setPriceDiscount(priceDiscountField.getPriceDiscount());
	}

	/**
	 * Tax controls show only when the client's business has taxes enabled and the client is not
	 * tax exempt; pack resizes the dialog for the shown or hidden rows.
	 */
	protected void updateTaxVisibility(Client client) {
		Business b = client.getBusiness();
		taxableBox.setVisible(b.isTaxesEnabled() && !client.isTaxExempt());
		taxGroupField.setVisible(b.isTaxesEnabled() && !client.isTaxExempt());

		pack();
	}

	@Override
	protected JPanel createContentPanel() {
		TransparentTabbedPane panel = new TransparentTabbedPane();
		// The item panel must be built before the time panel, because createTimePanel adds a
		// listener to roundingField, which createItemPanel creates.
		panel.addTab(I18nSupport.getString("item"), createItemPanel());
		panel.addTab(I18nSupport.getString("item.time"), createTimePanel());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(panel, BorderLayout.CENTER);

		return mainPanel;
	}

	private JPanel createTimePanel() {
		// Each dialog gets its own store, so the time entries edited here are kept apart from the
		// main repository's DAO access.
		daoAccess = new DAOAccessMemory(false);
		// Every kind of time entry change in the private store, whether added, removed, changed,
		// moved, attached or detached, refreshes the table, hours and summary the same way.
		daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(
				new TimeEntryDAOListener() {
					@Override
					public void timeEntryRemoved(TimeEntryDAOEvent event) {
						refreshTimeSummary();
					}

					@Override
					public void timeEntryAdded(TimeEntryDAOEvent event) {
						refreshTimeSummary();
					}

					@Override
					public void timeEntryChanged(TimeEntryDAOEvent event) {
						refreshTimeSummary();
					}

					@Override
					public void timeEntryMoved(TimeEntryDAOEvent event) {
						refreshTimeSummary();
					}

					@Override
					public void timeEntryAttached(TimeEntryDAOEvent event) {
						refreshTimeSummary();
					}

					@Override
					public void timeEntryDetached(TimeEntryDAOEvent event) {
						refreshTimeSummary();
					}
				});

		JPanel mainPanel = new JPanel();
		timeEntryTable = new ItemTable();

		// Edit and Remove act on the selected row, so they are re-enabled or disabled on each
		// selection change.
		timeEntryTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						updateButtonStates();
					}
				});

		// Shared by the Edit button and the table's own edit action, such as a double click, so
		// both paths behave the same.
		BaseAction editAction = new BaseAction("") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pushes the typed name and price into currentItem before the entry dialog opens,
				// so anything reading the item during editing sees the values as typed.
				// currentItem must be set, which holds once editItem has filled the table.
				currentItem.setName(nameField.getText());
				currentItem.setRegularPrice(priceField.getMoney());

				TimeEntry timeEntry = (TimeEntry) timeEntryTable
						.getSelectedRowValue();
				EditTimeEntryDialog dialog = new EditTimeEntryDialog(
						ItemDialog.this, timeEntry, daoAccess);
				// The entry stays tied to its task and project; only its own fields are editable.
				dialog.setProjectTaskEnabled(false);
				dialog.pack();
				dialog.setLocationRelativeTo(ItemDialog.this);
				dialog.setVisible(true);
			}
		};

		timeEntryTable.setEditAction(editAction);

		editButton = new JButton(I18nSupport.getString("common.action.edit"));
		editButton.addActionListener(editAction);

		removeButton = new JButton(I18nSupport.getString("common.action.remove"));
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TimeEntry timeEntry = (TimeEntry) timeEntryTable
						.getSelectedRowValue();
				// Detaches the entry from the item in the private store instead of deleting it;
				// the detach event then refreshes the summary.
				daoAccess.getTimeEntryDAO().detachTimeEntry(timeEntry);
			}
		});

		// A second timeRounding listener; the one in createItemPanel saves the whole form. This
		// one applies only the rule, then re-reads billable hours, which depend on it.
		roundingField.addPropertyChangeListener("timeRounding",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (currentItem != null) {
							currentItem.setTimeRoundingRule(roundingField
									.getRule());
							hoursField.setAmount(currentItem
									.getBillableTimeAsDecimal());
						}
					}
				});

		summaryLabel = new JLabel();

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridLayout(1, 2, 5, 5));

		buttonsPanel.add(editButton);
		buttonsPanel.add(removeButton);

		// Sets the initial disabled state, since the table starts with no selection.
		updateButtonStates();

		// Layout
		mainPanel.setLayout(new GridBagLayout());
		// The table spans all three columns and takes all extra space; in the row below, glue in
		// column 1 pushes the summary label to the right edge.
		mainPanel.add(
				StripedTable.createStripedScrollPane(timeEntryTable),
				new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1,
				1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(summaryLabel, new GridBagConstraints(2, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		return mainPanel;
	}

	/**
	 * Both buttons are enabled only while a row is selected.
	 */
	protected void updateButtonStates() {
		boolean enabled = timeEntryTable.hasSelectedRow();
		editButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
	}

	private JPanel createItemPanel() {
		JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
		JLabel itemNameLabel = new JLabel(I18nSupport.getStringWithColon("item.name"));
		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("item.description"));
		JLabel priceLabel = new JLabel(I18nSupport.getStringWithColon("item.price"));
		JLabel quantityLabel = new JLabel(I18nSupport.getStringWithColon("item.quantity"));
		JLabel quantityTypeLabel = new JLabel(I18nSupport.getStringWithColon("item.pricing"));
		taxableBox = new JCheckBox(I18nSupport.getStringWithColon("taxes"));
		// Taxable starts ticked, so new items are taxable until the user or loadItem says
		// otherwise.
		taxableBox.setSelected(true);

		projectSelector = new ProjectLabel();
		// The project is shown but cannot be changed from this dialog.
		projectSelector.setEnabled(false);
		projectSelector.addPropertyChangeListener("project",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						Project project = projectSelector.getProject();
						if (project != null) {
							updateTaxVisibility(project.getClient());
						}
					}
				});

		nameField = new LimitedTextField();
		nameField.setName("item.name");
		nameField
				.setCharactersLimit(255);
		
		descriptionArea = new JXTextArea(7, 35);
		descriptionArea.setName("item.description");
		descriptionArea
				.setCharactersLimit(4000);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);

		priceField = new MoneyField();

		quantityField = new AmountField();

		hoursField = new AmountField();
		// Hours are read-only; they come from the item's time entries through refreshTimeSummary.
		hoursField.setEnabled(false);

		roundingField = new TimeRoundingLabel();
		roundingField.addPropertyChangeListener("timeRounding",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (currentItem != null) {
							// Saves the whole form into currentItem, not just the rounding rule,
							// then refreshes the table and summary so billable time reflects the
							// new rule.
							saveItem(currentItem);
							refreshTimeSummary();
						}
					}
				});

		unitOfMeasureBox = new SearchableComboBox();
		unitOfMeasureBox.setEditable(true);
		unitOfMeasureBox.getEditor().getEditorComponent()
				.setName("item.unitofmeasure");
		unitOfMeasureBox.setEditorCaretPosition(50);
		// Offers every unit of measure already used by tasks in the main repository; since the box
		// is editable, a new unit can be typed.
		unitOfMeasureBox.setModel(new DefaultComboBoxModel(Repository
				.getInstance().getDAOAccess().getTaskDAO()
				.getTaskUnitsOfMeasure().toArray()));

		quantityTypeField = new QuantityTypePanel();
		quantityTypeField.addPropertyChangeListener("quantityType",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						QuantityType qts = quantityTypeField.getQuantityType();

						// Shows both fields and enables rounding, then hides per type: HOUR hides
						// the quantity field; UNIT hides hours and disables rounding; any other
						// type keeps both visible.
						hoursField.setVisible(true);
						quantityField.setVisible(true);
						roundingField.setEnabled(true);

						if (qts.equals(QuantityType.HOUR)) {
							quantityField.setVisible(false);
						} else if (qts.equals(QuantityType.UNIT)) {
							hoursField.setVisible(false);
							roundingField.setEnabled(false);
						}
					}
				});
		// The pricing type is fixed while the dialog is open; loadItem re-enables only the item's
		// own type.
		quantityTypeField.setEnabled(false);

		JPanel requestedPanel = new JPanel();
		requestedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		requestedPanel.add(quantityTypeField);
		requestedPanel.add(Box.createHorizontalStrut(5));
		requestedPanel.add(roundingField);
		roundingField.setEnabled(false);

		JPanel quantityPanel = new JPanel();
		quantityPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quantityPanel.add(hoursField);
		quantityPanel.add(quantityField);
		quantityPanel.add(Box.createHorizontalStrut(5));
		quantityPanel.add(unitOfMeasureBox);
		// Starts hidden to match the initial UNIT pricing; the quantityType listener toggles it
		// later.
		hoursField.setVisible(false);

		// Keeps the discount's base price in step with the typed price. This closure and the two
		// below read discount fields assigned further down, so they must not fire before those
		// lines run.
		priceField.addPropertyChangeListener("amount",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						priceDiscountField.setRegularPrice(priceField
								.getMoney());
					}
				});
		// Feeds the discount label only the amount that matches the pricing type. Example: under
		// HOUR, changing hours to 2.5 sets the discount amount to 2.5, while quantity edits are
		// ignored.
		quantityField.addPropertyChangeListener("amount",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (quantityTypeField.getQuantityType().equals(
								QuantityType.UNIT)) {
							quantityDiscountField.setAmount(quantityField
									.getAmount());
						}
					}
				});
		hoursField.addPropertyChangeListener("amount",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (quantityTypeField.getQuantityType().equals(
								QuantityType.HOUR)) {
							quantityDiscountField.setAmount(hoursField
									.getAmount());
						}
					}
				});

		// Moves focus to the quantity field when per-unit pricing is chosen.
		quantityTypeField.addPropertyChangeListener("quantityType",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (quantityTypeField.getQuantityType().equals(
								QuantityType.UNIT)) {
							quantityField.requestFocus();
						}
					}
				});

		// Keeps the price field and the discount label using the same pricing type as the
		// selector.
		quantityTypeField.addPropertyChangeListener("quantityType",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						QuantityType qt = quantityTypeField.getQuantityType();
						priceField.setQuantityType(qt);
						quantityDiscountField.setType(qt);

					}
				});

		taxGroupField = new TaxGroupPanel();
		// Unticking taxable disables the tax group controls and clears the group, so saveItem then
		// stores a null group with setTaxGroupEnabled true.
		taxableBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				taxGroupField.setControlsEnabled(taxableBox.isSelected());
				if (!taxableBox.isSelected()) {
					taxGroupField.setSelectedTaxGroup((TaxGroup) null);
				}
			}
		});

		// By default user can't press "OK"
		nameField.getDocument().addDocumentListener(
				new DocumentListener() {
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
		// Sets the initial OK state for the still empty name; okButton must already exist when
		// this panel is built.
		updateOkButton();

		quantityDiscountField = new QuantityDiscountLabel(QuantityType.UNIT);
		quantityDiscountField.setAmount(quantityDiscountField.getAmount());

		priceDiscountField = new PriceDiscountField();
		priceDiscountField.setRegularPrice(priceDiscountField.getRegularPrice());

		// Layout
		JPanel priceMainPanel = new JPanel();
		priceMainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		priceMainPanel.add(priceField);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		// Row indices skip values, such as 1 to 4 and 10 to 13; GridBagLayout gives empty rows no
		// height, so the gaps take no space.
		mainPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(projectSelector, new GridBagConstraints(1, 0, 2, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(itemNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		// Only the description row takes extra vertical space when the dialog grows.
		mainPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(
				1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(quantityTypeLabel, new GridBagConstraints(0, 8, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(requestedPanel, new GridBagConstraints(1, 8, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(quantityLabel, new GridBagConstraints(0, 9, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(quantityPanel, new GridBagConstraints(1, 9, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(quantityDiscountField, new GridBagConstraints(1, 10, 1,
				1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		mainPanel.add(priceLabel, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		mainPanel.add(priceMainPanel, new GridBagConstraints(1, 13, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(priceDiscountField, new GridBagConstraints(1, 14, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		mainPanel.add(taxableBox, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		mainPanel.add(taxGroupField, new GridBagConstraints(1, 15, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		return mainPanel;
	}

	/**
	 * Any non-empty name enables OK, including one made only of spaces.
	 */
	private void updateOkButton() {
		boolean validName = nameField.getText().length() != 0;

		okButton.setEnabled(validName);
	}

	/**
	 * Binds the item to the time tab and fills the table and summary; until this runs,
	 * refreshTimeSummary does nothing.
	 */
	protected void editItem(Item item) {
		currentItem = item;

		timeEntryTable.setItem(currentItem);
		refreshTimeSummary();
	}

	/**
	 * Builds a copy of the task's business, client, project and task, and of the item, linked in
	 * the same order inside the private store, and returns the copied item. The copied business is
	 * not added to a DAO itself; it only serves as the client's parent. The task must have a
	 * project with a client, or this throws on null.
	 */
	protected Item copyItemToTask(Task task, Item item) {
		Project project = task.getProject();
		Client client = task.getProject().getClient();
		Business business = client.getBusiness();

		Business temporalBusiness = new Business();
		temporalBusiness.copyFrom(business);

		Client temporalClient = new Client();
		temporalClient.copyFrom(client);
		daoAccess.getClientDAO().addClient(temporalBusiness, temporalClient);

		Project temporalProject = new Project();
		temporalProject.copyFrom(project);
		daoAccess.getProjectDAO().addProject(temporalClient, temporalProject);

		Task temporalTask = new Task();
		temporalTask.copyFrom(task);
		daoAccess.getTaskDAO().addTask(temporalProject, temporalTask);

		Item temporalItem = new Item();
		temporalItem.copyFrom(item);
		daoAccess.getItemDAO().attachItem(temporalTask, temporalItem);

		// Each entry is first added under the copied task, then attached to the copied item, so
		// the copies keep the original's entries under the same task.
		for (TimeEntry timeEntry : item.getTimeEntries()) {
			TimeEntry temporalTimeEntry = new TimeEntry();
			temporalTimeEntry.copyFrom(timeEntry);

			daoAccess.getTimeEntryDAO().addTimeEntry(temporalTask,
					temporalTimeEntry);
			daoAccess.getTimeEntryDAO().attachTimeEntry(temporalItem,
					temporalTimeEntry);
		}
		return temporalItem;
	}

	/**
	 * Reloads the table, re-reads billable hours and rebuilds the summary as elapsed time and
	 * billable time, separated by a comma and two spaces.
	 */
	protected void refreshTimeSummary() {
		if (currentItem != null) {
			timeEntryTable.refreshData();
			hoursField.setAmount(currentItem.getBillableTimeAsDecimal());

			StringBuffer sb = new StringBuffer();
			sb.append(I18nSupport.getStringWithColon("item.time") + " " + currentItem.getElapsedTimeAsHour());
			sb.append(",  ");
			sb.append(I18nSupport.getStringWithColon("timeentry.billabletime") + " "
					+ currentItem.getBillableTimeAsHour());

			summaryLabel.setText(sb.toString());
		}
	}

	@Override
	protected boolean isInputValid() {
		JTextComponent wrongComponent = TextComponentSupport
				.findExceededComponent(this);
		if (wrongComponent != null) {
			JOptionPane.showMessageDialog(this,
					TextComponentSupport.getCharactersLimitMessage(wrongComponent),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

}
