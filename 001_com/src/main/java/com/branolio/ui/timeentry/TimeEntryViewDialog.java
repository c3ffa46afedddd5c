/*
 * Shows one time entry read-only in a modal dialog whose optional rows can be shown or hidden by
 * the user. The constructor creates the components, fills them from the entry and maps each
 * optional field key to its label and value. It then applies visibility from a JSON setting laid
 * over static defaults. The configure button edits that setting through CheckBoxDialog, saves it
 * and reapplies visibility at once. The on-behalf-of row is configurable only outside standalone
 * run mode, and that is tested in three places that must agree.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.Invoice;
import com.branolio.data.TimeEntry;
import com.branolio.ui.CheckBoxDialog;
import com.branolio.ui.RunMode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TimeEntryViewDialog extends StandardDialog {

    private ReadOnlyTextArea projectField;

    private ReadOnlyTextArea taskField;

    private ReadOnlyTextArea dateField;

    private ReadOnlyTextArea startField;

    private ReadOnlyTextArea timeField;

    private ReadOnlyTextArea pauseField;

    private ReadOnlyTextArea finishField;

    /**
     * Optional-row labels and fields are kept as fields so that buildComponentMap can hand them to
     * applyFieldVisibility.
     */
    private JLabel unitsLabel;

    private ReadOnlyTextArea unitsField;

    private JXTextArea descriptionArea;

    private JLabel tagsLabel;

    private ReadOnlyTextArea tagsField;

    private JLabel onBehalfOfLabel;

    private ReadOnlyTextArea onBehalfOfField;

    /**
     * Shown only for billable entries. populateFields sets this apart from the configurable rows.
     */
    private JLabel billableLabel;

    private ReadOnlyTextArea billableTimeField;

    /**
     * Shown only when the entry has an invoice item. This is also set in populateFields and is not
     * configurable.
     */
    private JLabel invoiceLabel;

    private ReadOnlyTextArea invoiceField;

    private JButton closeButton;

    /**
     * Protected, unlike closeButton, so subclasses can reach it.
     */
    protected JButton configureButton;

    /**
     * Shared by all dialogs and filled once when the class loads. Its keys decide which rows are
     * configurable. Each value is that row's visibility when the stored setting omits it, and all
     * of them are hidden by default.
     */
    private static final Map<String, Boolean> fieldVisibilityDefaults = new HashMap<String, Boolean>();
    /**
     * Per dialog, with the same keys as fieldVisibilityDefaults, mapping each optional row to its
     * label and value component.
     */
    private Map<String, List<JComponent>> optionalFieldComponents;

    static {
        // The run mode is read once, at class load, so on-behalf-of becomes a configurable row
        // only when the mode is not standalone.
        if (!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE))
            fieldVisibilityDefaults.put("timeentry.onbehalfof", false);
        fieldVisibilityDefaults.put("timeentry.units", false);
        fieldVisibilityDefaults.put("timeentry.tags", false);

    }

    public TimeEntryViewDialog(Window parent, TimeEntry timeEntry) {
        super(parent, I18nSupport.getString("timeentry.action.view"), true);

        // Order matters. buildLayout creates the components that populateFields writes to, and
        // buildComponentMap must fill the map before applyFieldVisibility reads it.
        buildLayout();
        populateFields(timeEntry);
        buildComponentMap();

        applyFieldVisibility();
    }

    /**
     * Returns the shared map itself rather than a copy, so every dialog reads the same instance.
     */
    public static Map<String, Boolean> getFieldVisibilityDefaults() {
        return fieldVisibilityDefaults;
    }

    /**
     * Keys must match those of fieldVisibilityDefaults, because applyFieldVisibility looks up
     * components for every default key. The same run-mode test keeps the on-behalf-of entry in
     * step with the static block.
     */
    private void buildComponentMap() {
        optionalFieldComponents = new HashMap<String, List<JComponent>>();
        if (!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE)) {
            optionalFieldComponents.put("timeentry.onbehalfof", Arrays.<JComponent>asList(onBehalfOfLabel, onBehalfOfField));
        }
        optionalFieldComponents.put("timeentry.units", Arrays.<JComponent>asList(unitsLabel, unitsField));
        optionalFieldComponents.put("timeentry.tags", Arrays.<JComponent>asList(tagsLabel, tagsField));
    }


    /**
     * Starts from an empty JSON object, so if parsing the setting fails, the exception is
     * swallowed and every row falls back to its default. For a stored value of
     * {"timeentry.units":true}, units is shown, while tags, being absent, stays hidden by default.
     */
    void applyFieldVisibility() {
        JSONObject fields = new JSONObject();
        try {
            fields = (JSONObject) ((new JSONParser()).parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.timeEntriesOptionalFields)));
        } catch (Exception ex) {
            // ignore
        }


        // Only default keys are walked, so keys in the stored setting that have no default are
        // ignored.
        for (String fieldId : fieldVisibilityDefaults.keySet()) {
            boolean visible = fieldVisibilityDefaults.get(fieldId);
            if (fields.containsKey(fieldId)) {
                // A stored entry overrides the default and is cast to Boolean, which is how the
                // JSON parser represents true and false.
                visible = (Boolean) fields.get(fieldId);
            }

            List<JComponent> components = optionalFieldComponents.get(fieldId);
            for (JComponent component : components) {
                // Label and value are toggled together, so a hidden row leaves no stray caption
                // behind.
                component.setVisible(visible);
            }
        }
    }

    /**
     * Date and start both show the entry's date, once with the configured date format and once
     * with the time format.
     */
    private void populateFields(TimeEntry timeEntry) {
        DateFormat dateFormat = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat);
        DateFormat timeFormat = AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat);

        // Shows the client name, then " > ", then the project name.
        projectField.setText(timeEntry.getTask().getProject().getClient().getName() + " > " + timeEntry.getTask().getProject().getName());
        taskField.setText(timeEntry.getTask().getName());
        dateField.setText(dateFormat.format(timeEntry.getDate()));
        startField.setText(timeFormat.format(timeEntry.getDate()));
        timeField.setText(timeEntry.getElapsedTimeAsHour());
        pauseField.setText(timeEntry.getPausedTimeAsHour());
        finishField.setText(timeFormat.format(timeEntry.getEndDate()));
        unitsField.setText(timeEntry.getUnits().toString());
        descriptionArea.setText(timeEntry.getDescription());
        tagsField.setText(timeEntry.getTags().toString());
        // If nobody is set as on-behalf-of, the localized placeholder text is shown.
        onBehalfOfField.setText(timeEntry.getOnBehalfOf() == null ? I18nSupport.getString("timeentry.onbehalfof.none") : timeEntry.getOnBehalfOf().getName());

        // Billable visibility follows the entry, not the configurable settings, and the text is
        // set only when the row is shown.
        billableLabel.setVisible(timeEntry.isBillable());
        billableTimeField.setVisible(timeEntry.isBillable());
        if (timeEntry.isBillable()) {
            billableTimeField.setText(timeEntry.getBillableTimeAsHour());
        }

        // The invoice row appears only when the entry has an item. Its text joins the invoice
        // number with the formatted invoice date in parentheses.
        invoiceLabel.setVisible(timeEntry.getItem() != null);
        invoiceField.setVisible(timeEntry.getItem() != null);
        if (timeEntry.getItem() != null) {
            Invoice invoice = timeEntry.getItem().getInvoice();
            invoiceField.setText(invoice.getNumber() + " (" + dateFormat.format(invoice.getDate()) + ")");
        }
    }

    /**
     * The details panel takes all spare space through its 1.0 weights, while the button row only
     * stretches horizontally.
     */
    private void buildLayout() {
        JPanel contentPanel = new JPanel();

        contentPanel.setLayout(new GridBagLayout());

        contentPanel.add(createDetailsPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
        contentPanel.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(7, 7, 7, 7), 0, 0));

        getContentPane().add(contentPanel);
        // Enter activates Close. closeButton already exists here because createButtonPanel ran
        // while the button row was added.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * Creates and assigns every component field that populateFields and buildComponentMap later
     * use. It then places them as label/value pairs in grid rows 0 to 11.
     */
    private JPanel createDetailsPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        projectField = new ReadOnlyTextArea();

        JLabel taskLabel = new JLabel(I18nSupport.getStringWithColon("task"));
        taskField = new ReadOnlyTextArea();

        JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.date"));
        dateField = new ReadOnlyTextArea();

        JLabel startLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.start"));
        startField = new ReadOnlyTextArea();

        JLabel timeLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.time"));
        timeField = new ReadOnlyTextArea();
        // Time and pause share one row, so both are given a fixed width of 8 columns.
        timeField.setColumns(8);

        JLabel pauseLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.pause"));
        pauseField = new ReadOnlyTextArea();
        pauseField.setColumns(8);

        JLabel finishLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.finish"));
        finishField = new ReadOnlyTextArea();

        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.description"));
        descriptionArea = new JXTextArea();
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setRows(10);
        descriptionArea.setColumns(40);
        // The description uses a wrapping, non-editable text area of 10 rows by 40 columns inside
        // a scroll pane, so long text can be scrolled.
        descriptionArea.setEditable(false);

        tagsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.tags"));
        tagsField = new ReadOnlyTextArea();

        unitsLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.units"));
        unitsField = new ReadOnlyTextArea();

        onBehalfOfLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.onbehalfof"));
        onBehalfOfField = new ReadOnlyTextArea();
        // Initial visibility comes from the run mode. In standalone mode this row has no entry in
        // either map, so applyFieldVisibility never shows it.
        onBehalfOfLabel.setVisible(!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
        onBehalfOfField.setVisible(!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));

        billableLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.billabletime"));
        billableTimeField = new ReadOnlyTextArea();

        invoiceLabel = new JLabel(I18nSupport.getStringWithColon("invoice"));
        invoiceField = new ReadOnlyTextArea();

        // Time, pause label and pause value sit in a left-aligned flow with zero built-in gaps, so
        // the struts supply the 10-pixel spacing.
        JPanel timePanel = new JPanel();
        timePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timePanel.add(timeField);
        timePanel.add(Box.createHorizontalStrut(10));
        timePanel.add(pauseLabel);
        timePanel.add(Box.createHorizontalStrut(10));
        timePanel.add(pauseField);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());

        // Column 0 holds right-aligned labels and column 1 holds the values, which stretch
        // horizontally with weight 1.0.
        detailsPanel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(projectField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(taskLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(taskField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(dateLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(dateField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(startLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(startField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(timeLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The time panel keeps its preferred size (fill NONE) instead of stretching like the other
        // values.
        detailsPanel.add(timePanel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(finishLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(finishField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(unitsLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(unitsField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The description label is anchored top-right so it lines up with the first line of the
        // tall area. Row 7 alone takes extra vertical space.
        detailsPanel.add(descriptionLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(new JScrollPane(descriptionArea), new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(tagsLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(tagsField, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(onBehalfOfLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(onBehalfOfField, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(billableLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(billableTimeField, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(invoiceLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        detailsPanel.add(invoiceField, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return detailsPanel;
    }

    protected JComponent createButtonPanel() {
        configureButton = new JButton(I18nSupport.getString("common.action.configure"));
        configureButton.setToolTipText(I18nSupport.getString("timeentry.action.configureoptionalfields"));
        configureButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                String title = I18nSupport.getString("timeentry.action.configureoptionalfields");
                // The current setting goes to CheckBoxDialog together with the shared defaults, so
                // the dialog offers the same keys that applyFieldVisibility uses.
                String currentValue = AppSettings.getInstance().getString(com.branolio.config.AppSettings.timeEntriesOptionalFields);

                String newValue = CheckBoxDialog.showDialog(TimeEntryViewDialog.this, title, currentValue, TimeEntryViewDialog.fieldVisibilityDefaults);
                // A null result leaves the setting untouched. Otherwise the new value is stored
                // and saved before visibility is reapplied.
                if (newValue != null) {
                    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timeEntriesOptionalFields, newValue);
                    AppSettings.getInstance().save();
                    applyFieldVisibility();
                    // Packing again resizes the dialog to fit the rows now shown or hidden.
                    pack();
                }
            }
        });

        closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeHandler();
            }
        });

        // Two preferred-size columns with a growing gap between them put Configure at the left and
        // Close at the right edge.
        JPanel buttonPanel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        buttonPanel.add(configureButton, cc.xy(1, 1));
        buttonPanel.add(closeButton, cc.xy(3, 1));
        return buttonPanel;
    }
}
