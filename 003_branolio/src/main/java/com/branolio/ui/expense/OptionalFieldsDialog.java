package com.branolio.ui.expense;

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

public class OptionalFieldsDialog extends BaseDialog {

    /**
     * Each checkbox's name is its settings key, which links it to the saved JSON entries.
     */
    private List<JCheckBox> optionalFieldBoxes;

    public OptionalFieldsDialog(AbstractExpenseDialog owner) {
        super(owner, I18nSupport.getString("expense.action.configureoptionalfields"), true);
        JSONObject json = new JSONObject();
        try {
            // A missing or unreadable setting leaves the empty JSON object, so every box keeps its
            // default.
            json = (JSONObject) new JSONParser().parse(Settings.getInstance().
                    getString(PreferenceKeys.uiExpensesOptionalFields));
        } catch (Exception ex) {
        }
        // Saved choices override the field defaults
        for (JCheckBox cbx : optionalFieldBoxes) {
            String key = cbx.getName();
            if (json.containsKey(key)) {
                cbx.setSelected((Boolean) json.get(key));
            }
        }
        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected void doInputAction() {
        JSONObject json = new JSONObject();
        for (JCheckBox cbx : optionalFieldBoxes) {
            String key = cbx.getName();
            json.put(key, cbx.isSelected());
        }
        // Every box is written, so the stored object always holds all current field keys.
        Settings.getInstance().setValue(PreferenceKeys.uiExpensesOptionalFields, json.toString());
        Settings.getInstance().save();
        ((AbstractExpenseDialog) getParent()).applyFieldVisibility();
        ((AbstractExpenseDialog) getParent()).pack();
    }

    @Override
    protected JComponent createContentPanel() {
        Map fieldDefaults = AbstractExpenseDialog.getFieldDefaults();
        List<String> fieldDefaultsKeys = new ArrayList<String>(fieldDefaults.keySet());
        Collections.sort(fieldDefaultsKeys, new Comparator<String>() {

            @Override
            public int compare(String s0, String s1) {
                // Sorting uses the localized labels, so the order follows the user's language
                // rather than the keys.
                return I18nSupport.getString(s0).compareTo(I18nSupport.getString(s1));
            }
        });
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        optionalFieldBoxes = new ArrayList<JCheckBox>();
        for (String key : fieldDefaultsKeys) {
            JCheckBox cbx = new JCheckBox(I18nSupport.getString(key));
            cbx.setName(key);
            cbx.setSelected((Boolean) fieldDefaults.get(key));
            optionalFieldBoxes.add(cbx);
            contentPanel.add(cbx);
        }
        return contentPanel;
    }
}
