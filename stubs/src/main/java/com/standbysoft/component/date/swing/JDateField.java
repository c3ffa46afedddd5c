// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.DefaultDateModel;
import com.standbysoft.component.date.swing.plaf.basic.BasicDateFieldUI;

import java.text.DateFormat;

import javax.swing.plaf.ComponentUI;

/**
 * A text field for one date. The text shows the selected date in the date format; typed text is
 * read through the date model and selected on Enter, on leaving the field or on commitEdit.
 */
public class JDateField extends JDateComponent {

	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private DefaultDateModel dateModel = new DefaultDateModel();

	public JDateField() {
		dateModel.setDateFormat(dateFormat);
		updateUI();
	}

	public String getUIClassID() {
		return "DateFieldUI";
	}

	protected ComponentUI createDefaultUI() {
		return new BasicDateFieldUI();
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat format) {
		DateFormat old = dateFormat;
		dateFormat = format;
		dateModel.setDateFormat(format);
		firePropertyChange("dateFormat", old, format);
	}

	public DefaultDateModel getDateModel() {
		return dateModel;
	}

	public void setDateModel(DefaultDateModel model) {
		DefaultDateModel old = dateModel;
		dateModel = model;
		model.setDateFormat(dateFormat);
		firePropertyChange("dateModel", old, model);
	}

	/** Selects the date typed so far, or shows the selected date again when the text holds none. */
	public void commitEdit() {
		if (ui instanceof BasicDateFieldUI)
			((BasicDateFieldUI) ui).commitEdit();
	}
}
