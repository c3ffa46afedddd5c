/*
 * Builds the client form as a two-column GridBag of labelled rows, loads a Client into it with
 * populateFields and writes it back with updateClient once isInputValid has accepted the name.
 * createContentPanel also creates the in-memory DAOAccess; copyClient fills it, and the
 * new-deposit button, deposit table and balance label all work on the client field.
 * setInvoiceCounterVisible shows or hides the counter row, and updateClient writes the counter
 * only while that row shows.
 */
package com.branolio.ui.client;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.repository.dao.memory.DAOAccessMemory;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.deposit.AddDepositDialog;
import com.branolio.ui.deposit.DepositTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The client form shared by NewClientDialog and EditClientDialog. Deposits added in the dialog go
 * to the working client, which lives in an in-memory store until the subclass syncs it into the
 * repository.
 */
public abstract class AbstractClientDialog extends OkCancelDialog {

	/*
	 * No initializers: the superclass constructor calls createContentPanel, which assigns these,
	 * before the field initializers of this class would run.
	 */
	protected LimitedTextField companyNameField;
	protected LimitedTextField codeField;
	protected LimitedTextField attentionField;
	protected JXTextArea addressArea;
	protected LimitedTextField cityField;
	protected LimitedTextField stateField;
	protected LimitedTextField zipField;
	protected LimitedTextField countryField;
	protected LimitedTextField phoneField;
	protected LimitedTextField mobileField;
	protected LimitedTextField faxField;
	protected LimitedTextField emailField;
	protected LimitedTextField websiteField;
	protected LimitedTextField taxNumberField;
	protected JXTextArea notesArea;
	protected JCheckBox billableCheckBox;
	protected JCheckBox taskBillableCheckBox;
	protected JCheckBox taxExemptCheckBox;
	protected JCheckBox foreignLocaleCheckBox;
	protected JXLinkLabel localeLinkLabel;
	protected JSpinner dueDaysSpinner;
	protected JLabel invoiceCounterLabel;
	protected JSpinner invoiceCounterSpinner;
	protected DepositTable depositTable;
	protected JLabel depositBalanceLabel;

	/** In-memory store holding the working client and the deposits added in the dialog. */
	protected DAOAccess daoAccess;

	/** The working client shown in the deposit table. */
	protected Client client;

	/**
	 * Next free GridBag row; createContentPanel resets it to 0 and each addRow call takes it and
	 * moves it on by one.
	 */
	private int row;

	/**
	 * createContentPanel has already run inside super by the time initFocus is called, so
	 * companyNameField exists here.
	 */
	public AbstractClientDialog(Window parent, String title, boolean modal) {
		super(parent, title, modal);
		initFocus();
	}

	/** Sets the field that takes the focus when the dialog opens. */
	protected void initFocus() {
		WindowFocuser.attachFocusListener(this, companyNameField);
	}

