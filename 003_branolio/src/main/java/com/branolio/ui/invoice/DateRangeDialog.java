/*
 * Lets the user pick a start date and an end date and writes the range back into the
 * IntervalChooser that opened the dialog. The constructor pre-fills both pickers from the
 * chooser's current interval and leaves their defaults when the chooser holds none (all dates).
 * The pickers are created in createContentPanel, which must have run before the constructor body,
 * since the constructor reads them right after super. On apply, doInputAction builds a DateRange
 * from the two dates and hands it to the chooser. The chooser then updates its label and fires its
 * property change.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.data.DateRange;
import com.branolio.timing.Interval;
import com.branolio.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.joda.time.DateTime;

/**
 * Dialog for selecting a custom date range (start, end).
 */
class DateRangeDialog extends BaseDialog {

    private LocalizedDatePicker endPicker;
    private LocalizedDatePicker startPicker;
    /**
     * The chooser that receives the result; doInputAction is its only reader.
     */
    private IntervalChooser filter;

    public DateRangeDialog(Dialog owner, IntervalChooser filter) {
        super(owner, I18nSupport.getString("dialog.daterange.title"), true);
        this.filter = filter;

        okButton.setText(I18nSupport.getString("common.action.apply"));

        // A null interval means all dates; in that case the pickers keep what they show by
        // default.
        Interval interval = filter.getInterval();
        if (interval != null) {
            startPicker.setSelectedDate(interval.getStart());
            endPicker.setSelectedDate(interval.getStop());
        }
    }

    @Override
    protected void doInputAction() {
        Date start = startPicker.getSelectedDate();
        Date end = endPicker.getSelectedDate();

        // The result is a DateRange, so it goes through the chooser's overload that converts
        // it.
        filter.setInterval(DateRange.createDateRange(start, end));
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        startPicker = new LocalizedDatePicker();
        startPicker.setEditable(true);
        // Forbidding an empty selection keeps both dates set for the apply step. If the picker
        // rejects the call, the exception is swallowed and the picker keeps its default behaviour.
        try {
            startPicker.setEmptySelectionAllowed(false);
        } catch (Exception ex) {
            // ignore
        }

        endPicker = new LocalizedDatePicker();
        endPicker.setEditable(true);
        try {
            endPicker.setEmptySelectionAllowed(false);
        } catch (Exception ex) {
            // ignore
        }

        JLabel startLabel = new JLabel(I18nSupport.getStringWithColon("date.from"));
        startLabel.setLabelFor(startPicker);
        JLabel endLabel = new JLabel(I18nSupport.getStringWithColon("date.until"));
        endLabel.setLabelFor(endPicker);

        panel.add(startLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(startPicker,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(endLabel,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(endPicker,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        // An empty label spans both columns with full weight and takes up the extra space, so the
        // label and picker rows stay packed at the top.
        panel.add(new JLabel(),
                new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

}
