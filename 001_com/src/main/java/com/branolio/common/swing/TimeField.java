/*
 * Time-entry field on TimeDefaultingDateModel that exposes the Date selection as LocalTime,
 * converting in the system default zone.
 */
package com.branolio.common.swing;

import com.branolio.common.swing.calendar.DateFieldPlafUI;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDateField;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import javax.swing.UIManager;

public class TimeField extends JDateField {
	
	static {
		// Registers the UI class under "DateFieldUI" in UIManager when the class first loads,
		// before any TimeField is built.
		UIManager.put("DateFieldUI", DateFieldPlafUI.class.getName());
	}

	public TimeField() {
		super();
		this.setDateModel(new TimeDefaultingDateModel());
		try {
			this.setEmptySelectionAllowed(false);
		}
		catch (DateSelectionException e) {}
	}

	public LocalTime getSelectedTime() {
		Date d = this.getSelectedDate();
		return d != null ? d.toInstant().atZone(ZoneId.systemDefault()).toLocalTime() : null;
	}
	
	public void setSelectedTime(LocalTime time) {
		Date d = getSelectedDate();
		if(d == null) {
			d = new Date();
		}
		// Keeps the calendar date of the current selection, or today if there is none, and
		// replaces only its time.
		Date newDate = Date.from(ZonedDateTime.of(LocalDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault()).toLocalDate(), time, ZoneId.systemDefault()).toInstant());
		this.setSelectedDate(newDate);
	}
}
