/*
 * Shared modal form for one deposit: a client, a date, an amount, a reference and notes. The
 * fields are created in buildFormPanel, which is reached from createContentPanel. The constructor
 * uses clientComboBox and amountField right after super returns, so they must already exist by
 * then. Subclasses copy a Deposit into the form with loadDeposit and read it back with
 * fillDeposit. isInputValid rejects, in this order: no client, a zero amount, an amount that would
 * leave any currency of the client's deposit balance negative, and over-long text.
 */
package com.branolio.ui.deposit;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.client.NewClientDialog;
import com.branolio.util.dialogs.MoneyField;
import com.branolio.util.sort.ClientNameComparator;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public abstract class DepositDialog extends OkCancelDialog {

    /**
     * Holds a null entry that stands for "no client", plus the active billable clients.
     * ClientCellRenderer draws the null entry with a localized label.
     */
    protected JComboBox clientComboBox;
    protected JXLinkLabel newClientLink;
    protected LocalizedDatePicker dateField;
    protected MoneyField amountField;
    protected LimitedTextField referenceField;
    protected JXTextArea notesArea;

    public DepositDialog(Window parent, String title) {
        super(parent, title, true);
        populateClientCombo();
        WindowFocuser.attachFocusListener(this, amountField);
    }

    /**
     * Only the client choice is locked. The date, amount, reference and notes stay editable
     * whatever the flag.
     */
    public void setFieldsEnabled(boolean enable) {
        clientComboBox.setEnabled(enable);
        newClientLink.setEnabled(enable);
    }

    /**
     * Rebuilds the model from scratch: a null placeholder plus the repository's active billable
     * clients, sorted with ClientNameComparator. The null is added before sorting, so where it
     * lands depends on how that comparator orders null. Installing a new model also replaces the
     * previous selection and any extra entries.
     */
    private void populateClientCombo() {
        List<Client> clients = Repository.getInstance().getData().getActiveBillableClients();
        List<Client> allClients = new ArrayList<Client>();
        allClients.add(null);
        allClients.addAll(clients);
        Collections.sort(allClients, new ClientNameComparator());
        clientComboBox.setModel(new DefaultComboBoxModel(allClients.toArray()));
    }

    /**
     * A client missing from the active billable list is first appended to the model, so that the
     * selection takes effect. A non-editable JComboBox ignores setSelectedItem for items it does
     * not contain. A null client matches the placeholder that is already present.
     */
    protected void setSelectedClient(Client client) {
        if (clientComboBox.getModel() instanceof DefaultComboBoxModel) {
            DefaultComboBoxModel clientModel = (DefaultComboBoxModel) clientComboBox.getModel();
            if (clientModel.getIndexOf(client) == -1) {
                clientModel.addElement(client);
            }
        }
        clientComboBox.setSelectedItem(client);
    }

    /**
     * Copies the deposit into the fields, the reverse of fillDeposit. The client is only shown
     * here, because fillDeposit never writes a client back.
     */
    protected void loadDeposit(Deposit deposit) {
        setSelectedClient(deposit.getClient());
        referenceField.setText(deposit.getReference());
        amountField.setMoney(deposit.getAmount());
        notesArea.setText(deposit.getNotes());
        dateField.setSelectedDate(deposit.getDate());
    }

    /**
     * Writes the four form values into the deposit. The client is left to the subclass;
     * AddDepositDialog hands it to the DAO separately.
     */
    protected void fillDeposit(Deposit deposit) {
        deposit.setReference(referenceField.getText());
        deposit.setNotes(notesArea.getText());
        deposit.setDate(dateField.getSelectedDate());
        deposit.setAmount(amountField.getMoney());
    }

    @Override
    protected boolean isInputValid() {
        Client client = (Client) clientComboBox.getSelectedItem();
        Money amount = amountField.getMoney();
        if (client == null) {
            JOptionPane.showMessageDialog(this, I18nSupport.getString("deposit.message.noclientwarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // The amount may be negative, which is checked next against the balance. Only an exact
        // zero is refused here.
        if (amount.isZero()) {
            JOptionPane.showMessageDialog(this, I18nSupport.getString(
                "deposit.message.emptydepositwarning"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Projects the balance after this deposit by adding the amount to the client's
        // per-currency deposit balance. For example, a balance of 50 EUR and an amount of -80 EUR
        // give -30 EUR, which is rejected.
        MoneyBag balance = client.getDepositsBalance();
        balance.add(amount);
        boolean hasNegativeBalance = false;
        // Each currency in the bag is checked separately. One negative entry is enough to reject
        // the input, even if other currencies stay positive.
        for (Money m : balance.contents()) {
            if (m.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                hasNegativeBalance = true;
            }
        }
        if (hasNegativeBalance) {
            JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("deposit.message.negativedepositwarning",
                    new Object[]{client.getDepositsBalance()}), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Last check: a length-limited text component in this dialog whose text exceeds its limit,
        // such as the reference (100 characters) or the notes (4000 characters).
        JTextComponent t = TextComponentSupport.findExceededComponent(this);
        if (t != null) {
            JOptionPane.showMessageDialog(this, TextComponentSupport.getCharactersLimitMessage(t), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * The form fills the centre of a BorderLayout panel, so it takes all space the dialog gives
     * it.
     */
    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(buildFormPanel(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Creates every input and lays them out in a two-column GridBagLayout, with labels
     * right-aligned in column 0 and inputs in column 1. Only rows 0, 3, 4, 5 and 6 are used; the
     * empty rows 1 and 2 take no space. Only the reference field and the notes area get horizontal
     * weight, and only notes gets vertical weight, so extra space goes to them.
     */
    private JPanel buildFormPanel() {
        JPanel formPanel = new JPanel();

        JLabel clientLabel = new JLabel(I18nSupport.getStringWithColon("client"));
        JLabel referenceLabel = new JLabel(I18nSupport.getStringWithColon("deposit.reference"));
        JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("deposit.date"));
        JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("deposit.amount"));
        JLabel notesLabel = new JLabel(I18nSupport.getStringWithColon("deposit.notes"));

        referenceField = new LimitedTextField();
        referenceField.setName("deposit.reference");
        referenceField.setCharactersLimit(100);

        dateField = new LocalizedDatePicker();
        dateField.setEditable(true);
        // If disallowing an empty selection throws, the exception is swallowed and building the
        // form goes on.
        try {
            dateField.setEmptySelectionAllowed(false);
        } catch (DateSelectionException ex) {
        } // ignored

        amountField = new MoneyField();
        // Wrapping the amount field in a left-aligned FlowLayout keeps it at its preferred width,
        // while its grid cell stretches horizontally.
        JPanel amountPanel = new JPanel();
        amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        amountPanel.add(amountField);

        notesArea = new JXTextArea(10, 40);
        notesArea.setName("deposit.notes");
        notesArea.setCharactersLimit(4000);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);

        clientComboBox = new JComboBox();
        SearchableComboBox.enableSearch(clientComboBox);
        clientComboBox.setRenderer(new ClientCellRenderer());
        newClientLink = new JXLinkLabel(I18nSupport.getString("client.action.new"));
        // Code after setVisible waits for the user only if NewClientDialog is modal. Otherwise the
        // client list is checked before anything can have been created.
        newClientLink.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                JDialog newClientDialog = new NewClientDialog(DepositDialog.this, Repository.getInstance().getData());
                newClientDialog.pack();
                newClientDialog.setLocationRelativeTo(DepositDialog.this);
                newClientDialog.setVisible(true);
                // Looks for an active billable client that the combo does not hold yet. The first
                // such client, in repository order, triggers a full rebuild and is selected. After
                // the rebuild every later client is found, so no further rebuild or selection
                // happens. If nothing was created, the combo is left untouched.
                List<Client> billableClients = Repository.getInstance().getData().getActiveBillableClients();
                for (Client c : billableClients) {
                    boolean isFound = false;
                    for (int i = 0; i < clientComboBox.getItemCount(); i++) {
                        Client cl = (Client) clientComboBox.getItemAt(i);
                        // The null check skips the "no client" placeholder.
                        if (cl != null && cl.equals(c)) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        populateClientCombo();
                        clientComboBox.setSelectedItem(c);
                    }
                }
            }
        });
        JPanel clientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        clientPanel.add(clientComboBox);
        clientPanel.add(Box.createHorizontalStrut(10));
        clientPanel.add(newClientLink);

        formPanel.setLayout(new GridBagLayout());

        formPanel.add(clientLabel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 5), 0, 0));
        formPanel.add(clientPanel,
                new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 0), 0, 0));

        formPanel.add(dateLabel,
                new GridBagConstraints(0, 3, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 5), 0, 0));
        formPanel.add(dateField,
                new GridBagConstraints(1, 3, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 0), 0, 0));

        formPanel.add(amountLabel,
                new GridBagConstraints(0, 4, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 5), 0, 0));
        formPanel.add(amountPanel,
                new GridBagConstraints(1, 4, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 0), 0, 0));

        formPanel.add(referenceLabel,
                new GridBagConstraints(0, 5, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 5), 0, 0));
        formPanel.add(referenceField,
                new GridBagConstraints(1, 5, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 0), 0, 0));

        formPanel.add(notesLabel,
                new GridBagConstraints(0, 6, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 5), 0, 0));
        formPanel.add(new JScrollPane(notesArea),
                new GridBagConstraints(1, 6, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 0), 0, 0));
        return formPanel;
    }

    /**
     * Shows the client's name, or the localized "none" text for the null placeholder. Calling
     * setText on the renderer works because DefaultListCellRenderer returns itself as the
     * component.
     */
    private static class ClientCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value != null) {
                setText(((Client) value).getName());
            } else {
                setText(I18nSupport.getString("client.selection.none"));
            }
            return c;
        }
    }
}
