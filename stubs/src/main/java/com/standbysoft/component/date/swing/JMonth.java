// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.swing.plaf.basic.DefaultMonthUI;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * One month of a month view: a title and a grid of days, weeks in rows. The view decides the
 * selection, the week model and which month this one shows (the view's month plus an offset).
 */
public class JMonth extends JComponent {

	private final JMonthView monthView;
	private final int offset;
	private final MonthModel monthModel = new MonthModel();
	private Color monthBackground;
	private Color titleBackground;
	private Color titleForeground;
	private Color trailingForeground;
	private Color gridColor;
	private DateRenderer dateRenderer;

	public JMonth(JMonthView monthView, int offset) {
		this.monthView = monthView;
		this.offset = offset;
		synchronizeMonth();
		updateUI();
	}

	public String getUIClassID() {
		return "MonthUI";
	}

	public void updateUI() {
		ComponentUI ui = UIManager.get(getUIClassID()) != null ? UIManager.getUI(this) : null;
		setUI(ui != null ? ui : new DefaultMonthUI());
	}

	/** Follows the month and today of the view. */
	public void synchronizeMonth() {
		MonthModel viewModel = monthView.getMonthModel();
		monthModel.setToday(viewModel.getToday());
		monthModel.setLocale(monthView.getLocale());
		monthModel.setMonth(viewModel.getYear(), viewModel.getMonth() + offset);
	}

	public JMonthView getMonthView() {
		return monthView;
	}

	public MonthModel getMonthModel() {
		return monthModel;
	}

	public int getYear() {
		return monthModel.getYear();
	}

	public int getMonth() {
		return monthModel.getMonth();
	}

	public DateSelectionModel getDateSelectionModel() {
		return monthView.getDateSelectionModel();
	}

	public WeekModel getWeekModel() {
		return monthView.getWeekModel();
	}

	/** Days run across the columns and weeks down the rows. */
	public int getDatesOrientation() {
		return 0;
	}

	/** Days of the month before are shown in the first month of the view only. */
	public boolean isTrailingPreviousEnabled() {
		return offset == 0;
	}

	public boolean isTrailingNextEnabled() {
		return offset == monthView.getColumns() * monthView.getRows() - 1;
	}

	public Color getMonthBackground() {
		return monthBackground;
	}

	public void setMonthBackground(Color color) {
		monthBackground = color;
		repaint();
	}

	public Color getTitleBackground() {
		return titleBackground;
	}

	public void setTitleBackground(Color color) {
		titleBackground = color;
		repaint();
	}

	public Color getTitleForeground() {
		return titleForeground;
	}

	public void setTitleForeground(Color color) {
		titleForeground = color;
		repaint();
	}

	public Color getTrailingForeground() {
		return trailingForeground;
	}

	public void setTrailingForeground(Color color) {
		trailingForeground = color;
		repaint();
	}

	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color color) {
		gridColor = color;
	}

	public DateRenderer getDateRenderer() {
		return dateRenderer;
	}

	public void setDateRenderer(DateRenderer renderer) {
		dateRenderer = renderer;
		repaint();
	}
}
