/*
 * Renders one list cell of a month's header labels with the month's font and centred text, then
 * hands the styling to MonthUI: styleWeekLabel when getDatesOrientation returns 0, and
 * styleDayLabel otherwise.
 */
package com.branolio.common.swing.calendar;

import com.standbysoft.component.date.swing.JMonth;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingConstants;

class MonthRenderer extends DefaultListCellRenderer {

	private JMonth month;
		
	public MonthRenderer(JMonth month) {
		this.month = month;
		setHorizontalAlignment(RIGHT);
		setOpaque(true);
	}
		
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setText(value.toString());
		setHorizontalAlignment(SwingConstants.CENTER);
		setFont(month.getFont());
		if(month.getDatesOrientation() == 0)
			MonthUI.styleWeekLabel(index, value, month, this);
		else
			MonthUI.styleDayLabel(index, value, month, this);
		
		return this;
	}
}
