/*
 * A modal dialog that lists each optional invoice field as a checkbox, sorted by its localized
 * label, and persists which ones are ticked. createContentPanel builds the boxes from
 * InvoiceDialog's current visibility map. The constructor then applies the JSON object stored in
 * settings on top of them. doInputAction writes every box back as a JSON object keyed by field id,
 * saves, and asks the owning InvoiceDialog to apply the new visibility.
 */
package com.branolio.ui.invoice;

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

public class InvoiceOptionalFieldsDialog extends BaseDialog {

	private List<JCheckBox> checkBoxes;

	public InvoiceOptionalFieldsDialog(InvoiceDialog owner) {
		super(owner, I18nSupport.getString("invoice.action.configureoptionalfields"), true);

		JSONObject savedState = new JSONObject();
		try {
			JSONParser p = new JSONParser();
			// The stored value is a JSON object that maps a field id to true or false, as written
			// by doInputAction.
			savedState = (JSONObject) p.parse(Settings.getInstance().getString(PreferenceKeys.uiInvoicesOptionalFields));
		} catch (Exception ignore) {
			// keep the defaults when the stored value is missing or invalid
		}

		// Relies on checkBoxes having been filled by createContentPanel before this loop runs; ids
		// missing from the stored object keep their default state.
		for (JCheckBox cb : checkBoxes) {
			String name = cb.getName();
			if (savedState.containsKey(name)) {
				cb.setSelected((boolean) savedState.get(name));
			}
		}

		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		JSONObject state = new JSONObject();
		for (JCheckBox checkBox : checkBoxes) {
			state.put(checkBox.getName(), checkBox.isSelected());
		}
		Settings.getInstance().setValue(PreferenceKeys.uiInvoicesOptionalFields, state.toString());
		Settings.getInstance().save();

		// The parent is the InvoiceDialog passed to the constructor, so the cast holds.
		InvoiceDialog owner = (InvoiceDialog) this.getParent();
		owner.applyOptionalFieldVisibility();
	}

	@Override
	protected JComponent createContentPanel() {
		Map<String, Boolean> optionalFieldsVisibilityState = InvoiceDialog.getOptionalFieldVisibility();

		List<String> ids = new ArrayList<>(optionalFieldsVisibilityState.keySet());
		// Sorts by translated text, so the order follows the user's language; String.compareTo is
		// case-sensitive, so "Zip" sorts before "amount".
		Collections.sort(ids, new Comparator<String>() {

			@Override
			public int compare(String first, String second) {
				String firstValue = I18nSupport.getString(first);
				String secondvalue = I18nSupport.getString(second);
				return firstValue.compareTo(secondvalue);
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		checkBoxes = new ArrayList<>();
		for (String id : ids) {
			JCheckBox cb = new JCheckBox(I18nSupport.getString(id));
			// The name holds the field id, which is the key used both when reading and when
			// writing the JSON state.
			cb.setName(id);
			cb.setSelected(optionalFieldsVisibilityState.get(id));
			checkBoxes.add(cb);
			panel.add(cb);
		}

		return panel;
	}
}
