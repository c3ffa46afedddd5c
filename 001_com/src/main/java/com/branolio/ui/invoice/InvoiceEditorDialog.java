/*
 * Provides the shared form behind invoice create and edit dialogs: an invoice tab with client,
 * header fields, currency and exchange rates, item table and totals, and a notes tab. Selecting a
 * client builds a working invoice through SyncUtils.copyInvoice on a private DAOAccessMemory, and
 * loadInvoice replaces it with one derived from an existing invoice; events from that DAO feed
 * back into the item table and totals. The constructor body uses combos created only in
 * createInvoicePanel, so it relies on the superclass constructor building the content panel first.
 * Subclasses call writeFieldsToInvoice to move form values into an invoice, and isInputValid gates
 * OK and preview.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.ExchangeRate;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.PlaceholderTextField;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.DateRecurrence;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.RecurringInvoice;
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
import com.branolio.ui.CheckBoxDialog;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.client.NewClientDialog;
import com.branolio.ui.item.EditTaskItemDialog;
import com.branolio.ui.item.ItemEditDialog;
import com.branolio.ui.item.EditExpenseItemDialog;
import com.branolio.ui.item.ItemProductEditDialog;
import com.branolio.ui.item.ItemProjectEditDialog;
import com.branolio.ui.item.NewItemDialog;
import com.branolio.ui.payment.NewPaymentDialog;
import com.branolio.util.dialogs.PriceDiscountField;
import com.branolio.util.dialogs.WindowBounds;
import com.branolio.util.sort.ClientNameComparator;
import com.standbysoft.component.date.DateSelectionException;

import java.awt.BorderLayout;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Abstract base class for invoice dialogs.
 */
public abstract class InvoiceEditorDialog extends OkCancelDialog {

    /**
     * Its model holds a null entry next to the clients, meaning "no client"; changing the
     * selection rebuilds the working invoice, the number, the due days, the tax group and the
     * deposit link in the item listener set up in createInvoicePanel.
     */
    protected JComboBox clientCombo;
    protected JXLinkLabel newClientLink;
    protected LimitedTextField numberField;
    private JXTextArea notesArea;
    protected LocalizedDatePicker dateField;
    private JLabel periodLabel;
    private LimitedTextField periodField;
    private JLabel exchangeLabel;
    private JLabel currencyLabel;
    protected JComboBox currencyCombo;
    protected InvoiceItemsTable itemsTable;
    private JButton newButton;
    private JButton editButton;
    private JButton deleteButton;
    private JButton addProjectItemsButton;
    private ExchangeRateTable exchangeRatesTable;
    private JScrollPane exchangeRatesScroll;
    private JPanel taxPanel;
    protected JComboBox taxGroupCombo;
    private JLabel taxesLabel;
    protected JXSpinner dueDaysSpinner;
    private PriceDiscountField discountField;
    private JLabel grandTotalLabel;
    private JLabel grandTotalValue;
    private JLabel paymentsValue;
    protected JXLinkLabel applyDepositLink;
    private JLabel balanceValue;
    private JLabel referenceLabel;
    private LimitedTextField referenceField;
    private JLabel attentionLabel;
    private PlaceholderTextField attentionField;
    private JButton previewButton;

    /**
     * Created fresh in createInvoicePanel; the working invoice, the item, payment and project
     * dialogs and the DataChangeListener all share this DAO, which is what ties edits in those
     * dialogs back to this form.
     */
    protected DAOAccess daoAccess;
    /**
     * Null while no client is selected; the item table, the button states and updateTotals all
     * treat null as an empty invoice.
     */
    protected Invoice invoice; // top-level invoice copy
    /**
     * Lets isInputValid accept an unchanged number: an edited invoice that keeps its own number
     * would otherwise be reported as already existing.
     */
    private String loadedNumber = ""; // number the working invoice started with
    protected UUID uuid;

    /**
     * Checked when the deferred auto-add runs after a client is picked; setting it to false before
     * selecting a client stops the add-project-items dialog from opening on its own.
     */
    protected boolean autoAddItems = true;

    protected JButton configureButton;

    /**
     * Default visibility for each optional field, keyed by the same strings used in the stored
     * JSON settings, in optionalFieldComponents and by CheckBoxDialog; all three start hidden. The
     * map is static, so it is shared by every dialog instance.
     */
    private static final Map<String, Boolean> optionalFields = new HashMap<>();

    static {
        optionalFields.put("invoice.reference", false);
        optionalFields.put("invoice.period", false);
        optionalFields.put("contact.attention", false);
    }

    /**
     * Every key in optionalFields needs an entry here, because updateOptionalFieldsVisibility
     * iterates those keys and uses the looked-up list without a null check.
     */
    private Map<String, List<JComponent>> optionalFieldComponents;

    /**
     * Fills the currency combo and the client and tax group combos, then applies the saved
     * optional-field visibility; this runs after the superclass has created the controls, since
     * they are only built in createInvoicePanel and createButtonsPanel.
     */
    public InvoiceEditorDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        Business business = Repository.getInstance().getData();

        // Selecting the default currency fires the currency action listener; with no working
        // invoice yet, updateExchangeRates only clears and hides the exchange-rate controls and
        // updateTotals shows empty amounts.
        currencyCombo.setModel(new DefaultComboBoxModel<>(business.getCurrencies().toArray()));
        currencyCombo.setSelectedItem(business.getDefaultCurrency());
        // With a single configured currency there is nothing to choose, so the label and combo are
        // hidden while the default currency stays selected.
        currencyLabel.setVisible(business.getCurrencies().size() > 1);
        currencyCombo.setVisible(business.getCurrencies().size() > 1);

        loadClients();

        loadTaxGroups();

        // Components must be mapped before the visibility update, which looks each optional key up
        // in optionalFieldComponents.
        initOptionalFieldComponents();
        updateOptionalFieldsVisibility();

