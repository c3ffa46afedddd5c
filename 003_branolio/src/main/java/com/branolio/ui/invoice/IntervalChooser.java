/*
 * Shows the current date interval as a clickable label that opens a popup with an all-dates entry,
 * preset ranges and a custom range item. Every choice ends in setInterval, which stores the
 * interval, fires an "interval" property change and rewrites the label. A null interval stands for
 * all dates. Presets arrive as DateRange values and go through the overload that turns them into
 * an Interval. The custom item opens a modal DateRangeDialog, which calls setInterval back when
 * applied.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.DateRange;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.Interval;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Chooser component that holds a menu with predefined time and date intervals as well
 * as a dialog for selecting a custom date range.
 */
class IntervalChooser extends JPanel {

    /**
     * Null means all dates.
     */
    private Interval interval;
    private JPopupMenu menu;
    private JXLinkLabel label;

    public IntervalChooser() {
        // The label must exist before setInterval writes its text, so the components are built
        // first.
        buildComponents();
        setOpaque(false);
        // The cast picks the Interval overload; the DateRange overload would dereference null.
        setInterval((Interval) null);
    }

    public void setInterval(DateRange interval) {
        // Must not be null, because the start and stop dates are read right away; use
        // setInterval((Interval) null) for all dates.
        setInterval(new Interval(interval.getStartDate(), interval.getStopDate()));
    }

    public void setInterval(Interval interval) {
        final Interval oldInterval = this.interval;
        this.interval = interval;
        // Fired before the label changes, and listeners read the new value through getInterval. No
        // event is sent when old and new are both null or are equal.
        this.firePropertyChange("interval", oldInterval, interval);

        if (interval == null) {
            label.setText(I18nSupport.getString("date.all_dates"));
        } else {
            // Both ends use the date format from the user's settings, giving "start - stop".
            DateFormat fmt = Settings.getInstance().getDateFormat(PreferenceKeys.dateformat);
            label.setText(fmt.format(interval.getStart()) + " - " + fmt.format(interval.getStop()));
        }
    }

    public Interval getInterval() {
        return interval;
    }

    private void buildComponents() {
        menu = new JPopupMenu();

        AbstractAction allDatesAction = new AbstractAction(I18nSupport.getString("date.all_dates")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setInterval((Interval) null);
            }
        };
        menu.add(allDatesAction);
        menu.add(new JSeparator());

        AbstractAction lastMonthAction = new AbstractAction(I18nSupport.getString("date.last_month")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setInterval(DateRange.LAST_MONTH);
            }
        };
        menu.add(lastMonthAction);

        AbstractAction lastHalfMonthAction = new AbstractAction(I18nSupport.getString("date.last_half_month")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setInterval(DateRange.LAST_HALF_MONTH);
            }
        };
        menu.add(lastHalfMonthAction);

        AbstractAction monthAction = new AbstractAction(I18nSupport.getString("date.this_month")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setInterval(DateRange.THIS_MONTH);
            }
        };
        menu.add(monthAction);

        AbstractAction lastWeekAction = new AbstractAction(I18nSupport.getString("date.last_week")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setInterval(DateRange.LAST_WEEK);
            }
        };
        menu.add(lastWeekAction);

        AbstractAction twoWeeksAction = new AbstractAction(I18nSupport.getString("date.last_two_weeks")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setInterval(DateRange.LAST_TWO_WEEKS);
            }
        };
        menu.add(twoWeeksAction);

        AbstractAction weekAction = new AbstractAction(I18nSupport.getString("date.this_week")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setInterval(DateRange.THIS_WEEK);
            }
        };
        menu.add(weekAction);

        menu.add(new JSeparator());

        AbstractAction rangeAction = new AbstractAction(I18nSupport.getString("date.customdaterange")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The range dialog is owned by the dialog that contains this chooser. Because it
                // is modal, this call blocks until the range dialog closes.
                Dialog dialog = SwingUtils.findDialog(IntervalChooser.this);

                final DateRangeDialog rangeDialog = new DateRangeDialog(dialog, IntervalChooser.this);
                rangeDialog.pack();
                rangeDialog.setLocationRelativeTo(dialog);
                rangeDialog.setVisible(true);
            }
        };
        menu.add(rangeAction);

        label = new JXLinkLabel();
        label.setIcon(new TriangleIcon(5, 3, Color.BLACK));
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                // Opens the menu just below the label, one pixel to the left, on mouse press
                // rather than on click.
                menu.show(label, -1, label.getHeight());
            }
        });

        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }
}
