/*
 * Collects the invoice, date, amount, reference and notes for a payment and leaves saving to
 * concrete subclasses. Subclasses fill the form with loadPayment and write it back with
 * savePayment. Choosing an entry in the invoice combo runs onInvoiceSelected, which enables or
 * disables the editors, limits the amount's currency and earliest date, and fills in a suggested
 * amount through updateAmount. The deposit checkbox and the 100% link call updateAmount as well,
 * so the amount switches between the invoice balance and that balance capped by the client's
 * deposits. isInputValid only accepts a nonzero amount with an invoice selected.
 */
package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.MoneyField;
import com.standbysoft.component.date.AbstractDateSelectionModel;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.ObjectUtils;

public abstract class PaymentDialog extends BaseDialog {

	/**
	 * Holds a null "no invoice" entry followed by open invoices; every change of selection drives
	 * the rest of the form through onInvoiceSelected.
	 */
	protected JComboBox invoiceComboBox;
	protected LocalizedDatePicker dateField;
	protected MoneyField amountField;
	protected UndoableTextField referenceField;
	protected JXTextArea notesArea;
	/**
	 * Labelled 100%; clicking it resets the amount to the suggested value from updateAmount,
	 * undoing manual edits.
	 */
	protected JXLinkLabel depositLink;
	/**
	 * Visible only when the selected invoice's client has a nonzero deposit balance in the invoice
	 * currency; ticking it caps the amount at that balance.
	 */
	protected JCheckBox applyDepositCheckBox;

	/**
	 * Constructs a new <code>PaymentDialog</code>
	 * 
	 * @param parent
	 *            the parent frame.
	 * @param title
	 *            the dialog title
	 */
	public PaymentDialog(Frame parent, String title) {
		// The fields used below are assigned only in createFormPanel, so they must already exist
		// once the superclass constructor returns.
		super(parent, title, true);

		List<Invoice> openInvoices = new ArrayList<Invoice>();
		// The null first entry is rendered as the "none" choice and keeps every editor and the OK
		// button disabled until a real invoice is picked.
		openInvoices.add(null);
		for (Client client : Repository.getInstance().getData().getClients()) {
			openInvoices.addAll(client.getOpenInvoices());
		}
		invoiceComboBox.setModel(new DefaultComboBoxModel<>(openInvoices.toArray()));

		FocusUtil.requestFocusWhenOpened(this, amountField);
	}

	public void setInvoiceEnabled(boolean enabled) {
		invoiceComboBox.setEnabled(enabled);
	}
	
	public void setApplyDepositSelected(boolean selected) {
		applyDepositCheckBox.setSelected(selected);
	}

	/**
	 * An invoice that is not among the open invoices gathered in the constructor is appended first
	 * so it can be selected; setSelectedItem then fires the action listener and so
	 * onInvoiceSelected.
	 */
	protected void selectInvoice(Invoice invoice) {
		if (invoiceComboBox.getModel() instanceof DefaultComboBoxModel<?>) {
			@SuppressWarnings("unchecked")
			DefaultComboBoxModel<Invoice> model = (DefaultComboBoxModel<Invoice>) invoiceComboBox.getModel();
			if (model.getIndexOf(invoice) == -1) {
				model.addElement(invoice);
			}
		}
		invoiceComboBox.setSelectedItem(invoice);
	}

	/**
	 * Reconfigures the form for the chosen invoice, or clears and disables it when the choice is
	 * null.
	 */
	protected void onInvoiceSelected(Invoice invoice) {
		if (invoice != null) {
			// Restricts the amount to the invoice's currency, and the date picker below refuses
			// dates before the invoice date.
			amountField.setCurrencies(new Currency[] { invoice.getCurrency() });
			amountField.requestFocus();
			((AbstractDateSelectionModel) (Object) dateField.getDateSelectionModel()).setMinimumAllowed(invoice.getDate());

			// The deposit balance is read per currency; the checkbox text shows the whole bag, so
			// other currencies may appear there too.
			MoneyBag depositBalance = invoice.getClient().getDepositsBalance();
			// Unticking first means a new invoice always starts at its full balance; if the box
			// was ticked, its item listener also runs updateAmount.
			applyDepositCheckBox.setSelected(false);
			applyDepositCheckBox.setVisible(!depositBalance.get(invoice.getCurrency()).isZero());
			applyDepositCheckBox.setText(I18nSupport.getStringWithFormat("payment.applydeposit", new Object[] { depositBalance }));
			updateAmount();
		} else {
			amountField.setMoney(new Money());
			applyDepositCheckBox.setVisible(false);
		}

		amountField.setEnabled(invoice != null);
		referenceField.setEnabled(invoice != null);
		notesArea.setEnabled(invoice != null);
		// The date is reset to today on every selection, including the null one, so callers
		// restoring a stored date must do so afterwards, as loadPayment does.
		dateField.setSelectedDate(new Date());
		dateField.setEnabled(invoice != null);
		okButton.setEnabled(invoice != null);
		// Re-packs because the checkbox may have appeared or disappeared and its text length may
		// have changed.
		pack();
	}

