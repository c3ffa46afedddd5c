// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/** A label with the day number: trailing days dimmed, the selection filled, today framed. */
public class DefaultDateRenderer extends JLabel implements DateRenderer {

	protected JMonth month;
	protected Date date;

	public DefaultDateRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getDateRendererComponent(JMonth month, Date date, boolean isSelected) {
		this.month = month;
		this.date = date;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		setText(Integer.toString(c.get(Calendar.DATE)));
		setFont(month.getFont());
		boolean trailing = month.getMonthModel().isTrailingNext(date) || month.getMonthModel().isTrailingPrevious(date);
		setForeground(trailing ? month.getTrailingForeground() : month.getForeground());
		setOpaque(isSelected);
		setBackground(UIManager.getColor("List.selectionBackground"));
		if (isSelected && UIManager.getColor("List.selectionForeground") != null)
			setForeground(UIManager.getColor("List.selectionForeground"));
		return this;
	}

	public void paint(Graphics g) {
		boolean trailingHidden = (month.getMonthModel().isTrailingNext(date) && !month.isTrailingNextEnabled())
				|| (month.getMonthModel().isTrailingPrevious(date) && !month.isTrailingPreviousEnabled());
		if (trailingHidden)
			return;
		super.paint(g);
		if (month.getMonthModel().isToday(date)) {
			g.setColor(Color.red);
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		}
		if (!month.getDateSelectionModel().isDateSelectable(date))
			paintDisabled(g);
	}

	/** Strikes out a day that can not be selected. */
	protected void paintDisabled(Graphics g) {
		g.setColor(month.getTrailingForeground() != null ? month.getTrailingForeground() : Color.gray);
		g.drawLine(3, getHeight() - 3, getWidth() - 3, 3);
	}
}
