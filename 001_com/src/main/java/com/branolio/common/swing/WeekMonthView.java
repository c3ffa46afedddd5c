/*
 * Month calendar that can also select whole weeks. When week selection is enabled, two listeners
 * keep the week model and the date selection in step. The week model is subclassed to fix the year
 * of week numbers that cross a year boundary. setDowFirst keeps ISO week numbering in step with
 * the first day of week. LocalDate accessors convert through the system default zone.
 */
package com.branolio.common.swing;

import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.WeekCalendar;
import com.branolio.common.swing.calendar.MonthUI;
import com.branolio.common.swing.calendar.MonthViewUI;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.DefaultWeekModel;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.event.WeekModelAdapter;
import com.standbysoft.component.date.swing.event.WeekModelEvent;
import com.standbysoft.component.date.swing.event.WeekModelListener;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.UIManager;

@SuppressWarnings("serial")
public class WeekMonthView extends JMonthView  {

	static {
		UIManager.put("MonthUI",MonthUI.class.getName());
		UIManager.put("MonthViewUI",MonthViewUI.class.getName());
	}

	private DateSelectionListener dateSelectionListener;
	private WeekModelListener weekModelListener;

	public WeekMonthView() {
		super();
		// The Today button stays only while DateRanges.today() equals the system clock's date.
		if(!DateRanges.today().equals(LocalDate.now())) {
			setTodayButtonVisible(false);
		}
		setWeekModel(new DefaultWeekModel() {
			@Override
			public void setSelectedWeek(int year, int week) {
				// While December is shown, a week below 4 belongs to the next year; while January
				// is shown, a week above 50 belongs to the previous one. Example: choosing week 1
				// in a December view stores year plus one.
				if (WeekMonthView.this.getMonth()==Calendar.DECEMBER && week<4) {
					year++;
				} else if (WeekMonthView.this.getMonth()==Calendar.JANUARY && week>50) {
					year--;
				}
				super.setSelectedWeek(year, week);
			}
		});
	}

	public void setSelectedLocalDate(LocalDate date) {
		// date must not be null; it becomes midnight of that day in the system zone.
		setSelectedDate(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
	}

	public LocalDate getSelectedLocalDate() {
		Date date = getSelectedDate();
		return date != null ? ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toLocalDate() : null;
	}
	
	public WeekCalendar getSelectedYearWeek() {
		// Uses the default locale, not the view's own locale.
		return WeekCalendar.of(getWeekModel().getSelectedYear(), getWeekModel().getSelectedWeek(), Locale.getDefault());
	}

	// When changing dowFirst we have to also change the week model's setting
	public void setDowFirst(int dowFirst) {
		super.setDowFirst(dowFirst);
		// The week model must be reloaded to do the update
		DefaultWeekModel model = (DefaultWeekModel) getWeekModel();
		// ISO week numbering is used only when weeks start on Monday.
		model.setWeekNumberISOFormatEnabled(dowFirst == Calendar.MONDAY);
		// Setting a different model first makes the original one be applied again.
		setWeekModel(new DefaultWeekModel());
		setWeekModel(model);
	}

	public void setWeekSelectionAllowed(boolean b) {
		// Acts only on a real change, so the listeners are never added twice. They are created
		// once and reused on later toggles.
		if (isWeekSelectionAllowed() != b) {
			super.setWeekSelectionAllowed(b);
			if (b) {
				if (weekModelListener == null)
					weekModelListener = new WeekModelAdapter() {
						@Override
						public void selectedWeekChanged(WeekModelEvent event) {
							// A week chosen in the week model becomes a date range through
							// selectWeek.
							int selectedWeek = getWeekModel().getSelectedWeek();
							int selectedYear = getWeekModel().getSelectedYear();
							selectWeek(selectedWeek, selectedYear);
						}
					};
				if (dateSelectionListener == null)
					dateSelectionListener = new DateSelectionAdapter() {
						@Override
						public void dateSelectionChanged(DateSelectionEvent ev) {
							Date d1 = ev.getFirstDate();
							Date d2 = ev.getLastDate();
							// A single-day selection moves the week model to that day's week in
							// the displayed year. A range whose first and last dates differ, such
							// as a week added by selectWeek, leaves the model unchanged.
							if (d1 != null) {
								if (d1.equals(d2)) {
									WeekCalendar week = WeekCalendar.ofDate(DateRanges.toLocalDate(d1));
									getWeekModel().setSelectedWeek(getYear(), week.getWeek());
								}
							} else {
								// -1 for both year and week means no week, which selectWeek
								// handles by removing any selected dates.
								getWeekModel().setSelectedWeek(-1, -1);
							}
						}
					};
				addWeekModelListener(weekModelListener);
				addDateSelectionListener(dateSelectionListener);
			} else {
				removeDateSelectionListener(dateSelectionListener);
				removeWeekModelListener(weekModelListener);
			}
		}
	}
	
	private void selectWeek(int weekOfCurrentYear, int year) {
    	if (weekOfCurrentYear != -1 && year != -1) {
    		LocalDate firstDay = WeekCalendar.of(year, weekOfCurrentYear, Locale.getDefault()).getFirstDay();
            // The range runs from the first day through six days later, each at midnight in the
            // system zone; a Monday start ends on Sunday.
            LocalDate lastDay = firstDay.plusWeeks(1).minusDays(1);
            Date first = Date.from(firstDay.atStartOfDay(ZoneId.systemDefault()).toInstant());
		    Date last = Date.from(lastDay.atStartOfDay(ZoneId.systemDefault()).toInstant());
            getDateSelectionModel().addDateSelectionInterval(first, last);
    	} else if (getDateSelectionModel().getSelectedDates().length != 0) {
    		getDateSelectionModel().removeAllDates();
    	}
    }
}
