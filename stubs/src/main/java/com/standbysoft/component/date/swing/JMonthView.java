// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.event.WeekModelListener;
import com.standbysoft.component.date.swing.plaf.basic.DefaultMonthViewUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.plaf.ComponentUI;

/**
 * Shows columns x rows months with buttons to page through months and years, and Today and None
 * buttons below. A click on a day selects it; a double click fires an action event.
 */
public class JMonthView extends JDateComponent {

	private final MonthModel monthModel = new MonthModel();
	private WeekModel weekModel = new DefaultWeekModel();
	private final List<WeekModelListener> weekModelListeners = new ArrayList<>();
	private int columns = 1;
	private int rows = 1;
	private int dowFirst = Calendar.getInstance().getFirstDayOfWeek();
	private boolean weekNumbersVisible = true;
	private boolean weekSelectionAllowed;
	private boolean todayButtonVisible = true;
	private boolean noneButtonVisible;
	private String todayButtonText;
	private String noneButtonText = "None";

	public JMonthView() {
		weekModel.setFirstDayOfWeek(dowFirst);
		// A selection made elsewhere brings its month into view.
		addDateSelectionListener(new DateSelectionListener() {
			public void dateSelectionChanged(DateSelectionEvent event) {
				if (event.getFirstDate() != null && !isShown(event.getFirstDate()))
					scrollDateToVisible(event.getFirstDate());
			}
		});
		if (getSelectedDate() != null)
			scrollDateToVisible(getSelectedDate());
		updateUI();
	}

	public String getUIClassID() {
		return "MonthViewUI";
	}

	protected ComponentUI createDefaultUI() {
		return new DefaultMonthViewUI();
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

	/** Shows the month of the date first. */
	public void scrollDateToVisible(Date date) {
		if (date == null)
			return;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		monthModel.setMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
	}

	private boolean isShown(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int months = (c.get(Calendar.YEAR) - getYear()) * 12 + c.get(Calendar.MONTH) - getMonth();
		return months >= 0 && months < columns * rows;
	}

	public WeekModel getWeekModel() {
		return weekModel;
	}

	/** Takes the model with the view's first day of the week; the week model listeners move to it. */
	public void setWeekModel(WeekModel model) {
		WeekModel old = weekModel;
		for (WeekModelListener l : weekModelListeners) {
			old.removeWeekModelListener(l);
			model.addWeekModelListener(l);
		}
		weekModel = model;
		model.setFirstDayOfWeek(dowFirst);
		firePropertyChange("weekModel", old, model);
	}

	public void addWeekModelListener(WeekModelListener listener) {
		weekModelListeners.add(listener);
		weekModel.addWeekModelListener(listener);
	}

	public void removeWeekModelListener(WeekModelListener listener) {
		weekModelListeners.remove(listener);
		weekModel.removeWeekModelListener(listener);
	}

	public boolean isWeekSelectionAllowed() {
		return weekSelectionAllowed;
	}

	/** When allowed, a click on a week number selects that week in the week model. */
	public void setWeekSelectionAllowed(boolean allowed) {
		weekSelectionAllowed = allowed;
	}

	public int getDowFirst() {
		return dowFirst;
	}

	public void setDowFirst(int dowFirst) {
		int old = this.dowFirst;
		this.dowFirst = dowFirst;
		weekModel.setFirstDayOfWeek(dowFirst);
		firePropertyChange("dowFirst", old, dowFirst);
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		int old = this.columns;
		this.columns = Math.max(1, columns);
		firePropertyChange("columns", old, this.columns);
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		int old = this.rows;
		this.rows = Math.max(1, rows);
		firePropertyChange("rows", old, this.rows);
	}

	public boolean isWeekNumbersVisible() {
		return weekNumbersVisible;
	}

	public void setWeekNumbersVisible(boolean visible) {
		boolean old = weekNumbersVisible;
		weekNumbersVisible = visible;
		firePropertyChange("weekNumbersVisible", old, visible);
	}

	public boolean isTodayButtonVisible() {
		return todayButtonVisible;
	}

	public void setTodayButtonVisible(boolean visible) {
		boolean old = todayButtonVisible;
		todayButtonVisible = visible;
		firePropertyChange("todayButtonVisible", old, visible);
	}

	public boolean isNoneButtonVisible() {
		return noneButtonVisible;
	}

	public void setNoneButtonVisible(boolean visible) {
		boolean old = noneButtonVisible;
		noneButtonVisible = visible;
		firePropertyChange("noneButtonVisible", old, visible);
	}

	/** The text of the Today button; null shows today's date. */
	public String getTodayButtonText() {
		return todayButtonText;
	}

	public void setTodayButtonText(String text) {
		String old = todayButtonText;
		todayButtonText = text;
		firePropertyChange("todayButtonText", old, text);
	}

	public String getNoneButtonText() {
		return noneButtonText;
	}

	public void setNoneButtonText(String text) {
		String old = noneButtonText;
		noneButtonText = text;
		firePropertyChange("noneButtonText", old, text);
	}

	public void setLocale(Locale locale) {
		monthModel.setLocale(locale);
		super.setLocale(locale);
	}
}
