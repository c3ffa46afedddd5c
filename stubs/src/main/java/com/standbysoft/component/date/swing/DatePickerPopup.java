// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.event.PopupEvent;
import com.standbysoft.component.date.swing.event.PopupListener;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** The popup of a date picker: a month view that closes once a date is picked in it. */
public class DatePickerPopup extends JPopupMenu {

	private final JDatePicker picker;
	private final JMonthView monthView = new JMonthView();

	public DatePickerPopup(JDatePicker picker) {
		this.picker = picker;
		setLayout(new BorderLayout());
		add(monthView, BorderLayout.CENTER);
		monthView.setNoneButtonVisible(false);
		monthView.addDateSelectionListener(new DateSelectionListener() {
			public void dateSelectionChanged(DateSelectionEvent event) {
				if (isVisible())
					setVisible(false);
			}
		});
		monthView.addActionListener(e -> setVisible(false));
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				PopupEvent event = new PopupEvent(DatePickerPopup.this.picker);
				for (PopupListener l : listenerList.getListeners(PopupListener.class))
					l.popupWillBecomeVisible(event);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				PopupEvent event = new PopupEvent(DatePickerPopup.this.picker);
				for (PopupListener l : listenerList.getListeners(PopupListener.class))
					l.popupWillBecomeInvisible(event);
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	public JMonthView getMonthView() {
		return monthView;
	}

	/** Opens below the picker on the month of the selected date, or of today. */
	public void showPopup() {
		Date date = picker.getSelectedDate();
		monthView.scrollDateToVisible(date != null ? date : monthView.getMonthModel().getToday());
		show(picker, 0, picker.getHeight());
	}

	public void addPopupListener(PopupListener listener) {
		listenerList.add(PopupListener.class, listener);
	}

	public void removePopupListener(PopupListener listener) {
		listenerList.remove(PopupListener.class, listener);
	}
}