        // Hands the window focus listener the number field, the first field a user normally edits.
        WindowFocuser.attachFocusListener(this, numberField);
    }

    /**
     * Returns the live static map rather than a copy, so changes made through it alter the
     * defaults for every dialog.
     */
    public static Map<String, Boolean> getOptionalFields() {
        return optionalFields;
    }

    private void initOptionalFieldComponents() {
        optionalFieldComponents = new HashMap<>();

        optionalFieldComponents.put("invoice.reference",
                Arrays.asList(referenceLabel, referenceField));
        optionalFieldComponents.put("invoice.period",
                Arrays.asList(periodLabel, periodField));
        optionalFieldComponents.put("contact.attention",
                Arrays.asList(attentionLabel, attentionField));
    }

    /**
     * Reads the stored JSON object of visibility flags and lets each stored entry override the
     * static default; if reading or parsing throws, the empty object stays in place and all
     * defaults apply. For example, a stored {"invoice.reference":true} shows the reference label
     * and field while period and attention keep their default of hidden. Stored values must be
     * JSON booleans, since they are cast to Boolean.
     */
    void updateOptionalFieldsVisibility() {
        JSONObject settings = new JSONObject();
        try {
            // Both the parse and the cast to JSONObject sit inside the try, so a stored value that
            // is not a JSON object also falls back to the defaults.
            settings = (JSONObject) (new JSONParser().parse(
                    AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoicesOptionalFields)));
        } catch (Exception ex) {
        }
        for (String key : optionalFields.keySet()) {
            boolean visible = optionalFields.get(key);
            if (settings.containsKey(key)) {
                visible = (Boolean) settings.get(key);
            }
            for (JComponent component : optionalFieldComponents.get(key)) {
                component.setVisible(visible);
            }
        }
    }

    /**
     * Loads the invoice into the UI
     *
     * @param inv the initial {@link Invoice}
     */
    protected void loadInvoice(Invoice inv) {
        // A client that is no longer active or billable, or a tax group that is no longer enabled,
        // is missing from the combo lists; it is appended so that the setSelectedItem calls below
        // can actually show it.
        if (clientCombo.getModel() instanceof DefaultComboBoxModel) {
            DefaultComboBoxModel model = (DefaultComboBoxModel) clientCombo.getModel();
            if (model.getIndexOf(inv.getClient()) == -1) {
                model.addElement(inv.getClient());
            }
        }
        if (taxGroupCombo.getModel() instanceof DefaultComboBoxModel) {
            DefaultComboBoxModel model = (DefaultComboBoxModel) taxGroupCombo.getModel();
            if (model.getIndexOf(inv.getTaxGroup()) == -1) {
                model.addElement(inv.getTaxGroup());
            }
        }
        // Selecting the client fires the client item listener, which builds a throwaway invoice,
        // generates a number and sets due days and tax group; the steps after this line replace
        // the working invoice and overwrite those fields with the loaded values, so this call has
        // to come first.
        clientCombo.setSelectedItem(inv.getClient());
        // Built after the selection above so it replaces the throwaway invoice the listener
        // created; it uses this dialog's daoAccess, the DAO that the item dialogs and
        // DataChangeListener work on.
        this.invoice = SyncUtils.copyInvoice(inv.getClient(), inv, daoAccess);
        // Recorded from the invoice being loaded so isInputValid can tell an unchanged number from
        // a duplicate.
        loadedNumber = inv.getNumber();

        numberField.setText(inv.getNumber());
        notesArea.setText(inv.getNotes());
        periodField.setText(inv.getPeriod());
        dateField.setSelectedDate(inv.getDate());
        // Fires the currency listener, which rebuilds exchange rates from the working invoice's
        // items and sets its currency; the stored rates are applied again at the end of this
        // method.
        currencyCombo.setSelectedItem(inv.getCurrency());
        dueDaysSpinner.setValue(inv.getDueDays());
        // Fires the tax group action listener, which now writes the group into the working copy
        // created above rather than into the throwaway invoice.
        taxGroupCombo.setSelectedItem(inv.getTaxGroup());
        referenceField.setText(inv.getReference());
        discountField.setMoneyDiscount(inv.getTotalDiscount());
        attentionField.setText(inv.getAttention());

        itemsTable.setInvoice(this.invoice);
        // Applied last so the invoice's stored rates replace whatever the currency listener
        // computed earlier in this method.
        exchangeRatesTable.setExchangeRates(new ArrayList<>(inv.getExchangeRates()));
    }

    /**
     * Fills the fields of the invoice with input values.
     *
     * @param toInvoice {@link Invoice} to write the values to
     */
    protected void writeFieldsToInvoice(Invoice toInvoice) {
        // Copies header fields, exchange rates, tax group and discount from the controls into the
        // target; client and items are not written here, because they already live on the working
        // invoice built through daoAccess.
        String tmpNumber = numberField.getText();
        String tmpNotes = notesArea.getText();
        String tmpPeriod = periodField.getText();
        Date tmpDate = dateField.getSelectedDate();
        Currency tmpCurrency = (Currency) currencyCombo.getSelectedItem();
        TaxGroup tmpTaxGroup = (TaxGroup) taxGroupCombo.getSelectedItem();
        // The spinner uses a SpinnerNumberModel over int values from 0 to 365, so its value is an
        // Integer.
        Integer tmpDueInDays = (Integer) dueDaysSpinner.getValue();

        toInvoice.setDate(tmpDate);
        toInvoice.setNumber(tmpNumber);
        toInvoice.setCurrency(tmpCurrency);
        toInvoice.setDueDays(tmpDueInDays);
        toInvoice.setExchangeRates(new HashSet<>(exchangeRatesTable.getExchangeRates()));
        toInvoice.setTaxGroup(tmpTaxGroup);
        toInvoice.setTotalDiscount(discountField.getMoneyDiscount());
        toInvoice.setReference(referenceField.getText());
        toInvoice.setNotes(tmpNotes);
        toInvoice.setPeriod(tmpPeriod);

        // An empty attention field leaves the target's current attention untouched instead of
        // clearing it; the client's attention only appears as hint text and is not copied in.
        String attention = attentionField.getText();
        if (attention.length() != 0) {
            toInvoice.setAttention(attention);
        }
    }

    /**
     * Fills the period field from the given date range when the field is empty.
     *
     * @param dateRange date range
     */
    void fillPeriodFromRange(DateRange dateRange) {
        // Only fills an empty field, so a period the user typed is kept; with both dates present
        // the text is the start and stop dates in the application's date format joined by " - ",
        // and with either date missing the field stays empty.
        if (periodField.getText().length() == 0) {
            if (dateRange.getStartDate() != null && dateRange.getStopDate() != null) {
                Date from = dateRange.getStartDate();
                Date to = dateRange.getStopDate();
                DateFormat df = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat);
                String startDate = df.format(from);
                String endDate = df.format(to);
                periodField.setText(startDate + " - " + endDate);
            } else {
                periodField.setText("");
            }
        }
    }

    /**
     * Replacing the model drops any extra client that loadInvoice appended; the null entry is
     * sorted together with the clients, so ClientNameComparator must accept null.
     */
    private void loadClients() {
        List<Client> clients = Repository.getInstance().getData().getActiveBillableClients();

        List<Client> clientsWithNull = new ArrayList<>();
        clientsWithNull.add(null);
        clientsWithNull.addAll(clients);

        Collections.sort(clientsWithNull, new ClientNameComparator());
        clientCombo.setModel(new DefaultComboBoxModel<>(clientsWithNull.toArray()));
    }

    /**
     * Unlike the client list, null is added before the sorted groups, so "no tax group" is always
     * the first entry; group names must be non-null for compareTo.
     */
    private void loadTaxGroups() {
        Business data = Repository.getInstance().getData();
        Set<TaxGroup> tmpGroups = data.getEnabledTaxGroups();

        List<TaxGroup> all = new ArrayList<>(tmpGroups);
        List<TaxGroup> withNull = new ArrayList<>();
        withNull.add(null);

        Collections.sort(all, new Comparator<TaxGroup>() {
            @Override
            public int compare(TaxGroup a, TaxGroup b) {
                return a.getName().compareTo(b.getName());
            }
        });
        withNull.addAll(all);

        taxGroupCombo.setModel(new DefaultComboBoxModel<>(withNull.toArray()));

        // With taxes off for the business, the tax selector, the taxes amount and the grand total
        // row are hidden and no group is selected, so invoices carry no tax group.
        if (!data.isTaxesEnabled()) {
            // hide taxes panel
            taxPanel.setVisible(false);
            taxGroupCombo.setSelectedItem(null);
            taxesLabel.setVisible(false);
            grandTotalLabel.setVisible(false);
            grandTotalValue.setVisible(false);
        }
    }

    @Override
    protected JComponent createButtonsPanel() {
        // The configure button passes the current settings JSON and the defaults to
        // CheckBoxDialog; a null result counts as cancelled, otherwise the new JSON is saved and
        // the field visibility is reapplied at once.
        configureButton = new JButton(I18nSupport.getString("common.action.configure"));
        configureButton.setToolTipText(I18nSupport.getString("invoice.action.configureoptionalfields"));
        configureButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                String title = I18nSupport.getString("invoice.action.configureoptionalfields");
                String oldValue = AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoicesOptionalFields);
                String newValue = CheckBoxDialog.showDialog(InvoiceEditorDialog.this, title, oldValue, optionalFields);
                if (newValue != null) {
                    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoicesOptionalFields, newValue);
                    AppSettings.getInstance().save();
                    updateOptionalFieldsVisibility();
                }
            }
        });
        previewButton = new JButton(I18nSupport.getString("common.action.preview"));
        previewButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ev) {
                previewInvoice();
            }
        });

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new GridLayout(1, 2, 5, 0));

        // Keeps the OK/Cancel order of the superclass's cancel button position inside one
        // equal-width grid.
        if (getCancelButtonPosition() == SwingUtilities.RIGHT) {
            leftPanel.add(okButton);
            leftPanel.add(cancelButton);
        } else {
            leftPanel.add(cancelButton);
            leftPanel.add(okButton);
        }

        JPanel resultPanel = new JPanel(new GridBagLayout());
        resultPanel.add(configureButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        resultPanel.add(previewButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The glue is the only cell with horizontal weight, so it takes the spare width and pushes
        // OK and Cancel to the right edge while configure and preview stay on the left.
        resultPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        resultPanel.add(leftPanel, new GridBagConstraints(3, 0, 1, 1, 0, 0,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        return resultPanel;
    }

    @Override
    protected JPanel createContentPanel() {
        // createInvoicePanel runs here; it creates daoAccess and most controls the constructor
        // body uses.
        TransparentTabbedPane tabbedPane = new TransparentTabbedPane();
        tabbedPane.addTab(I18nSupport.getString("invoice"), createInvoicePanel());
        tabbedPane.addTab(I18nSupport.getString("invoice.notes"), createNotesPanel());
        JPanel result = new JPanel();
        result.setLayout(new BorderLayout());
        result.add(tabbedPane, BorderLayout.CENTER);
        return result;
    }

    /**
     * Item, product and time-entry events can change the item rows, so they reload the table and
     * totals; payment and deposit events only affect the amounts, so they just recompute totals.
     */
    class DataChangeListener implements ItemDAOListener,
            ProductDAOListener, TimeEntryDAOListener, PaymentDAOListener, DepositDAOListener {

        @Override
        public void itemRemoved(ItemDAOEvent ev) {
            refresh();
        }

        @Override
        public void itemChanged(ItemDAOEvent ev) {
            refresh();
        }

        @Override
        public void itemAdded(ItemDAOEvent ev) {
            refresh();
        }

        @Override
        public void timeEntryAdded(TimeEntryDAOEvent ev) {
            refresh();
        }

        @Override
        public void timeEntryChanged(TimeEntryDAOEvent ev) {
            refresh();
        }

        @Override
        public void timeEntryMoved(TimeEntryDAOEvent ev) {
            refresh();
        }

        @Override
        public void timeEntryRemoved(TimeEntryDAOEvent ev) {
            refresh();
        }

        @Override
        public void timeEntryAttached(TimeEntryDAOEvent ev) {
            refresh();
        }

        @Override
        public void timeEntryDetached(TimeEntryDAOEvent ev) {
            refresh();
        }

        @Override
        public void productAttached(ProductDAOEvent ev) {
            refresh();
        }

        @Override
        public void productDetached(ProductDAOEvent ev) {
            refresh();
        }

        @Override
        public void productRemoved(ProductDAOEvent ev) {
            refresh();
        }

        @Override
        public void productMoved(ProductDAOEvent ev) {
            refresh();
        }

        @Override
        public void productChanged(ProductDAOEvent ev) {
            refresh();
        }

        @Override
        public void productAdded(ProductDAOEvent ev) {
            refresh();
        }

        @Override
        public void itemAttached(ItemDAOEvent ev) {
            refresh();
        }

        @Override
        public void itemDetached(ItemDAOEvent ev) {
            refresh();
        }

        @Override
        public void paymentAdded(PaymentDAOEvent ev) {
            updateTotals();
        }

        @Override
        public void paymentChanged(PaymentDAOEvent ev) {
            updateTotals();
        }

        @Override
        public void paymentRemoved(PaymentDAOEvent ev) {
            updateTotals();
        }

        @Override
        public void depositAdded(DepositDAOEvent e) {
            updateTotals();
        }

        @Override
        public void depositAttached(DepositDAOEvent e) {
            updateTotals();
        }

        @Override
        public void depositChanged(DepositDAOEvent e) {
            updateTotals();
        }

        @Override
        public void depositDetached(DepositDAOEvent e) {
            updateTotals();
        }

        @Override
        public void depositRemoved(DepositDAOEvent e) {
            updateTotals();
        }

        /**
         * Skips the reload while no client, and so no working invoice, is selected.
         */
        private void refresh() {
            if (invoice != null) {
                itemsTable.refreshItems();
                updateTotals();
            }
        }
    }

    /**
     * daoAccess is created and its listeners registered before any control that can trigger item
     * edits, so every change made through the dialogs below reaches DataChangeListener.
     */
    protected JPanel createInvoicePanel() {
        JPanel ret = new JPanel();
        ret.setLayout(new GridBagLayout());

        // initialize DAO access and add listeners
        daoAccess = new DAOAccessMemory(false);
        DataChangeListener l = new DataChangeListener();
        daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(l);
        daoAccess.getProductDAO().addProductDAOListener(l);
        daoAccess.getItemDAO().addItemDAOListener(l);
        daoAccess.getPaymentDAO().addPaymentDAOListener(l);
        daoAccess.getDepositDAO().addDepositDAOListener(l);

        JLabel numberLabel = new JLabel(I18nSupport.getStringWithColon("invoice.number"));
        numberField = new LimitedTextField();
        numberField.setName("invoice.number");
        numberField.setCharactersLimit(100);
        numberField.setColumns(30);

        JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("invoice.date"));
        dateField = new LocalizedDatePicker();
        dateField.setEditable(true);
        // If the picker refuses to disallow empty selection, the exception is ignored and the
        // picker keeps its prior setting.
        try {
            dateField.setEmptySelectionAllowed(false);
        } catch (DateSelectionException ex) {
        }
        dateField.setPreferredSize(new Dimension(150, dateField.getPreferredSize().height));

        JLabel terms = new JLabel(I18nSupport.getStringWithColon("invoice.terms"));
        // Due days range from 0 to 365 in steps of 1, starting at 0 until a client supplies its
        // own value.
        dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 365, 1));
        dueDaysSpinner.setColumns(4);

        JLabel termsLabel = new JLabel(I18nSupport.getString("measure.days"));
        JPanel termsPanel = new JPanel();
        termsPanel.setLayout(new GridBagLayout());
        termsPanel.add(dueDaysSpinner, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        termsPanel.add(termsLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        periodLabel = new JLabel(I18nSupport.getStringWithColon("invoice.period"));
        periodField = new LimitedTextField();
        periodField.setName("invoice.period");
        periodField.setCharactersLimit(255);
        periodField.setColumns(30);

        taxesLabel = new JLabel();

        taxGroupCombo = new JComboBox<>();
        taxGroupCombo.setRenderer(new TaxGroupCellRenderer());
        // Writes the chosen group into the working invoice before recomputing totals, then
        // repaints the item table so its cells redraw with the new group.
        taxGroupCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (invoice != null) {
                    TaxGroup group = (TaxGroup) taxGroupCombo.getSelectedItem();
                    invoice.setTaxGroup(group);
                    updateTotals();
                    itemsTable.repaint();
                }
            }
        });

        taxPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        taxPanel.add(new JLabel(I18nSupport.getString("taxes") + " = "));
        taxPanel.add(taxGroupCombo);
        taxPanel.add(new JLabel(" :"));

        currencyLabel = new JLabel(I18nSupport.getStringWithColon("invoice.currency"));
        currencyCombo = new JComboBox<>();
        currencyCombo.setRenderer(new CurrencyCellRenderer());
        // updateExchangeRates also calls updateTotals at its end, so the totals are recomputed
        // twice for each currency change.
        currencyCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                updateExchangeRates();
                updateTotals();
            }
        });

        exchangeLabel = new JLabel(I18nSupport.getStringWithColon("currency.exchange"));

        JLabel itemsLabel = new JLabel(I18nSupport.getStringWithColon("items"));

        itemsTable = new InvoiceItemsTable();
        JScrollPane itemsScroll = StripedTable.createStripedScrollPane(itemsTable);
        // Any change in the item rows recomputes totals and exchange rates, so adding an item
        // priced in a new currency adds a rate row for it.
        itemsTable.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent ev) {
                updateTotals();
                updateExchangeRates();
            }
        });
        // Shared by the New button and the item table; the new item reaches the table through
        // daoAccess events, not through a return value.
        AbstractAction newItemAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                NewItemDialog dlg = new NewItemDialog(InvoiceEditorDialog.this, invoice, daoAccess);
                dlg.pack();
                dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                dlg.setVisible(true);
            }
        };
        newButton = new JButton(I18nSupport.getString("common.action.new"));
        newButton.addActionListener(newItemAction);
        itemsTable.setNewAction(newItemAction);

        // Picks an edit dialog by item kind, testing service, product, mileage, expense and
        // regular in that order; the first match wins, and an item matching none of them opens no
        // dialog. The Edit button is enabled only while a row is selected.
        BaseAction editItemAction = new BaseAction("") {
            @Override
            public void actionPerformed(ActionEvent ev) {
                Item item = (Item) itemsTable.getSelectedRowValue();
                if (item.isServiceItem()) {
                    // Task item
                    EditTaskItemDialog dlg = new EditTaskItemDialog(InvoiceEditorDialog.this, item, daoAccess);
                    dlg.pack();
                    dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                    dlg.setVisible(true);
                } else if (item.isProductItem()) {
                    // Product item
                    ItemProductEditDialog dlg = new ItemProductEditDialog(InvoiceEditorDialog.this, item, daoAccess);
                    dlg.pack();
                    dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                    dlg.setVisible(true);
                } else if (item.isMileageItem()) {
                    // Mileage item
                    ItemProjectEditDialog dlg = new ItemProjectEditDialog(InvoiceEditorDialog.this, item, daoAccess);
                    dlg.pack();
                    dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                    dlg.setVisible(true);
                } else if (item.isExpenseItem()) {
                    // Expense item
                    EditExpenseItemDialog dlg = new EditExpenseItemDialog(InvoiceEditorDialog.this, item, daoAccess);
                    dlg.pack();
                    dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                    dlg.setVisible(true);
                } else if (item.isRegularItem()) {
                    // Regular item
                    ItemEditDialog dlg = new ItemEditDialog(InvoiceEditorDialog.this, item, daoAccess);
                    dlg.pack();
                    dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                    dlg.setVisible(true);
                }
            }
        };
        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        editButton.addActionListener(editItemAction);
        itemsTable.setEditAction(editItemAction);

        deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Deletes each selected item through the dialog's own DAO, then reloads the table
                // once after the loop.
                List<Item> itemsToDelete = (List<Item>) itemsTable.getRowValues(itemsTable.getSelectedRows());
                for (Item item : itemsToDelete) {
                    SyncUtils.delete(item, daoAccess);
                }
                itemsTable.refreshItems();
            }
        });

        addProjectItemsButton = new JButton(I18nSupport.getString("invoice.action.addprojectitems"));
        addProjectItemsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                addProjectItems();
            }
        });

        discountField = new PriceDiscountField();
        // The discount is written into the working invoice before updateTotals, so the recomputed
        // grand total and balance already include it.
        discountField.addPropertyChangeListener("moneyDiscount", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent ev) {
                if (invoice != null) {
                    invoice.setTotalDiscount(discountField.getMoneyDiscount());
                }
                updateTotals();
            }
        });
        grandTotalLabel = new JLabel(I18nSupport.getStringWithColon("invoice.grandtotal"));
        grandTotalValue = new JLabel();

        JLabel paymentsLabel = new JLabel(I18nSupport.getStringWithColon("payments"));
        paymentsValue = new JLabel();

        JLabel balanceLabel = new JLabel(I18nSupport.getStringWithColon("invoice.balance"));
        balanceValue = new JLabel();

        // Stays hidden until a client with a nonzero deposit balance in the selected currency is
        // picked; the font is one point smaller than the default label font.
        applyDepositLink = new JXLinkLabel(I18nSupport.getString("payment.applydeposit"));
        applyDepositLink.setVisible(false);
        Font fnt = applyDepositLink.getFont();
        applyDepositLink.setFont(fnt.deriveFont((float) fnt.getSize() - 1));
        applyDepositLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ev) {
                // The typed number is copied onto the working invoice first, so the payment dialog
                // sees the number currently shown in the form rather than the one the invoice was
                // created with.
                invoice.setNumber(numberField.getText());
                NewPaymentDialog dlg = new NewPaymentDialog(InvoiceEditorDialog.this, invoice, daoAccess);
                // The invoice is fixed to this one and the payment is marked as a deposit
                // application.
                dlg.setInvoiceEnabled(false);
                dlg.setDepositApplied(true);
                dlg.pack();
                dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                dlg.setVisible(true);
            }
        });

        // Rows: buttons, glue, total label and discount field; tax selector spanning six columns
        // with the taxes amount; grand total; payments; deposit link; balance. Column 6 holds
        // every amount so they line up on the right.
        JPanel commandsPanel = new JPanel();
        commandsPanel.setLayout(new GridBagLayout());
        commandsPanel.add(newButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        commandsPanel.add(editButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        commandsPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        commandsPanel.add(addProjectItemsButton, new GridBagConstraints(3, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        commandsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(4, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        commandsPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.total")), new GridBagConstraints(5, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        commandsPanel.add(discountField, new GridBagConstraints(6, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        commandsPanel.add(taxPanel, new GridBagConstraints(0, 1, 6, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        commandsPanel.add(taxesLabel, new GridBagConstraints(6, 1, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        commandsPanel.add(grandTotalLabel, new GridBagConstraints(5, 2, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        commandsPanel.add(grandTotalValue, new GridBagConstraints(6, 2, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        commandsPanel.add(paymentsLabel, new GridBagConstraints(5, 3, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        commandsPanel.add(paymentsValue, new GridBagConstraints(6, 3, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        commandsPanel.add(applyDepositLink, new GridBagConstraints(0, 4, 6, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        commandsPanel.add(balanceLabel, new GridBagConstraints(5, 5, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        commandsPanel.add(balanceValue, new GridBagConstraints(6, 5, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

        exchangeRatesTable = new ExchangeRateTable();
        // Rates the user edits in the table are copied into the working invoice as a set, and
        // totals are recomputed right away.
        exchangeRatesTable.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent ev) {
                if (invoice != null) {
                    invoice.setExchangeRates(new HashSet<>(exchangeRatesTable.getExchangeRates()));
                    updateTotals();
                }
            }
        });
        exchangeRatesScroll = StripedTable.createStripedScrollPane(exchangeRatesTable);

        JLabel clientLabel = new JLabel(I18nSupport.getStringWithColon("client"));
        clientCombo = new JComboBox<>();
        clientCombo.setRenderer(new ClientCellRenderer());
        // JComboBox fires DESELECTED for the old item and SELECTED for the new one, but no
        // SELECTED event when the new item is null; the condition therefore handles each non-null
        // selection once, on SELECTED, and clearing the client on its DESELECTED event.
        clientCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ev) {
                Client selectedClient = (Client) clientCombo.getSelectedItem();
                if ((ev.getStateChange() == ItemEvent.SELECTED) || selectedClient == null) {
                    if (selectedClient != null) {
                        // generate a temporary invoice attached to the selected client,
                        // which will be the basis for the actual invoice:
                        Invoice newInvoice = new Invoice(new Date(), "",
                                Currency.getInstance(Locale.getDefault()), 0);
                        newInvoice.setTaxesTotalRoundingMode(
                                Repository.getInstance().getData().getTaxesTotalRoundingMode());
                        invoice = SyncUtils.copyInvoice(selectedClient, newInvoice, daoAccess);
                        // Taken from the new working invoice; loadInvoice replaces it afterwards
                        // when an existing invoice is being edited.
                        loadedNumber = invoice.getNumber();
                        attentionField.setHintText(selectedClient.getAttention());
                    } else {
                        invoice = null;
                    }
                    itemsTable.setInvoice(invoice);
                    // Taxes apply only to a client who is not tax exempt and whose business has
                    // taxes enabled; the default tax group is then preselected, otherwise the
                    // group is cleared and the selector disabled.
                    if (selectedClient != null && !selectedClient.isTaxExempt()&& selectedClient.getBusiness().isTaxesEnabled()) {
                        Business data = Repository.getInstance().getData();
                        TaxGroup defaultTaxGroup = data.getDefaultTaxGroup();
                        taxGroupCombo.setSelectedItem(defaultTaxGroup);
                        taxGroupCombo.setEnabled(true);
                    } else {
                        taxGroupCombo.setSelectedItem(null);
                        taxGroupCombo.setEnabled(false);
                    }
                    if (selectedClient == null) {
                        dueDaysSpinner.setValue(0);
                    } else {
                        dueDaysSpinner.setValue(selectedClient.getDueDays());
                    }
                    // Regenerated on every client change, including a change to no client, so a
                    // number typed before picking a client is overwritten.
                    numberField.setText(Repository.getInstance().getData().generateInvoiceNumber(selectedClient));
                    updateTotals();
                    updateButtonStates();
                    // Deferred with invokeLater so the selection event finishes first; it only
                    // runs when the client combo is enabled and the client has uninvoiced
                    // elements, and autoAddItems is read when the deferred task runs, not at
                    // scheduling time.
                    if (invoice != null && invoice.getClient().hasUninvoicedElements()
                            && clientCombo.isEnabled()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (autoAddItems) {
                                    addProjectItems();
                                }
                            }
                        });
                    }
                    // A client with a locale switches the invoice currency to that locale's
                    // currency, which fires the currency listener and rebuilds the exchange rates.
                    if (selectedClient != null && selectedClient.getLocale() != null) {
                        currencyCombo.setSelectedItem(Currency.getInstance(selectedClient.getLocale()));
                    }
                    // The text lists the whole deposit bag, but visibility depends only on the
                    // deposit in the currently selected currency.
                    if (selectedClient != null) {
                        MoneyBag deposits = invoice.getClient().getDepositsBalance();
                        applyDepositLink.setText(I18nSupport.getStringWithFormat(
                                "payment.applydeposit", deposits));
                        applyDepositLink.setVisible(!deposits.get((Currency) currencyCombo.getSelectedItem()).isZero());
                    } else {
                        applyDepositLink.setVisible(false);
                    }
                }
            }
        });
        newClientLink = new JXLinkLabel(I18nSupport.getString("client.action.new"));
        // The listener is put on the repository's client DAO, not the dialog's in-memory one, and
        // is removed once setVisible returns; only a new client that is active and billable
        // reloads the list and is selected, which fires the client item listener above.
        newClientLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ev) {
                ClientDAOListener listener = new ClientDAOListener() {
                    @Override
                    public void clientRemoved(ClientDAOEvent ev) {
                    }

                    @Override
                    public void clientChanged(ClientDAOEvent ev) {
                    }

                    @Override
                    public void clientAdded(ClientDAOEvent ev) {
                        Client client = ev.getClient();
                        if (client.isActive() && client.isBillable()) {
                            // reload the client list and select new client
                            loadClients();
                            clientCombo.setSelectedItem(client);
                        }
                    }
                };
                Repository.getInstance().getDAOAccess().getClientDAO().addClientDAOListener(listener);
                JDialog addDlg = new NewClientDialog(InvoiceEditorDialog.this, Repository.getInstance().getData());
                addDlg.pack();
                addDlg.setLocationRelativeTo(InvoiceEditorDialog.this);
                addDlg.setVisible(true);
                Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(listener);
            }
        });

        JPanel clientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        clientPanel.add(clientCombo);
        clientPanel.add(Box.createHorizontalStrut(10));
        clientPanel.add(newClientLink);

        itemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent ev) {
                updateButtonStates();
            }
        });

        // Sets the initial button state: with no working invoice yet, New and Add project items
        // are disabled, and with no selection Edit and Delete are too.
        updateButtonStates();

        referenceLabel = new JLabel(I18nSupport.getStringWithColon("invoice.reference"));
        referenceField = new LimitedTextField();
        referenceField.setName("invoice.reference");
        referenceField.setCharactersLimit(100);
        referenceField.setColumns(30);

        attentionLabel = new JLabel(I18nSupport.getStringWithColon("contact.attention"));
        attentionField = new PlaceholderTextField();
        attentionField.setName("contact.attention");
        attentionField.setCharactersLimit(255);
        attentionField.setColumns(30);

        // GridBagLayout falls back to minimum sizes when space runs short, so pinning them to the
        // preferred size keeps these fields from collapsing in a narrow window.
        attentionField.setMinimumSize(attentionField.getPreferredSize());

        numberField.setMinimumSize(numberField.getPreferredSize());
        referenceField.setMinimumSize(referenceField.getPreferredSize());
        periodField.setMinimumSize(periodField.getPreferredSize());

        // header
        ret.add(clientLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(clientPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(attentionLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(attentionField, new GridBagConstraints(1, 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(numberLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        ret.add(numberField, new GridBagConstraints(1, 2, 3, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        ret.add(dateLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(dateField, new GridBagConstraints(1, 3, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(terms, new GridBagConstraints(0, 4, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(termsPanel, new GridBagConstraints(1, 4, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(referenceLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(referenceField, new GridBagConstraints(1, 5, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(periodLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(periodField, new GridBagConstraints(1, 6, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(currencyLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        ret.add(currencyCombo, new GridBagConstraints(1, 7, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        ret.add(exchangeLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ret.add(exchangeRatesScroll, new GridBagConstraints(1, 8, 3, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // center
        ret.add(itemsLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        ret.add(itemsScroll, new GridBagConstraints(1, 9, 3, 1, 2, 2,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));

        // bottom
        ret.add(commandsPanel, new GridBagConstraints(1, 10, 3, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // The default OK label is "create"; subclasses can set another label after this panel is
        // built.
        okButton.setText(I18nSupport.getString("common.action.create"));

        return ret;
    }

    /**
     * Notes sit in their own tab with a 4000 character limit and word wrapping; they are read back
     * in writeFieldsToInvoice.
     */
    private JPanel createNotesPanel() {
        JPanel ret = new JPanel();

        notesArea = new JXTextArea(10, 30);
        notesArea.setName("invoice.notes");
        notesArea.setCharactersLimit(4000);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        ret.setLayout(new BorderLayout());
        ret.add(new JScrollPane(notesArea), BorderLayout.CENTER);

        return ret;
    }

    /**
     * Used by the Add project items button and the deferred auto-add after a client is chosen;
     * after the dialog closes, the buttons and items are refreshed, since the add-items
     * availability and the item rows may have changed.
     */
    private void addProjectItems() {
        AddProjectItemsDialog dlg = new AddProjectItemsDialog(this, invoice, daoAccess);
        dlg.pack();
        dlg.setLocationRelativeTo(InvoiceEditorDialog.this);
        dlg.setVisible(true);

        updateButtonStates();
        itemsTable.refreshItems();
    }

    /**
     * New needs a working invoice, Edit and Delete need a selected row, and Add project items
     * needs a client that still has uninvoiced elements.
     */
    private void updateButtonStates() {
        boolean hasSelection = itemsTable.hasSelectedRow();
        newButton.setEnabled(invoice != null);
        editButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
        addProjectItemsButton.setEnabled(
                invoice != null && invoice.getClient().hasUninvoicedElements());
    }

    /**
     * Keeps exactly one rate per foreign item currency toward the invoice currency. Example:
     * target USD, items in USD, EUR and GBP, and an existing EUR to USD rate: the needed set is
     * {EUR, GBP}, the EUR rate is kept, GBP to USD is added, and any other rate is removed.
     * Switching the target to EUR discards the list, because its first rate targets USD, and
     * creates USD to EUR and GBP to EUR.
     */
    private void updateExchangeRates() {
        Currency targetCurrency = (Currency) currencyCombo.getSelectedItem();

        // update table model
        List<ExchangeRate> tmpList = exchangeRatesTable.getExchangeRates();
        // Only the first rate's target is checked here; the removal loop below also drops any
        // remaining rate with another target.
        if (!tmpList.isEmpty() && !tmpList.get(0).getTarget().equals(targetCurrency)) {
            tmpList = new ArrayList<ExchangeRate>();
        }
        if (invoice != null) {
            Set<Currency> neededCurrencies = new HashSet<Currency>();
            for (Item item : invoice.getItems()) {
                Currency c = item.getRegularPrice().getCurrency();
                if (!c.equals(targetCurrency)) {
                    neededCurrencies.add(c);
                }
            }
            // Currencies that already have a rate keep it, so values the user entered are not lost
            // when items change.
            for (Currency neededCurrency : neededCurrencies) {
                boolean currencyFound = false;
                for (ExchangeRate tmpRate : tmpList) {
                    if (tmpRate.getSource().equals(neededCurrency)) {
                        currencyFound = true;
                    }
                }
                if (!currencyFound) {
                    tmpList.add(new ExchangeRate(neededCurrency, targetCurrency));
                }
            }
            Iterator<ExchangeRate> it = tmpList.iterator();
            while (it.hasNext()) {
                ExchangeRate r = it.next();
                if (!neededCurrencies.contains(r.getSource())
                        || !r.getTarget().equals(targetCurrency)) {
                    it.remove();
                }
            }
        }
        // Without a working invoice the list is only shown in the table; the invoice currency is
        // set only when an invoice exists.
        if (invoice != null) {
            invoice.setExchangeRates(new HashSet<>(tmpList));
            invoice.setCurrency(targetCurrency);
        }
        exchangeRatesTable.setExchangeRates(tmpList);

        // show or hide the controls
        boolean show = !tmpList.isEmpty();
        exchangeRatesScroll.setVisible(show);
        exchangeLabel.setVisible(show);

        updateTotals();
    }

    /**
     * Without a working invoice each amount comes from Money.valueOf(); the discount field gets
     * the regular total as its basis, and while no discount is enabled the field simply shows that
     * total.
     */
    private void updateTotals() {
        Money total = (invoice != null ? invoice.getRegularTotal() : Money.valueOf());
        Money taxesTotal = (invoice != null ? invoice.getTaxesTotal() : Money.valueOf());
        Money grandTotal = (invoice != null ? invoice.getGrandTotal() : Money.valueOf());
        Money paymentsTotal = (invoice != null ? invoice.getPaymentsTotal() : Money.valueOf());
        Money balance = (invoice != null ? invoice.getBalance() : Money.valueOf());

        discountField.setRegularPrice(total);
        if (!discountField.getMoneyDiscount().isEnabled()) {
            discountField.setText(total.toString());
        }
        taxesLabel.setText(taxesTotal.toString());
        grandTotalValue.setText(grandTotal.toString());
        paymentsValue.setText(paymentsTotal.toString());
        balanceValue.setText(balance.toString());

        if (invoice != null) {
            MoneyBag deposits = invoice.getClient().getDepositsBalance();
            Money deposit = deposits.get((Currency) currencyCombo.getSelectedItem());
            // Applying a deposit is offered only when the client has a deposit in the selected
            // currency and the invoice still has a nonzero balance.
            applyDepositLink.setEnabled(!deposit.isZero() && !balance.isZero());
            applyDepositLink.setText(I18nSupport.getStringWithFormat(
                    "payment.applydeposit", deposits));
        }
    }

    /**
     * Window bounds are stored on the cancel path before the superclass closes the dialog.
     */
    @Override
    protected void cancelHandler() {
        // save window bounds
        WindowBounds.saveBounds(this, com.branolio.config.AppSettings.invoiceWindowBounds);

        super.cancelHandler();
    }

    /**
     * Returns currentDueDate for yes and null for no, and null without asking when either due date
     * is missing or the two are equal. The message shows the recurrence and the current, today,
     * current due and two-months-ahead dates in the application's date format.
     */
    protected LocalDate chooseNextInvoiceDate(RecurringInvoice recInv,
            LocalDate currentDate, LocalDate today,
            LocalDate currentDueDate, LocalDate twoMonthsAheadDueDate) throws Exception {
        /**
         * When the two candidate next dates differ, the user is asked whether
         * to use the first one; answering no leaves the choice to the caller.
         */
        if (currentDueDate != null && twoMonthsAheadDueDate != null
                && !currentDueDate.equals(twoMonthsAheadDueDate)) {
            Object[] s = new Object[]{
                I18nSupport.getString("common.action.yes"),
                I18nSupport.getString("common.action.no"),
                I18nSupport.getString("common.action.cancel")
            };
            DateTimeFormatter df = AppSettings.getInstance().getDateTimeFormatter(com.branolio.config.AppSettings.dateFormat);
            int ret = JOptionPane.showOptionDialog(this, I18nSupport.getStringWithFormat(
                    "invoice.message.nextinvoicedate",
                    recInv.getRecurrence().toString(),
                    df.format(currentDate),
                    df.format(today),
                    df.format(currentDueDate),
                    df.format(twoMonthsAheadDueDate)),
                    getTitle(),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null, s, s[0]);
            if (ret == 0) {
                return currentDueDate;
            } else if (ret == 1) {
                return null;
            } else {
                /**
                 * Operation canceled.
                 */
                throw new Exception();
            }
        }

        return null;
    }

    /**
     * Sets the chosen start date on the object makeCopy returns and installs it on the recurring
     * invoice, marks it updated now, and persists it through the repository's DAO rather than the
     * dialog's in-memory one.
     */
    protected void updateRecurrenceStartDate(RecurringInvoice recInv, LocalDate chosenDate) {
        DateRecurrence copy = recInv.getRecurrence().makeCopy();
        copy.setStartDate(chosenDate);
        recInv.setRecurrence(copy);
        recInv.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getRecurringInvoiceDAO().persist(recInv);
    }

    /**
     * Validates first, then writes the form into the working invoice itself, so the preview shows
     * unsaved edits and the working invoice keeps them afterwards.
     */
    private void previewInvoice() {
        if (!isInputValid()) {
            return;
        }

        writeFieldsToInvoice(invoice);

        JDialog dlg = new InvoiceViewDialog(InvoiceEditorDialog.this, invoice);
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     * Checks in order: a client is chosen, the number is not empty, the number is not already used
     * by another invoice, the invoice has items, and no text field exceeds its character limit;
     * the first failure shows a message and returns false.
     */
    @Override
    protected boolean isInputValid() {
        if (((Client) clientCombo.getSelectedItem()) == null) {
            JOptionPane.showOptionDialog(InvoiceEditorDialog.this, I18nSupport.getStringWithFormat(
                    "invoice.message.noclientwarning",
                    numberField.getText()),
                    this.getTitle(), JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, new Object[]{I18nSupport.getString("common.action.close")}, null);
            return false;
        }
        String tmpNumber = numberField.getText();
        // Deliberately shadows the field: duplicate numbers must be looked up among the stored
        // invoices in the repository, not in the dialog's in-memory DAO, which holds only the
        // working invoice.
        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        if (tmpNumber.length() == 0) {
            JOptionPane.showOptionDialog(InvoiceEditorDialog.this, I18nSupport.getStringWithFormat("invoice.message.validinvoice",
                    numberField.getText()),
                    this.getTitle(), JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, new Object[]{I18nSupport.getString("common.action.close")}, null);
            // give focus to the number field
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    numberField.requestFocusInWindow();
                    numberField.selectAll();
                }
            });
            return false;
        } else if (!tmpNumber.equals(loadedNumber)
                && daoAccess.getInvoiceDAO().hasInvoice(tmpNumber)) {
            JOptionPane.showOptionDialog(InvoiceEditorDialog.this, I18nSupport.getStringWithFormat("invoice.message.existinginvoice",
                    numberField.getText()),
                    this.getTitle(), JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, new Object[]{I18nSupport.getString("common.action.close")}, null);
            // give focus to the number field
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    numberField.requestFocusInWindow();
                    numberField.selectAll();
                }
            });
            return false;
        } else if (invoice.getItems().isEmpty()) {
            JOptionPane.showOptionDialog(InvoiceEditorDialog.this, I18nSupport.getStringWithFormat(
                    "invoice.message.validinvoice",
                    numberField.getText()), getTitle(), JOptionPane.OK_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, new Object[]{I18nSupport.getString("common.action.close")}, null);
            return false;
        }

        JTextComponent textComponent = TextComponentSupport.findExceededComponent(this);
        if (textComponent != null) {
            JOptionPane.showMessageDialog(this,
                    TextComponentSupport.getCharactersLimitMessage(textComponent),
                    this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

}
