/*
 * Customizes the look of a JMonth. It puts its own color, font and day-renderer defaults into
 * UIManager, installs DayHeaderRenderer on the table header and MonthRenderer on the row-header
 * list, strips click handling from the year label, and lays out title and month with
 * TitleMonthLayout. The static styleDayLabel and styleWeekLabel methods are shared with
 * DayHeaderRenderer. They highlight the label of the selected day of week or week only while the
 * month's "JMonth.isWeekLabelsHighlighted" client property is TRUE.
 */
package com.branolio.common.swing.calendar;

import com.standbysoft.component.date.swing.JMonth;
import com.standbysoft.component.date.swing.WeekModel;
import com.standbysoft.component.date.swing.plaf.basic.DateRendererUIResource;
import com.standbysoft.component.date.swing.plaf.basic.DefaultMonthUI;

import java.awt.LayoutManager;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class MonthUI extends DefaultMonthUI {

	public static ComponentUI createUI(JComponent c) {
		return new MonthUI();
	}

	protected Object[] createDefaults() {
		Object[] defaults = {
				"Month.font", UIManager.getFont("Label.font"),
				"Month.gridColor", UIManager.getColor("text"),
				"Month.titleBackground", UIManager.getColor("text"),
				"Month.titleForeground", UIManager.getColor("textText"),
				"Month.foreground", UIManager.getColor("textText"),
				"Month.trailingForeground", UIManager.getColor("textInactiveText"),
				"Month.monthBackground", UIManager.getColor("text"),
				"Month.dateRenderer", new DateRendererUIResource(new DayRenderer()) };
		return defaults;
	}

	protected void initializeDefaults() {
		Object[] defaults = createDefaults();
		int length = defaults.length;
		for (int index = 0; index < length; index += 2) {
			// Keys and values alternate, so the array needs an even length. They go into
			// UIManager's application-wide defaults and affect every later lookup of these keys,
			// not just this component.
			UIManager.put(defaults[index], defaults[index+1]);
		}
	}

	// Remove the mouse listeners of the year label
	protected JComponent createTitleYear() {
		JComponent component = super.createTitleYear();
		// Assumes the superclass builds the year title as a JPanel whose first child is the year
		// label; any other shape fails with a ClassCastException.
		JLabel yearLabel = (JLabel)((JPanel)component).getComponent(0);
		MouseListener[] mouseListeners = yearLabel.getMouseListeners();
		for (int mlIndex = 0; mlIndex < mouseListeners.length; mlIndex++) {
			yearLabel.removeMouseListener(mouseListeners[mlIndex]);
		}
		return component;
	}
	
	protected JComponent createBody() {
		JComponent component = super.createBody();
		if (component instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane) component;

			// JTable header
			JTable table = (JTable) scrollPane.getViewport().getView();
			JTableHeader tableHeader = table.getTableHeader();
			TableCellRenderer headerRenderer = new DayHeaderRenderer(month);
			tableHeader.setDefaultRenderer(headerRenderer);

			// List
			JList list = (JList) scrollPane.getRowHeader().getView();
			ListCellRenderer listRenderer = new MonthRenderer(month);
			list.setCellRenderer(listRenderer);
		}
		return component;
	}

	public static void styleDayLabel(int i, Object value, JMonth month, JLabel l) {
		Boolean isWeekLabelsHighlighted = (Boolean)month.getClientProperty("JMonth.isWeekLabelsHighlighted");
		int selectedIndex = -1;
		int selectedDow = month.getWeekModel().getSelectedDow();
		int[] dows = month.getWeekModel().getDows();
		// If the selected day of week occurs more than once in dows, the last position wins; if it
		// is absent, the index stays -1 and no column is highlighted.
		for (int j = 0; j < dows.length; j++)
			if (selectedDow == dows[j])
				selectedIndex = j;

		if (i == selectedIndex && isWeekLabelsHighlighted != null && isWeekLabelsHighlighted.booleanValue() == true) {
			// The highlighted and plain borders both have zero insets, so switching state does not
			// change the label's size.
			l.setBorder(BorderFactory.createLineBorder(month.getMonthBackground(), 0));
			l.setForeground(month.getMonthBackground());
			l.setBackground(UIManager.getColor("List.selectionBackground"));
		} else {
			l.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			l.setBackground(month.getMonthBackground());
			l.setForeground(month.getTitleForeground());
		}
	}

	public static void styleWeekLabel(int i, Object value, JMonth month, JLabel l) {
		try {
			// Values that do not parse as an int leave the label as the renderer set it.
			Integer.parseInt(value.toString());
		} catch (Exception ex) {
			return;
		}
		
		Boolean isWeekLabelsHighlighted = (Boolean)month.getClientProperty("JMonth.isWeekLabelsHighlighted");

		WeekModel model = month.getWeekModel();
		// For a January page of year Y, a selection in year Y-1 with week 52 matches through
		// weekInPrevYear. For a December page, year Y+1 with week 1 matches through
		// weekInNextYear. Within the same year, January only accepts weeks below 10 and December
		// only weeks above 40.
		boolean sameYear = model.getSelectedYear() == month.getYear() &&
			(month.getMonth() == Calendar.JANUARY && model.getSelectedWeek() < 10 ||
					month.getMonth() == Calendar.DECEMBER && model.getSelectedWeek() > 40 ||
					month.getMonth() != Calendar.JANUARY && month.getMonth() != Calendar.DECEMBER && model.getSelectedWeek() > 0 && model.getSelectedWeek() < 54);
		boolean weekInPrevYear = model.getSelectedYear() == month.getYear() - 1 &&
			month.getMonth() == Calendar.JANUARY && model.getSelectedWeek() > 50;
		boolean weekInNextYear = model.getSelectedYear() == month.getYear() + 1 &&
			month.getMonth() == Calendar.DECEMBER && model.getSelectedWeek() < 4;

		int selectedWeek = Integer.parseInt(value.toString());
		if ((sameYear || weekInPrevYear || weekInNextYear) && model.getSelectedWeek() == selectedWeek && isWeekLabelsHighlighted != null && isWeekLabelsHighlighted.booleanValue() == true) {
			// Both branches keep a 1-pixel top inset, so highlighting does not shift the label.
			l.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, month.getMonthBackground()));
			l.setForeground(month.getMonthBackground());
			l.setBackground(UIManager.getColor("List.selectionBackground"));
		} else {
			l.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
			l.setBackground(month.getMonthBackground());
			l.setForeground(month.getTitleForeground());
		}
	}
	
	protected LayoutManager createLayout() {
		return new TitleMonthLayout();
	}
}
