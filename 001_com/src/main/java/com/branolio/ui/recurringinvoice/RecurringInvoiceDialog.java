/*
 * Builds an abstract dialog for editing a recurring invoice: its client, name, recurrence
 * schedule, payment terms, currency, project-billing flag and line items. The constructor relies
 * on createContentPanel having already built every widget, then fills the currency and client
 * lists. loadInvoice copies an existing invoice into the widgets and applyToInvoice writes the
 * name, recurrence, terms, currency and flag back, with buildRecurrence turning the schedule
 * widgets into a DateRecurrence. Any change to a schedule widget calls refreshNextSchedule, which
 * reads the last schedule date and occurrence count kept as client properties on
 * lastScheduleLabel. isInputValid decides whether OK may close the dialog, and cancelHandler saves
 * the window bounds before closing.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRecurrence;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.ClientDAOEvent;
import com.branolio.repository.dao.event.ClientDAOListener;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.client.NewClientDialog;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.dialogs.WindowBounds;
import com.branolio.util.sort.ClientNameComparator;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.awt.Component;
import java.awt.Dialog;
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
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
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
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.threeten.extra.DayOfMonth;

/**
 * Holds the shared form, listeners and validation; the protected loadInvoice, applyToInvoice,
 * getNextScheduleDate and refreshNextSchedule are what subclasses build on.
 */
public abstract class RecurringInvoiceDialog extends OkCancelDialog {

    protected JComboBox clientComboBox;
    protected JXLinkLabel newClientLink;
    protected LimitedTextField nameField;
    protected LocalizedDatePicker startDatePicker;
    /**
     * Holds the start date picker; it is shown only while the invoice has produced no invoices
     * yet, since after that the start date is replaced by the last schedule text.
     */
    protected JPanel firstSchedulePanel;
    /**
     * Besides its text, this label carries the dialog's schedule state as client properties "date"
     * (last generated date) and "occurrences" (number generated); both stay null until loadInvoice
     * finds at least one generated invoice.
     */
    protected JLabel lastScheduleLabel;
    protected JXSpinner intervalSpinner;
    protected SearchableComboBox<DateRecurrence.Frequency> frequencyCombo;
    protected SearchableComboBox<DayOfMonth> dayOfMonthCombo;
    protected SearchableComboBox<DayOfWeek> dayOfWeekCombo;
    protected SearchableComboBox<DateRecurrence.EndType> endTypeCombo;
    protected LocalizedDatePicker endDatePicker;
    protected JXSpinner countSpinner;
    /**
     * Visible only when there is a last schedule date and the recurrence yields a next date; see
     * refreshNextSchedule.
     */
    protected JPanel nextSchedulePanel;
    protected DateLinkLabel nextScheduleField;
    private JXSpinner dueDaysSpinner;
    private JLabel currencyLabel;
    private JComboBox currencyCombo;
    /**
     * The project-billing flag; when ticked, isInputValid accepts an invoice with no items.
     */
    private JCheckBox uninvoicedCheckBox;
    protected RecurringInvoiceItemTable itemsTable;
    private JButton newItemButton;
    private JButton editItemButton;
    private JButton deleteItemButton;
    private JLabel totalLabel;

    /**
     * The widgets used below are created in createContentPanel, so they must already exist when
     * the superclass constructor returns, or these calls would fail with a NullPointerException.
     */
    public RecurringInvoiceDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        Business business = Repository.getInstance().getData();
        // The currency list comes from the business; with one currency the label and combo are
        // hidden below, but that currency is still selected here, so applyToInvoice still writes
        // it.
        currencyCombo.setModel(new DefaultComboBoxModel(business.getCurrencies().toArray()));
        currencyCombo.setSelectedItem(business.getDefaultCurrency());
        currencyLabel.setVisible(business.getCurrencies().size() > 1);
        currencyCombo.setVisible(business.getCurrencies().size() > 1);

