/*
 * Link label that holds a LocalDate and shows it formatted with the app's configured date format,
 * or shows empty text when the date is null.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.JXLinkLabel;
import com.branolio.config.AppSettings;

import java.time.LocalDate;

class DateLinkLabel extends JXLinkLabel {
	
	private LocalDate date;
	
	public DateLinkLabel() {
		super();
	}

	public void setDate(LocalDate date) {
		this.date = date;
		setText(date!=null?date.format(com.branolio.common.settings.AppSettings.getInstance().getDateTimeFormatter(AppSettings.dateFormat)):"");
	}
	
	public LocalDate getDate() {
		return this.date;
	}
}
