/*
 * Modal, read-only view of one trip. The constructor runs buildLayout, populateFields,
 * mapOptionalComponents and applyOptionalFieldVisibility in that order. Components must exist
 * before they are filled or mapped, and the key-to-component map must exist before visibility is
 * applied. Five optional rows are shown or hidden from a JSON setting merged over static defaults,
 * while the rate, total and invoice rows follow the trip itself. The configure button edits that
 * setting, saves it, reapplies visibility and repacks.
 */
package com.branolio.ui.trips;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.Invoice;
import com.branolio.data.Trip;
import com.branolio.ui.CheckBoxDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TripDialog extends StandardDialog {

    private ReadOnlyTextArea projectField;
    private ReadOnlyTextArea dateField;
    private JLabel startTimeLabel;
    private ReadOnlyTextArea startTimeField;
    private JLabel startLocationLabel;
    private ReadOnlyTextArea startLocationField;
    private JLabel endTimeLabel;
    private ReadOnlyTextArea endTimeField;
    private ReadOnlyTextArea endLocationField;
    private JLabel endLocationLabel;
    private ReadOnlyTextArea distanceField;
    private JXTextArea descriptionArea;
    private JLabel tagsLabel;
    private ReadOnlyTextArea tagsField;
    private JLabel rateLabel;
    private ReadOnlyTextArea rateField;
    private JLabel totalLabel;
    private ReadOnlyTextArea totalField;
    private JLabel invoiceLabel;
    private ReadOnlyTextArea invoiceField;
    private JButton closeButton;
    protected JButton configureButton;

    /**
     * Maps each optional row's key to its default visibility; this map is also handed to
     * CheckBoxDialog. Every key here needs an entry in optionalFieldComponents, because
     * applyOptionalFieldVisibility looks each one up and loops over the result.
     */
    private static final Map<String, Boolean> optionalFieldDefaults = new HashMap<>();
    /**
     * Built per instance in mapOptionalComponents, since it holds this dialog's own label and
     * field for each key.
     */
    private Map<String, List<JComponent>> optionalFieldComponents;

    static {
        // optional fields, all hidden unless enabled in the settings
        optionalFieldDefaults.put("trip.start.location", false);
        optionalFieldDefaults.put("trip.end.location", false);
        optionalFieldDefaults.put("trip.start.time", false);
        optionalFieldDefaults.put("trip.end.time", false);
        optionalFieldDefaults.put("trip.tags", false);
    }

    public TripDialog(Frame parent,
                      Trip trip) {
        super(parent,
              I18nSupport.getString("trip.action.view"),
              true);
        buildLayout();
        populateFields(trip);
        mapOptionalComponents();
        applyOptionalFieldVisibility();
    }

    /**
     * Returns the shared static map itself, not a copy, so anything put into it changes the
     * defaults for every TripDialog.
     */
    public static Map<String, Boolean> getOptionalFieldDefaults() {
        return optionalFieldDefaults;
    }

    private void mapOptionalComponents() {

        optionalFieldComponents = new HashMap<>();
        // Each key pairs a label with its field so both are hidden or shown together. The keys
        // match optionalFieldDefaults and the I18n keys used for the labels.
        optionalFieldComponents.put("trip.start.location", Arrays.asList(startLocationLabel, startLocationField));
        optionalFieldComponents.put("trip.start.time", Arrays.asList(startTimeLabel, startTimeField));
        optionalFieldComponents.put("trip.end.location", Arrays.asList(endLocationLabel, endLocationField));
        optionalFieldComponents.put("trip.end.time", Arrays.asList(endTimeLabel, endTimeField));
        optionalFieldComponents.put("trip.tags", Arrays.asList(tagsLabel, tagsField));
    }

    /**
     * Starts from an empty JSON object. If reading, parsing or casting the setting throws, the
     * exception is swallowed and every row falls back to its default.
     */
    void applyOptionalFieldVisibility() {

        JSONObject optionalFields = new JSONObject();
        try {
            optionalFields = (JSONObject) new JSONParser().parse(AppSettings.getInstance().getString(com.branolio.config.AppSettings.tripsOptionalFields));
        } catch (Exception e) {}

        // Only keys in optionalFieldDefaults are applied, and extra keys in the stored JSON are
        // ignored. A stored value must be a JSON true or false, since it is cast to Boolean and
        // unboxed outside the try. Example: a setting of {"trip.tags":true} shows the tags label
        // and field and leaves the other four rows at their default, hidden.
        for (String key : optionalFieldDefaults.keySet()) {
            boolean value = optionalFieldDefaults.get(key);
            if (optionalFields.containsKey(key)) {
                value = (Boolean)optionalFields.get(key);
            }
            for (JComponent c : optionalFieldComponents.get(key)) {
                c.setVisible(value);
            }
        }
    }

    private void populateFields(Trip trip) {
        // The key constants come from com.branolio.config.AppSettings, written out in full because
        // the simple name AppSettings here refers to the imported settings store.
        DateFormat dateFormatter = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat);
        DateFormat timeFormatter = AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat);
        // A client named C with a project named P gives "C > P".
        projectField.setText(trip.getProject().getClient().getName() + " > " + trip.getProject().getName());
        // The date and the start time both come from getStartTime, through different formatters.
        dateField.setText(dateFormatter.format(trip.getStartTime()));
        startTimeField.setText(timeFormatter.format(trip.getStartTime()));
        // Optional rows are filled whatever their visibility, so turning one on later through the
        // configure button shows correct text without refilling.
        startLocationField.setText(trip.getStartLocation());
        endTimeField.setText(timeFormatter.format(trip.getEndTime()));
        endLocationField.setText(trip.getEndLocation());
        // Distance, tags, rate and total are shown with their own toString output, with no
        // formatting applied here.
        distanceField.setText(trip.getDistance().toString());
        descriptionArea.setText(trip.getDescription());
        tagsField.setText(trip.getTags().toString());
        // The rate and total rows appear only for billable trips and are filled only then.
        // applyOptionalFieldVisibility never touches these rows, so it cannot undo this.
        rateLabel.setVisible(trip.isBillable());
        rateField.setVisible(trip.isBillable());
        totalLabel.setVisible(trip.isBillable());
        totalField.setVisible(trip.isBillable());

        if (trip.isBillable()) {
            rateField.setText(trip.getRate().toString());
            totalField.setText(trip.getTotal().toString());
        }
        // A trip with an item shows that item's invoice as its number followed by the formatted
        // invoice date in parentheses, e.g. number 12 gives "12 (" + date + ")". Without an item,
        // the invoice row is hidden and left empty.
        invoiceLabel.setVisible(trip.getItem() != null);
        invoiceField.setVisible(trip.getItem() != null);

        if (trip.getItem() != null) {
            Invoice invoice = trip.getItem().getInvoice();
            invoiceField.setText(invoice.getNumber() +
                    " (" + dateFormatter.format(invoice.getDate()) + ")");
        }
    }

    /**
     * The fields panel in row 0 has both weights at 1 and takes all extra space. The button row
     * below has no weight and only stretches across.
     */
    private void buildLayout() {

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(createFieldsPanel(),
                     new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(7, 7, 7, 7),
                                            0, 0));

        mainPanel.add(createButtonPanel(),
                     new GridBagConstraints(0, 1,
                                            1, 1,
                                            0, 0,
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(7, 7, 7, 7),
                                            0, 0));
        getContentPane().add(mainPanel);
        // closeButton is created inside createButtonPanel above, so it exists by this point;
        // pressing Enter in the dialog triggers it.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * Creates every label and field first, then lays them out in two columns: labels right-aligned
     * in column 0, values filling column 1 horizontally. Row order is project, date, start
     * location, start time, end location, end time, distance, description, tags, rate, total,
     * invoice.
     */
    private JPanel createFieldsPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        projectField = new ReadOnlyTextArea();

        JLabel dateLabel = new JLabel(I18nSupport.getStringWithColon("trip.date"));
        dateField = new ReadOnlyTextArea();

        startTimeLabel = new JLabel(I18nSupport.getStringWithColon("trip.start.time"));
        startTimeField = new ReadOnlyTextArea();

        endTimeLabel = new JLabel(I18nSupport.getStringWithColon("trip.end.time"));
        endTimeField = new ReadOnlyTextArea();

        startLocationLabel = new JLabel(I18nSupport.getStringWithColon("trip.start.location"));
        startLocationField = new ReadOnlyTextArea();

        endLocationLabel = new JLabel(I18nSupport.getStringWithColon("trip.end.location"));
        endLocationField = new ReadOnlyTextArea();

        JLabel distanceLabel = new JLabel(I18nSupport.getStringWithColon("trip.distance"));
        distanceField = new ReadOnlyTextArea();

        JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("trip.description"));
        // The description is a word-wrapping, non-editable area sized to 10 rows by 40 columns and
        // placed in a scroll pane.
        descriptionArea = new JXTextArea();
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setRows(10);
        descriptionArea.setColumns(40);
        descriptionArea.setEditable(false);

        tagsLabel = new JLabel(I18nSupport.getStringWithColon("trip.tags"));
        tagsField = new ReadOnlyTextArea();

        rateLabel = new JLabel(I18nSupport.getStringWithColon("trip.rate"));
        rateField = new ReadOnlyTextArea();

        totalLabel = new JLabel(I18nSupport.getStringWithColon("trip.total"));
        totalField = new ReadOnlyTextArea();

        invoiceLabel = new JLabel(I18nSupport.getStringWithColon("invoice"));
        invoiceField = new ReadOnlyTextArea();

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        fieldsPanel.add(projectLabel,
                       new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                              GridBagConstraints.EAST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(projectField,
                       new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(dateLabel,
                       new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                              GridBagConstraints.EAST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(dateField,
                       new GridBagConstraints(1, 1, 1, 1, 1, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(startLocationLabel,
                new GridBagConstraints(0, 2, 1, 1, 0, 0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(startLocationField,
                new GridBagConstraints(1, 2, 1, 1, 1, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(startTimeLabel,
                new GridBagConstraints(0, 3, 1, 1, 0, 0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(startTimeField,
                new GridBagConstraints(1, 3, 1, 1, 1, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(endLocationLabel,
                new GridBagConstraints(0, 4, 1, 1, 0, 0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(endLocationField,
                new GridBagConstraints(1, 4, 1, 1, 1, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(endTimeLabel,
                new GridBagConstraints(0, 5, 1, 1, 0, 0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(endTimeField,
                new GridBagConstraints(1, 5, 1, 1, 1, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(distanceLabel,
                new GridBagConstraints(0, 6, 1, 1, 0, 0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        fieldsPanel.add(distanceField,
                new GridBagConstraints(1, 6, 1, 1, 1, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0, 0));
        // The NORTHEAST anchor keeps this label level with the top of the tall description area
        // rather than its middle.
        fieldsPanel.add(descriptionLabel,
                       new GridBagConstraints(0, 7, 1, 1, 0, 0,
                                              GridBagConstraints.NORTHEAST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        // This is the only cell with vertical weight, so extra height goes to the description.
        fieldsPanel.add(new JScrollPane(descriptionArea),
                       new GridBagConstraints(1, 7, 1, 1, 1, 1,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.BOTH,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(tagsLabel,
                    new GridBagConstraints(0, 8, 1, 1, 0, 0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE,
                            new Insets(5, 5, 5, 5),
                            0, 0));
        fieldsPanel.add(tagsField,
                    new GridBagConstraints(1, 8, 1, 1, 1, 0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(5, 5, 5, 5),
                            0, 0));
        fieldsPanel.add(rateLabel,
                       new GridBagConstraints(0, 9, 1, 1, 0, 0,
                                              GridBagConstraints.EAST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(rateField,
                       new GridBagConstraints(1, 9, 1, 1, 1, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(totalLabel,
                       new GridBagConstraints(0, 10, 1, 1, 0, 0,
                                              GridBagConstraints.EAST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(totalField,
                       new GridBagConstraints(1, 10, 1, 1, 1, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(invoiceLabel,
                       new GridBagConstraints(0, 11, 1, 1, 0, 0,
                                              GridBagConstraints.EAST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        fieldsPanel.add(invoiceField,
                       new GridBagConstraints(1, 11, 1, 1, 1, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 5),
                                              0, 0));
        return fieldsPanel;
    }

    /**
     * Configure sits at the left and close at the right, because the middle FormLayout column is a
     * 4dlu gap that grows.
     */
    protected JComponent createButtonPanel() {
        configureButton = new JButton(I18nSupport.getString("common.action.configure"));
        configureButton.setToolTipText(I18nSupport.getString("trip.action.configureoptionalfields"));
        configureButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String title = I18nSupport.getString("trip.action.configureoptionalfields");
                String initialValue = AppSettings.getInstance().getString(com.branolio.config.AppSettings.tripsOptionalFields);
                // The stored JSON string is passed as the starting state and optionalFieldDefaults
                // as the set of choices. A null result leaves the setting and visibility
                // unchanged.
                String json = CheckBoxDialog.showDialog(TripDialog.this, title, initialValue, optionalFieldDefaults);
                if (json != null) {
                    // The value is stored before visibility is reapplied, because
                    // applyOptionalFieldVisibility reads the setting back from AppSettings. pack
                    // then resizes the dialog to the rows now shown.
                    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripsOptionalFields, json);
                    AppSettings.getInstance().save();
                    applyOptionalFieldVisibility();
                    pack();
                }
            }
        });

        closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // closeHandler is inherited from StandardDialog.
                closeHandler();
            }
        });

        JPanel buttonsPanel = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        buttonsPanel.add(configureButton, cc.xy(1, 1));
        buttonsPanel.add(closeButton, cc.xy(3, 1));
        return buttonsPanel;
    }
}
