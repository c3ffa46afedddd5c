package com.branolio.ui.trips;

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
 * Dialog to let the user toggle the visibility of the optional fields in the
 * trip editor.
 *
 */
@SuppressWarnings("serial")
public class OptionalFieldsDialog extends BaseDialog {

  // check boxes of the optional fields
  private List<JCheckBox> checkBoxes;

  /**
   * Creates the dialog.
   *
   * @param parent the trip editor
   */
  public OptionalFieldsDialog(AbstractTripEditor parent) {
    // The super constructor must already have run createContentPanel, which fills checkBoxes for
    // the loop below. checkBoxes has no field initializer, so nothing resets it after super
    // returns.
    super(parent, I18nSupport.getString("trip.action.configureoptionalfields"), true);

    // parse settings to initialize checkboxes
    JSONObject settings = new JSONObject();
    // Missing or unparsable settings leave every box at the default set in createContentPanel.
    try {
      // parse the json string
      settings = (JSONObject) new JSONParser().parse(Settings.getInstance().getString(
          PreferenceKeys.uiTripsOptionalFields));
    } catch (Exception ignored) {
      // keep the defaults
    }
    // initialize checkboxes
    for (JCheckBox checkBox : checkBoxes) {
      String field = checkBox.getName();
      // Fields absent from the stored settings keep their defaults.
      if (settings.containsKey(field)) {
        checkBox.setSelected((Boolean) settings.get(field));
      }
    }

    okButton.setText(I18nSupport.getString("common.action.done"));
  }

  @Override
  protected void doInputAction() {
    // save changes
    JSONObject settings = new JSONObject();
    // Keys are the field names set on each box, not the translated labels, so the stored choices
    // survive a change of display language.
    for (JCheckBox checkBox : checkBoxes) {
      settings.put(checkBox.getName(), checkBox.isSelected());
    }
    Settings.getInstance().setValue(PreferenceKeys.uiTripsOptionalFields, settings.toString());
    Settings.getInstance().save();
    
    // set field visibility in the parent dialog
    ((AbstractTripEditor)getParent()).applyOptionalFieldVisibility();
    // re-pack the dialog to compact the components
    ((AbstractTripEditor)getParent()).pack();
  }

  @Override
  protected JComponent createContentPanel() {
    Map<String, Boolean> defaults = AbstractTripEditor.getOptionalFieldDefaults();
    List<String> fields = new ArrayList<String>(defaults.keySet());
    // Only the display order uses the translated text.
    Collections.sort(fields, new Comparator<String>() {
      @Override
      public int compare(String a, String b) {
        // sort fields by I18N strings
        return I18nSupport.getString(a).compareTo(I18nSupport.getString(b));
      }
    });

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    checkBoxes = new ArrayList<JCheckBox>();
    for (String field : fields) {
      JCheckBox checkBox = new JCheckBox(I18nSupport.getString(field));
      checkBox.setName(field);
      checkBox.setSelected(defaults.get(field));
      checkBoxes.add(checkBox);
      panel.add(checkBox);
    }
    return panel;
  }
}
