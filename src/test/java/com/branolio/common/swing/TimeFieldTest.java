/*
 * Checks that typing only an hour into TimeField under a 12-hour US format selects that time on
 * the date already chosen. The field starts at 17:30 on 5 March. A listener records each date
 * announced by a selection event. After commitEdit, the test checks the time, the single event and
 * the unchanged date.
 */
package com.branolio.common.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TimeFieldTest {

	@Test
	void typedHourIsSelectedOnTheSameDay() {
		TimeField field = new TimeField();
		// A 12-hour pattern with an AM/PM marker, so the bare "9" is read in that pattern's terms.
		field.setDateFormat(new SimpleDateFormat("h:mm a", Locale.US));
		// The starting selection is 17:30 local time, whose date must survive the edit.
		field.setSelectedDate(Date.from(LocalDate.of(2024, 3, 5).atTime(17, 30).atZone(ZoneId.systemDefault()).toInstant()));
		List<Date> seen = new ArrayList<>();
		// Records the first date of every selection event, to count the events and compare them
		// with the new selection.
		field.addDateSelectionListener(new DateSelectionAdapter() {
			@Override
			public void dateSelectionChanged(DateSelectionEvent event) {
				seen.add(event.getFirstDate());
			}
		});

		((JTextField) field.getComponent(0)).setText("9");
		// Text set on the field's first child component is not applied until commitEdit is called.
		field.commitEdit();

		// "9" with no minutes or marker becomes 09:00, not 21:00.
		assertEquals(LocalTime.of(9, 0), field.getSelectedTime());
		// Exactly one event fires, and it carries the newly selected date.
		assertEquals(List.of(field.getSelectedDate()), seen);
		// Only the time changes; the day stays 5 March.
		assertEquals(LocalDate.of(2024, 3, 5), field.getSelectedDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
	}
}
