/*
 * Modal dialog that edits the date range held by a DateRangeSelector with a start picker and a
 * stop picker. The constructor copies the selector's range into the pickers, and doInputAction
 * writes them back as a new DateRange when the user confirms. The open ends LocalDate.MIN and
 * LocalDate.MAX are shown as empty pickers. createContentPanel builds both pickers and the form
 * they sit in.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.data.DateRange;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.event.PopupEvent;
import com.standbysoft.component.date.swing.event.PopupListener;

import java.awt.Window;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DateRangeDialog extends OkCancelDialog {
	private LocalizedDatePicker startPicker;

	private DateRangeSelector periodHolder;

	private LocalizedDatePicker stopPicker;

	public DateRangeDialog(Window owner, DateRangeSelector dateRangeContainer) {

		super(owner, I18nSupport.getString("date.selectperiod"), true);
		periodHolder = dateRangeContainer;
		okButton.setText(I18nSupport.getString("common.action.select"));
		// The constructor reads the pickers right after super, so it relies on createContentPanel
		// having already built them. An open start is stored as LocalDate.MIN and shown as an
		// empty picker, which displays the localized "date.always" text instead of a date.
		if (!dateRangeContainer.getDateRange().getStart().equals(LocalDate.MIN)) {
			startPicker.setLocalDate(dateRangeContainer.getDateRange().getStart());
		} else {
			startPicker.setLocalDate(null);
		}
		// Same mapping for the end: LocalDate.MAX becomes an empty picker.
		if (!dateRangeContainer.getDateRange().getStop().equals(LocalDate.MAX)) {
			stopPicker.setLocalDate(dateRangeContainer.getDateRange().getStop());
		} else {
			stopPicker.setLocalDate(null);
		}

	}

	@Override
	protected void doInputAction() {
		// An empty picker gives a null date, which is passed unchanged to
		// DateRange.createDateRange.
		DateRange range = DateRange.createDateRange(startPicker.getLocalDate(), stopPicker.getLocalDate());
		periodHolder.setDateRange(range);

	}

	@Override
	protected JPanel createContentPanel() {
		// Shared by both pickers. After a selection change the dialog is repacked, deferred with
		// invokeLater so it runs after the picker has finished updating its own text and size.
		DateSelectionAdapter datePickerListener = new DateSelectionAdapter() {
			@Override
			public void dateSelectionChanged(DateSelectionEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						DateRangeDialog.this.pack();
					}
				});
			}
		};

		startPicker = new LocalizedDatePicker();
		startPicker.getPopup().getMonthView().setTodayButtonVisible(true);
		startPicker.setEmptySelectionText(I18nSupport.getString("date.always"));
		startPicker.addDateSelectionListener(datePickerListener);
		// Today is only a default; the constructor overwrites it with the selector's range.
		startPicker.setLocalDate(DateRanges.today());
		startPicker.getPopup().getMonthView().scrollDateToVisible(startPicker.getSelectedDate());
		startPicker.getPopup().addPopupListener(new PopupListener() {

			// Each time the popup's visibility changes, the month view's today marker is reset
			// from DateRanges.today(), converted to a Date at midnight in the system time zone, so
			// a dialog left open past midnight still marks the right day.
			public void visibleChanged(PopupEvent event) {
				startPicker.getPopup().getMonthView().getMonthModel().setToday(
						Date.from(DateRanges.today().atStartOfDay(ZoneId.systemDefault()).toInstant()));
			}

			@Override
			public void popupWillBecomeVisible(PopupEvent arg0) {
			}

			@Override
			public void popupWillBecomeInvisible(PopupEvent arg0) {

			}
		});

		stopPicker = new LocalizedDatePicker();
		stopPicker.getPopup().getMonthView().setTodayButtonVisible(true);
		stopPicker.setEmptySelectionText(I18nSupport.getString("date.always"));
		stopPicker.addDateSelectionListener(datePickerListener);
		stopPicker.setLocalDate(DateRanges.today());
		stopPicker.getPopup().getMonthView().scrollDateToVisible(startPicker.getSelectedDate());
		stopPicker.getPopup().addPopupListener(new PopupListener() {

			public void visibleChanged(PopupEvent event) {
				stopPicker.getPopup().getMonthView().getMonthModel().setToday(
						Date.from(DateRanges.today().atStartOfDay(ZoneId.systemDefault()).toInstant()));
			}

			@Override
			public void popupWillBecomeVisible(PopupEvent arg0) {
			}

			@Override
			public void popupWillBecomeInvisible(PopupEvent arg0) {
			}
		});

		JLabel fromLabel = new JLabel(I18nSupport.getStringWithColon("date.from"));
		fromLabel.setLabelFor(startPicker);
		JLabel toLabel = new JLabel(I18nSupport.getStringWithColon("date.to"));
		toLabel.setLabelFor(stopPicker);

		JPanel container = new JPanel();
		// Columns are: from label, gap, start picker at least 35dlu wide, wider gap, to label,
		// gap, stop picker, then a growing filler. The second row stays empty and takes any extra
		// height.
		container.setLayout(new FormLayout("left:pref, 4dlu, left:max(35dlu;pref), " + "7dlu, left:pref, 4dlu, "
				+ "left:max(35dlu;pref), 0dlu:grow", "center:pref, center:pref:grow"));
		container.add(fromLabel, new CellConstraints(1, 1));
		container.add(startPicker, new CellConstraints(3, 1));
		container.add(toLabel, new CellConstraints(5, 1));
		container.add(stopPicker, new CellConstraints(7, 1));

		return container;
	}

}
