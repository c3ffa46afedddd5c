/*
 * A dialog with one checkbox per optional task field, used to choose which of those fields the
 * parent TaskDialog shows. The checkboxes start from TaskDialog's defaults, and values saved in
 * the settings as a JSON object mapping field id to boolean override them. Confirming writes every
 * checkbox back as JSON, saves the settings at once, and asks the parent to update field
 * visibility and repack.
 */
package com.branolio.ui.tasks;

import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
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
 * Dialog to show/hide optional fields for tasks
 * 
 */
public class OptionalFieldsDialog extends BaseDialog {

	/**
	 * Filled in createContentPanel and read in the constructor, so the content panel must already
	 * exist when the constructor body runs.
	 */
	private List<JCheckBox> checkBoxes;
	
	/**
	 * Constructor
	 * @param parent Parent dialog
	 */
	public OptionalFieldsDialog(TaskDialog parent) {
		super(parent, I18nSupport.getString("task.action.configureoptionalfields"), true);
		
		JSONObject values = new JSONObject();
		try {
			// Any parse failure, such as a missing or malformed setting, leaves the empty object
			// in place, so every checkbox keeps its default.
			values = (JSONObject)new JSONParser().parse(Settings.getInstance().getString(PreferenceKeys.uiTasksOptionalFields));
		} catch (Exception ex) {
			
		}
		
		for (JCheckBox cb : checkBoxes) {
			String id = cb.getName();
			// Only ids that have a checkbox are looked up, so saved entries for fields that are no
			// longer in the defaults are ignored.
			if (values.containsKey(id)) {
				cb.setSelected((Boolean)values.get(id));
			}
		}
		
		okButton.setText(I18nSupport.getString("common.action.done"));
	}
	
	/**
	 * @see BaseDialog#doInputAction()
	 */
	@Override
	protected void doInputAction() {
		JSONObject values = new JSONObject();
		
		for (JCheckBox cb : checkBoxes) {
			// Every checkbox is written, not only the changed ones, so the stored object always
			// holds the complete current state.
			values.put(cb.getName(), cb.isSelected());
		}
		
		Settings.getInstance().setValue(PreferenceKeys.uiTasksOptionalFields, values.toString());
		// The settings are saved immediately so that the choice persists even if the application
		// later exits abnormally.
		Settings.getInstance().save();
		
		((TaskDialog)getParent()).updateOptionalFieldsVisibility();
		((TaskDialog)getParent()).pack();
	}
	
	/**
	 * @see BaseDialog#createContentPanel()
	 */
	@Override
	protected JComponent createContentPanel() {
		Map<String, Boolean> optionalFields = TaskDialog.getOptionalFieldDefaults();
		List<String> fields = new ArrayList<String>(optionalFields.keySet());
		// Fields are ordered by their localized label rather than by id, so the order can differ
		// from one locale to another.
		Collections.sort(fields, new Comparator<String>(){
			public int compare(String id1, String id2) {
				return I18nSupport.getString(id1).compareTo(I18nSupport.getString(id2));
			}
		});
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		checkBoxes = new ArrayList<JCheckBox>();
		for (String field : fields) {
			JCheckBox checkBox = new JCheckBox(I18nSupport.getString(field));
			// The component name carries the field id, which serves as the JSON key both when
			// loading and when saving.
			checkBox.setName(field);
			checkBox.setSelected(optionalFields.get(field));
			checkBoxes.add(checkBox);
			panel.add(checkBox);
		}
		
		return panel;
	}
	
}
