/*
 * Collects an invoice, date, amount, reference and notes for a payment and leaves what happens on
 * OK to subclasses. The constructor fills the invoice combo with a leading null entry plus every
 * client's open invoices; the widgets themselves are built in buildFormPanel, reached through
 * createContentPanel. Choosing an invoice runs onInvoiceSelected, which limits the currency and
 * earliest date, shows the deposit option and prefills the amount through updateAmountFromBalance;
 * the deposit check box and the 100% link refill the amount the same way. Subclasses move data in
 * and out with loadPayment and fillPayment, and isInputValid rejects a zero amount, over-long text
 * and a missing invoice.
 */
package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.MoneyField;
import com.standbysoft.component.date.AbstractDateSelectionModel;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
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
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.ObjectUtils;

/**
 * Dialog used for collecting payments data from the user. Subclasses should decide what to do with this information
 * once the user clicks the Done button.
 */
public abstract class AbstractPaymentDialog extends OkCancelDialog {

    /**
     * The form widgets are assigned only in buildFormPanel and are protected so subclasses can
     * lock or hide some of them.
     */
    protected JComboBox invoiceComboBox;
    protected LocalizedDatePicker dateField;
    protected MoneyField amountField;
    protected LimitedTextField referenceField;
    protected JXTextArea notesArea;
    protected JXLinkLabel fullAmountLink;
    protected JCheckBox depositCheckBox;

    /**
     * Creates a new dialog with an invoice selection combo.
     *
     * @param owner
     *            the dialog's owner.
     * @param title
     *            the dialog's title.
     */
    public AbstractPaymentDialog(Window owner, String title) {
        // The lines below dereference invoiceComboBox and amountField, which are assigned only in
        // buildFormPanel, so the form must be built during this call; because these fields have no
        // initializers, Java does not reset them to null once the superclass constructor returns.
        super(owner, title, true);
        // Init combo
        List<Object> data = new ArrayList<Object>();
        // The leading null is the no-invoice entry: the renderer shows it with the
        // invoice.selection.none text, and selecting it makes onInvoiceSelected disable the form
        // and the OK button.
        data.add(null);
        for (Client client : Repository.getInstance().getData().getClients()) {
            // Only open invoices are listed here; showInvoice and loadPayment add any other
            // invoice to the model when needed.
            data.addAll(client.getOpenInvoices());
        }
        invoiceComboBox.setModel(new DefaultComboBoxModel(data.toArray()));
        // Register focus listener
        WindowFocuser.attachFocusListener(this, amountField);
    }

    /**
     * Change the enabled state of the invoice combo.
     *
     * @param b
     *            enable or not.
     */
    public void setInvoiceEnabled(boolean b) {
        invoiceComboBox.setEnabled(b);
    }

    /**
     * Set whether included deposit money or not.
     *
     * @param b
     *            included when <b>true</b>.
     */
    public void setDepositApplied(boolean b) {
        depositCheckBox.setSelected(b);
    }

    /**
     * Shows the specified invoice in the combo and makes it selected.
     *
     * @param inv
     *            the invoice to show.
     */
    protected void showInvoice(Invoice inv) {
        // The add step runs only for a DefaultComboBoxModel, which offers getIndexOf and
        // addElement; getIndexOf matches by equals, so an invoice already in the list is not added
        // twice.
        if (invoiceComboBox.getModel() instanceof DefaultComboBoxModel) {
            DefaultComboBoxModel model = (DefaultComboBoxModel) invoiceComboBox.getModel();
            if (model.getIndexOf(inv) == -1) {
                model.addElement(inv);
            }
        }
        // Selecting fires the combo's action listener, which runs onInvoiceSelected and resets the
        // amount, date and deposit state.
        invoiceComboBox.setSelectedItem(inv);
    }

