/*
 * Builds the shared Swing form for creating or editing an invoice: one tab holds client, number,
 * date, terms, optional fields, currency, exchange rates, items and totals, and a second tab holds
 * notes. Every edit goes to a working copy of the invoice kept in a private in-memory DAO. Item,
 * product, time-entry, payment and deposit events from that DAO flow back into the items table and
 * the totals labels. Picking a client starts a fresh copy, loadInvoice fills the form from an
 * existing invoice, and writeFormToInvoice copies form values onto a target. The class is
 * abstract, so it is only used through subclasses, and isInputValid gates the preview.
 */
package com.branolio.ui.invoice;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.ExchangeRate;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.PlaceholderTextField;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.TaxGroup;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.SyncUtils;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.repository.dao.event.DepositDAOEvent;
import com.branolio.repository.dao.event.DepositDAOListener;
import com.branolio.repository.dao.event.ItemDAOEvent;
import com.branolio.repository.dao.event.ItemDAOListener;
import com.branolio.repository.dao.event.PaymentDAOEvent;
import com.branolio.repository.dao.event.PaymentDAOListener;
import com.branolio.repository.dao.event.ProductDAOEvent;
import com.branolio.repository.dao.event.ProductDAOListener;
import com.branolio.repository.dao.event.TimeEntryDAOEvent;
import com.branolio.repository.dao.event.TimeEntryDAOListener;
import com.branolio.repository.dao.memory.DAOAccessMemory;
import com.branolio.timing.Interval;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.item.EditExpenseItemDialog;
import com.branolio.ui.item.EditItemDialog;
import com.branolio.ui.item.ItemEditDialog;
import com.branolio.ui.item.ItemProductEditDialog;
import com.branolio.ui.item.ItemProjectEditDialog;
import com.branolio.ui.item.NewInvoiceItemDialog;
import com.branolio.ui.payment.PaymentCreateDialog;
import com.branolio.util.sort.ClientNameComparator;
import com.branolio.util.widgets.DiscountLabel;
import com.branolio.util.widgets.WindowBounds;
import com.branolio.settings.PreferenceKeys;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Dialog;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public abstract class InvoiceDialog extends BaseDialog {
	
	// Fields accessible to subclasses
	protected JComboBox clientCombo;
	protected JXLinkLabel newClientLink;
	protected UndoableTextField invoiceNumberField;
	
	// Fields initiated in this class
	private JXTextArea notesArea;
	private LocalizedDatePicker dateChooser;
	private JLabel periodLabel;
	private UndoableTextField periodField;
	private JLabel exchangeRateLabel;
	private JLabel currencyLabel;
	private JComboBox currencyCombo;
	protected InvoiceItemsTable itemsTable;
	private JButton newButton;
	private JButton editButton;
	private JButton deleteButton;
	private JButton addProjectItemsButton;
	/**
	 * Holds one rate from each foreign item currency to the invoice currency; updateExchangeRates
	 * rebuilds it, and its model listener copies edits into the working invoice.
	 */
	private ExchangeRateTable exchangeRateTable;
	private JScrollPane exchangeRateScroll;
	private JPanel taxPanel;
	private JComboBox taxGroupCombo;
	private JLabel taxesTotalValue;
	private JXSpinner dueDaysSpinner;
	private DiscountLabel discountField;
	private JLabel grandTotalLabel;
	private JLabel grandTotalValue;
	private JLabel paymentsValue;
	protected JXLinkLabel applyDepositLink;
	private JLabel balanceValue;
	private JLabel referenceLabel;
	private UndoableTextField referenceField;
	private JLabel attentionLabel;
	private PlaceholderTextField attentionField;
	private JButton previewButton;

	// Data objects
	protected DAOAccess daoAccess;
	/**
	 * Working copy being edited, or null while no client is selected; most handlers below check
	 * for null before touching it.
	 */
	protected Invoice invoice;
	protected String titleText;

	protected JButton configureButton;

	// Map that stores invoice optional fields available and its default value
	// Key: field name, Value: if visible by default
	private static final Map<String, Boolean> optionalFieldVisibility = new HashMap<String, Boolean>();
	static {
		// False means the label and field stay hidden unless the stored optional-fields setting
		// turns them on.
		optionalFieldVisibility.put("invoice.reference", false);
		optionalFieldVisibility.put("invoice.period", false);
		optionalFieldVisibility.put("contact.attention", false);
	}
	
	/** Map of the available optional fields and their related components */
	private Map<String, List<JComponent>> fieldComponents;

	/**
	 * By the time the base constructor returns, the combos, labels and fields built in
	 * createInvoicePanel must already exist, because they are used right away below.
	 */
	public InvoiceDialog(Frame frame, String titleText, boolean modal) {
		super(frame, titleText, modal);
	
		// Populate the currency combo with the business currencies
		Business business = Repository.getInstance().getData();
		// Setting the model and selection fires the currency combo's listener, which runs
		// updateExchangeRates and refreshTotals while invoice is still null, so only the empty
		// totals are shown.
		currencyCombo.setModel(new DefaultComboBoxModel(business.getCurrencies().toArray()));
		currencyCombo.setSelectedItem(business.getDefaultCurrency());
		// With a single business currency there is nothing to choose, so both the label and the
		// combo are hidden.
		currencyLabel.setVisible(business.getCurrencies().size() > 1);
		currencyCombo.setVisible(business.getCurrencies().size() > 1);
	
		// Fill the client and tax group combos
		populateClients();
		populateTaxGroups();
	
		// Must run before applyOptionalFieldVisibility, which looks up each optional field's
		// components in the map built here.
		buildFieldComponents();
		applyOptionalFieldVisibility();
		
		FocusUtil.requestFocusWhenOpened(this, invoiceNumberField);
	}	

	/** Returns the optional fields and whether each one is visible by default */
	public static Map<String, Boolean> getOptionalFieldVisibility() {
		// Callers receive the shared static map itself rather than a copy, so any change to it is
		// seen by every dialog.
		return optionalFieldVisibility;
	}
	
	private void buildFieldComponents() {
		// Pairs each key of optionalFieldVisibility with the label and input it shows or hides
		// together; the keys must match, or the lookup in applyOptionalFieldVisibility returns
		// null.
		fieldComponents = new HashMap<String, List<JComponent>>();
		fieldComponents.put("invoice.reference", Arrays.asList(new JComponent[] { referenceLabel, referenceField }));
		fieldComponents.put("invoice.period", Arrays.asList(new JComponent[] { periodLabel, periodField }));
		fieldComponents.put("contact.attention", Arrays.asList(new JComponent[] { attentionLabel, attentionField }));
	}
	
	/**
	 * Applies a list of optional available fields to enable/disable certain fields in
	 * the invoice form.
	 */
	void applyOptionalFieldVisibility() {
		// Retrieve the list of optional fields to show/hide
		JSONObject config = new JSONObject();
		// If the setting is missing or cannot be parsed, the exception is swallowed and config
		// stays an empty object, so every field falls back to its default.
		try {
			String configData = Settings.getInstance().getString(PreferenceKeys.uiInvoicesOptionalFields);
			config = (JSONObject) (new JSONParser()).parse(configData);
		} catch(Exception e) {}
		
		// Example: a stored {"invoice.period": true} shows the period label and field, while
		// reference and attention keep their default false and stay hidden. Stored keys that are
		// not in optionalFieldVisibility are ignored.
		for(String fieldName : optionalFieldVisibility.keySet()) {
			boolean visible = optionalFieldVisibility.get(fieldName);
			if(config.containsKey(fieldName)) {
				visible = (Boolean) config.get(fieldName);
			}
			for(JComponent c : fieldComponents.get(fieldName)) {
				c.setVisible(visible);
			}
		}
	}
	
	/** Loads the invoices data onto UI components */
	protected void loadInvoice(Invoice inv) {
		// Before setting the values on the combo, add the values for disabled tax groups or clients
		// so the combos can show them
		if(clientCombo.getModel() instanceof DefaultComboBoxModel) {
			// A client or tax group that is no longer active or enabled is absent from the list
			// built by populateClients or populateTaxGroups; adding it lets the combo show the
			// invoice's existing value.
			DefaultComboBoxModel model = (DefaultComboBoxModel)clientCombo.getModel();
			if(model.getIndexOf(inv.getClient()) == -1) {
				model.addElement(inv.getClient());
			}
		}
		if(taxGroupCombo.getModel() instanceof DefaultComboBoxModel) {
			DefaultComboBoxModel model = (DefaultComboBoxModel)taxGroupCombo.getModel();
			if(model.getIndexOf(inv.getTaxGroup()) == -1) {
				model.addElement(inv.getTaxGroup());
			}
		}
		
		// Selecting the client fires the client listener, which makes a blank working copy,
		// default terms, a default tax group and a generated number. The steps below then
		// overwrite all of these, so this call must come first.
		clientCombo.setSelectedItem(inv.getClient());
		
		// We work with a copy of the invoice, so the original one is not affected
		invoice = SyncUtils.copyInvoice(inv.getClient(), inv, daoAccess);

		// The form fields are filled from the original invoice, while the items table below is
		// bound to the copy.
		invoiceNumberField.setText(inv.getNumber());
		notesArea.setText(inv.getNotes());
		periodField.setText(inv.getPeriod());
		dateChooser.setSelectedDate(inv.getDate());
		currencyCombo.setSelectedItem(inv.getCurrency());
		dueDaysSpinner.setValue(inv.getDueDays());
		taxGroupCombo.setSelectedItem(inv.getTaxGroup());
		referenceField.setText(inv.getReference());
		discountField.setDiscount(inv.getTotalDiscount());
		attentionField.setText(inv.getAttention());
		// The table shows the items of the copy, so the original's items are not changed by the
		// item dialogs.
		itemsTable.setInvoice(invoice);
		exchangeRateTable.setExchangeRates(new ArrayList<ExchangeRate>(inv.getExchangeRates()));		
	}
	
	/** Populates the data of form fields into the related invoice */
	protected void writeFormToInvoice(Invoice targetInvoice) {
		// Read values
		String number = invoiceNumberField.getText();
		// Only reads the form and writes to targetInvoice; no validation is done here, so callers
		// such as previewInvoice run isInputValid first.
		String notes = notesArea.getText();
		String period = periodField.getText();
		Date selectedDate = dateChooser.getSelectedDate();
		Currency currency = (Currency) currencyCombo.getSelectedItem();
		TaxGroup taxGroup = (TaxGroup) taxGroupCombo.getSelectedItem();
		// The spinner uses an integer SpinnerNumberModel bounded to 0..365, so its value can be
		// cast to Integer.
		Integer dueDays = (Integer) dueDaysSpinner.getValue();
		// Write the form inputs into the target invoice
		targetInvoice.setDate(selectedDate);
		targetInvoice.setNumber(number);
		targetInvoice.setCurrency(currency);
		targetInvoice.setDueDays(dueDays);
		targetInvoice.setExchangeRates(new HashSet<ExchangeRate>(exchangeRateTable.getExchangeRates()));
		targetInvoice.setTaxGroup(taxGroup);
		targetInvoice.setTotalDiscount(discountField.getDiscount());
		targetInvoice.setReference(referenceField.getText());
		targetInvoice.setNotes(notes);
		targetInvoice.setPeriod(period);
		String attention = attentionField.getText();
		// An empty attention field leaves the target's existing attention unchanged instead of
		// clearing it.
		if(attention.length() != 0) {
			targetInvoice.setAttention(attention);
		}
	}
	
	/** Sets the 'period' field with a formated string extracted from a timing interval */
	void setPeriodFromInterval(Interval interval) {
		// Only fills an empty field, so text the user has typed or loaded is never replaced. A
		// non-null interval becomes the start and stop dates in the user's configured date format,
		// joined by " - ".
		String period = periodField.getText();
		if(period.length() == 0) {
			if(interval == null) {
				periodField.setText("");
			} else {
				Date start = interval.getStart();
				Date stop = interval.getStop();
				DateFormat format = Settings.getInstance().getDateFormat(PreferenceKeys.dateformat);
				periodField.setText(format.format(start) + " - " + format.format(stop));
			}
		}
	}
	
	/** Populates the client combo with an empty entry and the active billable clients. */
	private void populateClients() {
		// Show clients alphabetically
		List clients = Repository.getInstance().getData().getActiveBillableClients();
		// A null entry stands for "no client" and lets the user clear the selection; it is sorted
		// together with the real clients by ClientNameComparator.
		List clientList = new ArrayList();
		clientList.add(null);
		clientList.addAll(clients);
		Collections.sort(clientList, new ClientNameComparator());
		// Replacing the model drops the current selection, which matters when this is called again
		// after a new client is created.
		clientCombo.setModel(new DefaultComboBoxModel(clientList.toArray()));
	}

	/**
	 * Populates the tax groups combo with an empty entry and the enabled
	 * tax groups sorted by name.
	 */
	private void populateTaxGroups() {
		Business business = Repository.getInstance().getData();
		// Copied into a new list so that sorting does not reorder the business's own collection.
		List taxGroups = new ArrayList(business.getEnabledTaxGroups());
		List taxList = new ArrayList();
		// The null "no tax" entry is added before the sorted groups are appended, so it always
		// stays at index 0.
		taxList.add(null);
		Collections.sort(taxGroups, new Comparator<TaxGroup>() {
			@Override
			public int compare(TaxGroup o1, TaxGroup o2) {
				return o1.getName().compareTo(o2.getName());
			}} );
		taxList.addAll(taxGroups);
		taxGroupCombo.setModel(new DefaultComboBoxModel(taxList.toArray()));
		
		// If taxes are not enabled in the business, hide the taxes fields
		if(!business.isTaxesEnabled()) {
			// With taxes turned off for the business, the combo is set to no tax and the taxes and
			// grand-total rows are hidden, leaving only the total, payments and balance rows.
			taxPanel.setVisible(false);
			taxGroupCombo.setSelectedItem(null);
			taxesTotalValue.setVisible(false);
			grandTotalLabel.setVisible(false);
			grandTotalValue.setVisible(false);
		}
	}

	/**
	 * Overrides the base method to add buttons on the left to configure the
	 * invoice optional fields and to preview the invoice
	 */
	@Override
	protected JComponent createButtonsPanel() {
		// Opens InvoiceOptionalFieldsDialog with this dialog as its owner.
		configureButton = new JButton(I18nSupport.getString("common.action.configure"));
		configureButton.setToolTipText(I18nSupport.getString("invoice.action.configureoptionalfields"));
		configureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InvoiceOptionalFieldsDialog dialog = new InvoiceOptionalFieldsDialog(InvoiceDialog.this);
				dialog.pack();
				dialog.setLocationRelativeTo(InvoiceDialog.this);
				dialog.setVisible(true);
			}
		});
		
		previewButton = new JButton(I18nSupport.getString("common.action.preview"));
		previewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previewInvoice();
			}
		});
		
		// A one-row GridLayout gives OK and Cancel the same width, with a 5-pixel gap between
		// them.
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridLayout(1, 2, 5, 0));
		// OK comes first only when getCancelButtonPosition returns RIGHT; otherwise Cancel is first.
		if(getCancelButtonPosition() == SwingConstants.RIGHT) {
			buttonsPanel.add(okButton);
			buttonsPanel.add(cancelButton);
		} else {
			buttonsPanel.add(cancelButton);
			buttonsPanel.add(okButton);
		}

		// Columns: configure, preview, stretching glue, then the OK/Cancel group. Only the glue
		// has horizontal weight, so it takes any extra width and pushes the OK/Cancel group to the
		// right edge.
		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(configureButton, new GridBagConstraints(
				0, 0,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 5),
				0, 0));
		panel.add(previewButton, new GridBagConstraints(
				1, 0,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(
				2, 0,
				1, 1,
				1, 0, 
				GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));
		panel.add(buttonsPanel, new GridBagConstraints(
				3, 0,
				1, 1,
				0, 0, 
				GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));

		return panel;
	}
	
	@Override
	protected JPanel createContentPanel() {
		// createInvoicePanel builds most fields and the private DAO; createNotesPanel builds
		// notesArea, so both tabs must be created before the form can be loaded or read.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(I18nSupport.getString("invoice"), createInvoicePanel());
		tabbedPane.addTab(I18nSupport.getString("invoice.notes"), createNotesPanel());

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tabbedPane, BorderLayout.CENTER);

		return panel;
	}
	
	/**
	 * This class listens to changes in items and payments in order to refresh the 
	 * total amount of the invoice whenever one of those elements is modified.
	 */
	class DaoChangeListener implements ItemDAOListener, ProductDAOListener, TimeEntryDAOListener, PaymentDAOListener, DepositDAOListener {
	
		@Override
		public void itemRemoved(ItemDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void itemChanged(ItemDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void itemAdded(ItemDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void timeEntryAdded(TimeEntryDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void timeEntryChanged(TimeEntryDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void timeEntryMoved(TimeEntryDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void timeEntryRemoved(TimeEntryDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void timeEntryAttached(TimeEntryDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void timeEntryDetached(TimeEntryDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void productAttached(ProductDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void productDetached(ProductDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void productRemoved(ProductDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void productMoved(ProductDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void productChanged(ProductDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void productAdded(ProductDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void itemAttached(ItemDAOEvent event) {
			onDataChanged();
		}
	
		@Override
		public void itemDetached(ItemDAOEvent event) {
			onDataChanged();
		}
	
		/**
		 * Payments and deposits do not change the item rows, so these events only recompute the
		 * totals and skip refreshing the table.
		 */
		@Override
		public void paymentAdded(PaymentDAOEvent event) {
			refreshTotals();
		}
	
		@Override
		public void paymentChanged(PaymentDAOEvent event) {
			refreshTotals();
		}
	
		@Override
		public void paymentRemoved(PaymentDAOEvent event) {
			refreshTotals();
		}
	
		@Override
		public void depositAdded(DepositDAOEvent event) {
			refreshTotals();
		}
	
		@Override
		public void depositAttached(DepositDAOEvent event) {
			refreshTotals();
		}
	
		@Override
		public void depositChanged(DepositDAOEvent event) {
			refreshTotals();
		}
	
		@Override
		public void depositDetached(DepositDAOEvent event) {
			refreshTotals();
		}
	
		@Override
		public void depositRemoved(DepositDAOEvent event) {
			refreshTotals();
		}
	
		/**
		 * Item, product and time-entry changes can add, remove or reprice rows, so the table is
		 * reloaded before the totals. Events that arrive while no client is selected are ignored.
		 */
		private void onDataChanged() {
			if(invoice != null) {
				itemsTable.refreshItems();
				refreshTotals();
			}
		}
		
	}

	protected JPanel createInvoicePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		// Dedicated DAO, to hold a copy of the invoice
		daoAccess = new DAOAccessMemory(false);
		// A single listener instance is attached to five DAOs of the private in-memory store, so
		// changes made by the item, payment and project-item dialogs through daoAccess reach this
		// form.
		DaoChangeListener daoChangeListener = new DaoChangeListener();
		daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(daoChangeListener);
		daoAccess.getProductDAO().addProductDAOListener(daoChangeListener);
		daoAccess.getItemDAO().addItemDAOListener(daoChangeListener);
		daoAccess.getPaymentDAO().addPaymentDAOListener(daoChangeListener);
		daoAccess.getDepositDAO().addDepositDAOListener(daoChangeListener);

		JLabel invoiceLabel = new JLabel(I18nSupport.getStringWithColon("invoice.number"));
		invoiceNumberField = new UndoableTextField();
		invoiceNumberField.setColumns(30);
		
		JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("invoice.date"));
		dateChooser = new LocalizedDatePicker();
		dateChooser.setEditable(true);
		// Turns off empty dates so the invoice always has one; the checked exception from the date
		// component is ignored.
		try {
			dateChooser.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
		}
		// Fixes the picker at 150 pixels wide and keeps the height it calculates itself.
		dateChooser.setPreferredSize(new Dimension(150, dateChooser.getPreferredSize().height));
		
		JLabel termsLabel = new JLabel(I18nSupport.getStringWithColon("invoice.terms"));
		// Due days start at 0 and range from 0 to 365 in steps of 1; the client listener replaces
		// the value with the client's own terms.
		dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 365, 1));
		dueDaysSpinner.setColumns(4);
		JLabel daysLabel = new JLabel(I18nSupport.getString("measure.days"));
		JPanel dueDaysPanel = new JPanel();
		dueDaysPanel.setLayout(new GridBagLayout());
		dueDaysPanel.add(dueDaysSpinner, new GridBagConstraints(0, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 10), 0, 0));
		dueDaysPanel.add(daysLabel, new GridBagConstraints(1, 0,
				1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		periodLabel = new JLabel(I18nSupport.getStringWithColon("invoice.period"));
		periodField = new UndoableTextField();
		periodField.setColumns(30);
		
		taxesTotalValue = new JLabel();
		taxGroupCombo = new JComboBox<>();
		taxGroupCombo.setRenderer(new TaxGroupRenderer());
		// Fires on every selection change, including calls to setSelectedItem from code. The
		// chosen group, or null for no tax, is written straight into the working copy so the taxes
		// and grand total follow it.
		taxGroupCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(invoice != null) {
					TaxGroup selectedItem = (TaxGroup) taxGroupCombo.getSelectedItem();
					invoice.setTaxGroup(selectedItem);
					refreshTotals();
				}
			}});
		taxPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		taxPanel.add(new JLabel(I18nSupport.getString("taxes") + " = "));
		taxPanel.add(taxGroupCombo);
		taxPanel.add(new JLabel(" :"));
		
		currencyLabel = new JLabel(I18nSupport.getStringWithColon("invoice.currency"));
		currencyCombo = new JComboBox<>();
		currencyCombo.setRenderer(new CurrencyCellRenderer());
		// A currency change first rebuilds the exchange rates for the new target, which also
		// stores the currency on the working invoice, and then updates the totals.
		currencyCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateExchangeRates();
				refreshTotals();
			}});
		
		exchangeRateLabel = new JLabel(I18nSupport.getStringWithColon("currency.exchange"));
		
		JLabel itemsLabel = new JLabel(I18nSupport.getStringWithColon("items"));
		itemsTable = new InvoiceItemsTable();
		JScrollPane itemsScroll = StripedTable.createStripedScrollPane(itemsTable);
		// Any change to the rows can add or remove an item currency, so the totals are refreshed
		// and the needed exchange rates are brought in line.
		itemsTable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				refreshTotals();
				updateExchangeRates();
			}});

		newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton.addActionListener(new ActionListener() {
			/** Opens the dialog to create a new item for the current invoice */
			public void actionPerformed(ActionEvent e) {
				Dialog owner = InvoiceDialog.this;
				NewInvoiceItemDialog dialog = new NewInvoiceItemDialog(owner, invoice, daoAccess);
				dialog.pack();
				dialog.setLocationRelativeTo(owner);
				dialog.setVisible(true);
			}});

		// Shared by the edit button and the items table, which runs it through setEditAction. The
		// item type decides which editor opens; the checks run in order and the first match wins,
		// and nothing opens for an item that matches none.
		BaseAction editAction = new BaseAction("") {
			public void actionPerformed(ActionEvent evt) {
				Item item = (Item) itemsTable.getSelectedRowValue();
				Dialog owner = InvoiceDialog.this;
				if(item.isServiceItem()) {
					EditItemDialog editDialog = new EditItemDialog(owner, item, daoAccess);
					editDialog.pack();
					editDialog.setLocationRelativeTo(owner);
					editDialog.setVisible(true);
				} else if(item.isProductItem()) {
					ItemProductEditDialog editDialog = new ItemProductEditDialog(owner, item, daoAccess);
					editDialog.pack();
					editDialog.setLocationRelativeTo(owner);
					editDialog.setVisible(true);
				} else if(item.isMileageItem()) {
					ItemProjectEditDialog editDialog = new ItemProjectEditDialog(owner, item, daoAccess);
					editDialog.pack();
					editDialog.setLocationRelativeTo(owner);
					editDialog.setVisible(true);
				} else if(item.isExpenseItem()) {
					EditExpenseItemDialog editDialog = new EditExpenseItemDialog(owner, item, daoAccess);
					editDialog.pack();
					editDialog.setLocationRelativeTo(owner);
					editDialog.setVisible(true);
				} else if(item.isRegularItem()) {
					ItemEditDialog editDialog = new ItemEditDialog(owner, item, daoAccess);
					editDialog.pack();
					editDialog.setLocationRelativeTo(owner);
					editDialog.setVisible(true);
				}
			}};
		editButton = new JButton(I18nSupport.getString("common.action.edit"));
		editButton.addActionListener(editAction);
		itemsTable.setEditAction(editAction);
		
		deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List values = itemsTable.getRowValues(itemsTable.getSelectedRows());
				for(Object value : values) {
					// Deletes act only on the dialog's private in-memory DAO, not on the
					// repository, so they affect only the working copy.
					SyncUtils.delete((Item)value, daoAccess);
				}
				itemsTable.refreshItems();
			}});

		addProjectItemsButton = new JButton(I18nSupport.getString("invoice.action.addprojectitems"));
		addProjectItemsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addProjectItems();
			}});

		discountField = new DiscountLabel();
		// Runs whenever the "moneyDiscount" property changes. The discount is stored on the
		// working copy, when there is one, before the totals are recomputed from it.
		discountField.addPropertyChangeListener("moneyDiscount", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(invoice != null) {
					invoice.setTotalDiscount(discountField.getDiscount());
				}
				refreshTotals();
			}});

		grandTotalLabel = new JLabel(I18nSupport.getStringWithColon("invoice.grandtotal"));
		grandTotalValue = new JLabel();

		JLabel paymentsLabel = new JLabel(I18nSupport.getStringWithColon("payments"));
		paymentsValue = new JLabel();

		JLabel balanceLabel = new JLabel(I18nSupport.getStringWithColon("invoice.balance"));
		balanceValue = new JLabel();

		applyDepositLink = new JXLinkLabel(I18nSupport.getString("payment.applydeposit"));
		applyDepositLink.setVisible(false);
		Font font = applyDepositLink.getFont();
		// Draws the link one point smaller than the default label font.
		applyDepositLink.setFont(font.deriveFont((float)(font.getSize() - 1)));
		applyDepositLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The typed number is copied into the working copy first, so the payment dialog
				// uses it. The previous number is put back once the dialog closes.
				String previousNumber = invoice.getNumber();
				invoice.setNumber(invoiceNumberField.getText());
				PaymentCreateDialog dialog = new PaymentCreateDialog(
						JOptionPane.getFrameForComponent(InvoiceDialog.this),
						invoice, daoAccess);
				dialog.setInvoiceEnabled(false);
				dialog.setApplyDepositSelected(true);
				dialog.pack();
				dialog.setLocationRelativeTo(InvoiceDialog.this);
				dialog.setVisible(true);
				invoice.setNumber(previousNumber);
			}
		});

		// Columns 0-3 hold the item buttons, column 4 is glue that takes the extra width, and
		// columns 5 and 6 hold the total labels and their values. Rows 0 to 5 are total/discount,
		// taxes, grand total, payments, the apply-deposit link and balance.
		JPanel itemsPanel = new JPanel();
		itemsPanel.setLayout(new GridBagLayout());
		itemsPanel.add(newButton, new GridBagConstraints(
				0, 0,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5),
				0, 0));
		itemsPanel.add(editButton, new GridBagConstraints(
				1, 0,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5),
				0, 0));
		itemsPanel.add(deleteButton, new GridBagConstraints(
				2, 0,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 10),
				0, 0));
		itemsPanel.add(addProjectItemsButton, new GridBagConstraints(
				3, 0,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5),
				0, 0));
		itemsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(
				4, 0,
				1, 1,
				1.0, 0.0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));
		itemsPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.total")), new GridBagConstraints(
				5, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));
		itemsPanel.add(discountField, new GridBagConstraints(
				6, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 0), 0, 0));
		// Spans columns 0-5 and aligns right, so the "Taxes = [group] :" text sits just left of
		// the taxes value in column 6.
		itemsPanel.add(taxPanel, new GridBagConstraints(
				0, 1, 6, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		itemsPanel.add(taxesTotalValue, new GridBagConstraints(
				6, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		itemsPanel.add(grandTotalLabel, new GridBagConstraints(
				5, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		itemsPanel.add(grandTotalValue, new GridBagConstraints(
				6, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		itemsPanel.add(paymentsLabel, new GridBagConstraints(
				5, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		itemsPanel.add(paymentsValue, new GridBagConstraints(
				6, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		// The link spans the label columns and aligns right, so it appears just under the payments
		// row.
		itemsPanel.add(applyDepositLink, new GridBagConstraints(
				0, 4, 6, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));
		itemsPanel.add(balanceLabel, new GridBagConstraints(
				5, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		itemsPanel.add(balanceValue, new GridBagConstraints(
				6, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		
		exchangeRateTable = new ExchangeRateTable();
		// Edits typed into the rate cells are copied into the working copy as a set, then the
		// totals are recomputed with the new rates.
		exchangeRateTable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if(invoice != null) {
					invoice.setExchangeRates(new HashSet<ExchangeRate>(exchangeRateTable.getExchangeRates()));
					refreshTotals();
				}
			}});
		exchangeRateScroll = StripedTable.createStripedScrollPane(exchangeRateTable);

		JLabel clientLabel = new JLabel(I18nSupport.getStringWithColon("client"));
		clientCombo = new JComboBox<>();
		clientCombo.setRenderer(new ClientCellRenderer());
		// A JComboBox sends DESELECTED for the old item and SELECTED for the new one. Switching
		// between clients is handled only on SELECTED. Clearing to the null entry sends only
		// DESELECTED, so a null selection is also accepted here.
		clientCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Client client = (Client)clientCombo.getSelectedItem();
				if(e.getStateChange() == ItemEvent.SELECTED || client == null) {
					if(client != null) {
						// We work with a copy of the invoice
						invoice = SyncUtils.copyInvoice(client, new Invoice(new Date(), "", Currency.getInstance(Locale.getDefault()), 0), daoAccess);
						attentionField.setHintText(client.getAttention());
					} else {
						invoice = null;
					}
					
					itemsTable.setInvoice(invoice);
					// Taxes apply only to a selected, non-exempt client of a business with taxes
					// enabled; otherwise the combo is set to no tax and disabled.
					if(client == null || client.isTaxExempt() || !client.getBusiness().isTaxesEnabled()) {
						taxGroupCombo.setSelectedItem(null);
						taxGroupCombo.setEnabled(false);
					} else {
						// Select the default tax group of the business
						Business business = Repository.getInstance().getData();
						taxGroupCombo.setSelectedItem(business.getDefaultTaxGroup());
						taxGroupCombo.setEnabled(true);
					}
					if(client == null) {
						dueDaysSpinner.setValue(0);
					} else {
						dueDaysSpinner.setValue(client.getDueDays());
					}
					// The number is regenerated for every client change, including a change to no
					// client, which overwrites whatever was typed in the field.
					invoiceNumberField.setText(Repository.getInstance().getData().generateInvoiceNumber(client));
					refreshTotals();
					updateButtonStates();
					// The project-items dialog is deferred until this event has finished, and it
					// opens only when the client combo is enabled.
					if(invoice != null && invoice.getClient().hasUninvoicedElements() && clientCombo.isEnabled()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addProjectItems();
							}
						});
					}
					
					// If there's a deposit balance in the selected currency, show the related link
					if(client != null) {
						// The link text lists the whole deposit balance, but the link is shown
						// only when the deposit balance in the currently selected currency is
						// non-zero.
						MoneyBag depositsBalance = invoice.getClient().getDepositsBalance();
						applyDepositLink.setText(I18nSupport.getStringWithFormat("payment.applydeposit", depositsBalance));
						Currency currency = (Currency) currencyCombo.getSelectedItem();
						Money balance = depositsBalance.get(currency);
						applyDepositLink.setVisible(!balance.isZero());
					} else {
						applyDepositLink.setVisible(false);
					}
				}
			}
		});
		
		newClientLink = new JXLinkLabel(I18nSupport.getString("client.action.new"));
		newClientLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Listens on the repository's client DAO, not the dialog's private one, and
				// re-selects a client only if it is both active and billable, because those are
				// the only clients populateClients lists.
				ClientDAOListener listener = new ClientDAOListener() {
					@Override
					public void clientRemoved(ClientDAOEvent evt) {
						// nothing to do
					}

					@Override
					public void clientChanged(ClientDAOEvent evt) {
						// nothing to do
					}

					@Override
					public void clientAdded(ClientDAOEvent evt) {
						Client client = evt.getClient();
						if(client.isActive() && client.isBillable()) {
							populateClients();
							clientCombo.setSelectedItem(client);
						}
					}
				};
				
				Repository repository = Repository.getInstance();
				// This local variable hides the daoAccess field on purpose; the new client is
				// stored in the repository's DAO.
				DAOAccess daoAccess = repository.getDAOAccess();
				daoAccess.getClientDAO().addClientDAOListener(listener);
				BaseAction action = ActionManager.getInstance().getAction(ActionKeys.CLIENT_NEW);
				// The listener is removed as soon as actionPerformed returns, so only clients
				// added during that call are picked up.
				action.actionPerformed(null);
				daoAccess.getClientDAO().removeClientDAOListener(listener);
			}
		});
		
		JPanel clientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		clientPanel.add(clientCombo);
		clientPanel.add(Box.createHorizontalStrut(10));
		clientPanel.add(newClientLink);
		
		// Edit and delete follow the table selection, so they are re-evaluated each time the
		// selection changes.
		itemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtonStates();
			}});
		// First run happens while invoice is still null, so New and Add project items start out
		// disabled.
		updateButtonStates();
		
		referenceLabel = new JLabel(I18nSupport.getStringWithColon("invoice.reference"));
		referenceField = new UndoableTextField();
		referenceField.setColumns(30);
		
		attentionLabel = new JLabel(I18nSupport.getStringWithColon("contact.attention"));
		attentionField = new PlaceholderTextField();
		attentionField.setColumns(30);
		// A minimum size equal to the preferred size stops GridBagLayout from shrinking these text
		// fields to almost nothing when the dialog is narrow.
		attentionField.setMinimumSize(attentionField.getPreferredSize());
		
		invoiceNumberField.setMinimumSize(invoiceNumberField.getPreferredSize());
		referenceField.setMinimumSize(referenceField.getPreferredSize());
		periodField.setMinimumSize(periodField.getPreferredSize());
		
		// Rows from top to bottom: client, attention, number, date, terms, reference, period,
		// currency, exchange rates, items and the totals panel. Hidden optional rows take no
		// space.
		int row = 0;
		panel.add(clientLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		panel.add(clientPanel, new GridBagConstraints(
				1, row,
				1, 1,
				1.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(attentionLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		panel.add(attentionField, new GridBagConstraints(
				1, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(invoiceLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(10, 5, 5, 5),
				0, 0));
		panel.add(invoiceNumberField, new GridBagConstraints(
				1, row,
				3, 1,
				0.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(10, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(dateLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		panel.add(dateChooser, new GridBagConstraints(
				1, row,
				1, 1,
				1.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(termsLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		panel.add(dueDaysPanel, new GridBagConstraints(
				1, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(referenceLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		panel.add(referenceField, new GridBagConstraints(
				1, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(periodLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		panel.add(periodField, new GridBagConstraints(
				1, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(currencyLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(10, 5, 5, 5),
				0, 0));
		panel.add(currencyCombo, new GridBagConstraints(
				1, row,
				2, 1,
				0.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(10, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(exchangeRateLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0));
		panel.add(exchangeRateScroll, new GridBagConstraints(
				1, row,
				3, 1,
				1.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(itemsLabel, new GridBagConstraints(
				0, row,
				1, 1,
				0.0, 0.0, 
				GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE,
				new Insets(10, 5, 5, 5),
				0, 0));
		// Only the items table has vertical weight, and it has the largest horizontal weight, so
		// resizing the dialog mostly grows the table.
		panel.add(itemsScroll, new GridBagConstraints(
				1, row,
				3, 1,
				2.0, 2.0, 
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				new Insets(10, 5, 5, 5),
				0, 0));
		row++;
		
		panel.add(itemsPanel, new GridBagConstraints(
				1, row,
				3, 1,
				1.0, 0.0, 
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5),
				0, 0));

		// The default OK label is "create"; a subclass that edits an invoice can set a different
		// one after this runs.
		okButton.setText(I18nSupport.getString("common.action.create"));
		
		return panel;
	}
	
	private JPanel createNotesPanel() {
		JPanel panel = new JPanel();
		// Ten rows by thirty columns, wrapping at word boundaries, inside a scroll pane that fills
		// the tab.
		notesArea = new JXTextArea(10, 30);
		notesArea.setLineWrap(true);
		notesArea.setWrapStyleWord(true);
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(notesArea), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Opens a dialog to allow the addition of project items to the invoice
	 * Used both when selecting the client or when pressing the button in the list of items
	 */
	private void addProjectItems() {
		// Called from the button and from the deferred call after choosing a client. It uses the
		// current working copy and the private DAO, so it expects a client to be selected.
		InvoiceProjectItemsDialog dialog = new InvoiceProjectItemsDialog(this, invoice, daoAccess); 
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// Runs after the dialog closes, when the client may have no uninvoiced elements left, so
		// the button state and the rows are refreshed.
		updateButtonStates();
		itemsTable.refreshItems();
	}

	private void updateButtonStates() {
		boolean hasSelectedRow = itemsTable.hasSelectedRow();
		newButton.setEnabled(invoice != null);
		editButton.setEnabled(hasSelectedRow);
		deleteButton.setEnabled(hasSelectedRow);
		// Adding project items needs a working copy whose client still has uninvoiced elements.
		addProjectItemsButton.setEnabled(invoice != null && invoice.getClient().hasUninvoicedElements());
	}

	/**
	 * This method is executed whenever the selected currency changes or a new item is
	 * added to the invoice. The goal is adding/removing a exchange rates from/to the
	 * current ones so it is consistent with the types of currencies of the items.
	 */
	private void updateExchangeRates() {
		// Each rate maps an item currency (source) to the invoice currency (target). Example:
		// target EUR with items in EUR, USD and GBP gives validCurrencies {USD, GBP}. An existing
		// USD->EUR rate is kept, GBP->EUR is added as a new rate, and any other rate is removed.
		Currency targetCurrency = (Currency) currencyCombo.getSelectedItem();
		List<ExchangeRate> rates = exchangeRateTable.getExchangeRates();
		
		// If there exist a first rate and its target currency is not the one expected
		// Discard all the rates as a change of currency happened
		if(!rates.isEmpty() && !rates.get(0).getTarget().equals(targetCurrency)) {
			// Checking only the first rate is enough to spot a currency switch. Example: after a
			// change from EUR to USD, an old USD->EUR rate fails this check, the list is cleared,
			// and fresh rates are built below, so the values typed before are lost.
			rates = new ArrayList<ExchangeRate>();
		}
		
		// Erase the non-valid rates and add new ones if necessary
		if(invoice != null) {
			// Items already priced in the invoice currency need no rate, so only the other
			// currencies count as valid sources.
			Set<Currency> validCurrencies = new HashSet<Currency>();
			for(Item item : invoice.getItems()) {
				Currency itemCurrency = item.getRegularPrice().getCurrency();
				if(!itemCurrency.equals(targetCurrency)) {
					validCurrencies.add(itemCurrency);
				}
			}
			// A new rate is added only when no existing rate has this source, so rates the user
			// has already filled in are kept.
			for(Currency c : validCurrencies) {
				boolean found = false;
				for(ExchangeRate rate : rates) {
					if(rate.getSource().equals(c)) {
						found = true;
					}
				}
				if(!found) {
					rates.add(new ExchangeRate(c, targetCurrency));
				}
			}
			// The iterator's remove is used because the list is changed while it is being walked.
			// Rates whose source is no longer used by any item, or whose target differs, are
			// dropped.
			Iterator<ExchangeRate> iterRates = rates.iterator();
			while(iterRates.hasNext()) {
				ExchangeRate rate = iterRates.next();
				if( !validCurrencies.contains(rate.getSource()) ||
					!rate.getTarget().equals(targetCurrency)) {
					iterRates.remove();
				}
			}
		}
		
		// Without a working copy the rates only reach the table; with one, the rates and the
		// chosen currency are stored on the copy as well.
		if(invoice != null) {
			invoice.setExchangeRates(new HashSet<ExchangeRate>(rates));
			invoice.setCurrency(targetCurrency);
		}
		exchangeRateTable.setExchangeRates(rates);
		
		// Only show the rates when there are any
		boolean visible = !rates.isEmpty();
		// The label and table show only when at least one item is in a foreign currency.
		exchangeRateScroll.setVisible(visible);
		exchangeRateLabel.setVisible(visible);
		refreshTotals();
	}

	private void refreshTotals() {
		// With no working copy each value is a newly constructed Money, so the labels show that
		// value instead of a previous invoice's totals.
		Money total = invoice != null ? invoice.getRegularTotal() : new Money();
		Money taxesTotal = invoice != null ? invoice.getTaxesTotal() : new Money();
		Money grandTotal = invoice != null ? invoice.getGrandTotal() : new Money();
		Money paymentsTotal = invoice != null ? invoice.getPaymentsTotal() : new Money();
		Money balanceTotal = invoice != null ? invoice.getBalance() : new Money();
		discountField.setAmount(total);
		// With the discount turned off, the discount label just shows the plain item total.
		if(!discountField.getDiscount().isEnabled()) {
			discountField.setText(total.toString());
		}
		taxesTotalValue.setText(taxesTotal.toString());
		grandTotalValue.setText(grandTotal.toString());
		paymentsValue.setText(paymentsTotal.toString());
		balanceValue.setText(balanceTotal.toString());
		if(invoice != null) {
			MoneyBag depositsBalance = invoice.getClient().getDepositsBalance();
			Currency currency = (Currency) currencyCombo.getSelectedItem();
			Money balance = depositsBalance.get(currency);
			// Enabled only when the client has deposits in the selected currency and the invoice
			// still has a non-zero balance to apply them to. For example, a deposit with a balance
			// of 0 on the invoice leaves the link disabled.
			applyDepositLink.setEnabled(!balance.isZero() && !balanceTotal.isZero());
			applyDepositLink.setText(I18nSupport.getStringWithFormat("payment.applydeposit", depositsBalance));
		}
	}
	
	/** Custom handler to save the bounds of the dialog on close. */
	@Override
	protected void cancelHandler() {
		// The dialog bounds are saved before the base handler runs.
		WindowBounds.saveBounds(InvoiceDialog.this, PreferenceKeys.uiInvoiceBounds);
		super.cancelHandler();
	}
	
	/**
	 * Invoked to show a preview of the current invoice, following the validation
	 * performed by isInputValid to assure there's a valid invoice in edition.
	 */
	private void previewInvoice() {
		// Also makes sure a client, and so a working copy, exists before writeFormToInvoice uses
		// it.
		if(!isInputValid()) {
			return;
		}

		// Update invoice details
		writeFormToInvoice(invoice);
		
		// Launch the view action with the invoice being edited
		BaseAction viewAction = ActionManager.getInstance().getAction(ActionKeys.INVOICE_VIEW);
		// The working copy, not a stored invoice, is passed to the view action, so the preview
		// shows unsaved edits.
		viewAction.setArguments(new Object[] { invoice });
		viewAction.actionPerformed(null);
	}
	
	/**
	 * Validates the invoice, to check it satisfies minimum requirements
	 * in order to be created or previewed.
	 */
	@Override
	protected boolean isInputValid() {
		// Validate the user input
		Client client = (Client) clientCombo.getSelectedItem();
		// Checks run in order: client selected, number non-empty, number not taken, at least one
		// item. The first failure shows a message with a single Close button and returns false.
		if(client == null) {
			Object[] options = new Object[] { I18nSupport.getString("common.action.close") };
			JOptionPane.showOptionDialog(
					WindowManager.getInstance().getCurrentFrame(),
					I18nSupport.getStringWithFormat("invoice.message.noclientwarning", invoiceNumberField.getText()),
					this.getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, null);
			return false;
		}
		
		String invoiceNumber = invoiceNumberField.getText(); 
		// This local variable is the repository's DAO, not the private in-memory field, so the
		// uniqueness check looks at stored invoices.
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		if(invoiceNumber.length() == 0) {
			Object[] options = new Object[] { I18nSupport.getString("common.action.close") };
			JOptionPane.showOptionDialog(
					WindowManager.getInstance().getCurrentFrame(),
					I18nSupport.getStringWithFormat("invoice.message.validinvoice", invoiceNumberField.getText()),
					this.getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, null);
			// Deferred so the focus and selection run after the modal message closes and focus has
			// returned to this dialog.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					invoiceNumberField.requestFocusInWindow();
					invoiceNumberField.selectAll();
				}});
			return false;
		}
		// A number equal to the working copy's own number is accepted, so an edited invoice can
		// keep its number. A new copy starts with "", so any number already stored counts as a
		// duplicate.
		if(!invoice.getNumber().equals(invoiceNumber) && daoAccess.getInvoiceDAO().hasInvoice(invoiceNumber)) {
			Object[] options = new Object[] { I18nSupport.getString("common.action.close") };
			JOptionPane.showOptionDialog(
					WindowManager.getInstance().getCurrentFrame(),
					I18nSupport.getStringWithFormat("invoice.message.existinginvoice", invoiceNumberField.getText()),
					this.getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, null);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					invoiceNumberField.requestFocusInWindow();
					invoiceNumberField.selectAll();
				}});
			return false;
		}

		// An invoice with no items is rejected with the same "validinvoice" message that is used
		// for an empty number.
		if(invoice.getItems().isEmpty()) {
			Object[] options = new Object[] { I18nSupport.getString("common.action.close") };
			JOptionPane.showOptionDialog(
					WindowManager.getInstance().getCurrentFrame(),
					I18nSupport.getStringWithFormat("invoice.message.validinvoice", invoiceNumberField.getText()),
					this.getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, null);
			return false;
		}
		return true;
	}
}
