package com.branolio.ui;

import com.branolio.common.I18nSupport;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * A dialog that shows one check box per option key and lets the user choose
 * which options are selected.
 *
 */
@SuppressWarnings("serial")
public class CheckBoxDialog extends OkCancelDialog {

	private Map<String, Boolean> selections;
	private List<JCheckBox> checkBoxes;
	private String result;

	/**
	 * selection is the stored JSON object text; selections maps each option key to its default
	 * value.
	 */
	private CheckBoxDialog(JDialog parent, String title, String selection,
			Map<String, Boolean> selections) {
		super(parent, title, true);
		this.selections = selections;
		// The base constructor ran the no-op override below while selections was still null. The
		// content is installed here instead, once selections is set. okButton and cancelButton
		// must already exist, because createButtonsPanel uses them.
		super.installContentPanel();
		this.okButton.setText(I18nSupport.getString("common.action.done"));
		JSONObject preselected = new JSONObject();
		try {
			// Unparsable text, or JSON that is not an object, leaves preselected empty, so the
			// defaults stay.
			preselected = (JSONObject) new JSONParser().parse(selection);
		} catch (Exception ex) {
			// ignore and leave empty set
		}
		// Must follow installContentPanel, which creates checkBoxes. JSON keys without a matching
		// check box are ignored, and the values must be JSON booleans.
		applyValues(preselected);
	}
	
	@Override
	protected void installContentPanel() {
		// do nothing, the content is installed once the selections are set
	}

	@Override
	protected JComponent createContentPanel() {

		List<String> keys = new ArrayList<String>(selections.keySet());
		// Sorted by translated label rather than by key, so the order follows the user's language.
		Collections.sort(keys, new Comparator<String>() {

			public int compare(String o1, String o2) {
				return I18nSupport.getString(o1).compareTo(
						I18nSupport.getString(o2));
			}

		});
		// Rows alternate between a check box and a 4dlu gap. For example, 3 keys give "pref, 4dlu,
		// pref, 4dlu, pref", with boxes on rows 1, 3 and 5. With no keys the repeat count is
		// negative, which yields an empty string and a single row.
		JPanel panel = new JPanel(new FormLayout("pref", "pref"
				+ StringUtils.repeat(", 4dlu, pref", keys.size() - 1)));

		checkBoxes = new ArrayList<JCheckBox>();

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			JCheckBox checkBox = new JCheckBox(I18nSupport.getString(key));
			checkBox.setName(key);
			// A null default would throw on unboxing.
			checkBox.setSelected(selections.get(key));
			checkBoxes.add(checkBox);
			panel.add(checkBox, "1, " + (i * 2 + 1));
		}
		return panel;
	}

	@Override
	protected JComponent createButtonsPanel() {
		JButton restoreDefaults = new JButton(
				I18nSupport.getString("common.action.restore_defaults"));
		restoreDefaults.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Restores the defaults passed in, not the preselected values.
				applyValues(selections);
			}
		});

		JPanel okCancel = new JPanel();
		okCancel.setLayout(new GridLayout(1, 2, 5, 0));
		if (getCancelButtonPosition() == SwingUtilities.RIGHT) {
			okCancel.add(okButton);
			okCancel.add(cancelButton);
		} else {
			okCancel.add(cancelButton);
			okCancel.add(okButton);
		}

		JPanel panel = new JPanel(new FormLayout("left:pref, 24dlu:grow, left:pref", "center:pref:grow"));
		panel.add(restoreDefaults, "1, 1");
		panel.add(okCancel, "3, 1");
        
		return panel;
	}

	private void applyValues(Map<String, Boolean> values) {
		for (JCheckBox checkBox : checkBoxes) {
			String name = checkBox.getName();
			if (values.containsKey(name)) {
				checkBox.setSelected(values.get(name));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private String collectValues() {
		JSONObject result = new JSONObject();
		for (JCheckBox checkBox : checkBoxes) {
			// Every option is written, so the result has one entry per key even when nothing
			// changed.
			result.put(checkBox.getName(), checkBox.isSelected());
		}
		return result.toString();
	}

	@Override
	protected void doInputAction() {
		this.result = collectValues();
	}
	
	@Override
	protected void cancelHandler() {
		// Cancel, and closing through closeHandler, both make showDialog return null.
		this.result = null;
		this.dispose();
	}

	/**
	 * Show the dialog. Initializes the dialog with the values in selection
	 * and returns the values entered by the user in the dialog.
	 * 
	 * @param selection the preselected values as a JSON object string
	 * @param selections the option keys with their default values
	 * @return the selected values as a JSON object string, or null when cancelled
	 */
	public static String showDialog(JDialog parent, String title,
			String selection, Map<String, Boolean> selections) {
		CheckBoxDialog dialog = new CheckBoxDialog(parent, title, selection,
				selections);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// Blocks until the modal dialog closes, so result is final when it is read.
		dialog.setVisible(true);
		
		return dialog.result;
	}
}
