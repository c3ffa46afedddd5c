/*
 * A date component that shows the months of a year. setYearMonth stores the first day of the month
 * at local midnight as the selected date, and getYearMonth reads year and month back in the system
 * zone. The static block registers YearViewUI under "YearViewUI" so updateUI can find it. Two
 * actions jump within the current year; YearViewUI binds them to Home and End.
 */
package com.branolio.common.swing.calendar;

import com.branolio.common.lang.DateRanges;
import com.standbysoft.component.date.swing.JDateComponent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.swing.UIManager;

public class YearView extends JDateComponent {

	private static final String UI_CLASS_ID = "YearViewUI";
	
	static {
		// Runs before any instance calls updateUI, so the class ID resolves to YearViewUI by
		// default; a mapping that already exists is left alone.
		if(UIManager.get(UI_CLASS_ID) == null)
			UIManager.put(UI_CLASS_ID, YearViewUI.class.getName());
	}
	
	public YearView() {
		setPreferredSize(new Dimension(280, 300));
		// updateUI runs before setYearMonth so the UI's listeners are in place and see the first
		// selection.
		updateUI();
		setYearMonth(YearMonth.of(DateRanges.today().getYear(), DateRanges.today().getMonth()));
	}
	
	public void setYearMonth(YearMonth yearMonth) {
		setSelectedDate(Date.from(yearMonth.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
	}
	
	public YearMonth getYearMonth() {
		LocalDate selected = getSelectedDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return YearMonth.of(selected.getYear(),  selected.getMonth());
	}
	
	/**
	 * @return "YearViewUI"
	 */
	public String getUIClassID() {
		return UI_CLASS_ID;
	}
	
	public static final String ACTION_FIRST_MONTH = "select-first-month"; //$NON-NLS-1$
	public static final String ACTION_LAST_MONTH = "select-last-month"; //$NON-NLS-1$
	
	public static class FirstMonthAction extends JDateComponent.DateAction {

		public void actionPerformed(ActionEvent e) {
			JDateComponent component = getDateComponent(e);
			if(component != null) {
				Date selectedDate = component.getSelectedDate();
				if(selectedDate != null) {
				    // Moves to the first day of the selected year at midnight; e.g. the 17th of
				    // May at 14:30 becomes the 1st of January at 00:00 of the same year.
				    Date today = Date.from(selectedDate
					        .toInstant()
					        .atZone(ZoneId.systemDefault())
					        .withDayOfYear(1)
					        .truncatedTo(ChronoUnit.DAYS)
					        .toInstant());
				    component.setSelectedDate(today);
				}
			}
		}
	}

	public static class LastMonthAction extends JDateComponent.DateAction {

		public void actionPerformed(ActionEvent e) {
			JDateComponent component = getDateComponent(e);
			if(component != null) {
				Date selectedDate = component.getSelectedDate();
				if(selectedDate != null) {
				    // Moves to the 1st of December of the same year at midnight, so the last month
				    // is selected rather than the last day.
				    Date endOfYear = Date.from(selectedDate
					        .toInstant()
					        .atZone(ZoneId.systemDefault())
					        .withMonth(12)
					        .withDayOfMonth(1)
					        .truncatedTo(ChronoUnit.DAYS)
					        .toInstant());
				    component.setSelectedDate(endOfYear);
				}
			}
		}
	}
}
