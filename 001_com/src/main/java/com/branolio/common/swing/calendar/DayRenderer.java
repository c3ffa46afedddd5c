/*
 * Paints one day cell of a month view. Dates are skipped entirely unless they fall in the shown
 * month or in an enabled trailing range. Painted dates get a selection fill when selected, a red
 * outline when they are today, centred text, and a disabled mark when they can't be selected.
 */
package com.branolio.common.swing.calendar;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.swing.DefaultDateRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.UIManager;

public class DayRenderer extends DefaultDateRenderer {
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));

		Color oc = g.getColor();
		// trailing dates outside the current month are painted only when enabled
		if ((month.getMonthModel().isTrailingNext(date) && month.isTrailingNextEnabled())
				|| (month.getMonthModel().isTrailingPrevious(date) && month.isTrailingPreviousEnabled())
				|| (!month.getMonthModel().isTrailingPrevious(date) && !month.getMonthModel().isTrailingNext(date))) {
			DateSelectionModel dateSelectionModel = month.getDateSelectionModel();
			if (dateSelectionModel.isDateSelected(date)) {
				// The text takes the month background colour so it stays readable over the
				// selection fill.
				this.setForeground(month.getMonthBackground());
				 paintSelected(g);
			}
			if(month.getMonthModel().isToday(date))
				paintToday(g);
				
			g.setColor(getForeground());
			FontMetrics fm = g.getFontMetrics(this.getFont());
			int sw = fm.stringWidth(getText());
			// Centres the text; e.g. a 40-pixel cell with 14-pixel text gives x = 13, and the
			// baseline sits one ascent below the vertically centred line box.
			g.drawString(getText(), ((getWidth() - sw) / 2), ((getHeight() - fm.getHeight()) / 2) + fm.getAscent());
			// mark dates that can't be selected as disabled
			if(!dateSelectionModel.isDateSelectable(date))
				paintDisabled(g);
		}
		// Restores the caller's colour whether or not anything was painted.
		g.setColor(oc);			
	}

	protected void paintSelected(Graphics g) {
		g.setColor(UIManager.getColor("List.selectionBackground"));
		g.fillRect(1, 1, getWidth() - 1, getHeight() - 1);
	}
	
	protected void paintToday(Graphics g) {
		g.setColor(Color.red);
		g.drawRect(1, 1, this.getWidth() - 2, this.getHeight() - 2);
	}

}
