/*
 * Date picker set up from application settings. The static block registers the custom calendar UI
 * classes with UIManager before any instance is built. The constructor applies locale, date
 * format, first day of week and localized button texts. The LocalDate accessors convert to and
 * from the picker's Date through the system default zone.
 */
package com.branolio.common.swing;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.calendar.DatePickerComboUI;
import com.branolio.common.swing.calendar.MonthUI;
import com.branolio.common.swing.calendar.MonthViewUI;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDatePicker;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import javax.swing.UIManager;

@SuppressWarnings("serial")
public class LocalizedDatePicker extends JDatePicker {

	static {
		UIManager.put("MonthUI",MonthUI.class.getName());
		UIManager.put("MonthViewUI",MonthViewUI.class.getName());
		UIManager.put("DatePickerUI",DatePickerComboUI.class.getName());
	}

    public LocalizedDatePicker() {
        super();
        setLocale(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language));
        setDateFormat(AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
        setEmptySelectionText(I18nSupport.getString("date.none"));
        // The first day of week comes from the locale setting, while the picker's own locale comes
        // from the language setting.
        getPopup().getMonthView().setDowFirst(AppSettings.getInstance().getFirstDayOfWeek(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.locale)));
        getPopup().getMonthView().setWeekNumbersVisible(false);
        getPopup().getMonthView().setTodayButtonText(I18nSupport.getString("date.today"));
        getPopup().getMonthView().setNoneButtonText(I18nSupport.getString("date.none"));
        // The Today button stays visible only while DateRanges.today() equals the system clock's
        // date.
        if(!DateRanges.today().equals(LocalDate.now())) {
        	getPopup().getMonthView().setTodayButtonVisible(false);
        }
    }
    
    @Override
    public void setEmptySelectionAllowed(boolean emptySelectionAllowed) throws DateSelectionException {
    	// forward to popup monthview to show/hide none button
    	super.setEmptySelectionAllowed(emptySelectionAllowed);
    	// Keeps the None button in the popup consistent with whether an empty selection is
    	// allowed.
    	getPopup().getMonthView().setNoneButtonVisible(emptySelectionAllowed);
    }
    
    public void setLocalDate(LocalDate date) {
		// A date maps to midnight at the start of that day in the system zone, and null clears the
		// selection. getLocalDate reverses this in the same zone, so a round trip returns the same
		// day.
		setSelectedDate(date != null ? Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()) : null);		
	}
	
	public LocalDate getLocalDate() {
		Date date = getSelectedDate();
		return date != null ? ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toLocalDate() : null;		
	}

}