    /**
     * Called when an invoice is selected from the combo.
     *
     * @param inv
     *            the selected invoice.
     */
    protected void onInvoiceSelected(Invoice inv) {
        // Update invoice currency for the amount. Limit date field minimum too.
        if (inv != null) {
            // Limit amount currency
            amountField.setCurrencies(new Currency[] { inv.getCurrency() });
            // Focus payment field
            amountField.requestFocus();
            // Limit date selection
            ((AbstractDateSelectionModel) dateField.getDateSelectionModel()).setMinimumAllowed(inv.getDate());
            // Show deposit check box if any deposit is available
            MoneyBag deposits = inv.getClient().getDepositsBalance();
            // The box starts unchecked for every newly selected invoice and is shown only when the
            // client's deposit balance in this invoice's currency is non-zero, while its text is
            // formatted with the client's whole deposit bag.
            depositCheckBox.setSelected(false);
            depositCheckBox.setVisible(!deposits.get(inv.getCurrency()).isZero());
            depositCheckBox.setText(I18nSupport.getStringWithFormat("payment.applydeposit", new Object[] { deposits }));
            // Update money
            updateAmountFromBalance();
        } else {
            // Reset amount
            amountField.setMoney(Money.valueOf());
            // Hide deposit
            depositCheckBox.setVisible(false);
        }
        // Enable/disable the fields
        amountField.setEnabled(inv != null);
        referenceField.setEnabled(inv != null);
        notesArea.setEnabled(inv != null);
        // The date is reset to today on every selection, including the null entry, so a caller
        // that shows a stored date must set it afterwards, as loadPayment does.
        dateField.setSelectedDate(new Date());
        dateField.setEnabled(inv != null);
        okButton.setEnabled(inv != null);
        // pack resizes the dialog because the deposit box may have appeared, vanished or changed
        // its text.
        pack();
    }

    /**
     * Load existing payment into the payment form.
     *
     * @param payment
     *            the payment to load.
     */
    protected void loadPayment(Payment payment) {
        // Same add-if-absent step as showInvoice, so a payment whose invoice is not among the open
        // invoices listed by the constructor can still be shown.
        if (invoiceComboBox.getModel() instanceof DefaultComboBoxModel) {
            DefaultComboBoxModel model = (DefaultComboBoxModel) invoiceComboBox.getModel();
            if (model.getIndexOf(payment.getInvoice()) == -1) {
                model.addElement(payment.getInvoice());
            }
        }
        // The invoice is selected first so onInvoiceSelected runs its resets before the stored
        // values below overwrite them.
        invoiceComboBox.setSelectedItem(payment.getInvoice());
        // Checking the box fires its item listener and recomputes the amount, so the stored amount
        // has to be set after this line or it would be replaced by the computed one.
        depositCheckBox.setSelected(payment.getDeposit() != null);
        referenceField.setText(payment.getReference());
        amountField.setMoney(payment.getAmount());
        notesArea.setText(payment.getNotes());
        // Set last because selecting the invoice reset the date to today.
        dateField.setSelectedDate(payment.getDate());
    }

