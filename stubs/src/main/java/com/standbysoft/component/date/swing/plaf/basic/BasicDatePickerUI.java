// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf.basic;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JDatePicker;
import com.standbysoft.component.date.swing.plaf.DateUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.text.ParsePosition;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;

/** The date picker UI: a text field and an arrow button that opens the picker's popup. */
public class BasicDatePickerUI extends DateUI {

	private static final Map<String, Class<? extends ComboBoxUI>> comboBoxUIs = new HashMap<>();

	protected JDatePicker datePicker;
	protected JTextField textField;
	protected JButton arrowButton;
	private DateSelectionListener selectionListener;
	private PropertyChangeListener propertyListener;

	/**
	 * Records the combo box UI that a look and feel gives date combos. This picker is built from a
	 * text field and a button, so the record is kept but not used.
	 */
	public static void registerDateComboBoxUI(String lookAndFeelClassName, Class<? extends ComboBoxUI> uiClass) {
		comboBoxUIs.put(lookAndFeelClassName, uiClass);
	}

	public static ComponentUI createUI(JComponent c) {
		return new BasicDatePickerUI();
	}

	public void installUI(JComponent c) {
		datePicker = (JDatePicker) c;
		installComponents();
		installDefaults();
		installListeners();
		updateText();
	}

	public void uninstallUI(JComponent c) {
		datePicker.removeDateSelectionListener(selectionListener);
		datePicker.removePropertyChangeListener(propertyListener);
		datePicker.removeAll();
	}

	protected void installDefaults() {
		applyDefaults(textField);
	}

	protected void installComponents() {
		textField = new JTextField(10);
		arrowButton = new BasicArrowButton(SwingConstants.SOUTH);
		arrowButton.setFocusable(false);
		datePicker.setLayout(new BorderLayout());
		datePicker.add(textField, BorderLayout.CENTER);
		datePicker.add(arrowButton, BorderLayout.EAST);
		updateEditable();
	}

	/** No narrower than its preferred size, so a tight layout still shows the date. */
	public Dimension getMinimumSize(JComponent c) {
		return c.getPreferredSize();
	}

	protected void installListeners() {
		arrowButton.addActionListener(e -> togglePopup());
		textField.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!datePicker.isEditable())
					togglePopup();
			}
		});
		textField.addActionListener(e -> commitEdit());
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (datePicker.isEditable())
					commitEdit();
			}
		});
		selectionListener = new DateSelectionListener() {
			public void dateSelectionChanged(DateSelectionEvent event) {
				updateText();
			}
		};
		datePicker.addDateSelectionListener(selectionListener);
		propertyListener = e -> {
			String name = e.getPropertyName();
			if ("editable".equals(name) || "enabled".equals(name))
				updateEditable();
			else if ("dateFormat".equals(name) || "emptySelectionText".equals(name) || "dateSelectionModel".equals(name))
				updateText();
		};
		datePicker.addPropertyChangeListener(propertyListener);
	}

	private void togglePopup() {
		if (!datePicker.isEnabled())
			return;
		if (datePicker.getPopup().isVisible())
			datePicker.getPopup().setVisible(false);
		else
			datePicker.getPopup().showPopup();
	}

	private void updateEditable() {
		textField.setEditable(datePicker.isEditable() && datePicker.isEnabled());
		textField.setEnabled(datePicker.isEnabled());
		arrowButton.setEnabled(datePicker.isEnabled());
	}

	/** Shows the selected date in the picker's format, or the empty selection text. */
	protected void updateText() {
		Date date = datePicker.getSelectedDate();
		textField.setText(date != null ? datePicker.getDateFormat().format(date) : datePicker.getEmptySelectionText());
	}

	/** Selects the date typed in the format; empty text clears the selection where allowed. */
	protected void commitEdit() {
		String text = textField.getText().trim();
		if (text.isEmpty() || text.equals(datePicker.getEmptySelectionText())) {
			datePicker.setSelectedDate(null);
		} else {
			ParsePosition pos = new ParsePosition(0);
			Date date = datePicker.getDateFormat().parse(text, pos);
			if (date != null && datePicker.getDateSelectionModel().isDateSelectable(date))
				datePicker.setSelectedDate(date);
		}
		updateText();
	}
}
