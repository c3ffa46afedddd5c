/*
 * Gives the date field a text-field look: its defaults borrow the TextField font and colours, and
 * the inner text field is right-aligned and sized in columns from the active date format.
 * installListeners adds a property listener that re-runs updateColumns whenever the "dateFormat"
 * property changes, and a focus listener on the text field that selects its whole content.
 * uninstallListeners removes both again.
 */
package com.branolio.common.swing.calendar;

import com.standbysoft.component.date.swing.plaf.basic.BasicDateFieldUI;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class DateFieldPlafUI extends BasicDateFieldUI {

	public static ComponentUI createUI(JComponent c) {
		return new DateFieldPlafUI();
	}

	protected Object[] createDefaults() {
		// Flat key/value pairs: each DateField key is followed by the matching TextField value
		// from the current look and feel.
		return new Object[] { "DateField.font", UIManager.getFont("TextField.font"), //$NON-NLS-1$
		        "DateField.foreground", UIManager.getColor("TextField.foreground"), "DateField.background", //$NON-NLS-1$//$NON-NLS-2$
		        UIManager.getColor("TextField.background") }; //$NON-NLS-1$
	}

	@Override
	protected void installComponents() {
		super.installComponents();
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Runs after the text field is set up, so the enabled state and column count apply to it.
		updateEnabled();
		updateColumns();
	}

	private PropertyChangeListener dateFormatListener;
	private FocusListener focusListener;

	protected void installListeners() {
		super.installListeners();

		dateFormatListener = new DateFormatListener();
		if (dateFormatListener != null) {
			dateField.addPropertyChangeListener(dateFormatListener);
		}
		// Selecting all on focus lets typing replace the whole date instead of inserting into it.
		focusListener = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textField.requestFocus();
				textField.selectAll();
			}
		};
		textField.addFocusListener(focusListener);

	}

	protected void uninstallListeners() {
		super.uninstallListeners();
		if (dateFormatListener != null) {
			dateField.removePropertyChangeListener(dateFormatListener);
			dateFormatListener = null;
		}

		if (focusListener != null) {
			textField.removeFocusListener(focusListener);
		}
	}

	protected void updateColumns() {
		// Width is measured by formatting the current date; e.g. a pattern like dd.MM.yy gives 8
		// characters and so 6 columns, while dd.MM.yyyy gives 10 characters and 8 columns.
		String str = dateField.getDateFormat().format(new Date());
		if (str.length() > 8) {
			textField.setColumns(8);
		} else {
			textField.setColumns(6);
		}
	}

	private class DateFormatListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {
			if (e.getPropertyName().equals("dateFormat")) //$NON-NLS-1$
				updateColumns();
		}

	}
}