	@Override
	protected JComponent createContentPanel() {
		// A new in-memory store for each content panel; copyClient fills it and AddDepositDialog
		// is handed it.
		daoAccess = new DAOAccessMemory(false);
		row = 0;
		JPanel panel = new JPanel(new GridBagLayout());

		// Row order on screen follows the order of these calls, since addRow hands out rows top to
		// bottom.
		companyNameField = addField(panel, "contact.name");
		codeField = addField(panel, "contact.code");
		attentionField = addField(panel, "contact.attention");
		addressArea = new JXTextArea();
		addressArea.setRows(3);
		addRow(panel, "contact.address", new JScrollPane(addressArea));
		cityField = addField(panel, "contact.city");
		stateField = addField(panel, "contact.state");
		zipField = addField(panel, "contact.zip");
		countryField = addField(panel, "contact.country");
		phoneField = addField(panel, "contact.phone");
		mobileField = addField(panel, "contact.mobile");
		faxField = addField(panel, "contact.fax");
		emailField = addField(panel, "contact.email");
		websiteField = addField(panel, "contact.website");
		taxNumberField = addField(panel, "company.registration.taxnumber");
		notesArea = new JXTextArea();
		notesArea.setRows(3);
		addRow(panel, "contact.notes", new JScrollPane(notesArea));

		billableCheckBox = new JCheckBox(I18nSupport.getString("client.billing.billable"));
		// A null label key puts an empty label in the first column, so the check box still sits in
		// the second column with the fields.
		addRow(panel, null, billableCheckBox);
		taskBillableCheckBox = new JCheckBox(I18nSupport.getString("task.billing.billable"));
		addRow(panel, null, taskBillableCheckBox);
		taxExemptCheckBox = new JCheckBox(I18nSupport.getString("client.billing.taxexempt"));
		addRow(panel, null, taxExemptCheckBox);

		foreignLocaleCheckBox = new JCheckBox(I18nSupport.getString("client.billing.locale"));
		localeLinkLabel = new JXLinkLabel();
		// The chosen Locale is kept as the client property app.locale of the link label, with its
		// display name as the text; it starts as the default locale until populateFields or
		// chooseLocale sets another.
		localeLinkLabel.putClientProperty("app.locale", Locale.getDefault());
		localeLinkLabel.setText(Locale.getDefault().getDisplayName());
		localeLinkLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicks do nothing while the label is disabled, which the check box listener
				// below and populateFields tie to whether a foreign locale is selected.
				if (localeLinkLabel.isEnabled()) {
					chooseLocale();
				}
			}
		});
		foreignLocaleCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localeLinkLabel.setEnabled(foreignLocaleCheckBox.isSelected());
			}
		});
		JPanel localePanel = new JPanel(new GridBagLayout());
		localePanel.add(foreignLocaleCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		localePanel.add(localeLinkLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		addRow(panel, null, localePanel);

		// Due days run from 0 to 9999 in steps of one; the invoice counter starts at 1 with
		// Integer.MAX_VALUE as its upper bound.
		dueDaysSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
		addRow(panel, "client.billing.duedays", dueDaysSpinner);
		invoiceCounterSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		// The label is kept so setInvoiceCounterVisible can hide it together with its spinner.
		invoiceCounterLabel = addRow(panel, "business.billing.invoicenumbering.counter", invoiceCounterSpinner);

		depositTable = new DepositTable();
		addRow(panel, "deposits.balance", new JScrollPane(depositTable));
		depositBalanceLabel = new JLabel();
		JButton newDepositButton = new JButton(I18nSupport.getString("deposit.action.new"));
		newDepositButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The deposit dialog gets the working client and the in-memory store.
				AddDepositDialog dialog = new AddDepositDialog(AbstractClientDialog.this, client, daoAccess);
				dialog.pack();
				dialog.setLocationRelativeTo(AbstractClientDialog.this);
				dialog.setVisible(true);
				// Table and balance are refreshed once setVisible returns.
				depositTable.refreshData();
				updateDepositBalance();
			}
		});
		JPanel depositPanel = new JPanel(new GridBagLayout());
		depositPanel.add(depositBalanceLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		depositPanel.add(newDepositButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		addRow(panel, null, depositPanel);
		return panel;
	}

	private LimitedTextField addField(JPanel panel, String labelKey) {
		LimitedTextField field = new LimitedTextField(30);
		addRow(panel, labelKey, field);
		return field;
	}

	private JLabel addRow(JPanel panel, String labelKey, JComponent component) {
		JLabel label = labelKey == null ? new JLabel() : new JLabel(I18nSupport.getStringWithColon(labelKey));
		// Labels sit in column 0 anchored NORTHEAST, so they line up with the top of the taller
		// text-area rows; components fill column 1, which takes all extra width with weightx 1,
		// and row++ moves on only after both are placed.
		panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		panel.add(component, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		return label;
	}

	private void chooseLocale() {
		Locale[] locales = Locale.getAvailableLocales();
		// Sorting by display name gives the order the user sees; names[i] then lines up index for
		// index with locales[i].
		Arrays.sort(locales, new Comparator<Locale>() {
			public int compare(Locale l1, Locale l2) {
				return l1.getDisplayName().compareTo(l2.getDisplayName());
			}
		});
		String[] names = new String[locales.length];
		for (int i = 0; i < locales.length; i++) {
			names[i] = locales[i].getDisplayName();
		}
		// The current label text is the preselected entry; a cancelled dialog returns null and
		// leaves the locale as it was.
		Object choice = JOptionPane.showInputDialog(this, I18nSupport.getStringWithColon("client.billing.locale"), getTitle(),
				JOptionPane.PLAIN_MESSAGE, null, names, localeLinkLabel.getText());
		if (choice != null) {
			// The choice is mapped back by its index in names; if two locales had the same display
			// name, indexOf would give the first of them.
			Locale locale = locales[Arrays.asList(names).indexOf(choice)];
			localeLinkLabel.putClientProperty("app.locale", locale);
			localeLinkLabel.setText(locale.getDisplayName());
		}
	}

	protected void setInvoiceCounterVisible(boolean visible) {
		invoiceCounterLabel.setVisible(visible);
		invoiceCounterSpinner.setVisible(visible);
	}

	/**
	 * Shows the deposits balance of the working client.
	 */
	protected void updateDepositBalance() {
		// Text is the colon-suffixed label followed by the client's getDepositsBalance value.
		depositBalanceLabel.setText(I18nSupport.getStringWithColon("deposits.balance") + " " + client.getDepositsBalance());
	}

	/**
	 * Copies the client, with its deposits (same uuids), into the in-memory store under a copy of
	 * its business, so the dialog can add deposits without touching the repository.
	 */
	protected Client copyClient(Client source) {
		// The client copy is added under a copy of its business, and each deposit copy is then
		// added under the client copy.
		Business business = new Business();
		business.copyFrom(source.getBusiness());
		Client copy = new Client();
		copy.copyFrom(source);
		daoAccess.getClientDAO().addClient(business, copy);
		for (Deposit deposit : source.getDeposits()) {
			Deposit depositCopy = new Deposit();
			depositCopy.copyFrom(deposit);
			depositCopy.setPayment(deposit.getPayment());
			daoAccess.getDepositDAO().addDeposit(copy, depositCopy);
		}
		return copy;
	}

	protected void populateFields(Client c) {
		companyNameField.setText(c.getName());
		codeField.setText(c.getCode());
		attentionField.setText(c.getAttention());
		addressArea.setText(c.getAddress());
		cityField.setText(c.getCity());
		stateField.setText(c.getState());
		zipField.setText(c.getZip());
		countryField.setText(c.getCountry());
		phoneField.setText(c.getPhone());
		mobileField.setText(c.getMobile());
		faxField.setText(c.getFax());
		emailField.setText(c.getEmail());
		websiteField.setText(c.getWebsite());
		taxNumberField.setText(c.getTaxNumber());
		notesArea.setText(c.getNotes());
		billableCheckBox.setSelected(c.isBillable());
		// A null task-billable setting shows as checked.
		taskBillableCheckBox.setSelected(c.getTaskBillable() == null || c.getTaskBillable());
		taxExemptCheckBox.setSelected(c.isTaxExempt());
		// The check box and link are active only when the client has its own locale; the label
		// text and property come from getActualLocale either way.
		foreignLocaleCheckBox.setSelected(c.getLocale() != null);
		localeLinkLabel.setEnabled(c.getLocale() != null);
		localeLinkLabel.putClientProperty("app.locale", c.getActualLocale());
		localeLinkLabel.setText(c.getActualLocale().getDisplayName());
		// Null due days and counter show as 0 and 1, the minimums of their spinner models.
		dueDaysSpinner.setValue(c.getDueDays() == null ? 0 : c.getDueDays());
		invoiceCounterSpinner.setValue(c.getInvoiceCounter() == null ? 1 : c.getInvoiceCounter());
	}

	/**
	 * Writes the form into the given client.
	 */
	protected void updateClient(Client c) {
		// Only the name is trimmed, matching the trimmed check in isInputValid; the other texts
		// are stored as typed.
		c.setName(companyNameField.getText().trim());
		c.setCode(codeField.getText());
		c.setAttention(attentionField.getText());
		c.setAddress(addressArea.getText());
		c.setCity(cityField.getText());
		c.setState(stateField.getText());
		c.setZip(zipField.getText());
		c.setCountry(countryField.getText());
		c.setPhone(phoneField.getText());
		c.setMobile(mobileField.getText());
		c.setFax(faxField.getText());
		c.setEmail(emailField.getText());
		c.setWebsite(websiteField.getText());
		c.setTaxNumber(taxNumberField.getText());
		c.setNotes(notesArea.getText());
		c.setBillable(billableCheckBox.isSelected());
		c.setTaxExempt(taxExemptCheckBox.isSelected());
		// The cast holds because both spinners use int-based SpinnerNumberModels, whose values are
		// Integers.
		c.setDueDays((Integer) dueDaysSpinner.getValue());
		// A hidden counter row leaves the client's invoice counter as it was.
		if (invoiceCounterSpinner.isVisible()) {
			c.setInvoiceCounter((Integer) invoiceCounterSpinner.getValue());
		}
	}

	/**
	 * A client needs a name.
	 */
	@Override
	protected boolean isInputValid() {
		// A name of only spaces counts as empty; the warning is shown, focus goes back to the name
		// field and false is returned.
		if (companyNameField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("client.message.emptyname"), getTitle(), JOptionPane.WARNING_MESSAGE);
			companyNameField.requestFocus();
			return false;
		}
		return true;
	}
}
