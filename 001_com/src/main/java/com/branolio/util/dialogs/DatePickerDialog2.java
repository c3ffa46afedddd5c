/*
 * Modal dialog that lets the user pick one day on a calendar and writes it back to the
 * DateRangeSelector it was given as a single-day range. The calendar is built in
 * createContentPanel and then pre-selected in the constructor from the selector's current range.
 * It is read in doInputAction when the user confirms, and any action event from the calendar
 * itself calls okHandler.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.WeekMonthView;
import com.branolio.data.DateRange;
import com.branolio.ui.OkCancelDialog;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DatePickerDialog2 extends OkCancelDialog {
	// ui's
	private WeekMonthView calendar;
	
	// model
	private DateRangeSelector rangeHolder;
	
	public DatePickerDialog2(Window owner, DateRangeSelector rangeHolder) {
		super(owner, I18nSupport.getString("date.selectday"), true);
		this.rangeHolder = rangeHolder;
		
		// init calendar
		DateRange range = rangeHolder.getDateRange();
		// LocalDate.MIN and LocalDate.MAX mark open bounds. A bounded start wins; otherwise a
		// bounded stop is used; if both are open, the calendar keeps today as set in
		// createContentPanel.
		if (!range.getStart().equals(LocalDate.MIN)) {
			// guess selected date as start date
			calendar.setSelectedLocalDate(range.getStart());
		}
		else if (!range.getStop().equals(LocalDate.MAX)) {
			// guess selected date as stop date
			calendar.setSelectedLocalDate(range.getStop());
		}
		calendar.setTodayButtonVisible(true);
		
		okButton.setText(I18nSupport.getString("common.action.select"));
	}
	
	protected void doInputAction() {
		// Picking a day yields a range covering only that day, replacing whatever period the
		// selector held before.
		DateRange range = DateRange.createDateRange(
				calendar.getSelectedLocalDate());
		rangeHolder.setDateRange(range);
	}
	
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		calendar = new WeekMonthView();
		calendar.setLocale(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language));
		calendar.setDowFirst(AppSettings.getInstance().getFirstDayOfWeek(
				AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.locale)));
		calendar.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
		calendar.setColumns(1);
		calendar.setTodayButtonText(I18nSupport.getString("date.today"));
		calendar.setNoneButtonText(I18nSupport.getString("date.none"));
		calendar.setWeekNumbersVisible(false);
		calendar.setSelectedLocalDate(DateRanges.today());
		// Must follow setSelectedLocalDate, since today's date is read back from the date just
		// selected.
		calendar.getMonthModel().setToday(calendar.getSelectedDate());
		calendar.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(UIManager.getColor("controlShadow")),
				BorderFactory.createEmptyBorder(15, 15, 15, 15)));
		calendar.setPreferredSize(new Dimension(360, 360));		
		calendar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				okHandler();
			}
		});
		
		// A DateSelectionException from either call is dropped, and if the first call throws, the
		// second one is not reached.
		try {
			calendar.setNoneButtonVisible(false);
			calendar.setEmptySelectionAllowed(false);
		} 
		catch (DateSelectionException e) {
		}		
		
		panel.add(calendar, BorderLayout.CENTER);
		
		return panel;
	}

}
