/*
 * Dialog that lets the user pick one calendar week for a DateRangeSelector. It opens on the start
 * of the holder's current range, else its stop, else today, and on confirm turns the selected
 * year-week into a DateRange written back to the holder. The calendar itself is built in
 * createContentPanel and given a fixed preferred size.
 */
package com.branolio.util.dialogs;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.WeekMonthView;
import com.branolio.data.DateRange;
import com.branolio.ui.OkCancelDialog;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.time.LocalDate;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class WeekSelectionDialog extends OkCancelDialog
{
	private WeekMonthView calendar;
	private DateRangeSelector rangeHolder;

	public WeekSelectionDialog(Window parent, final DateRangeSelector rangeHolder)
	{
		super(parent, I18nSupport.getString("date.selectweek"), true);

		this.rangeHolder = rangeHolder;

		// calendar is assigned only in createContentPanel, so it must already exist here.
		// LocalDate.MIN and LocalDate.MAX mark an open start or stop and are skipped.
		final DateRange range = rangeHolder.getDateRange();
		if (!range.getStart().equals(LocalDate.MIN))
		{
			calendar.scrollDateToVisible(range.getStartDate());
			calendar.setSelectedLocalDate(range.getStart());
		}
		else if (!range.getStop().equals(LocalDate.MAX))
		{
			calendar.scrollDateToVisible(range.getStopDate());
			calendar.setSelectedLocalDate(range.getStop());
		}
		else // no range set, just select today
			calendar.setSelectedDate(new Date());
		
		okButton.setText(I18nSupport.getString("common.action.select"));
	}

	@Override
	protected void doInputAction()
	{
		final DateRange range = DateRange.createDateRange(calendar.getSelectedYearWeek());
		rangeHolder.setDateRange(range);
	}

	@Override
	protected JPanel createContentPanel()
	{
		calendar = new WeekMonthView();
		// The display language and the first day of the week come from two different settings.
		calendar.setLocale(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language));
		calendar.setDowFirst(AppSettings.getInstance().getFirstDayOfWeek(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.locale)));
		calendar.setWeekNumbersVisible(true);
		calendar.setWeekSelectionAllowed(true);
		calendar.putClientProperty("JMonth.isWeekLabelsHighlighted", Boolean.TRUE);
		calendar.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE_INTERVAL);
		// A DateSelectionException here is ignored; if the first call throws, the second is
		// skipped.
		try
		{
			calendar.setNoneButtonVisible(false);
			calendar.setEmptySelectionAllowed(false);
		}
		catch (DateSelectionException e)
		{
		}
		calendar.setColumns(1);
		calendar.setTodayButtonText(I18nSupport.getString("date.this_week"));
		calendar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")), BorderFactory.createEmptyBorder(15, 15, 15, 15)));
		calendar.setPreferredSize(new Dimension(360, 360));
		
		// Any action from the calendar goes straight to okHandler.
		calendar.addActionListener(e -> okHandler());

		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(calendar, BorderLayout.CENTER);
		
		return panel;
	}
}
