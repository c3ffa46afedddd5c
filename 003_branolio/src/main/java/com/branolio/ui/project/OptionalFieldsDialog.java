/*
 * Lets the user pick which optional fields of ProjectEditDialog2 are shown and saves the choice in
 * settings as a JSON object mapping field key to a boolean. createContentPanel builds one checkbox
 * per key from ProjectEditDialog2.getOptionalFields, using those values as defaults. The
 * constructor then overrides them from the saved JSON, and doInputAction writes every box back and
 * asks the owner to reapply and repack.
 */
package com.branolio.ui.project;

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
 * Dialog for selecting optional fields to be shown in the project dialog
 * 
 */
public class OptionalFieldsDialog extends BaseDialog
{
    private List<JCheckBox> checkBoxes;

    public OptionalFieldsDialog(ProjectEditDialog2 owner) {
        super(owner, I18nSupport.getString("project.action.configureoptionalfields"), true);

        JSONObject visibleMap = new JSONObject();
        // Any exception while reading or parsing the saved string is swallowed, leaving visibleMap
        // empty, so every box keeps its default from createContentPanel.
        try {
            String saved = Settings.getInstance().getString(PreferenceKeys.uiProjectsOptionalFields);
            JSONParser parser = new JSONParser();
            visibleMap = (JSONObject) parser.parse(saved);
        } catch (Exception e) {
        }
        // Needs checkBoxes already built by createContentPanel; keys that are absent from the
        // saved JSON keep their defaults.
        for (JCheckBox checkBox : checkBoxes) {
            String key = checkBox.getName();
            if (visibleMap.containsKey(key)) {
                checkBox.setSelected((Boolean) visibleMap.get(key));
            }
        }

        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        JSONObject visibleMap = new JSONObject();
        // Every box is written, so the saved JSON lists all current keys, not just the changed
        // ones.
        for (JCheckBox checkBox : checkBoxes) {
            visibleMap.put(checkBox.getName(), checkBox.isSelected());
        }

        Settings.getInstance().setValue(PreferenceKeys.uiProjectsOptionalFields, visibleMap.toString());
        // After saving, the owner reapplies the field visibility and packs, so it resizes to the
        // new set of fields.
        Settings.getInstance().save();
        ((ProjectEditDialog2) getParent()).applyOptionalFields();
        ((ProjectEditDialog2) getParent()).pack();
    }

    @Override
    protected JComponent createContentPanel() {


        Map<String, Boolean> map = ProjectEditDialog2.getOptionalFields();
        List<String> resourceKeys = new ArrayList<String>(map.keySet());
        // Sorted by translated label text rather than by key, so the order follows the current
        // language.
        Collections.sort(resourceKeys, new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return I18nSupport.getString(key1).compareTo(I18nSupport.getString(key2));
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        checkBoxes = new ArrayList<JCheckBox>();
        for (String key : resourceKeys) {
            JCheckBox checkBox = new JCheckBox(I18nSupport.getString(key));
            // The name holds the resource key; this links each box to its JSON entry in the
            // constructor and in doInputAction.
            checkBox.setName(key);
            checkBox.setSelected(map.get(key));
            checkBoxes.add(checkBox);
            panel.add(checkBox);
        }

        return panel;
    }
    
}