    /**
     * Fill the payment with info from the payment form.
     *
     * @param payment
     *            the payment to fill.
     */
    protected void fillPayment(Payment payment) {
        // Copies only the four editable values; the payment's invoice and deposit links are left
        // for the subclass to set.
        payment.setReference(referenceField.getText());
        payment.setNotes(notesArea.getText());
        payment.setDate(dateField.getSelectedDate());
        payment.setAmount(amountField.getMoney());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branolio.ui.OkCancelDialog#isInputValid()
     */
    @Override
    protected boolean isInputValid() {
        // A missing invoice gets no message of its own; it only makes the final return false once
        // the other checks pass.
        Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
        // A zero amount is rejected first, with its own error message.
        if (amountField.getMoney().isZero()) {
            JOptionPane.showMessageDialog(this, I18nSupport.getString("payment.message.emptypaymentwarning"),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Check for fields exceeding their max. limit
        JTextComponent exceededComponent = TextComponentSupport.findExceededComponent(this);
        if (exceededComponent != null) {
            // For example a reference longer than 100 characters blocks OK with the message built
            // for that component.
            JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(exceededComponent),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return invoice != null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branolio.ui.OkCancelDialog#createContentPanel()
     */
    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        // Placing the form in BorderLayout.CENTER lets it stretch with the dialog.
        contentPanel.add(buildFormPanel(), BorderLayout.CENTER);
        return contentPanel;
    }

    /**
     * Returns a panel containing the payment parameters.
     *
     * @return <code>JPanel</code>.
     */
    private JPanel buildFormPanel() {
        JPanel panel = new JPanel();
        // Labels
        JLabel invoicelabel = new JLabel(I18nSupport.getStringWithColon("invoice"));
        JLabel referenceLabel = new JLabel(I18nSupport.getStringWithColon("payment.reference"));
        JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("payment.date"));
        JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("payment.amount"));
        JLabel notesLabel = new JLabel(I18nSupport.getStringWithColon("payment.notes"));
        // Reference field
        referenceField = new LimitedTextField();
        referenceField.setName("payment.reference");
        // The 100-character limit here and the 4000-character limit on the notes are checked on OK
        // through findExceededComponent in isInputValid.
        referenceField.setCharactersLimit(100);
        // Date field
        dateField = new LocalizedDatePicker();
        dateField.setEditable(true);
        // setEmptySelectionAllowed declares the checked DateSelectionException, so the call has to
        // be wrapped even though the exception is ignored.
        try {
            dateField.setEmptySelectionAllowed(false);
        } catch (DateSelectionException e) {
            // Can't happen
        }
        // Amount field
        amountField = new MoneyField();
        // Notes area
        notesArea = new JXTextArea(10, 40);
        notesArea.setName("payment.notes");
        notesArea.setCharactersLimit(4000);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        // Invoice selection combo
        invoiceComboBox = new JComboBox();
        // Shows each invoice as client name, number and balance, in the form ClientName > Number
        // (balance); the cast assumes the model holds only invoices and the null entry.
        invoiceComboBox.setRenderer(new DefaultListCellRenderer() {

            @Override
            public java.awt.Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                java.awt.Component component = super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                // DefaultListCellRenderer returns itself, a JLabel, so this branch is the normal
                // path.
                if (component instanceof JLabel) {
                    JLabel label = (JLabel) component;
                    Invoice inv = (Invoice) value;
                    if (inv != null) {
                        label.setText(inv.getClient().getName() + " > " + inv.getNumber() + " (" + inv.getBalance()
                                + ")");
                    } else {
                        label.setText(I18nSupport.getString("invoice.selection.none"));
                    }
                }
                return component;
            };

        });
        // Every action event, programmatic selections included, reruns onInvoiceSelected and so
        // refills the amount from the balance.
        invoiceComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Invoice inv = (Invoice) invoiceComboBox.getSelectedItem();
                onInvoiceSelected(inv);
            }
        });
        // Pay the full amount link
        fullAmountLink = new JXLinkLabel("100%");
        // A click recomputes the amount, so with the deposit box checked the link gives the
        // deposit-capped amount rather than the full balance.
        fullAmountLink.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Update model
                updateAmountFromBalance();
            }
        });

        JPanel amountPanel = new JPanel();
        amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        amountPanel.add(amountField);
        amountPanel.add(Box.createHorizontalStrut(5));
        amountPanel.add(fullAmountLink);
        // Deposit selection
        depositCheckBox = new JCheckBox();
        // Fires on both check and uncheck, and each time the amount is recomputed.
        depositCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                updateAmountFromBalance();
            }
        });
        // Add to form
        panel.setLayout(new GridBagLayout());
        panel.add(invoicelabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(invoiceComboBox, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(dateLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(dateField, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(depositCheckBox, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(amountLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(amountPanel, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(referenceLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(referenceField, new GridBagConstraints(1, 6, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(notesLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        // Only the notes row has weighty 1, so extra height goes to the notes; the reference and
        // notes cells also take the extra width.
        panel.add(new JScrollPane(notesArea), new GridBagConstraints(1, 7, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Updates the amount from the selected invoice balance. If deposit is applied, the smaller of the deposit balance
     * and the invoice balance is used as the payment amount.
     */
    private void updateAmountFromBalance() {
        // With no invoice selected nothing changes and the shown amount stays as it is.
        Invoice invoice = (Invoice) invoiceComboBox.getSelectedItem();
        if (invoice != null) {
            Money balance = invoice.getBalance();
            Money deposit = invoice.getClient().getDepositsBalance().get(invoice.getCurrency());
            if (depositCheckBox.isSelected()) {
                // ObjectUtils.min picks the smaller by compareTo: a balance of 120 with 80 in
                // deposits gives 80 when the box is checked and 120 when it is not, while a
                // balance of 50 gives 50 either way.
                amountField.setMoney((Money) ObjectUtils.min(invoice.getBalance(), deposit));
            } else {
                amountField.setMoney(balance);
            }
        }
    }
}
