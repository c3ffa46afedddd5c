/*
 * Lets the user choose which optional fields a time entry dialog shows, keeping the choice in the
 * settings as a JSON object that maps each field key to a boolean. createContentPanel builds one
 * checkbox per field from TimeEntryDialog.getOptionalFields, sorts them by translated label and
 * preselects their defaults. The constructor then lays the stored JSON over those defaults.
 * Confirming writes every checkbox back, saves the settings, and makes the parent dialog refresh
 * its field visibility and size.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Dialog for choosing which optional fields are displayed in the time entry dialog.
 * 
 */
public class OptionalFieldsDialog extends BaseDialog {

    /**
     * Each box's name is its field key, which serves as the JSON property name both when loading
     * and when saving.
     */
    private List<JCheckBox> checkBoxes;

    /**
     * Constructor.
     * 
     * @param dialog parent dialog
     */
    public OptionalFieldsDialog(TimeEntryDialog dialog) {
        super(dialog, I18nSupport.getString("timeentry.action.configureoptionalfields"), true);

        // Check previously selected values
        JSONObject json = new JSONObject();
        try {
            // If the stored string cannot be parsed, the empty object stays in place and every
            // checkbox keeps its default.
            json = (JSONObject) new JSONParser().parse(Settings.getInstance().getString(
                    PreferenceKeys.uiTimeentriesOptionalFields));
        } catch (Exception e) {
            // The JSON string contains invalid JSON, so just ignore it
            // and leave it to the JSONObject to generate a new string below.
        }
        for (JCheckBox checkBox : checkBoxes) {
            String name = checkBox.getName();
            if (json.containsKey(name)) {
                // Stored keys with no matching checkbox are ignored, and fields missing from the
                // JSON keep their default selection.
                checkBox.setSelected(((Boolean) json.get(name)).booleanValue());
            }
        }

        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    /**
     * @see com.branolio.ui.BaseDialog#doInputAction()
     */
    @Override
    protected void doInputAction() {
        // Save preference
        JSONObject json = new JSONObject();
        for (JCheckBox checkBox : checkBoxes) {
            json.put(checkBox.getName(), checkBox.isSelected());
        }
        // The whole object is rebuilt from the checkboxes, so keys for fields that are no longer
        // offered are dropped on save.
        Settings.getInstance().setValue(PreferenceKeys.uiTimeentriesOptionalFields, json.toString());
        Settings.getInstance().save();

        // Update parent dialog
        ((TimeEntryDialog) getParent()).updateFieldVisibility();
        ((TimeEntryDialog) getParent()).pack();
    }

    /**
     * @see com.branolio.ui.BaseDialog#createContentPanel()
     */
    @Override
    protected JComponent createContentPanel() {
        Map<String, Boolean> visibilityDefaults = TimeEntryDialog.getOptionalFields();

        // Sort keys
        List<String> keys = new ArrayList<String>(visibilityDefaults.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                // Sorting by translated label makes the order follow the current language rather
                // than the key names.
                return I18nSupport.getString(key1).compareTo(I18nSupport.getString(key2));
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Create checkboxes for each optional field
        checkBoxes = new ArrayList<JCheckBox>();
        for (String key : keys) {
            JCheckBox checkBox = new JCheckBox(I18nSupport.getString(key));
            checkBox.setName(key);
            // The default from getOptionalFields is applied first; the constructor may then
            // replace it with the stored value.
            checkBox.setSelected(visibilityDefaults.get(key).booleanValue());
            checkBoxes.add(checkBox);

            panel.add(checkBox);
        }

        return panel;
    }
}
