/*
 * Renders header cells of a JMonth table as centered, top-aligned, bold black text, then passes
 * the label to MonthUI for highlight styling: day-of-week styling when the month's dates
 * orientation is 0, week-number styling otherwise.
 */
package com.branolio.common.swing.calendar;

import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DayHeaderRenderer extends DefaultTableCellRenderer {
	
	private JMonth month;

	public DayHeaderRenderer(JMonth month) {
		this.month = month;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		setHorizontalAlignment(CENTER);
		setVerticalAlignment(TOP);
		setValue(value);
		setForeground(Color.BLACK);
		setFont(getFont().deriveFont(Font.BOLD));

		if (month.getDatesOrientation() == 0) {
			MonthUI.styleDayLabel(column, value, month, this);
		} else {
			MonthUI.styleWeekLabel(column, value, month, this);
		}

		return this;
	}

}