        // Order matters: the client model is filled first so that updateButtonStates sees its
        // selection, then the total is shown for the still empty items table.
        loadClients();
        updateButtonStates();
        updateTotal();
    }

    /**
     * Copies an invoice into the widgets; the later steps are ordered so that listeners fired by
     * earlier ones do not overwrite values loaded here.
     */
    protected void loadInvoice(RecurringInvoice invoice) {
        if (clientComboBox.getModel() instanceof DefaultComboBoxModel) {
            DefaultComboBoxModel model = (DefaultComboBoxModel) clientComboBox.getModel();
            // The list holds only active billable clients, so an invoice whose client is no longer
            // one of them gets that client appended, or it could not be selected.
            if (model.getIndexOf(invoice.getClient()) == -1) {
                model.addElement(invoice.getClient());
            }
        }
        clientComboBox.setSelectedItem(invoice.getClient());
        nameField.setText(invoice.getName());

        // Once the invoice has produced invoices, the last date and count are stored on the label
        // for getNextScheduleDate, and the first-schedule picker is hidden in favour of the label.
        boolean lastScheduleVisible = !invoice.getInvoices().isEmpty();
        if (lastScheduleVisible) {
            lastScheduleLabel.putClientProperty("date", invoice.getLastDate());
            lastScheduleLabel.putClientProperty("occurrences", invoice.getInvoices().size());
            // The date is formatted with the application's configured date format and put into the
            // localized last-schedule message.
            lastScheduleLabel.setText(
                    I18nSupport.getStringWithFormat(
                            "recurringinvoice.instance.last.schedule",
                            new String[]{invoice.getLastDate().format(
                                    AppSettings.getInstance().getDateTimeFormatter(
                                            com.branolio.config.AppSettings.dateFormat
                                    )
                            )}
                    )
            );
        }
        lastScheduleLabel.setVisible(lastScheduleVisible);

        startDatePicker.setLocalDate(invoice.getRecurrence().getStartDate());
        // The loaded start date is also kept on the picker as the "default" client property,
        // separate from whatever date the user selects later.
        startDatePicker.putClientProperty("default", invoice.getRecurrence().getStartDate());
        firstSchedulePanel.setVisible(!lastScheduleVisible);

        // The frequency must be set before the day combos: the frequency listener resets the week
        // day to Monday or the month day to the 1st on each change, which would otherwise
        // overwrite the loaded day.
        frequencyCombo.setSelectedItem(invoice.getRecurrence().getFrequency());
        intervalSpinner.setValue(invoice.getRecurrence().getInterval());
        dayOfMonthCombo.setSelectedItem(invoice.getRecurrence().getDayOfMonth());
        dayOfWeekCombo.setSelectedItem(invoice.getRecurrence().getDayOfWeek());

        // Likewise the end type is set first, so its listener shows the matching end date picker
        // or count spinner before the value is loaded into it.
        DateRecurrence.EndType endType = invoice.getRecurrence().getEndType();
        endTypeCombo.setSelectedItem(endType);
        if (endType.equals(DateRecurrence.EndType.DATE)) {
            endDatePicker.setLocalDate(invoice.getRecurrence().getEndDate());
        } else if (endType.equals(DateRecurrence.EndType.COUNT)) {
            countSpinner.setValue(invoice.getRecurrence().getCount());
        }

        // Selecting the client above already set the due days and possibly the currency from the
        // client; setting them again here makes the invoice's own values win.
        dueDaysSpinner.setValue(invoice.getDueDays());
        currencyCombo.setSelectedItem(invoice.getCurrency());
        uninvoicedCheckBox.setSelected(invoice.isProjectBillingEnabled());

        // Items are copied into new objects, so adding, editing or deleting in the table does not
        // change the invoice's own items.
        List<RecurringInvoiceItem> items = new ArrayList<>();
        for (RecurringInvoiceItem item : invoice.getRecurringInvoiceItems()) {
            RecurringInvoiceItem clonedItem = new RecurringInvoiceItem();
            clonedItem.copyFrom(item);
            items.add(clonedItem);
        }
        itemsTable.setItems(items);
    }

    /**
     * Writes only name, recurrence, due days, currency and the project-billing flag; the client
     * and the item list are not written here and are left to the caller.
     */
    protected void applyToInvoice(RecurringInvoice invoice) {
        String name = nameField.getText();
        DateRecurrence recurrence = buildRecurrence();
        // The spinner models are built from int arguments, so their values are Integers and the
        // casts hold.
        int dueDays = (Integer) dueDaysSpinner.getValue();
        Currency currency = (Currency) currencyCombo.getSelectedItem();
        boolean projectBillingEnabled = uninvoicedCheckBox.isSelected();

        invoice.setName(name);
        invoice.setRecurrence(recurrence);
        invoice.setDueDays(dueDays);
        invoice.setCurrency(currency);
        invoice.setProjectBillingEnabled(projectBillingEnabled);
    }

    /**
     * Reads the schedule widgets into a new DateRecurrence, keeping only the fields that the
     * chosen frequency and end type use and passing null for the rest.
     */
    private DateRecurrence buildRecurrence() {
        DateRecurrence.Frequency frequency = (DateRecurrence.Frequency) frequencyCombo.getSelectedItem();
        Integer interval = (Integer) intervalSpinner.getValue();
        DayOfWeek dayOfWeek = null;
        DayOfMonth dayOfMonth = null;
        // Example: WEEKLY, interval 2, Tuesday, end type NONE gives new DateRecurrence(WEEKLY, 2,
        // TUESDAY, null, start, null, null); the month day combo is ignored even if it holds a
        // value.
        if (frequency.equals(DateRecurrence.Frequency.WEEKLY)) {
            dayOfWeek = (DayOfWeek) dayOfWeekCombo.getSelectedItem();
        } else if (frequency.equals(DateRecurrence.Frequency.MONTHLY)) {
            dayOfMonth = (DayOfMonth) dayOfMonthCombo.getSelectedItem();
        }
        LocalDate startDate = startDatePicker.getLocalDate();
        LocalDate endDate = null;
        Integer count = null;
        DateRecurrence.EndType endType = (DateRecurrence.EndType) endTypeCombo.getSelectedItem();
        // With end type NONE both endDate and count stay null; DATE keeps only the picker date and
        // COUNT only the spinner value.
        if (endType.equals(DateRecurrence.EndType.DATE)) {
            endDate = endDatePicker.getLocalDate();
        } else if (endType.equals(DateRecurrence.EndType.COUNT)) {
            count = (Integer) countSpinner.getValue();
        }
        return new DateRecurrence(frequency, interval, dayOfWeek, dayOfMonth, startDate, endDate, count);
    }

    /**
     * Before any invoice exists the label has no properties, so a null last date and occurrence
     * count 0 are passed to the recurrence built from the current widget values.
     */
    protected LocalDate getNextScheduleDate() {
        LocalDate lastSchedule = (LocalDate) lastScheduleLabel.getClientProperty("date");
        Integer occurrenceNumber = (Integer) lastScheduleLabel.getClientProperty("occurrences");
        if (occurrenceNumber == null) {
            occurrenceNumber = 0;
        }
        return buildRecurrence().getNextOccurrenceDate(lastSchedule, occurrenceNumber);
    }

    /**
     * Recomputes the next date from the current widgets; the panel is hidden when there is no last
     * schedule, as for a new invoice, or when the recurrence returns no next date.
     */
    protected void refreshNextSchedule() {
        LocalDate lastSchedule = (LocalDate) lastScheduleLabel.getClientProperty("date");
        LocalDate nextSchedule = getNextScheduleDate();
        nextScheduleField.setDate(nextSchedule);
        nextSchedulePanel.setVisible(lastSchedule != null && nextSchedule != null);
    }

    /**
     * Rebuilds the client list from the business's active billable clients, with a leading null
     * entry meaning no client, sorted by ClientNameComparator; the new model replaces the old one
     * and so drops the previous selection.
     */
    private void loadClients() {
        Business dao = Repository.getInstance().getData();
        List<Client> clients = dao.getActiveBillableClients();
        List<Client> allClients = new ArrayList<>();
        allClients.add(null);
        allClients.addAll(clients);
        Collections.sort(allClients, new ClientNameComparator());
        clientComboBox.setModel(new DefaultComboBoxModel(allClients.toArray()));
    }

    /**
     * Builds every widget and the layout; the constructor depends on this having run. Listener
     * order matters: refreshNextSchedule is attached only after lastScheduleLabel and
     * nextScheduleField exist, because it reads them.
     */
    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("recurringinvoice.name"));
        nameField = new LimitedTextField();
        nameField.setName("recurringinvoice.name");
        nameField.setCharactersLimit(255);
        nameField.setColumns(30);

        JLabel clientLabel = new JLabel(I18nSupport.getStringWithColon("client"));
        clientComboBox = new JComboBox();
        clientComboBox.setRenderer(new ClientListCellRenderer());
        // Combo boxes fire separate events for deselecting the old item and selecting the new one;
        // this listener reads the current selection, so both events give the same result.
        clientComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                Client client = (Client) clientComboBox.getSelectedItem();
                if (client == null) {
                    // With no client the terms fall back to 0 days; otherwise they take the
                    // client's due days.
                    dueDaysSpinner.setValue(0);
                } else {
                    dueDaysSpinner.setValue(client.getDueDays());
                }
                if (client != null && client.getLocale() != null) {
                    try {
                        // Currency.getInstance throws IllegalArgumentException for a locale
                        // without a country currency; a currency outside the business list is not
                        // selected either, since a non-editable JComboBox ignores items not in its
                        // model.
                        currencyCombo.setSelectedItem(Currency.getInstance(client.getLocale()));
                    } catch (IllegalArgumentException e) {
                        // No action, the current currency stays selected
                    }
                }
                updateButtonStates();
            }
        });
        newClientLink = new JXLinkLabel(I18nSupport.getString("client.action.new"));
        // Opens the new-client dialog and, while it is showing, listens for added clients so the
        // new one can be selected here.
        newClientLink.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                ClientDAOListener listener = new ClientDAOListener() {

                    public void clientRemoved(ClientDAOEvent dse) {
                    }

                    public void clientChanged(ClientDAOEvent dse) {
                    }

                    public void clientAdded(ClientDAOEvent dse) {
                        Client client = dse.getClient();
                        // Only active billable clients are added, matching what loadClients lists;
                        // the list is reloaded first so the new client is in the model when it is
                        // selected.
                        if (client.isActive() && client.isBillable()) {
                            loadClients();
                            clientComboBox.setSelectedItem(client);
                        }
                    }
                };
                Repository.getInstance().getDAOAccess().getClientDAO().addClientDAOListener(listener);
                JDialog dialog = new NewClientDialog(RecurringInvoiceDialog.this, Repository.getInstance().getData());
                dialog.pack();
                dialog.setLocationRelativeTo(RecurringInvoiceDialog.this);
                dialog.setVisible(true);
                // The listener is removed as soon as setVisible returns, so it only sees clients
                // added during that call.
                Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(listener);
            }
        });
        JPanel clientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        clientPanel.add(clientComboBox);
        clientPanel.add(Box.createHorizontalStrut(10));
        clientPanel.add(newClientLink);

        JLabel scheduleLabel = new JLabel(I18nSupport.getStringWithColon("recurringinvoice.schedule"));
        // The interval runs from 1 to 24 and starts at 1; the frequency combo is repainted on
        // change because its renderer words the frequency using the current interval.
        intervalSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 24, 1));
        intervalSpinner.addChangeListener(event -> frequencyCombo.repaint());
        // Finds the longest of the four localized week/month labels; the combo's prototype is that
        // length plus one, in X characters, so the combo keeps a fixed width as the text changes,
        // e.g. a longest label of 6 gives "XXXXXXX".
        int fieldMinWidth = Arrays.stream(new String[]{
                "recurrence.frequency.weekly.week",
                "recurrence.frequency.weekly.weeks",
                "recurrence.frequency.monthly.month",
                "recurrence.frequency.monthly.months",
        }).mapToInt(code -> I18nSupport.getString(code).length()).max().getAsInt();
        String prototypeValue = StringUtils.repeat("X", fieldMinWidth + 1);
        // Only weekly and monthly schedules are offered, so buildRecurrence always fills exactly
        // one of the two day fields.
        frequencyCombo = new SearchableComboBox<>(new DateRecurrence.Frequency[]{
                DateRecurrence.Frequency.WEEKLY,
                DateRecurrence.Frequency.MONTHLY
        });
        frequencyCombo.setPrototypeDisplayValue(prototypeValue);
        frequencyCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null && value instanceof DateRecurrence.Frequency) {
                    DateRecurrence.Frequency frequency = (DateRecurrence.Frequency) value;
                    // Frequency.toString(interval) gives the interval-dependent wording shown in
                    // the list and in the closed combo.
                    label.setText(frequency.toString((Integer) intervalSpinner.getValue()));
                }
                return label;
            }
        });
        // Shows the day combo matching the frequency and resets it to Monday or the 1st. A change
        // fires a deselect event for the old frequency, then a select event for the new one; the
        // second event decides the final visibility and selection.
        frequencyCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                DateRecurrence.Frequency item = (DateRecurrence.Frequency) event.getItem();
                dayOfWeekCombo.setVisible(item.equals(DateRecurrence.Frequency.WEEKLY));
                dayOfMonthCombo.setVisible(item.equals(DateRecurrence.Frequency.MONTHLY));
                if (item.equals(DateRecurrence.Frequency.WEEKLY)) {
                    dayOfWeekCombo.requestFocus();
                    dayOfWeekCombo.setSelectedItem(DayOfWeek.MONDAY);
                } else if (item.equals(DateRecurrence.Frequency.MONTHLY)) {
                    dayOfMonthCombo.requestFocus();
                    dayOfMonthCombo.setSelectedItem(DayOfMonth.of(1));
                }
            }
        });
        // DayOfWeek.of(1) to of(7) gives Monday through Sunday, and all 7 rows are shown without
        // scrolling.
        dayOfWeekCombo = new SearchableComboBox<>(IntStream.range(1, 8)
                .mapToObj(i -> DayOfWeek.of(i))
                .toArray(DayOfWeek[]::new)
        );
        dayOfWeekCombo.setMaximumRowCount(7);
        dayOfWeekCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null && value instanceof DayOfWeek) {
                    DayOfWeek di = (DayOfWeek) value;
                    // Label keys end in the ISO day number, 1 for Monday to 7 for Sunday.
                    label.setText(I18nSupport.getString("recurrence.frequency.weekly.dayofweek." + di.getValue()));
                }
                return label;
            }
        });
        // Days 1 to 31, all shown in the dropdown at once; the label key ends in the day number.
        dayOfMonthCombo = new SearchableComboBox<>(IntStream.range(1, 32)
                .mapToObj(i -> DayOfMonth.of(i))
                .toArray(DayOfMonth[]::new)
        );
        dayOfMonthCombo.setMaximumRowCount(31);
        dayOfMonthCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null && value instanceof DayOfMonth) {
                    DayOfMonth di = (DayOfMonth) value;
                    label.setText(I18nSupport.getString("recurrence.frequency.monthly.dayofmonth." + di.getValue()));
                }
                return label;
            }
        });
        // Must come after both day combos exist, since the frequency listener fired by this call
        // uses them; it runs before the refresh listeners are attached, so no next-date refresh
        // happens yet.
        frequencyCombo.setSelectedItem(DateRecurrence.Frequency.MONTHLY);

        endDatePicker = new LocalizedDatePicker();
        try {
            endDatePicker.setEmptySelectionAllowed(false);
        } catch (Exception e) {
            // No action
        }
        // The end date picker starts with no date selected.
        endDatePicker.setSelectedDate(null);

        // An occurrence-count end allows 2 to 36 occurrences, starting at 2.
        countSpinner = new JXSpinner(new SpinnerNumberModel(2, 2, 36, 1));

        final JLabel occurrencesLabel = new JLabel(I18nSupport.getString("recurrence.end.for.occurrences"));

        endTypeCombo = new SearchableComboBox<>(DateRecurrence.EndType.values());
        endTypeCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value.equals(DateRecurrence.EndType.NONE)) {
                    label.setText(I18nSupport.getString("recurrence.end.none"));
                } else if (value.equals(DateRecurrence.EndType.DATE)) {
                    label.setText(I18nSupport.getString("recurrence.end.until"));
                } else if (value.equals(DateRecurrence.EndType.COUNT)) {
                    label.setText(I18nSupport.getString("recurrence.end.for"));
                }
                return label;
            }
        });
        // Shows the end date picker for DATE, or the count spinner and its label for COUNT, and
        // moves focus to whichever field appeared.
        endTypeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                DateRecurrence.EndType item = (DateRecurrence.EndType) event.getItem();
                endDatePicker.setVisible(item.equals(DateRecurrence.EndType.DATE));
                countSpinner.setVisible(item.equals(DateRecurrence.EndType.COUNT));
                occurrencesLabel.setVisible(item.equals(DateRecurrence.EndType.COUNT));
                if (item.equals(DateRecurrence.EndType.DATE)) {
                    endDatePicker.requestFocus();
                } else if (item.equals(DateRecurrence.EndType.COUNT)) {
                    countSpinner.requestFocus();
                }
            }
        });
        // If NONE is already the selected item, this call fires no event, so the end widgets are
        // hidden explicitly below rather than left to the listener.
        endTypeCombo.setSelectedItem(DateRecurrence.EndType.NONE);
        endDatePicker.setVisible(false);
        countSpinner.setVisible(false);
        occurrencesLabel.setVisible(false);
        JPanel pp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pp.add(endTypeCombo);
        pp.add(Box.createHorizontalStrut(10));
        pp.add(endDatePicker);
        pp.add(countSpinner);
        pp.add(Box.createHorizontalStrut(10));
        pp.add(occurrencesLabel);

        final JPanel pattern = SwingUtils.createFormPanel(
                "recurrence.pattern",
                new JComponent[] {
                        intervalSpinner,
                        frequencyCombo,
                        dayOfWeekCombo,
                        dayOfMonthCombo,
                        pp
                }
        );
        FormLayout patternLayout = (FormLayout) pattern.getLayout();
        // Collapse the gap column following the day of week combo
        patternLayout.setColumnSpec(
                patternLayout.getConstraints(dayOfWeekCombo).gridX + 1,
                ColumnSpec.decode("0px")
        );
        // Unlike the end date picker, the start picker is not cleared, so it keeps whatever date
        // it was created with.
        startDatePicker = new LocalizedDatePicker();
        try {
            startDatePicker.setEmptySelectionAllowed(false);
        } catch (Exception e) {
            // No action
        }

        firstSchedulePanel = SwingUtils.createFormPanel("recurringinvoice.instance.first.schedule", new JComponent[]{startDatePicker});

        nextScheduleField = new DateLinkLabel();
        // Clicking the next date opens NextInvoiceDateDialog with the start picker itself, the
        // shown next date and the last schedule date from the label's client property.
        nextScheduleField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                LocalDate lastSchedule = (LocalDate) lastScheduleLabel.getClientProperty("date");
                Dialog dialog = new NextInvoiceDateDialog(
                        RecurringInvoiceDialog.this,
                        startDatePicker,
                        nextScheduleField.getDate(),
                        lastSchedule
                );
                dialog.pack();
                dialog.setLocationRelativeTo(RecurringInvoiceDialog.this);
                dialog.setVisible(true);
            }
        });
        nextSchedulePanel = SwingUtils.createFormPanel(
                "recurringinvoice.instance.next.schedule",
                new JComponent[]{nextScheduleField}
        );
        nextSchedulePanel.setVisible(false);
        lastScheduleLabel = new JLabel(" ");
        lastScheduleLabel.setVisible(false);

        // Every schedule input, including start date, frequency, interval, both day combos, end
        // type, end date and count, recomputes the next schedule on change.
        ItemListener comboBoxItemChangeListener = event -> refreshNextSchedule();
        ChangeListener spinnerValueChangeListener = event -> refreshNextSchedule();
        DateSelectionAdapter localizedDatePickerDateChangeListener = new DateSelectionAdapter() {
            public void dateSelectionChanged(DateSelectionEvent event) {
                refreshNextSchedule();
            }
        };
        startDatePicker.addDateSelectionListener(localizedDatePickerDateChangeListener);
        frequencyCombo.addItemListener(comboBoxItemChangeListener);
        intervalSpinner.addChangeListener(spinnerValueChangeListener);
        dayOfWeekCombo.addItemListener(comboBoxItemChangeListener);
        dayOfMonthCombo.addItemListener(comboBoxItemChangeListener);
        endTypeCombo.addItemListener(event -> refreshNextSchedule());
        endDatePicker.addDateSelectionListener(localizedDatePickerDateChangeListener);
        countSpinner.addChangeListener(spinnerValueChangeListener);

        JLabel termsLabel = new JLabel(I18nSupport.getStringWithColon("invoice.terms"));
        // Payment terms are 0 to 365 days, shown 4 columns wide.
        dueDaysSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 365, 1));
        dueDaysSpinner.setColumns(4);
        JLabel dueDaysLabel = new JLabel(I18nSupport.getString("measure.days"));
        JPanel dueDaysPanel = new JPanel();
        dueDaysPanel.setLayout(new GridBagLayout());
        dueDaysPanel.add(dueDaysSpinner, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        dueDaysPanel.add(dueDaysLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        currencyLabel = new JLabel(I18nSupport.getStringWithColon("invoice.currency"));
        currencyCombo = new JComboBox();
        currencyCombo.setRenderer(new CurrencyListCellRenderer());

        uninvoicedCheckBox = new JCheckBox(I18nSupport.getString("recurringinvoice.uninvoiced"));

        JLabel itemsLabel = new JLabel(I18nSupport.getStringWithColon("items"));
        itemsTable = new RecurringInvoiceItemTable();
        JScrollPane itemsScrollPane = StripedTable.createStripedScrollPane(itemsTable);
        // Any change to the table model recomputes the total, in addition to the explicit
        // updateTotal calls after each item action.
        itemsTable.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent event) {
                updateTotal();
            }
        });
        // Edit and delete follow the row selection; see updateButtonStates.
        itemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent event) {
                updateButtonStates();
            }
        });
        // Passes the selected client to the new-item dialog; a null result means nothing is added.
        // The same action is given to the table as its new action.
        AbstractAction newItemAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                Client client = (Client) clientComboBox.getSelectedItem();
                RecurringInvoiceItem item = NewRecurringInvoiceItemDialog.showNewItemDialog(RecurringInvoiceDialog.this, client);
                if (item != null) {
                    itemsTable.addItem(item);
                    itemsTable.repaint();
                    updateTotal();
                }
            }
        };
        newItemButton = new JButton(I18nSupport.getString("common.action.new"));
        newItemButton.addActionListener(newItemAction);
        itemsTable.setNewAction(newItemAction);
        // Edits the selected row's item in a dialog given the table as well; the table is
        // repainted and the total recomputed after the dialog returns, whatever it changed.
        BaseAction editItemAction = new BaseAction("") {

            @Override
            public void actionPerformed(ActionEvent e) {
                Client client = (Client) clientComboBox.getSelectedItem();
                RecurringInvoiceItem item = (RecurringInvoiceItem) itemsTable.getSelectedRowValue();
                EditRecurringInvoiceItemDialog dialog = new EditRecurringInvoiceItemDialog(
                        RecurringInvoiceDialog.this,
                        client,
                        item,
                        itemsTable
                );
                dialog.pack();
                dialog.setLocationRelativeTo(RecurringInvoiceDialog.this);
                dialog.setVisible(true);
                itemsTable.repaint();
                updateTotal();
            }
        };
        editItemButton = new JButton(I18nSupport.getString("common.action.edit"));
        editItemButton.addActionListener(editItemAction);
        itemsTable.setEditAction(editItemAction);
        deleteItemButton = new JButton(I18nSupport.getString("common.action.delete"));
        // Removes the selected row's item; the button is enabled only while a row is selected.
        deleteItemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                RecurringInvoiceItem item = (RecurringInvoiceItem) itemsTable.getSelectedRowValue();
                itemsTable.removeItem(item);
                itemsTable.repaint();
                updateTotal();
            }
        });
        totalLabel = new JLabel();

        // Holds the first-schedule picker and the last-schedule label side by side; loadInvoice
        // makes only one of them visible.
        JPanel schedulePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        schedulePanel.add(firstSchedulePanel);
        schedulePanel.add(lastScheduleLabel);

        JPanel itemsButtonsPanel = new JPanel();
        itemsButtonsPanel.setLayout(new GridBagLayout());
        itemsButtonsPanel.add(newItemButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        itemsButtonsPanel.add(editItemButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        itemsButtonsPanel.add(deleteItemButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        // Horizontal glue in column 4 takes the spare width, pushing the total label and amount to
        // the right edge; column 3 is left empty.
        itemsButtonsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        itemsButtonsPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.total")), new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        itemsButtonsPanel.add(totalLabel, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        // Rows run from 0 to 11 with rows 4 and 6 left empty; the items table gets weight 2.0 in
        // both directions so it takes the spare space when the dialog is resized.
        panel.add(clientLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(clientPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(nameField, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(scheduleLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(schedulePanel, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(pattern, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(nextSchedulePanel, new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(termsLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(dueDaysPanel, new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(currencyLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(currencyCombo, new GridBagConstraints(1, 8, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(itemsLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(itemsScrollPane, new GridBagConstraints(1, 9, 3, 1, 2.0, 2.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(uninvoicedCheckBox, new GridBagConstraints(1, 10, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(itemsButtonsPanel, new GridBagConstraints(1, 11, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    @Override
    protected void cancelHandler() {
        // Saves the window position and size under the recurring-invoice bounds setting before the
        // superclass handles the cancel.
        WindowBounds.saveBounds(RecurringInvoiceDialog.this, com.branolio.config.AppSettings.recurringInvoiceBounds);
        super.cancelHandler();
    }

    /**
     * New needs a selected client because the new-item dialog is given that client; edit and
     * delete need a selected row.
     */
    private void updateButtonStates() {
        Client client = (Client) clientComboBox.getSelectedItem();
        boolean isItemSelected = itemsTable.hasSelectedRow();
        newItemButton.setEnabled(client != null);
        editItemButton.setEnabled(isItemSelected);
        deleteItemButton.setEnabled(isItemSelected);
    }

    /**
     * Sums each item's total starting from Money.valueOf(); an item whose total throws while being
     * added is left out, and the rest still sum.
     */
    private void updateTotal() {
        List<RecurringInvoiceItem> items = itemsTable.getItems();
        Money totalMoney = Money.valueOf();
        for (RecurringInvoiceItem item : items) {
            try {
                totalMoney = totalMoney.add(item.getTotal());
            } catch (Exception e) {
                // No action
            }
        }
        totalLabel.setText(totalMoney.toString());
    }

    /**
     * Runs three checks in order, and the first one that fails shows a message and returns false:
     * a client must be chosen, the invoice must have a name and either items or project billing,
     * and no text field may exceed its character limit.
     */
    @Override
    protected boolean isInputValid() {
        Client client = (Client) clientComboBox.getSelectedItem();
        if (client == null) {
            JOptionPane.showOptionDialog(
                    RecurringInvoiceDialog.this,
                    I18nSupport.getString("recurringinvoice.message.noclientwarning"),
                    getTitle(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    new Object[]{I18nSupport.getString("common.action.close")},
                    null
            );
            return false;
        }
        String name = nameField.getText();
        boolean projectBillingEnabled = uninvoicedCheckBox.isSelected();
        List<RecurringInvoiceItem> items = itemsTable.getItems();
        // Example: name "Hosting", no items and the project-billing box unticked fails; ticking
        // the box makes the same input pass this check.
        if (name.length() == 0 || (items.isEmpty() && !projectBillingEnabled)) {
            JOptionPane.showOptionDialog(
                    RecurringInvoiceDialog.this,
                    I18nSupport.getStringWithFormat("recurringinvoice.message.validinvoice", new Object[]{I18nSupport.getString("recurringinvoice.uninvoiced")}),
                    getTitle(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    new Object[]{I18nSupport.getString("common.action.close")},
                    null
            );
            if (name.length() == 0) {
                // Focus goes back to the empty name field only when the name caused the failure;
                // the request is queued to run after the current event has finished.
                SwingUtilities.invokeLater(() -> nameField.requestFocusInWindow());
            }
            return false;
        }
        // Searches this dialog for any text component over its character limit, such as a name
        // longer than the 255 allowed by nameField.
        JTextComponent exceededComponent = TextComponentSupport.findExceededComponent(this);
        if (exceededComponent != null) {
            JOptionPane.showMessageDialog(
                    RecurringInvoiceDialog.this,
                    TextComponentSupport.getCharactersLimitMessage(exceededComponent),
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }
}
