// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.plaf.ComponentUI;

/**
 * A date shown as text with a button that opens a month view in a popup. The picker and its
 * month view share one selection model. When editable, typed text is read with the date format.
 */
public class JDatePicker extends JDateComponent {

	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private String emptySelectionText = "";
	private boolean editable;
	private DatePickerPopup popup;

	public JDatePicker() {
		popup = new DatePickerPopup(this);
		popup.getMonthView().setDateSelectionModel(getDateSelectionModel());
		updateUI();
	}

	public String getUIClassID() {
		return "DatePickerUI";
	}

	protected ComponentUI createDefaultUI() {
		return new BasicDatePickerUI();
	}

	public DatePickerPopup getPopup() {
		return popup;
	}

	public void setDateSelectionModel(DateSelectionModel model) {
		super.setDateSelectionModel(model);
		if (popup != null)
			popup.getMonthView().setDateSelectionModel(model);
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat format) {
		DateFormat old = dateFormat;
		dateFormat = format;
		firePropertyChange("dateFormat", old, format);
	}

	public void setDateFormat(String pattern) {
		setDateFormat(new SimpleDateFormat(pattern, getLocale()));
	}

	public String getEmptySelectionText() {
		return emptySelectionText;
	}

	/** The text shown while no date is selected. */
	public void setEmptySelectionText(String text) {
		String old = emptySelectionText;
		emptySelectionText = text;
		firePropertyChange("emptySelectionText", old, text);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		boolean old = this.editable;
		this.editable = editable;
		firePropertyChange("editable", old, editable);
	}
}
