// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf.basic;

import com.standbysoft.component.date.DefaultDateModel;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JDateField;
import com.standbysoft.component.date.swing.plaf.DateUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;

/** The date field UI: a text field that fills the component. */
public class BasicDateFieldUI extends DateUI {

	protected JDateField dateField;
	protected JTextField textField;
	private ActionListener enterListener;
	private FocusListener commitListener;
	private DateSelectionListener selectionListener;
	private PropertyChangeListener propertyListener;

	public static ComponentUI createUI(JComponent c) {
		return new BasicDateFieldUI();
	}

	public void installUI(JComponent c) {
		dateField = (JDateField) c;
		installComponents();
		installDefaults();
		installListeners();
		updateText();
	}

	public void uninstallUI(JComponent c) {
		uninstallListeners();
		dateField.remove(textField);
	}

	/** Applies the "DateField.font", "DateField.foreground" and "DateField.background" defaults to the text field. */
	protected void installDefaults() {
		applyDefaults(textField);
	}

	protected void installComponents() {
		textField = new JTextField(10);
		dateField.setLayout(new BorderLayout());
		dateField.add(textField, BorderLayout.CENTER);
	}

	/** No narrower than its preferred size, so a tight layout still shows the date. */
	public Dimension getMinimumSize(JComponent c) {
		return c.getPreferredSize();
	}

	protected void installListeners() {
		enterListener = e -> commitEdit();
		textField.addActionListener(enterListener);
		commitListener = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commitEdit();
			}
		};
		textField.addFocusListener(commitListener);
		selectionListener = new DateSelectionListener() {
			public void dateSelectionChanged(DateSelectionEvent event) {
				updateText();
			}
		};
		dateField.addDateSelectionListener(selectionListener);
		propertyListener = e -> {
			if ("enabled".equals(e.getPropertyName()))
				updateEnabled();
			else if ("dateFormat".equals(e.getPropertyName()))
				updateText();
		};
		dateField.addPropertyChangeListener(propertyListener);
	}

	protected void uninstallListeners() {
		textField.removeActionListener(enterListener);
		textField.removeFocusListener(commitListener);
		dateField.removeDateSelectionListener(selectionListener);
		dateField.removePropertyChangeListener(propertyListener);
	}

	protected void updateEnabled() {
		textField.setEnabled(dateField.isEnabled());
	}

	/** Shows the selected date in the field's format, nothing when no date is selected. */
	protected void updateText() {
		Date date = dateField.getSelectedDate();
		textField.setText(date != null ? dateField.getDateFormat().format(date) : "");
	}

	/** Reads the text through the field's date model on the selected date and selects the result. */
	public void commitEdit() {
		String text = textField.getText().trim();
		if (text.isEmpty()) {
			dateField.setSelectedDate(null);
		} else {
			DefaultDateModel model = dateField.getDateModel();
			model.setBaseDate(dateField.getSelectedDate());
			Date date = model.parse(text) ? model.getDate() : null;
			if (date != null && dateField.getDateSelectionModel().isDateSelectable(date))
				dateField.setSelectedDate(date);
		}
		updateText();
	}
}
