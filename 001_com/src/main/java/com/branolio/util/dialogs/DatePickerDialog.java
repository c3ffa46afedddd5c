/*
 * Modal dialog that lets the user pick one day on a calendar and writes it back into an existing
 * date component. The constructor copies the component's current date and minimum allowed date
 * onto the calendar built in createContentPanel. doInputAction later copies the calendar's
 * selection back, so the component changes only when that method runs.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.WeekMonthView;
import com.branolio.ui.OkCancelDialog;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.swing.JDateComponent;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.Date;

import javax.swing.JPanel;

public class DatePickerDialog extends OkCancelDialog {

    private WeekMonthView calendar;
    private JDateComponent dateComponent;

    public DatePickerDialog(Dialog owner, JDateComponent dateComponent) {
        super(owner, I18nSupport.getString("date.selectday"), true);

        this.dateComponent = dateComponent;
        // Relies on calendar already existing, although only createContentPanel assigns it. Both
        // casts throw ClassCastException if either selection model is not a
        // DefaultDateSelectionModel.
        calendar.setSelectedDate(dateComponent.getSelectedDate());
        ((DefaultDateSelectionModel) calendar.getDateSelectionModel()).setMinimumAllowed(((DefaultDateSelectionModel) dateComponent.getDateSelectionModel()).getMinimumAllowed());
        okButton.setText(I18nSupport.getString("common.action.apply"));
    }

    @Override
    protected void doInputAction() {
        Date date = calendar.getSelectedDate();
        dateComponent.setSelectedDate(date);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        calendar = new WeekMonthView();
        calendar.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
        calendar.setSelectedDate(new Date());
        calendar.setColumns(1);
        calendar.setWeekNumbersVisible(false);
        // A DateSelectionException here is swallowed, so the calendar is still added with whatever
        // empty-selection setting it already had.
        try {
            calendar.setEmptySelectionAllowed(false);

        } catch (DateSelectionException ignore) {
        }

        panel.add(calendar, BorderLayout.CENTER);
        return panel;
    }
}