	/**
	 * Loads the given Payment into the dialog.
	 * 
	 * @param payment
	 *            the payment
	 */
	protected void loadPayment(Payment payment) {
		// Same add-if-missing step as selectInvoice, so a payment whose invoice is no longer open
		// can still be shown.
		if (invoiceComboBox.getModel() instanceof DefaultComboBoxModel<?>) {
			@SuppressWarnings("unchecked")
			DefaultComboBoxModel<Invoice> model = (DefaultComboBoxModel<Invoice>) invoiceComboBox.getModel();
			if (model.getIndexOf(payment.getInvoice()) == -1) {
				model.addElement(payment.getInvoice());
			}
		}
		// Selecting fires onInvoiceSelected, which unticks the deposit box, overwrites the amount
		// with the balance and resets the date, so the stored values must be applied after this
		// line.
		invoiceComboBox.setSelectedItem(payment.getInvoice());
		// Ticking reruns updateAmount through the item listener, which is why the stored amount is
		// set after this.
		applyDepositCheckBox.setSelected(payment.getDeposit() != null);
		referenceField.setText(payment.getReference());
		amountField.setMoney(payment.getAmount());
		notesArea.setText(payment.getNotes());
		dateField.setSelectedDate(payment.getDate());
	}

	/**
	 * Saves the data contained by the dialog into the given Payment object.
	 * 
	 * @param payment
	 *            the payment
	 */
	protected void savePayment(Payment payment) {
		// Only these four values are written back; the invoice and deposit links are not touched
		// here.
		payment.setReference(referenceField.getText());
		payment.setNotes(notesArea.getText());
		payment.setDate(dateField.getSelectedDate());
		payment.setAmount(amountField.getMoney());
	}

	/**
	 * @see com.branolio.ui.BaseDialog#isInputValid()
	 */
	@Override
	protected boolean isInputValid() {
		// A zero amount is reported to the user; a missing invoice just fails validation without
		// any message.
		Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
		if (amountField.getMoney().isZero()) {
			JOptionPane.showMessageDialog(this, I18nSupport.getString("payment.message.emptypaymentwarning"), getTitle(),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return invoice != null;
	}

	/**
	 * @see com.branolio.ui.BaseDialog#createContentPanel()
	 */
	@Override
	protected JPanel createContentPanel() {
		JPanel pnlContent = new JPanel();
		pnlContent.setLayout(new BorderLayout());
		pnlContent.add(createFormPanel(), BorderLayout.CENTER);
		return pnlContent;
	}

	/**
	 * Creates the form panel.
	 * 
	 * @return a JPanel
	 */
	private JPanel createFormPanel() {
		JPanel panel = new JPanel();

		JLabel invoiceLabel = new JLabel(I18nSupport.getStringWithColon("invoice")); //$NON-NLS-1$
		JLabel referenceLabel = new JLabel(I18nSupport.getStringWithColon("payment.reference")); //$NON-NLS-1$
		JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("payment.date")); //$NON-NLS-1$
		JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("payment.amount")); //$NON-NLS-1$
		JLabel notesLabel = new JLabel(I18nSupport.getStringWithColon("payment.notes")); //$NON-NLS-1$

		referenceField = new UndoableTextField();
		dateField = new LocalizedDatePicker();
		dateField.setEditable(true);
		try {
			dateField.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e1) {
			/* ignore */
		}
		amountField = new MoneyField();
		notesArea = new JXTextArea(10, 40);
		notesArea.setLineWrap(true);
		notesArea.setWrapStyleWord(true);

		invoiceComboBox = new JComboBox<>();
		// Renders each invoice as client name, " > ", number and balance in parentheses, and the
		// null entry as the localized "none" text.
		invoiceComboBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component cmp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (cmp instanceof JLabel) {
					JLabel label = (JLabel) cmp;
					Invoice invoice = (Invoice) value;
					if (invoice != null) {
						label.setText(invoice.getClient().getName() + " > " + invoice.getNumber() + " (" + invoice.getBalance() + ")");
					} else {
						label.setText(I18nSupport.getString("invoice.selection.none"));
					}
				}
				return cmp;
			}
		});
		// Also fires on programmatic selection from selectInvoice and loadPayment, not just on
		// user choices.
		invoiceComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
				onInvoiceSelected(invoice);
			}

		});
		depositLink = new JXLinkLabel("100%");
		depositLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				updateAmount();
			}
		});

		JPanel amountPanel = new JPanel();
		amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		amountPanel.add(amountField);
		amountPanel.add(Box.createHorizontalStrut(5));
		amountPanel.add(depositLink);

		applyDepositCheckBox = new JCheckBox();
		// Fires on both ticking and unticking, switching the amount between the full balance and
		// the deposit-capped value.
		applyDepositCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateAmount();
			}
		});

		// Labels sit in column 0 and editors in column 1; only the reference and notes cells take
		// extra width, and the notes scroll pane takes all extra height.
		panel.setLayout(new GridBagLayout());
		panel.add(invoiceLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		panel.add(invoiceComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(dateLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		panel.add(dateField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(applyDepositCheckBox, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(amountLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 5), 0, 0));
		panel.add(amountPanel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		panel.add(referenceLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(referenceField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(notesLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(new JScrollPane(notesArea), new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		return panel;
	}
	
	/**
	 * With a balance of 100 and a deposit balance of 40 in the invoice currency, a ticked box
	 * gives min(100, 40) = 40 and an unticked one 100; with no invoice selected the amount is left
	 * unchanged. ObjectUtils.min requires Money to be Comparable.
	 */
	private void updateAmount() {
		Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
		if (invoice != null) {
			Money invoiceBalance = invoice.getBalance();
			Money depositBalance = invoice.getClient().getDepositsBalance().get(invoice.getCurrency());
			if (applyDepositCheckBox.isSelected()) {
				amountField.setMoney((Money) ObjectUtils.min(invoice.getBalance(), depositBalance));
			} else {
				amountField.setMoney(invoiceBalance);
			}
		}
	}
}
