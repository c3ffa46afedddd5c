/*
 * Modal dialog for choosing one calendar month and applying it to a DateRangeSelector as a
 * whole-month range. The constructor sets the month view from the selector's current range.
 * doInputAction converts the chosen YearMonth with DateRange.createDateRange and hands it to
 * setDateRange, which notifies the selector's listeners.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.calendar.YearView;
import com.branolio.data.DateRange;
import com.branolio.ui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.YearMonth;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MonthPickerDialog extends OkCancelDialog {

    private YearView monthChooser;
    private DateRangeSelector rangeSelector;

    public MonthPickerDialog(Window owner, DateRangeSelector rangeSelector) {
        super(owner, I18nSupport.getString("date.selectmonth"), true);

        this.rangeSelector = rangeSelector;

        // monthChooser is used here although only createContentPanel assigns it. The start month
        // is preferred, and an open start falls back to the stop month. A range open at both ends
        // leaves the view at its own default.
        DateRange range = rangeSelector.getDateRange();
        if (!range.getStart().equals(LocalDate.MIN)) {
            monthChooser.setYearMonth(YearMonth.of(range.getStart().getYear(), range.getStart().getMonth()));

        } else if (!range.getStop().equals(LocalDate.MAX)) {
            monthChooser.setYearMonth(YearMonth.of(range.getStop().getYear(), range.getStop().getMonth()));
        }
        monthChooser.setLocale(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language));
        okButton.setText(I18nSupport.getString("common.action.select"));
    }

    @Override
    protected void doInputAction() {
        DateRange range = DateRange.createDateRange(monthChooser.getYearMonth());
        rangeSelector.setDateRange(range);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        monthChooser = new YearView();
        monthChooser.setBackground(UIManager.getColor("text"));
        monthChooser.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")), BorderFactory.createEmptyBorder(15, 15, 15, 15)));
        // Any action event from the month view is treated as confirming the dialog through
        // okHandler.
        monthChooser.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                okHandler();
            }
        });

        panel.add(monthChooser, BorderLayout.CENTER);
        return panel;
    }
}
